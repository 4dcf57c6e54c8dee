/*
 * Maps integer error codes to localized message text. The constants group codes in blocks by their
 * leading digits, 10xxx through 19xxx. getErrCodeMsg switches on the code and reads, through the
 * supplied Context, the string resource whose name matches the constant, so the text follows the
 * device's resource configuration. A code without a case gets the ERR_CODE_UNKNOW resource, and
 * 11005 is logged through LogUtil.w and answered with an empty string. Supporting a new code takes
 * three matching pieces: a constant, a case label and a string resource with the same name.
 */
package com.obririx.cloud.utils;

import android.content.Context;

import com.obririx.cloud.R;

/**
 * Holds only static members; every constant's value equals the digits in its name, and each
 * constant has one case in getErrCodeMsg.
 */
public class ErrorCodeUtil {

    /**
     * Codes 10001 through 10024, twenty-four contiguous values; the fields are static final ints
     * set from literals, which makes them compile-time constants and lets the switch below use
     * them as case labels.
     */
    public static final int ERR_CODE_10001 = 10001;
    public static final int ERR_CODE_10002 = 10002;
    public static final int ERR_CODE_10003 = 10003;
    public static final int ERR_CODE_10004 = 10004;
    public static final int ERR_CODE_10005 = 10005;
    public static final int ERR_CODE_10006 = 10006;
    public static final int ERR_CODE_10007 = 10007;
    public static final int ERR_CODE_10008 = 10008;
    public static final int ERR_CODE_10009 = 10009;
    public static final int ERR_CODE_10010 = 10010;
    public static final int ERR_CODE_10011 = 10011;
    public static final int ERR_CODE_10012 = 10012;
    public static final int ERR_CODE_10013 = 10013;
    public static final int ERR_CODE_10014 = 10014;
    public static final int ERR_CODE_10015 = 10015;
    public static final int ERR_CODE_10016 = 10016;
    public static final int ERR_CODE_10017 = 10017;
    public static final int ERR_CODE_10018 = 10018;
    public static final int ERR_CODE_10019 = 10019;
    public static final int ERR_CODE_10020 = 10020;
    public static final int ERR_CODE_10021 = 10021;
    public static final int ERR_CODE_10022 = 10022;
    public static final int ERR_CODE_10023 = 10023;
    public static final int ERR_CODE_10024 = 10024;

    /**
     * Codes 11001 through 11022 with 11017 absent, so 11017 has no case label and getErrCodeMsg
     * returns the unknown-code text for it.
     */
    public static final int ERR_CODE_11001 = 11001;
    public static final int ERR_CODE_11002 = 11002;
    public static final int ERR_CODE_11003 = 11003;
    public static final int ERR_CODE_11004 = 11004;
    public static final int ERR_CODE_11005 = 11005;
    public static final int ERR_CODE_11006 = 11006;
    public static final int ERR_CODE_11007 = 11007;
    public static final int ERR_CODE_11008 = 11008;
    public static final int ERR_CODE_11009 = 11009;
    public static final int ERR_CODE_11010 = 11010;
    public static final int ERR_CODE_11011 = 11011;
    public static final int ERR_CODE_11012 = 11012;
    public static final int ERR_CODE_11013 = 11013;
    public static final int ERR_CODE_11014 = 11014;
    public static final int ERR_CODE_11015 = 11015;
    public static final int ERR_CODE_11016 = 11016;
    public static final int ERR_CODE_11018 = 11018;
    public static final int ERR_CODE_11019 = 11019;
    public static final int ERR_CODE_11020 = 11020;
    public static final int ERR_CODE_11021 = 11021;
    public static final int ERR_CODE_11022 = 11022;

