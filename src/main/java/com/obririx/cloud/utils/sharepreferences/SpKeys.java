/*
 * Holds shared-preference key names, each equal to its own text.
 */
package com.obririx.cloud.utils.sharepreferences;

public class SpKeys {
    public static final String BACKGROUND_TYPE = "BACKGROUND_TYPE";
}
