/*
 * Wraps the account endpoints of ApiController for the UI: each public method sends one request
 * and gives the caller's callback either the raw JSON string or a Gson-parsed ResponseModel or
 * BaseRespone. Successful logins leave shared state behind: the static token and authCode fields,
 * the KEY_TOKEN and KEY_AUTHCODE preferences, the user held by UserController, the city option in
 * HomeController and the push account binding. logout tears that state down and returns to
 * LoginActivity. The older methods treat status "1" as success, while the smc-prefixed login
 * methods treat status 0 as success.
 */
package com.obririx.cloud.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.obririx.cloud.activity.LoginActivity;
import com.obririx.cloud.entity.BaseRespone;
import com.obririx.cloud.model.ResponseModel;
import com.obririx.cloud.model.SmcUserInfo;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.SharePreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class LoginController {

    /**
     * Created lazily by getInstance; the private constructor means no other code can make a second
     * instance.
     */
    private static LoginController instance;
    /**
     * Login type codes that callers pass as loginType to smcLogin, smcUpdatePassword and
     * smcBindByOpenId; this class forwards them and never compares against them.
     */
    public final static String LOGIN_TYPE_PHONE = "1";
    public final static String LOGIN_TYPE_EMAIL = "2";
    public final static String LOGIN_TYPE_PHONE_CODE = "3";
    public final static String LOGIN_TYPE_EMAIL_CODE = "4";

    /**
     * Selectors for smcSendSMSCode and smcSendEmailCode, each mapped to one ApiController
     * endpoint; any other value sends nothing.
     */
    public final static int CODE_TYPE_LOGIN = 1;
    public final static int CODE_TYPE_UPDATE_PWD = 2;
    public final static int CODE_TYPE_REGISTER = 3;
    public final static int CODE_TYPE_BIND = 4;

    /**
     * Preference keys under which the token and authCode are kept across restarts.
     */
    public static final String KEY_TOKEN = "key_token";
    public static final String KEY_AUTHCODE = "key_authcode";

    /**
     * Read from preferences once, when the class is initialized; after that only the assignments
     * in this class change it, so a value written to KEY_TOKEN elsewhere is not reflected here
     * during the same process.
     */
    public static String token = SharePreferenceUtil.getString(KEY_TOKEN);//用户身份验证的token
    public static String authCode = SharePreferenceUtil.getString(KEY_AUTHCODE);



    /**
     * Creates the instance on the first call, without locking, and returns that same object
     * afterwards.
     */
    public static LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController();
        }
        return instance;
    }

    private LoginController() {
    }


    /**
     * Legacy login: failures are forwarded unchanged, and the raw response is always passed on
     * after token and authCode are persisted whenever the parsed reply has an obj map, with no
     * status check.
     */
    public void login(String name, String pwd, NetClient.MyCallBack callBack) {
        ApiController.getInstance().login(name, pwd, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {
                callBack.onFailure(errorId);
            }

            @Override
            public void onResponse(String response) {
                // An empty body skips parsing entirely, so the previous token and authCode stay in
                // place.
                if (!TextUtils.isEmpty(response)) {
                    ResponseModel responseModel = new Gson().fromJson(response, ResponseModel.class);
                    if(responseModel!=null&&responseModel.getObj()!=null) {
                        // The casts expect string values in obj; a missing key yields null, which
                        // is then assigned and passed to putString.
                        token = (String) responseModel.getObj().get("token");
                        authCode = (String) responseModel.getObj().get("authCode");
                        SharePreferenceUtil.putString(KEY_TOKEN, token);
                        SharePreferenceUtil.putString(KEY_AUTHCODE, authCode);
                    }

                }
                callBack.onResponse(response);
            }
        });
    }

    /**
     * Blanks both the in-memory and the persisted credentials with empty strings, which
     * TextUtils.isEmpty treats the same as absent.
     */
    public void clearLoginData(){
        token = "";
        authCode = "";
        SharePreferenceUtil.putString(KEY_TOKEN,token);
        SharePreferenceUtil.putString(KEY_AUTHCODE,authCode);
    }

    /**
     * Login state is judged only by a non-empty user id in UserController, not by the token
     * fields.
     */
    public boolean isLogined(){
        return !TextUtils.isEmpty(UserController.getInstance().getmUserInfo().getId());
    }

    /**
     * The server logout is started with empty callbacks and not awaited: local user data, the push
     * binding and the current screen are torn down immediately, whatever that request's outcome.
     */
    public void logout(final Activity activity){
        UserController.getInstance().smcLoginOut(new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {

            }

            @Override
            public void onResponse(String response) {

            }
        });
        UserController.getInstance().smcClearLocalUserInfo();
        UserController.getInstance().release();
        unBindCloudPush();
        Intent intent = new Intent();
        // CLEAR_TOP removes activities above an existing LoginActivity in the task, and finishing
        // the caller drops the screen that started the logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Pass-through: the callback receives ApiController's result unchanged.
     */
    public void sendVerifyCode(String phoneNumber, NetClient.MyCallBack back){
        ApiController.getInstance().sendVerifyCode(phoneNumber,back);
    }

    /**
     * Two-step registration: once the phone and code are accepted (status "1"), the token and
     * authCode from the reply are kept in memory only, not in preferences, and firstSetPwd is sent
     * with both passwords. The same callBack gets the registration response right away and is also
     * handed to firstSetPwd, so it can be invoked again with that second request's result.
     */
    public void register(final String phoneNumber, final String password, final String repassword, String verifyCode, final NetClient.MyCallBack callBack){
        ApiController.getInstance().registerPhone(phoneNumber, verifyCode, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {
                callBack.onFailure(errorId);
            }

            @Override
            public void onResponse(String response) {
                // An empty reply reaches neither onResponse nor onFailure, so the caller gets no
                // callback at all.
                if(!TextUtils.isEmpty(response)){
                    ResponseModel responseModel = new Gson().fromJson(response,ResponseModel.class);
                    if("1".equals(responseModel.getStatus())){
                        token = (String)responseModel.getObj().get("token");
                        authCode = (String)responseModel.getObj().get("authCode");
                        ApiController.getInstance().firstSetPwd(password,repassword,callBack);
                    }
                    callBack.onResponse(response);
                }
            }
        });
    }

    /**
     * Third-party login: credentials are persisted only when status is "1" and obj is present, but
     * the raw response is always forwarded.
     */
    public void thirdLogin(String account, final NetClient.MyCallBack callBack){
        ApiController.getInstance().thirdLogin(account, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {
                callBack.onFailure(errorId);
            }

            @Override
            public void onResponse(String response) {
                // The null check on resp covers a body that Gson parses to null, such as an empty
                // string.
                ResponseModel resp = new Gson().fromJson(response,ResponseModel.class);
                if(resp!=null&&"1".equals(resp.getStatus())){
                    if(resp.getObj()!=null) {
                        token = (String) resp.getObj().get("token");
                        authCode = (String) resp.getObj().get("authCode");
                        SharePreferenceUtil.putString(KEY_TOKEN, token);
                        SharePreferenceUtil.putString(KEY_AUTHCODE, authCode);
                    }
                }
                callBack.onResponse(response);
            }
        });
    }

    /**
     * Binds a phone to a third-party account; credential handling is the same as in thirdLogin.
     */
    public void phoneBindThirdLogin(String phoneNumber,String account,String smsCode,final NetClient.MyCallBack callBack){
        ApiController.getInstance().phoneBindThird(phoneNumber, account, smsCode, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {
                callBack.onFailure(errorId);
            }

            @Override
            public void onResponse(String response) {
                ResponseModel resp = new Gson().fromJson(response,ResponseModel.class);
                if(resp!=null&&"1".equals(resp.getStatus())){
                    if(resp.getObj()!=null) {
                        token = (String) resp.getObj().get("token");
                        authCode = (String) resp.getObj().get("authCode");
                        SharePreferenceUtil.putString(KEY_TOKEN, token);
                        SharePreferenceUtil.putString(KEY_AUTHCODE, authCode);
                    }
                }
                callBack.onResponse(response);
            }
        });
    }


    /**
     * Builds one callback that logs and parses the reply, then picks the endpoint by type. For
     * example, type 2 sends the code through smc_sendSmsCodeUpdatePwd. A type outside 1 to 4 makes
     * no request, and callback is then never called.
     */
    public void smcSendSMSCode(int type, String phone , final NetClient.EntityCallBack<BaseRespone<String>> callback){

        NetClient.MyCallBack myCallBack = new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {
                LogUtil.w("smcSendSMSCode "+ errorId);
                callback.onFailure(errorId);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("smcSendSMSCode "+ response);
                // The TypeToken keeps the String type argument that erasure would drop from a
                // plain class literal. This local shadows the int parameter of the same name.
                Type type = new TypeToken<BaseRespone<String>>(){}.getType();
                // respone is null when Gson parses the body to null, and it is forwarded as it is.
                BaseRespone<String> respone = new Gson().fromJson(response,type);
                callback.onResponse(respone);
            }
        };

        if (type == CODE_TYPE_LOGIN){
            ApiController.getInstance().smc_sendSmsCodeLogin(phone,myCallBack);
        }else if (type == CODE_TYPE_UPDATE_PWD){
            ApiController.getInstance().smc_sendSmsCodeUpdatePwd(phone,myCallBack);
        }else if (type == CODE_TYPE_REGISTER) {
            ApiController.getInstance().smc_sendSmsCodeRegister(phone, myCallBack);
        }else if (type == CODE_TYPE_BIND) {
            ApiController.getInstance().smc_sendSmsCodeBind(phone,myCallBack);
        }
    }

    /**
     * Same flow as smcSendSMSCode, but choosing among the email endpoints; an unmatched type
     * likewise sends nothing and never calls back.
     */
    public void smcSendEmailCode(int type, final String email, final NetClient.EntityCallBack<BaseRespone<String>> callback){

        NetClient.MyCallBack myCallBack = new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {
                LogUtil.w("smcSendEmailCode "+ errorId);
                callback.onFailure(errorId);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("smcSendEmailCode "+ response);
                Type type = new TypeToken<BaseRespone<String>>(){}.getType();
                BaseRespone<String> respone = new Gson().fromJson(response,type);
                callback.onResponse(respone);
            }
        };

        if (type == CODE_TYPE_LOGIN){
            ApiController.getInstance().smc_sendEmailCodeLogin(email,myCallBack);
        }else if (type == CODE_TYPE_UPDATE_PWD){
            ApiController.getInstance().smc_sendEmailCodeUpdatePwd(email,myCallBack);
        }else if (type == CODE_TYPE_REGISTER){
            ApiController.getInstance().smc_sendEmailCodeRegister(email,myCallBack);
        }else if (type == CODE_TYPE_BIND){
            ApiController.getInstance().smc_sendEmailCodeBind(email,myCallBack);
        }
    }

    /**
     * Unified login: loginType, account, password and code go to smc_login unchanged. A success
     * (status 0 with data) persists the token, saves the user, initializes the city option and
     * binds push before the caller sees the response. Any other reply, including null, is
     * forwarded with no side effects except the weather flag.
     */
    public void smcLogin(String loginType, String account, String password, String code, final NetClient.EntityCallBack<BaseRespone<SmcUserInfo>> callback){

        ApiController.getInstance().smc_login(loginType, account, password, code, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {
                callback.onFailure(errorId);
            }

            @Override
            public void onResponse(String response) {
                // Reset on every reply, whether it succeeds or not, before parsing.
                UserController.getInstance().isInitWeather = false;
                Type type = new TypeToken<BaseRespone<SmcUserInfo>>(){}.getType();
                BaseRespone<SmcUserInfo> respone = new Gson().fromJson(response,type);

                if (respone != null && respone.getStatus() == 0 && respone.getData() != null){
                    // Only the preference is written here; this method does not assign the static
                    // token field.
                    SharePreferenceUtil.putString(KEY_TOKEN,respone.getData().getObririxToken());
                    UserController.getInstance().smcSaveLocalUserInfo(respone.getData());
                    HomeController.getInstance().initCityOption();
                    // Runs after smcSaveLocalUserInfo because it binds whatever user id
                    // UserController then reports.
                    bindCloudPushAccount();
                }
                callback.onResponse(respone);
            }
        });
    }

    /**
     * Unlike smcLogin, a successful reply here saves no token or user info and binds no push
     * account; the parsed reply is only forwarded.
     */
    public void smcRegisterUserByEmail(String code, SmcUserInfo userInfo, final NetClient.EntityCallBack<BaseRespone<SmcUserInfo>> callback){

        ApiController.getInstance().smc_registerByEmail(code, userInfo, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {
                callback.onFailure(errorId);
            }

            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<BaseRespone<SmcUserInfo>>(){}.getType();
                BaseRespone<SmcUserInfo> respone = new Gson().fromJson(response,type);
                callback.onResponse(respone);
            }
        });
    }

    /**
     * Same as smcRegisterUserByEmail, but for a phone account; no local state changes.
     */
    public void smcRegisterUserByPhone(String code, SmcUserInfo userInfo, final NetClient.EntityCallBack<BaseRespone<SmcUserInfo>> callback){

        ApiController.getInstance().smc_registerByPhone(code, userInfo, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {
                callback.onFailure(errorId);
            }

            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<BaseRespone<SmcUserInfo>>(){}.getType();
                BaseRespone<SmcUserInfo> respone = new Gson().fromJson(response,type);
                callback.onResponse(respone);
            }
        });
    }

    /**
     * Forwards the parsed reply and changes no local state, even though the reply is typed as user
     * info.
     */
    public void smcUpdatePassword(String loginType, String account, String newPassword, String code, final NetClient.EntityCallBack<BaseRespone<SmcUserInfo>> callback){

        ApiController.getInstance().smc_updatePassword(loginType, account, newPassword, code, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {
                callback.onFailure(errorId);
            }

            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<BaseRespone<SmcUserInfo>>(){}.getType();
                BaseRespone<SmcUserInfo> respone = new Gson().fromJson(response,type);
                callback.onResponse(respone);
            }
        });
    }

    /**
     * Logs in by a third-party auth code. Success is handled as in smcLogin: status 0 with data stores the user and
     * token, then binds push.
     */
    public void smcLoginByCode(final String code, final NetClient.EntityCallBack<BaseRespone<SmcUserInfo>> callBack) {
        ApiController.getInstance().smc_loginByCode(code, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {
                callBack.onFailure(errorId);
            }

            @Override
            public void onResponse(String response) {
                UserController.getInstance().isInitWeather = false;
                Type type = new TypeToken<BaseRespone<SmcUserInfo>>(){}.getType();
                BaseRespone<SmcUserInfo> respone = new Gson().fromJson(response,type);
                if (respone != null && respone.getStatus() == 0 && respone.getData() != null){
                    UserController.getInstance().smcSaveLocalUserInfo(respone.getData());
                    HomeController.getInstance().initCityOption();
                    SharePreferenceUtil.putString(KEY_TOKEN,respone.getData().getObririxToken());
                    bindCloudPushAccount();
                }
                callBack.onResponse(respone);
            }
        });
    }

    /**
     * Binds an openId to the account named by loginType and account, verified by code. A
     * successful reply signs the user in with the same steps as smcLoginByCode, but without
     * resetting isInitWeather.
     */
    public void smcBindByOpenId(final String loginType,String account, String openId, String code, final NetClient.EntityCallBack<BaseRespone<SmcUserInfo>> callBack) {
        ApiController.getInstance().smc_bindByOpenid(loginType, account, openId, code, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {
                callBack.onFailure(errorId);
            }

            @Override
            public void onResponse(String response) {
                // the response carries the user's token, so it is not logged
                LogUtil.w("smcBindByOpenId++++++");
                Type type = new TypeToken<BaseRespone<SmcUserInfo>>(){}.getType();
                BaseRespone<SmcUserInfo> respone = new Gson().fromJson(response,type);
                if (respone != null && respone.getStatus() == 0 && respone.getData() != null){
                    UserController.getInstance().smcSaveLocalUserInfo(respone.getData());
                    HomeController.getInstance().initCityOption();
                    SharePreferenceUtil.putString(KEY_TOKEN,respone.getData().getObririxToken());
                    bindCloudPushAccount();
                }
                callBack.onResponse(respone);
            }
        });
    }

    public void smcIsLoginById(final NetClient.EntityCallBack<BaseRespone<String>> callBack) {
        // The id is read when this method is called; with no user loaded it sends whatever getId
        // returns, which isLogined treats as possibly empty.
        String userId = UserController.getInstance().getmUserInfo().getId();
        ApiController.getInstance().smc_isLoginById(userId, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {
                callBack.onFailure(errorId);
            }

            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<BaseRespone<String>>(){}.getType();
                BaseRespone<String> respone = new Gson().fromJson(response,type);
                callBack.onResponse(respone);
            }
        });
    }

    /**
     * Binds this device's push registration to the current user id. Both callbacks are empty, so a
     * failed bind is never reported to anyone.
     */
    public void bindCloudPushAccount(){
        PushServiceFactory.getCloudPushService().bindAccount(UserController.getInstance().getmUserInfo().getId(), new CommonCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });
    }

    /**
     * Detaches the push account from this device; its result is ignored in the same way.
     */
    public void unBindCloudPush(){
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });
    }
}
