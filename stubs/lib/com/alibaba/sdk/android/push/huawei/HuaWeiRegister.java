package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

/**
 * Stand-in for the Aliyun push SDK's Huawei channel (not served by any registry here; a plain
 * stand-in for an outside service): registering does nothing.
 */
public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
