/*
 * Wraps the app's scene endpoints behind one lazily created shared instance, using two request
 * styles. The older methods hand a NetClient.MyCallBack straight to ApiController, and
 * querySceneAll also parses the reply to refill the shared customScene list before passing the raw
 * string on. The other methods build a Retrofit call from RetrofitFactory and apply
 * RetrofitClient.schedulersTransformer(). Their SimpleSubscriber then forwards a success
 * unchanged, or a failure code and message, to the caller's NetCallBack. Paged calls turn a page
 * index into a record offset, and getSceneList reads the current user id from UserController
 * before sending.
 */
package com.obririx.cloud.controller;

import android.app.Activity;

import com.obririx.cloud.entity.ListData;
import com.obririx.cloud.model.AliScene;
import com.obririx.cloud.model.AliTaskWithPropertyList;
import com.obririx.cloud.model.ResponseListModel;
import com.obririx.cloud.model.SceneAliTask;
import com.obririx.cloud.model.SceneDevice;
import com.obririx.cloud.model.SceneDeviceAction;
import com.obririx.cloud.model.SceneInfo;
import com.obririx.cloud.net.NetCallBack;
import com.obririx.cloud.net.retrofit.RetrofitClient;
import com.obririx.cloud.net.retrofit.RetrofitFactory;
import com.obririx.cloud.net.retrofit.SimpleSubscriber;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneController {

    /**
     * Static, so one controller and its customScene list are shared by every caller for the life
     * of the process.
     */
    private static SceneController instance;
    /**
     * Holds the last page of custom scenes parsed by querySceneAll; it starts empty and stays
     * empty until a reply with a data list arrives.
     */
    private List<SceneInfo> customScene = new ArrayList<>();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SceneController getInstance() {
        if (instance == null) {
            instance = new SceneController();

        }

        return instance;
    }

    private SceneController() {

    }

    /**
     * Fetches one page of scenes through ApiController, caches the parsed list in customScene,
     * then always hands the unparsed response string to the caller.
     */
    public void querySceneAll(int page, int pageSize, NetClient.MyCallBack callBack) {
        ApiController.getInstance().querySenceAll(page, pageSize, null, new NetClient.MyCallBack() {

            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<ResponseListModel<SceneInfo>>() {
                }.getType();
                ResponseListModel<SceneInfo> responseModel = new Gson().fromJson(response, type);
                // A reply that parses but has no obj or no data list leaves the previous cache
                // untouched; malformed JSON makes Gson throw before callBack is reached.
                if (responseModel != null && responseModel.getObj() != null && responseModel.getObj().getDataList() != null) {
                    // Clearing before addAll makes the cache hold only the latest page, not an
                    // accumulation of pages.
                    customScene.clear();
                    customScene.addAll(responseModel.getObj().getDataList());

                    // custom scenes are marked with type 5
                    for (SceneInfo scene : customScene) {
                        scene.setType(5);
                    }

                }

                // The caller still receives the raw JSON and must parse it again if it needs more
                // than customScene.
                callBack.onResponse(response);
            }

            @Override
            public void onFailure(int statusCode) {
                callBack.onFailure(statusCode);
            }
        });
    }

    /**
     * Like updateScene, delScene, delSceneDevice and querySecnceById, this passes the caller's
     * callback directly to ApiController, so no local state changes here.
     */
    public void insertScene(SceneInfo info, NetClient.MyCallBack callBack) {
        ApiController.getInstance().insertSence(info, callBack);
    }

    public void updateScene(SceneInfo info, NetClient.MyCallBack callBack) {
        ApiController.getInstance().updateSence(info, callBack);
    }

    public void delScene(SceneInfo info, NetClient.MyCallBack callBack) {
        ApiController.getInstance().delScene(info, callBack);
    }

    public void delSceneDevice(SceneDevice device, NetClient.MyCallBack callBack) {
        ApiController.getInstance().delSceneDevice(device, callBack);
    }

    public void querySecnceById(SceneInfo info, NetClient.MyCallBack callBack) {
        ApiController.getInstance().querySecnceById(info, callBack);
    }

    /**
     * Returns the live list rather than a copy, so the next querySceneAll clears and refills what
     * the caller is holding.
     */
    public List<SceneInfo> getCustomScene() {
        return customScene;
    }

    /**
     * Replaces the reference itself; a later querySceneAll then clears and fills this
     * caller-supplied list in place.
     */
    public void setCustomScene(List<SceneInfo> customScene) {
        this.customScene = customScene;
    }

    //获取情景执行记录
    public void getSceneAction(Activity context, int pageIndex, int pageSize, String sceneId, String sceneName, String deviceId, String deviceName, String finishTime, final NetCallBack<ListData<SceneDeviceAction>> callBack) {
        // The endpoint takes page size first and a record offset second, where the offset is
        // pageIndex * pageSize, so pageIndex 2 with pageSize 20 asks for records starting at 40.
        RetrofitFactory.getApiService(context).smc_querySceneAction(pageSize, pageIndex * pageSize, 0, sceneId, sceneName, deviceId, deviceName, finishTime)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<ListData<SceneDeviceAction>>() {
                    @Override
                    public void onSuccess(ListData<SceneDeviceAction> sceneDeviceActionListData) {
                        callBack.onSuccess(sceneDeviceActionListData);
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        // Calling super first keeps SimpleSubscriber's own failure handling before
                        // the code and message are passed to the caller.
                        super.onFail(code, errorMsg);
                        callBack.onFail(code, errorMsg);
                    }
                });
    }


    //创建场景定时器
    public void createSceneCron(Activity activity, AliScene aliScene, SceneAliTask aliTask, NetCallBack<Object> netCallBack) {
        // The request body is a two-key map, so the JSON sent has the scene under "aliScene" and
        // its task under "aliTask".
        Map<String, Object> map = new HashMap<>();
        map.put("aliScene", aliScene);
        map.put("aliTask", aliTask);
        // Logs the exact JSON body, including both objects, as a warning before the request is
        // made.
        LogUtil.w(new Gson().toJson(map));
        RetrofitFactory.getApiService(activity).smc_CreateSceneWithTaskCron(map)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        netCallBack.onSuccess(o);
                    }


                    @Override
                    public void onFail(int code, String errorMsg) {
                        super.onFail(code, errorMsg);
                        netCallBack.onFail(code, errorMsg);
                    }
                });
    }

    /**
     * Builds the same two-key body and log as createSceneCron, but posts it to the plain
     * create-with-task endpoint instead of the cron one.
     */
    public void createScene(Activity activity, AliScene aliScene, SceneAliTask aliTask, NetCallBack<Object> netCallBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("aliScene", aliScene);
        map.put("aliTask", aliTask);
        LogUtil.w(new Gson().toJson(map));
        RetrofitFactory.getApiService(activity).smc_CreateSceneWithTask(map)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        netCallBack.onSuccess(o);
                    }


                    @Override
                    public void onFail(int code, String errorMsg) {
                        super.onFail(code, errorMsg);
                        netCallBack.onFail(code, errorMsg);
                    }
                });
    }

    public void getSceneList(Activity activity, int pageIndex, int pageSize, NetCallBack<ListData<AliScene>> netCallBack) {
        // getmUserInfo never returns null, because it falls back to the saved user or an empty
        // one, so this reads the id of whatever user UserController currently holds.
        String userId = UserController.getInstance().getmUserInfo().getId();
        // Same paging as getSceneAction: pageIndex 0 with pageSize 10 requests offset 0, and
        // pageIndex 3 requests offset 30.
        RetrofitFactory.getApiService(activity).smc_GetSceneList(pageSize, pageIndex * pageSize, userId, 0)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<ListData<AliScene>>() {
                    @Override
                    public void onSuccess(ListData<AliScene> aliSceneListData) {
                        netCallBack.onSuccess(aliSceneListData);
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        super.onFail(code, errorMsg);
                        netCallBack.onFail(code, errorMsg);
                    }
                });
    }

    /**
     * Sends the scene object itself as the request and returns the scene parsed from the reply,
     * not the argument passed in.
     */
    public void saveScene(Activity activity, AliScene aliScene, NetCallBack<AliScene> netCallBack) {
        RetrofitFactory.getApiService(activity).smc_SaveScene(aliScene)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<AliScene>() {
                    @Override
                    public void onSuccess(AliScene aliScene) {
                        netCallBack.onSuccess(aliScene);
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        super.onFail(code, errorMsg);
                        netCallBack.onFail(code, errorMsg);
                    }
                });
    }

    /**
     * Only the scene id is sent; the caller gets whatever object the server returns.
     */
    public void doScene(Activity activity, String id, NetCallBack<Object> netCallBack) {
        Map<String, Object> map = new HashMap<>();
        RetrofitFactory.getApiService(activity).smc_DoScene(id)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        netCallBack.onSuccess(o);
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        super.onFail(code, errorMsg);
                        netCallBack.onFail(code, errorMsg);
                    }
                });
    }

    public void getAliTaskList(Activity activity, String id, int pageIndex, int pageSize, NetCallBack<ListData<SceneAliTask>> netCallBack) {
        // Pages a scene's tasks by its id, with the same pageSize then offset order as the other
        // paged calls.
        RetrofitFactory.getApiService(activity).smc_GetAliTaskList(pageSize, pageIndex * pageSize, id, 1)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<ListData<SceneAliTask>>() {
                    @Override
                    public void onSuccess(ListData<SceneAliTask> aliTaskListData) {
                        netCallBack.onSuccess(aliTaskListData);
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        super.onFail(code, errorMsg);
                        netCallBack.onFail(code, errorMsg);
                    }
                });
    }


    public void getAliTaskWithAliProperty(Activity activity, String id, NetCallBack<AliTaskWithPropertyList> netCallBack) {
        // Requests a task together with its property list in one call and returns the combined
        // model.
        RetrofitFactory.getApiService(activity).smc_GetAliTaskWithAliPropertyList(id)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<AliTaskWithPropertyList>() {
                    @Override
                    public void onSuccess(AliTaskWithPropertyList prop) {
                        netCallBack.onSuccess(prop);
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        super.onFail(code, errorMsg);
                        netCallBack.onFail(code, errorMsg);
                    }
                });
    }

    public void saveAliTask(Activity activity, SceneAliTask aliTask, NetCallBack<Object> netCallBack) {
        // Sends the task object as the request; the reply is passed through untyped as Object.
        RetrofitFactory.getApiService(activity).smc_SaveAliTask(aliTask)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        netCallBack.onSuccess(o);
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        super.onFail(code, errorMsg);
                        netCallBack.onFail(code, errorMsg);
                    }
                });
    }

    public void getAliProperty(Activity activity, String id, NetCallBack<SceneDeviceAction> netCallBack) {
        // Looks up one property record by id, parsed into a SceneDeviceAction.
        RetrofitFactory.getApiService(activity).smc_GetAliProperty(id)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<SceneDeviceAction>() {
                    @Override
                    public void onSuccess(SceneDeviceAction sceneDeviceAction) {
                        netCallBack.onSuccess(sceneDeviceAction);
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        super.onFail(code, errorMsg);
                        netCallBack.onFail(code, errorMsg);
                    }
                });
    }

}
