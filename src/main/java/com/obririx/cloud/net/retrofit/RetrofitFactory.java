/*
 * Creates an ApiService proxy from the RetrofitClient instance built for Urls.HOST with the
 * calling activity.
 */
package com.obririx.cloud.net.retrofit;

import android.app.Activity;

import com.obririx.cloud.net.Urls;
import com.obririx.cloud.net.service.ApiService;

public class RetrofitFactory {

    public static ApiService getApiService(Activity act) {
        ApiService service = RetrofitClient.getInstance(act, Urls.HOST).create(ApiService.class);
        return service;
    }

}
