/*
 * Fetches product records for the UI by two routes. getProductByKey goes through ApiController's
 * callback API and parses the raw JSON with Gson into BaseRespone<SmcProduct>. getProductById uses
 * the Retrofit service with an Rx subscriber. Neither route stores anything; results go straight
 * to the caller's callback.
 */
package com.obririx.cloud.controller;

import android.app.Activity;

import com.obririx.cloud.entity.BaseRespone;
import com.obririx.cloud.model.SmcProduct;
import com.obririx.cloud.net.NetCallBack;
import com.obririx.cloud.net.retrofit.RetrofitClient;
import com.obririx.cloud.net.retrofit.RetrofitFactory;
import com.obririx.cloud.net.retrofit.SimpleSubscriber;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ProductController {

    private static ProductController instance;

     public static ProductController getInstance(){
        if (instance == null){
            instance = new ProductController();
        }
        return instance;
    }

    /**
     * Logs the raw response, then forwards the parsed reply, which may be null; failures pass
     * through unchanged.
     */
    public void getProductByKey(String key, final NetClient.EntityCallBack<BaseRespone<SmcProduct>> callBack){
        ApiController.getInstance().smc_getProductByKey(key, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {
                callBack.onFailure(errorId);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("getProductByKey"+response);
                Type type = new TypeToken<BaseRespone<SmcProduct>>(){}.getType();
                BaseRespone<SmcProduct> respone = new Gson().fromJson(response,type);
                callBack.onResponse(respone);
            }
        });
    }

    public void getProductById(Activity activity, String id, final NetCallBack<SmcProduct> callBack){
         // The activity is handed to the factory, and schedulersTransformer sets the threads that
         // the request and these callbacks run on.
         RetrofitFactory.getApiService(activity).smc_getProductDetail(id)
                 .compose(RetrofitClient.schedulersTransformer())
                 .subscribe(new SimpleSubscriber<SmcProduct>() {
                        @Override
                        public void onSuccess(SmcProduct response) {
                            callBack.onSuccess(response);
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            // The subscriber's default failure handling runs before the caller is
                            // told.
                            super.onFail(code, msg);
                            callBack.onFail(code,msg);
                        }
                    });

    }
}
