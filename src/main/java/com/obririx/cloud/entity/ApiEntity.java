/*
 * Holds string constants for server endpoints: one base address, a complete weather-query URL, a
 * phone number string, and request URLs. Each ACTION_ constant joins the base address with a path
 * under /anon that ends in .smcc. These are static final values set when the class initializes, so
 * changing ip moves every ACTION_ endpoint at once. The weather URL and the phone number do not
 * use it.
 */
package com.obririx.cloud.entity;

public class ApiEntity {

    /**
     * Has no trailing slash, and every path joined to it starts with '/'. For example, ip +
     * "/anon/device/save.smcc" yields a single well-formed URL.
     */
    public static final String ip                    = "https://cloud.vendor.example";

    /**
     * Ends with "city=", so callers append the city name straight to the string. It does not build
     * on ip, and nothing here encodes the appended value.
     */
    public static final String API_WEATHER           = "https://www.tianqiapi.com/api/?version=v6&appid=YOUR_APP_ID&appsecret=YOUR_APP_SECRET&city=";
    public static final String PHONE_NUM             = "0000-00000000";


    /**
     * Account endpoints for registration, OpenID login and binding, code login and password
     * update. Each kind of code sending has separate SMS and email variants with matching paths
     * under /anon/sms and /anon/email.
     */
    public static final String ACTION_SEND_SMS_CODE_REGISTER      = ip + "/anon/sms/send_code_register.smcc";
    public static final String ACTION_SEND_EMAIL_CODE_REGISTER    = ip + "/anon/email/send_email_code_register.smcc";
    public static final String ACTION_USER_REGISTER_PHONE         = ip + "/anon/smc/user/registerUserByPhone.smcc";
    public static final String ACTION_USER_REGISTER_EMAIL         = ip + "/anon/smc/user/registerUserByEmail.smcc";
    public static final String ACTION_LOGIN_BY_OPENID             = ip + "/anon/smc/user/loginByOpenId.smcc";
    public static final String ACTION_SEND_SMS_CODE_BIND          = ip + "/anon/sms/sendSmsForBindOpenId.smcc";
    public static final String ACTION_SEND_EMAIL_CODE_BIND        = ip + "/anon/email/sendEmailCodeForBindOpenId.smcc";
    public static final String ACTION_LOGIN_BY_CODE               = ip + "/anon/smc/user/loginByCode.smcc";
    public static final String ACTION_BIND_BY_OPENID              = ip + "/anon/smc/user/bindByOpenId.smcc";
    public static final String ACTION_SEND_SMS_CODE_LOGIN         = ip + "/anon/sms/send_code_login.smcc";
    public static final String ACTION_SEND_EMAIL_CODE_LOGIN       = ip + "/anon/email/send_email_code_login.smcc";
    public static final String ACTION_SEND_SMS_CODE_UPDATE_PWD    = ip + "/anon/sms/send_code_update_password.smcc";
    public static final String ACTION_SEND_EMAIL_CODE_UPDATE_PWD  = ip + "/anon/email/send_email_code_update_password.smcc";
    public static final String ACTION_USER_UPDATE_PWD             = ip + "/anon/smc/user/updatePassword.smcc";
    public static final String ACTION_USER_CHECKUSERLOGIN             = ip + "/anon/smc/user/checkUserLogin.smcc";

    /**
     * Session and profile endpoints, plus a product lookup by key, all under the same base
     * address.
     */
    public static final String ACTION_LOGIN_OUT                   = ip + "/anon/smc/user/loginOutById.smcc";
    public static final String ACTION_IS_LOGIN_BY_ID              = ip + "/anon/smc/user/isLoginById.smcc";
    public static final String ACTION_USER_SAVE_USER              = ip + "/anon/smc/user/forapp/saveOrUpdateUser.smcc";
    public static final String ACTION_USER_SELECT_DETAIL          = ip + "/anon/smc/user/forapp/selectDetail.smcc";
    public static final String ACTION_PRODUCT_GET_BY_KEY          = ip + "/anon/product/select_detail_by_productkey.smcc";

    /**
     * Device endpoints, including the path whose name spells "Bing" exactly as the server path
     * does. Callers must use these constants as written, not retyped paths.
     */
    public static final String ACTION_ADDDEVICE_BINDUSER          = ip + "/anon/device/addDeviceAndBingUser.smcc";
    public static final String ACTION_DEVICE_GET_LIST             = ip + "/anon/device/get_device_list.smcc";
    public static final String ACTION_DEVICE_SAVE                 = ip + "/anon/device/save.smcc";
    public static final String ACTION_DEVICE_GET_DETAIL           = ip + "/anon/device/select_detail.smcc";
    /**
     * These four paths sit under /anon/smc/cloud, unlike the other device paths above them.
     */
    public static final String ACTION_DEVICVE_QUERY_DEVICE_PROPERTY_STATUS = ip + "/anon/smc/cloud/QueryDevicePropertyStatus.smcc";
    public static final String ACTION_DEVICE_QUERY_DEVICE_PROPERTY_DATA = ip + "/anon/smc/cloud/QueryDevicePropertyData.smcc";
    public static final String ACTION_DEVICE_INVOKE_SERVICE       = ip + "/anon/smc/cloud/InvokeThingService.smcc";
    public static final String ACTION_DEVICE_SET_PROPERTY         = ip + "/anon/smc/cloud/SetDeviceProperty.smcc";


    /**
     * User-device binding endpoints come from two different path roots, wifiblueuserdevice and
     * blueuserdevice.
     */
    public static final String ACTION_USER_DEVICE_GETLIST         = ip + "/anon/wifiblueuserdevice/forapp/get_UserDevice_list_product.smcc";
    public static final String ACTION_USER_DEVICE_ADD         = ip + "/anon/blueuserdevice/add_userdevice_foradmin.smcc";
    public static final String ACTION_USER_DEVICE_UNBIND      = ip + "/anon/blueuserdevice/forapp/unbind_device.smcc";

}
