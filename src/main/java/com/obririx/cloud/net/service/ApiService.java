/*
 * Declares the app's HTTP API as a Retrofit interface: each method maps to one server endpoint and
 * returns an RxJava Observable that makes the request when subscribed. Most responses come wrapped
 * in BaseResponse, and list endpoints nest a ListData of items inside it; the two cloud device
 * queries use their own response types instead. GET methods pass their arguments as @Query
 * parameters, while POST methods send one @Body object or map that the Retrofit converter
 * serializes. Scenes, tasks and properties are looked up by ids such as sceneKeyid, and the share
 * endpoints act on a share record's id.
 */
package com.obririx.cloud.net.service;

import com.obririx.blelock.bean.ProductCropData;
import com.obririx.cloud.bean.AliDeviceDetail;
import com.obririx.cloud.bean.ShareDeviceData;
import com.obririx.cloud.entity.AliDeviceDetailRespone;
import com.obririx.cloud.entity.AliEventRespone;
import com.obririx.cloud.entity.ListData;
import com.obririx.cloud.model.AliScene;
import com.obririx.cloud.model.AliTaskWithPropertyList;
import com.obririx.cloud.model.SceneAliTask;
import com.obririx.cloud.model.SceneDeviceAction;
import com.obririx.cloud.model.SmcProduct;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.model.SmcUserInfo;
import com.obririx.cloud.net.retrofit.BaseResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every path starts with a slash, so Retrofit resolves it against the host root of the base URL
 * and drops any path segment the base URL carries.
 */
public interface ApiService {

    //获取设备CID
    @GET("/anon/device/select_cid.smcc")
    Observable<BaseResponse<String>> getDeviceCID(@Query("id") String id);

    //获取产品分组信息
    @GET("/anon/productcorp/get_productcorp_list.smcc")
    Observable<BaseResponse<ListData<ProductCropData>>> getProductCropListByProductId(@Query("productKeyId") String productKeyId, @Query("isSelectCorp") String isSelectCorp, @Query("isSelectProduct") String isSelectProduct);

    /**
     * Takes a free-form map as the body, so field names and value types are not checked at compile
     * time; the Object result leaves the payload untyped.
     */
    @POST("/anon/aliscene/createAliSceneWithATask.smcc")
    Observable<BaseResponse<Object>> smc_CreateSceneWithTask(@Body Map<String, Object> stringObjectMap);

    /**
     * Same map body as smc_CreateSceneWithTask, sent to the cron variant of the endpoint.
     */
    @POST("/anon/aliscene/createAliSceneWithATaskCron.smcc")
    Observable<BaseResponse<Object>> smc_CreateSceneWithTaskCron(@Body Map<String, Object> stringObjectMap);

    /**
     * The Java parameter is named id but goes out under the sceneKeyid query key; the annotation,
     * not the parameter name, sets the key.
     */
    @GET("/anon/alitask/doBySceneKeyid.smcc")
    Observable<BaseResponse<Object>> smc_DoScene(@Query("sceneKeyid") String id);

    /**
     * Fetches one property by id as a SceneDeviceAction, the same type that smc_querySceneAction
     * returns in lists.
     */
    @GET("/anon/aliproperty/select_detail.smcc")
    Observable<BaseResponse<SceneDeviceAction>> smc_GetAliProperty(@Query("id") String id);

    /**
     * The int parameters are always sent, while Retrofit leaves a null String such as sceneKeyid
     * out of the URL.
     */
    @GET("/anon/alitask/getAliTaskList.smcc")
    Observable<BaseResponse<ListData<SceneAliTask>>> smc_GetAliTaskList(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("sceneKeyid") String sceneKeyid,
            @Query("isSelectDevice") int isSelectDevice);

    /**
     * Returns a task together with its property list in a single AliTaskWithPropertyList.
     */
    @GET("/anon/alitask/selectDetailWithAliPropertyList.smcc")
    Observable<BaseResponse<AliTaskWithPropertyList>> smc_GetAliTaskWithAliPropertyList(@Query("id") String id);

    /**
     * isDeleted is an int, so it is always in the query; userKeyid is dropped from the URL when
     * null.
     */
    @GET("/anon/aliscene/getAliSceneList.smcc")
    Observable<BaseResponse<ListData<AliScene>>> smc_GetSceneList(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("userKeyid") String userKeyid,
            @Query("isDeleted") int isDeleted);

    /**
     * Sends the SceneAliTask object itself as the body, serialized by the converter.
     */
    @POST("/anon/alitask/save.smcc")
    Observable<BaseResponse<Object>> smc_SaveAliTask(@Body SceneAliTask sceneAliTask);

