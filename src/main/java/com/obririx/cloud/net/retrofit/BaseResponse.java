package com.obririx.cloud.net.retrofit;

import com.obririx.cloud.entity.BaseRespone;

/**
 * Retrofit reply of the cloud API, the same {"status":int,"msg":String,"data":T} as BaseRespone.
 * status 0 means success.
 */
public class BaseResponse<T> extends BaseRespone<T> {

    public boolean isOk() {
        return getStatus() == 0;
    }

    public boolean isSuccess() {
        return isOk();
    }
}
