/*
 * Keeps the signed-in user and weather data in one lazily created shared instance, and mirrors the
 * user into SharePreferenceUtil under KEY_USER_INFO as Gson JSON. getmUserInfo loads that saved
 * copy the first time it is asked and falls back to an empty SmcUserInfo, so callers never receive
 * null. The fetch and save requests go through ApiController, parse the reply as BaseRespone, and
 * when it has data they replace and persist the in-memory user before invoking the caller. release
 * and smcClearLocalUserInfo clear the memory copy and the saved copy separately.
 */
package com.obririx.cloud.controller;

import android.text.TextUtils;

import com.obririx.cloud.entity.BaseRespone;
import com.obririx.cloud.model.SmcUserInfo;
import com.obririx.cloud.model.WeatherInfo;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.SharePreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UserController {

    private static UserController instance;
    /**
     * Null means nothing is loaded yet, and getmUserInfo fills it on the next read.
     */
    private SmcUserInfo mUserInfo = null;
    private WeatherInfo mWeatherInfo;
    /**
     * Public flag that only release resets to false; nothing else in this class reads or sets it.
     */
    public boolean isInitWeather = false;

    private static final String KEY_USER_INFO = "key_user_info";//本地保存用户信息

    public WeatherInfo getmWeatherInfo() {
        return mWeatherInfo;
    }

    public void setmWeatherInfo(WeatherInfo mWeatherInfo) {
        this.mWeatherInfo = mWeatherInfo;
    }

    public static UserController getInstance() {
        if (instance == null) {
            instance = new UserController();
        }

        return instance;
    }

    private UserController() {

    }

    /**
     * Lazy load order is memory first, then the saved JSON, then a blank user, so the result is
     * never null even for a signed-out user.
     */
    public SmcUserInfo getmUserInfo() {
        if (mUserInfo == null) {
            SmcUserInfo smcUserInfo = smcGetLocalUserInfo();
            if (smcUserInfo != null) {
                mUserInfo = smcUserInfo;
            } else {
                mUserInfo = new SmcUserInfo();
            }

        }
        return mUserInfo;
    }

    public void setmUserInfo(SmcUserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    public void findUserPwd(String phone, String code, String password, String newPassword, NetClient.MyCallBack callBack) {
        ApiController.getInstance().findUserPwd(phone, code, password, newPassword, callBack);
    }

    //注销
    public void smcLoginOut(NetClient.MyCallBack callBack) {
        // Both values come from local state: the user id through getmUserInfo and the token from
        // the "key_token" preference.
        String userId = getInstance().getmUserInfo().getId();
        String token = SharePreferenceUtil.getString("key_token");
        ApiController.getInstance().smc_loginOut(userId, token, callBack);
    }

    private SmcUserInfo smcGetLocalUserInfo() {
        String responseStr = SharePreferenceUtil.getString(KEY_USER_INFO);
        // An empty or absent saved string counts as no user, which is how a cleared entry from
        // smcClearLocalUserInfo is treated.
        if (TextUtils.isEmpty(responseStr)) {
            return null;
        }
        return new Gson().fromJson(responseStr, SmcUserInfo.class);
    }

    /**
     * Writes memory and storage together, so the next getmUserInfo sees this entity without
     * reading preferences.
     */
    public void smcSaveLocalUserInfo(SmcUserInfo entity) {
        mUserInfo = entity;
        SharePreferenceUtil.putString(KEY_USER_INFO, new Gson().toJson(entity));
    }

    /**
     * Clears only the saved copy; unless release or setmUserInfo(null) also runs, the in-memory
     * user survives until the process ends.
     */
    public void smcClearLocalUserInfo() {
        SharePreferenceUtil.putString(KEY_USER_INFO, "");
    }

    public void smcGetUserInfo(final NetClient.EntityCallBack<BaseRespone<SmcUserInfo>> callBack) {
        // This reads through getmUserInfo, so the saved user is loaded if none is in memory.
        String userId = getmUserInfo().getId();
        ApiController.getInstance().smc_getUserinfo(userId, new NetClient.MyCallBack() {

            @Override
            public void onResponse(String response) {

                Type type = new TypeToken<BaseRespone<SmcUserInfo>>() {
                }.getType();
                BaseRespone<SmcUserInfo> entityBaseRespone = new Gson().fromJson(response, type);
                if (entityBaseRespone != null && entityBaseRespone.getData() != null) {
                    // The server copy replaces the cached user and is persisted before the city
                    // options are initialised and the caller is notified.
                    mUserInfo = entityBaseRespone.getData();
                    smcSaveLocalUserInfo(mUserInfo);
                    HomeController.getInstance().initCityOption();
                }

                // The caller gets the parsed wrapper even when data is null, and gets null if the
                // response parses to nothing.
                callBack.onResponse(entityBaseRespone);
            }

            @Override
            public void onFailure(int statusCode) {
                callBack.onFailure(statusCode);
            }
        });
    }


    public void smcSaveUserInfo(SmcUserInfo entity, final NetClient.EntityCallBack<BaseRespone<SmcUserInfo>> callBack) {

        try {
            // email, phone and openId are not sent with the update
            SmcUserInfo userInfo = (SmcUserInfo) entity.clone();
            userInfo.setEmail(null);
            userInfo.setPhone(null);
            userInfo.setOpenId(null);
            ApiController.getInstance().smc_saveUserinfo(userInfo, new NetClient.MyCallBack() {

                @Override
                public void onResponse(String response) {

                    Type type = new TypeToken<BaseRespone<SmcUserInfo>>() {
                    }.getType();
                    BaseRespone<SmcUserInfo> entityBaseRespone = new Gson().fromJson(response, type);
                    if (entityBaseRespone != null && entityBaseRespone.getData() != null) {
                        // On success the cached user becomes the server's returned copy, not the
                        // clone that was sent.
                        mUserInfo = entityBaseRespone.getData();
                        smcSaveLocalUserInfo(mUserInfo);
                    }

                    callBack.onResponse(entityBaseRespone);
                }

                @Override
                public void onFailure(int statusCode) {
                    callBack.onFailure(statusCode);
                }
            });
        } catch (CloneNotSupportedException e) {
            // If cloning fails no request is made and callBack is never invoked.
            e.printStackTrace();
        }

    }

    /**
     * Resets memory only; because the saved JSON remains, the next getmUserInfo reloads that user
     * unless smcClearLocalUserInfo ran first.
     */
    public void release() {
        if (mUserInfo != null) {
            mUserInfo = null;
        }
        isInitWeather = false;
    }

}