    /**
     * Unlike smc_SaveAliTask, this save returns a typed AliScene in its response.
     */
    @POST("/anon/aliscene/save.smcc")
    Observable<BaseResponse<AliScene>> smc_SaveScene(@Body AliScene aliScene);

    /********************************************************************************************
     * *
     * 用户接口
     ********************************************************************************************/

    @GET("/anon/smc/user/isLoginById.smcc")
    Observable<BaseResponse<Object>> smcIsLoginById(@Query("obririxId") String obririxId);

    /**
     * All four values go out as query parameters of a GET, and any of them passed as null is left
     * out of the URL.
     */
    @GET("/anon/smc/user/checkUserLogin.smcc")
    Observable<BaseResponse<SmcUserInfo>> smc_login(@Query("loginType") String loginType,
                                                    @Query("account") String account,
                                                    @Query("password") String password,
                                                    @Query("code") String code);

    /**
     * Loads the user record for the given id.
     */
    @GET("/anon/smc/user/forapp/selectDetail.smcc")
    Observable<BaseResponse<SmcUserInfo>> smc_getUserinfo(@Query("id") String id);

    /********************************************************************************************
     * *
     * Ali底层服务器接口
     ********************************************************************************************/

    @POST("/anon/smc/cloud/QueryDeviceDetail.smcc")
    Observable<AliDeviceDetailRespone<AliDeviceDetail>> smc_queryAliDeviceData(@Body Map<String, String> params);

    /**
     * Returns AliEventRespone directly with no BaseResponse wrapper, so status fields must be read
     * from that type.
     */
    @POST("/anon/smc/cloud/QueryDeviceEventData.smcc")
    Observable<AliEventRespone> smc_queryEventData(@Body Map<String, Object> params);

    /**
     * Looks up one product by id.
     */
    @GET("/anon/product/select_detail.smcc")
    Observable<BaseResponse<SmcProduct>> smc_getProductDetail(@Query("id") String id);

    /**
     * Retrofit omits each String filter passed as null, so only the non-null ones among productKey
     * and the four property fields reach the server; limit, offset and isDeleted are always sent.
     */
    @GET("/anon/aliproperty/getAliPropertyList.smcc")
    Observable<BaseResponse<ListData<SceneDeviceAction>>> smc_querySceneAction(@Query("limit") int limit,
                                                                               @Query("offset") int offset,
                                                                               @Query("isDeleted") int isDeleted,
                                                                               @Query("productKey") String productKey,
                                                                               @Query("propertyName") String propertyName,
                                                                               @Query("propertyValue") String propertyValue,
                                                                               @Query("propertyType") String propertyType,
                                                                               @Query("propertyDataType") String propertyDataType);


    /********************************************************************************************
     * *
     * 设备共享、分享接口
     ********************************************************************************************/
    @POST("/anon/sharedevice/create_sharedevice.smcc")
    Observable<BaseResponse<ShareDeviceData>> smc_createShareDevice(@Body Map<String, String> params);

    /**
     * Binds a device through a GET with four query values, isAdmin included as a String rather
     * than a boolean, and answers with the created SmcUserDevice.
     */
    @GET("/anon/wifiblueuserdevice/forapp/create_userdevice.smcc")
    Observable<BaseResponse<SmcUserDevice>> smc_bindWifiDevice(@Query("productKey") String productKey,
                                                               @Query("deviceName") String deviceName,
                                                               @Query("userKeyid") String userKeyid,
                                                               @Query("isAdmin") String isAdmin);

    /**
     * Agree, disagree and delete all take the same form: a share record id goes in and a
     * ShareDeviceData comes back.
     */
    @GET("/anon/sharedevice/agree_share.smcc")
    Observable<BaseResponse<ShareDeviceData>> smc_agreeShareDevice(@Query("id") String id);

    @GET("/anon/sharedevice/disagree_share.smcc")
    Observable<BaseResponse<ShareDeviceData>> smc_disAgreeShareDevice(@Query("id") String id);

    @GET("/anon/sharedevice/delete_share.smcc")
    Observable<BaseResponse<ShareDeviceData>> smc_delShareDevice(@Query("id") String id);

    /**
     * The sharer, recipient, device and status filters are Strings and each is dropped from the
     * query when null; the three int parameters are always present.
     */
    @GET("/anon/sharedevice/get_sharedevice_list.smcc")
    Observable<BaseResponse<ListData<ShareDeviceData>>> smc_getShareDeviceList(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("isDeleted") int isDeleted,
            @Query("sharerKeyid") String sharerKeyid,
            @Query("recipientKeyid") String recipientKeyid,
            @Query("deviceKeyid") String deviceKeyid,
            @Query("shareStatus") String shareStatus);


}
