package com.obririx.cloud.utils;

import com.obririx.cloud.utils.sharepreferences.SpUtil;

/**
 * The same preferences store as SpUtil (file "enjoy_iot") under the name the controllers and
 * screens use; every getter and setter is SpUtil's own.
 */
public class SharePreferenceUtil extends SpUtil {
}