    /**
     * Codes 12001 through 12019, nineteen contiguous values, each resolved to the string resource
     * of the same name.
     */
    public static final int ERR_CODE_12001 = 12001;
    public static final int ERR_CODE_12002 = 12002;
    public static final int ERR_CODE_12003 = 12003;
    public static final int ERR_CODE_12004 = 12004;
    public static final int ERR_CODE_12005 = 12005;
    public static final int ERR_CODE_12006 = 12006;
    public static final int ERR_CODE_12007 = 12007;
    public static final int ERR_CODE_12008 = 12008;
    public static final int ERR_CODE_12009 = 12009;
    public static final int ERR_CODE_12010 = 12010;
    public static final int ERR_CODE_12011 = 12011;
    public static final int ERR_CODE_12012 = 12012;
    public static final int ERR_CODE_12013 = 12013;
    public static final int ERR_CODE_12014 = 12014;
    public static final int ERR_CODE_12015 = 12015;
    public static final int ERR_CODE_12016 = 12016;
    public static final int ERR_CODE_12017 = 12017;
    public static final int ERR_CODE_12018 = 12018;
    public static final int ERR_CODE_12019 = 12019;

    /**
     * Codes 13001 through 13004, four contiguous values.
     */
    public static final int ERR_CODE_13001 = 13001;
    public static final int ERR_CODE_13002 = 13002;
    public static final int ERR_CODE_13003 = 13003;
    public static final int ERR_CODE_13004 = 13004;

    /**
     * Codes 14001 through 14012, twelve contiguous values.
     */
    public static final int ERR_CODE_14001 = 14001;
    public static final int ERR_CODE_14002 = 14002;
    public static final int ERR_CODE_14003 = 14003;
    public static final int ERR_CODE_14004 = 14004;
    public static final int ERR_CODE_14005 = 14005;
    public static final int ERR_CODE_14006 = 14006;
    public static final int ERR_CODE_14007 = 14007;
    public static final int ERR_CODE_14008 = 14008;
    public static final int ERR_CODE_14009 = 14009;
    public static final int ERR_CODE_14010 = 14010;
    public static final int ERR_CODE_14011 = 14011;
    public static final int ERR_CODE_14012 = 14012;

    /**
     * A block holding only 15001.
     */
    public static final int ERR_CODE_15001 = 15001;

    /**
     * Codes 16001 through 16006, six contiguous values.
     */
    public static final int ERR_CODE_16001 = 16001;
    public static final int ERR_CODE_16002 = 16002;
    public static final int ERR_CODE_16003 = 16003;
    public static final int ERR_CODE_16004 = 16004;
    public static final int ERR_CODE_16005 = 16005;
    public static final int ERR_CODE_16006 = 16006;

    /**
     * A block holding only 17001.
     */
    public static final int ERR_CODE_17001 = 17001;

    /**
     * Codes 18001 through 18015, fifteen contiguous values.
     */
    public static final int ERR_CODE_18001 = 18001;
    public static final int ERR_CODE_18002 = 18002;
    public static final int ERR_CODE_18003 = 18003;
    public static final int ERR_CODE_18004 = 18004;
    public static final int ERR_CODE_18005 = 18005;
    public static final int ERR_CODE_18006 = 18006;
    public static final int ERR_CODE_18007 = 18007;
    public static final int ERR_CODE_18008 = 18008;
    public static final int ERR_CODE_18009 = 18009;
    public static final int ERR_CODE_18010 = 18010;
    public static final int ERR_CODE_18011 = 18011;
    public static final int ERR_CODE_18012 = 18012;
    public static final int ERR_CODE_18013 = 18013;
    public static final int ERR_CODE_18014 = 18014;
    public static final int ERR_CODE_18015 = 18015;

    /**
     * Codes 19001 through 19007, the highest block, so any larger value reaches the default
     * branch.
     */
    public static final int ERR_CODE_19001 = 19001;
    public static final int ERR_CODE_19002 = 19002;
    public static final int ERR_CODE_19003 = 19003;
    public static final int ERR_CODE_19004 = 19004;
    public static final int ERR_CODE_19005 = 19005;
    public static final int ERR_CODE_19006 = 19006;
    public static final int ERR_CODE_19007 = 19007;

