package com.obririx.cloud.net;

import okhttp3.HttpUrl;

/**
 * Server base address and endpoint paths. Each path begins with a slash and HOST ends without one,
 * so HOST followed by a path forms a full URL with no separator added.
 */
public class Urls {
    /**
     * RetrofitFactory passes this as the base for every ApiService it builds.
     */
    public static final String HOST = "https://api.example";//正式服

    /**
     * The one setting: the system property smc.server (e.g. "http://127.0.0.1:8080") points every
     * host the app calls at that address; unset, the addresses in the code stand.
     */
    public static final String SERVER_SETTING = "smc.server";

    /**
     * The url with the scheme, host and port of the smc.server setting when it is set; the path
     * and query stay.
     */
    public static HttpUrl redirect(HttpUrl url) {
        String server = System.getProperty(SERVER_SETTING);
        HttpUrl host = server == null ? null : HttpUrl.parse(server);
        if (url == null || host == null) {
            return url;
        }
        return url.newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build();
    }

    /**
     * The host of the smc.server setting, or null when it is unset; the camera search and the P2P
     * connection go there.
     */
    public static String serverHost() {
        String server = System.getProperty(SERVER_SETTING);
        HttpUrl url = server == null ? null : HttpUrl.parse(server);
        return url == null ? null : url.host();
    }

    /**
     * The MQTT broker: the host of HOST, or of the smc.server setting when it is set, at port
     * 1883.
     */
    public static String mqttServer() {
        return "tcp://" + redirect(HttpUrl.parse(HOST)).host() + ":1883";
    }

    /***********************************************************     登录操作相关接口     ******************************************************************/
    public static final String ACTION_SEND_EMAIL_CODE_REGISTER = "/anon/email/send_email_code_register.smcc";//发送邮箱验证码注册
    /**
     * Code senders come in email and SMS pairs, one pair per purpose: register, login, password
     * change and openId binding.
     */
    public static final String ACTION_SEND_EMAIL_CODE_LOGIN = "/anon/email/send_email_code_login.smcc";//发送邮箱验证码登录
    public static final String ACTION_SEND_EMAIL_CODE_UPDATE_PWD = "/anon/email/send_email_code_update_password.smcc";//发送修改密码邮箱验证码
    public static final String ACTION_SEND_EMAIL_CODE_BIND = "/anon/email/sendEmailCodeForBindOpenId.smcc";//发送邮件验证码绑定 openId
    public static final String ACTION_SEND_SMS_CODE_REGISTER = "/anon/sms/send_code_register.smcc";//发送短信验证码注册
    public static final String ACTION_SEND_SMS_CODE_LOGIN = "/anon/sms/send_code_login.smcc";//发送短信验证码登录
    public static final String ACTION_SEND_SMS_CODE_UPDATE_PWD = "/anon/sms/send_code_update_password.smcc";//发送修改密码短信验证码
    public static final String ACTION_SEND_SMS_CODE_BIND = "/anon/sms/sendSmsForBindOpenId.smcc";//发送短信验证码绑定 openId

    /**
     * Registration has an email and a phone variant, matching the two code channels above.
     */
    public static final String ACTION_USER_REGISTER_EMAIL = "/anon/smc/user/registerUserByEmail.smcc";//邮箱注册
    public static final String ACTION_USER_REGISTER_PHONE = "/anon/smc/user/registerUserByPhone.smcc";//手机注册
    public static final String ACTION_LOGIN_BY_CODE = "/anon/smc/user/loginByCode.smcc";//验证码登录
    public static final String ACTION_LOGIN_OUT = "/anon/smc/user/loginOutById.smcc";//退出登录
    public static final String ACTION_IS_LOGIN_BY_ID = "/anon/smc/user/isLoginById.smcc";//检查登录状态
    public static final String ACTION_USER_UPDATE_PWD = "/anon/smc/user/updatePassword.smcc";//修改密码
    public static final String ACTION_USER_CHECKUSERLOGIN = "/anon/smc/user/checkUserLogin.smcc";//检查用户是否登录
    /**
     * Bluetooth device paths mix forapp and non-forapp segments; copy each exactly, since the
     * segment is part of the path.
     */
    public static final String ACTION_USER_DEVICE_GETLIST = "/anon/blueuserdevice/forapp/get_UserDevice_list.smcc";//获取蓝牙表管理列表
    public static final String ACTION_USER_DEVICE_ADD = "/anon/blueuserdevice/add_userdevice_foradmin.smcc";//添加蓝牙表到用户
    public static final String ACTION_USER_DEVICE_UNBIND = "/anon/blueuserdevice/forapp/unbind_device.smcc";//删除蓝牙表
    public static final String ACTION_WIFI_USER_DEVICE_CREATE = "/anon/wifiblueuserdevice/forapp/create_userdevice.smcc";//创建wifi和ble配对表
    public static final String ACTION_BIND_BY_OPENID = "/anon/smc/user/bindByOpenId.smcc";//通过 openId 绑定用户
    public static final String ACTION_LOGIN_BY_OPENID = "/anon/smc/user/loginByOpenId.smcc";//通过 openId 登录
    public static final String ACTION_USER_SELECT_DETAIL = "/anon/smc/user/forapp/selectDetail.smcc";//获取用户详情
    public static final String ACTION_USER_SAVE_USER = "/anon/smc/user/forapp/saveOrUpdateUser.smcc";//保存用户信息