    /**
     * Returns the message for code by looking up, through context.getString, the string resource
     * named after its constant; for example, 12003 reads R.string.ERR_CODE_12003. Zero, negative
     * values and any unlisted value such as 11017 or 20001 fall to default and yield
     * ERR_CODE_UNKNOW. The context must be non-null, because every branch, including default,
     * calls it. For 11005 the result is the empty string, so callers that display the text show
     * nothing for that code.
     */
    public static String getErrCodeMsg(Context context, int code) {
        // The empty starting value is overwritten on every path, because each case and the default
        // assign msg before break.
        String msg = new String();
        switch (code) {
            // Each case names R.string.ERR_CODE_<n> directly, so removing or renaming a string
            // resource breaks compilation rather than failing at run time. Two constants with
            // equal values would also fail to compile here, because switch labels must be
            // distinct.
            case ERR_CODE_10001:  msg = context.getString(R.string.ERR_CODE_10001);break;
            case ERR_CODE_10002:  msg = context.getString(R.string.ERR_CODE_10002);break;
            case ERR_CODE_10003:  msg = context.getString(R.string.ERR_CODE_10003);break;
            case ERR_CODE_10004:  msg = context.getString(R.string.ERR_CODE_10004);break;
            case ERR_CODE_10005:  msg = context.getString(R.string.ERR_CODE_10005);break;
            case ERR_CODE_10006:  msg = context.getString(R.string.ERR_CODE_10006);break;
            case ERR_CODE_10007:  msg = context.getString(R.string.ERR_CODE_10007);break;
            case ERR_CODE_10008:  msg = context.getString(R.string.ERR_CODE_10008);break;
            case ERR_CODE_10009:  msg = context.getString(R.string.ERR_CODE_10009);break;
            case ERR_CODE_10010:  msg = context.getString(R.string.ERR_CODE_10010);break;
            case ERR_CODE_10011:  msg = context.getString(R.string.ERR_CODE_10011);break;
            case ERR_CODE_10012:  msg = context.getString(R.string.ERR_CODE_10012);break;
            case ERR_CODE_10013:  msg = context.getString(R.string.ERR_CODE_10013);break;
            case ERR_CODE_10014:  msg = context.getString(R.string.ERR_CODE_10014);break;
            case ERR_CODE_10015:  msg = context.getString(R.string.ERR_CODE_10015);break;
            case ERR_CODE_10016:  msg = context.getString(R.string.ERR_CODE_10016);break;
            case ERR_CODE_10017:  msg = context.getString(R.string.ERR_CODE_10017);break;
            case ERR_CODE_10018:  msg = context.getString(R.string.ERR_CODE_10018);break;
            case ERR_CODE_10019:  msg = context.getString(R.string.ERR_CODE_10019);break;
            case ERR_CODE_10020:  msg = context.getString(R.string.ERR_CODE_10020);break;
            case ERR_CODE_10021:  msg = context.getString(R.string.ERR_CODE_10021);break;
            case ERR_CODE_10022:  msg = context.getString(R.string.ERR_CODE_10022);break;
            case ERR_CODE_10023:  msg = context.getString(R.string.ERR_CODE_10023);break;
            case ERR_CODE_10024:  msg = context.getString(R.string.ERR_CODE_10024);break;
            case ERR_CODE_11001:  msg = context.getString(R.string.ERR_CODE_11001);break;
            case ERR_CODE_11002:  msg = context.getString(R.string.ERR_CODE_11002);break;
            case ERR_CODE_11003:  msg = context.getString(R.string.ERR_CODE_11003);break;
            case ERR_CODE_11004:  msg = context.getString(R.string.ERR_CODE_11004);break;
            // For 11005 the resolved text goes only to the warning log, and then msg is reset to
            // an empty string, so the caller receives "" instead of the message; LogUtil.w writes
            // it only while its debug flag is on.
            case ERR_CODE_11005:  msg = context.getString(R.string.ERR_CODE_11005);LogUtil.w("error msg:" + msg);msg = "";break;
            case ERR_CODE_11006:  msg = context.getString(R.string.ERR_CODE_11006);break;
            case ERR_CODE_11007:  msg = context.getString(R.string.ERR_CODE_11007);break;
            case ERR_CODE_11008:  msg = context.getString(R.string.ERR_CODE_11008);break;
            case ERR_CODE_11009:  msg = context.getString(R.string.ERR_CODE_11009);break;
            case ERR_CODE_11010:  msg = context.getString(R.string.ERR_CODE_11010);break;
            case ERR_CODE_11011:  msg = context.getString(R.string.ERR_CODE_11011);break;
            case ERR_CODE_11012:  msg = context.getString(R.string.ERR_CODE_11012);break;
            case ERR_CODE_11013:  msg = context.getString(R.string.ERR_CODE_11013);break;
            case ERR_CODE_11014:  msg = context.getString(R.string.ERR_CODE_11014);break;
            case ERR_CODE_11015:  msg = context.getString(R.string.ERR_CODE_11015);break;
            case ERR_CODE_11016:  msg = context.getString(R.string.ERR_CODE_11016);break;
            case ERR_CODE_11018:  msg = context.getString(R.string.ERR_CODE_11018);break;
            case ERR_CODE_11019:  msg = context.getString(R.string.ERR_CODE_11019);break;
            case ERR_CODE_11020:  msg = context.getString(R.string.ERR_CODE_11020);break;
            case ERR_CODE_11021:  msg = context.getString(R.string.ERR_CODE_11021);break;
            case ERR_CODE_11022:  msg = context.getString(R.string.ERR_CODE_11022);break;
            case ERR_CODE_12001:  msg = context.getString(R.string.ERR_CODE_12001);break;
            case ERR_CODE_12002:  msg = context.getString(R.string.ERR_CODE_12002);break;
            case ERR_CODE_12003:  msg = context.getString(R.string.ERR_CODE_12003);break;
            case ERR_CODE_12004:  msg = context.getString(R.string.ERR_CODE_12004);break;
            case ERR_CODE_12005:  msg = context.getString(R.string.ERR_CODE_12005);break;
            case ERR_CODE_12006:  msg = context.getString(R.string.ERR_CODE_12006);break;
            case ERR_CODE_12007:  msg = context.getString(R.string.ERR_CODE_12007);break;
            case ERR_CODE_12008:  msg = context.getString(R.string.ERR_CODE_12008);break;
            case ERR_CODE_12009:  msg = context.getString(R.string.ERR_CODE_12009);break;
            case ERR_CODE_12010:  msg = context.getString(R.string.ERR_CODE_12010);break;
            case ERR_CODE_12011:  msg = context.getString(R.string.ERR_CODE_12011);break;
            case ERR_CODE_12012:  msg = context.getString(R.string.ERR_CODE_12012);break;
            case ERR_CODE_12013:  msg = context.getString(R.string.ERR_CODE_12013);break;
            case ERR_CODE_12014:  msg = context.getString(R.string.ERR_CODE_12014);break;
            case ERR_CODE_12015:  msg = context.getString(R.string.ERR_CODE_12015);break;
            case ERR_CODE_12016:  msg = context.getString(R.string.ERR_CODE_12016);break;
            case ERR_CODE_12017:  msg = context.getString(R.string.ERR_CODE_12017);break;
            case ERR_CODE_12018:  msg = context.getString(R.string.ERR_CODE_12018);break;
            case ERR_CODE_12019:  msg = context.getString(R.string.ERR_CODE_12019);break;
            case ERR_CODE_13001:  msg = context.getString(R.string.ERR_CODE_13001);break;
            case ERR_CODE_13002:  msg = context.getString(R.string.ERR_CODE_13002);break;
            case ERR_CODE_13003:  msg = context.getString(R.string.ERR_CODE_13003);break;
            case ERR_CODE_13004:  msg = context.getString(R.string.ERR_CODE_13004);break;
            case ERR_CODE_14001:  msg = context.getString(R.string.ERR_CODE_14001);break;
            case ERR_CODE_14002:  msg = context.getString(R.string.ERR_CODE_14002);break;
            case ERR_CODE_14003:  msg = context.getString(R.string.ERR_CODE_14003);break;
            case ERR_CODE_14004:  msg = context.getString(R.string.ERR_CODE_14004);break;
            case ERR_CODE_14005:  msg = context.getString(R.string.ERR_CODE_14005);break;
            case ERR_CODE_14006:  msg = context.getString(R.string.ERR_CODE_14006);break;
            case ERR_CODE_14007:  msg = context.getString(R.string.ERR_CODE_14007);break;
            case ERR_CODE_14008:  msg = context.getString(R.string.ERR_CODE_14008);break;
            case ERR_CODE_14009:  msg = context.getString(R.string.ERR_CODE_14009);break;
            case ERR_CODE_14010:  msg = context.getString(R.string.ERR_CODE_14010);break;
            case ERR_CODE_14011:  msg = context.getString(R.string.ERR_CODE_14011);break;
            case ERR_CODE_14012:  msg = context.getString(R.string.ERR_CODE_14012);break;
            case ERR_CODE_15001:  msg = context.getString(R.string.ERR_CODE_15001);break;
            case ERR_CODE_16001:  msg = context.getString(R.string.ERR_CODE_16001);break;
            case ERR_CODE_16002:  msg = context.getString(R.string.ERR_CODE_16002);break;
            case ERR_CODE_16003:  msg = context.getString(R.string.ERR_CODE_16003);break;
            case ERR_CODE_16004:  msg = context.getString(R.string.ERR_CODE_16004);break;
            case ERR_CODE_16005:  msg = context.getString(R.string.ERR_CODE_16005);break;
            case ERR_CODE_16006:  msg = context.getString(R.string.ERR_CODE_16006);break;
            case ERR_CODE_17001:  msg = context.getString(R.string.ERR_CODE_17001);break;
            case ERR_CODE_18001:  msg = context.getString(R.string.ERR_CODE_18001);break;
            case ERR_CODE_18002:  msg = context.getString(R.string.ERR_CODE_18002);break;
            case ERR_CODE_18003:  msg = context.getString(R.string.ERR_CODE_18003);break;
            case ERR_CODE_18004:  msg = context.getString(R.string.ERR_CODE_18004);break;
            case ERR_CODE_18005:  msg = context.getString(R.string.ERR_CODE_18005);break;
            case ERR_CODE_18006:  msg = context.getString(R.string.ERR_CODE_18006);break;
            case ERR_CODE_18007:  msg = context.getString(R.string.ERR_CODE_18007);break;
            case ERR_CODE_18008:  msg = context.getString(R.string.ERR_CODE_18008);break;
            case ERR_CODE_18009:  msg = context.getString(R.string.ERR_CODE_18009);break;
            case ERR_CODE_18010:  msg = context.getString(R.string.ERR_CODE_18010);break;
            case ERR_CODE_18011:  msg = context.getString(R.string.ERR_CODE_18011);break;
            case ERR_CODE_18012:  msg = context.getString(R.string.ERR_CODE_18012);break;
            case ERR_CODE_18013:  msg = context.getString(R.string.ERR_CODE_18013);break;
            case ERR_CODE_18014:  msg = context.getString(R.string.ERR_CODE_18014);break;
            case ERR_CODE_18015:  msg = context.getString(R.string.ERR_CODE_18015);break;
            case ERR_CODE_19001:  msg = context.getString(R.string.ERR_CODE_19001);break;
            case ERR_CODE_19002:  msg = context.getString(R.string.ERR_CODE_19002);break;
            case ERR_CODE_19003:  msg = context.getString(R.string.ERR_CODE_19003);break;
            case ERR_CODE_19004:  msg = context.getString(R.string.ERR_CODE_19004);break;
            case ERR_CODE_19005:  msg = context.getString(R.string.ERR_CODE_19005);break;
            case ERR_CODE_19006:  msg = context.getString(R.string.ERR_CODE_19006);break;
            case ERR_CODE_19007:  msg = context.getString(R.string.ERR_CODE_19007);break;

            // Reached for any code without a case label, including 11017, values between the
            // blocks such as 10025, and anything below 10001 or above 19007.
            default: msg = context.getString(R.string.ERR_CODE_UNKNOW);break;
        }
        return msg;
    }
}