    /*******************************************        设备管理相关接口          **********************************************************************************/

    public static final String ACTION_SAVE_ALI_TASK = "/anon/alitask/save.smcc";//保存自定义设备触发条件
    public static final String ACTION_SAVE_SCENE = "/anon/aliscene/save.smcc";//保存 scene
    public static final String ACTION_DO_SCENE_BY_ID = "/anon/alitask/doBySceneKeyid.smcc";//执行指定场景或者任务
    public static final String ACTION_CREATE_ALI_SCENE_WITH_ATASK = "/anon/aliscene/createAliSceneWithATask.smcc";//指定设备触发创建执行场景
    public static final String ACTION_CREATE_ALI_SCENE_WITH_ATASK_CRON = "/anon/aliscene/createAliSceneWithATaskCron.smcc";//指定设备定时创建执行场景
    public static final String ACTION_CREATE_SCENE_ALITASK = "/anon/alitask/createAliTask.smcc";//创建场景触发条件
    public static final String ACTION_GET_PRODUCT_CORP_LIST = "/anon/productcorp/get_productcorp_list.smcc";//获取用户自定义产品列表
    public static final String ACTION_DEVICE_GET_LIST = "/anon/device/get_device_list.smcc";//获取设备列表
    public static final String ACTION_GET_ALI_PROPERTY = "/anon/aliproperty/select_detail.smcc";//通过 keyid 获取 aliproperty
    /**
     * Paths under /anon/smc/cloud/ use PascalCase, unlike the snake_case paths elsewhere; keep the
     * case exactly as written.
     */
    public static final String ACTION_DEVICE_INVOKE_SERVICE = "/anon/smc/cloud/InvokeThingService.smcc";//调用设备服务
    public static final String ACTION_DEVICE_SAVE = "/anon/device/save.smcc";//保存设备信息
    public static final String ACTION_DEVICE_GET_DETAIL = "/anon/device/select_detail.smcc";//获取设备详情
    public static final String ACTION_DEVICE_SET_PROPERTY = "/anon/smc/cloud/SetDeviceProperty.smcc";//设置设备属性
    public static final String ACTION_DEVICE_QUERY_DEVICE_PROPERTY_DATA = "/anon/smc/cloud/QueryDevicePropertyData.smcc";//查询设备属性数据
    public static final String ACTION_GET_ALI_TASK_LIST = "/anon/alitask/getAliTaskList.smcc";//获取阿里任务列表
    public static final String ACTION_GET_DEVICE_CID = "/anon/device/select_cid.smcc";//获取接收通知CID （receiverCID）
    public static final String ACTION_DEVICE_GET_ALI_DETAIL = "/anon/smc/cloud/QueryDeviceDetail.smcc";//查询设备详情

    public static final String ACTION_PRODUCT_SELECT_DETAIL = "/anon/product/select_detail.smcc";
    public static final String ACTION_PRODUCT_GET_BY_KEY = "/anon/product/select_detail_by_productkey.smcc";
    public static final String ACTION_DEVICVE_QUERY_DEVICE_PROPERTY_STATUS = "/anon/smc/cloud/QueryDevicePropertyStatus.smcc";//查询设备属性状态
    public static final String ACTION_DEVICE_QUERY_EVENT_DATA = "/anon/smc/cloud/QueryDeviceEventData.smcc";//查询设备事件数据
    public static final String ACTION_GET_ALI_TASK_WITH_ALI_PROPERTYLIST = "/anon/alitask/selectDetailWithAliPropertyList.smcc";//获取设备触发条件信息 包括联动动作

    public static final String ACTION_GET_SCENE_LIST = "/anon/aliscene/getAliSceneList.smcc";//获取场景列表
    public static final String ACTION_GET_SCENE_ACTION = "/anon/aliproperty/getAliPropertyList.smcc";

    //分享设备
    public static final String ACTION_AGREE_SHARE_DEVICE = "/anon/sharedevice/agree_share.smcc";//同意分享设备
    public static final String ACTION_ADDDEVICE_BINDUSER = "/anon/device/addDeviceAndBingUser.smcc";//添加设备与用户关联
    public static final String ACTION_CREATE_SHARE_DEVICE = "/anon/sharedevice/create_sharedevice.smcc";//分享设备
    public static final String ACTION_DEL_SHARE_DEVICE = "/anon/sharedevice/delete_share.smcc";//删除分享设备
    public static final String ACTION_DISAGREE_SHARE_DEVICE = "/anon/sharedevice/disagree_share.smcc";//不同意分享设备
    public static final String ACTION_GET_SHAREDEVICE_LIST = "/anon/sharedevice/get_sharedevice_list.smcc";//获取分享设备列表


    /**
     * Shares its simple name with okhttp3.MediaType, so the okhttp type is written fully qualified
     * inside; outside, refer to these as Urls.MediaType.
     */
    public static class MediaType {
        /**
         * okhttp's MediaType.parse returns null instead of throwing on a string it cannot parse,
         * so a bad value here leaves a null constant.
         */
        public static final okhttp3.MediaType JSON_TYPE = okhttp3.MediaType.parse("application/json; charset=utf-8");
        public static final okhttp3.MediaType FILE_TYPE = okhttp3.MediaType.parse("application/octet-stream");
        public static final okhttp3.MediaType TEXT_TYPE = okhttp3.MediaType.parse("text/plain");
    }
}
