/*
 * Keeps an in-memory list of rooms that getAllRoom fills and getRooms exposes, so other code can
 * read the last fetched page without a request. roomInsert only forwards to ApiController and does
 * not refresh that list.
 */
package com.obririx.cloud.controller;

import android.util.Log;

import com.obririx.cloud.model.ResponseListModel;
import com.obririx.cloud.model.RoomMode;
import com.obririx.cloud.utils.NetClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RoomController {

    private static RoomController instance;
    /**
     * getRooms returns this same list object, so callers see later refreshes, and any change they
     * make alters the cache itself.
     */
    private List<RoomMode> defaultRooms = new ArrayList<>();

    public static RoomController getInstance(){
        if (instance == null){
            instance = new RoomController();
        }
        return instance;
    }

    private RoomController(){

    }

    public List<RoomMode> getRooms(){
        return defaultRooms;
    }

    public void getAllRoom(int pageNum, int pageSize, final NetClient.MyCallBack callBack){
        // Each call replaces the cached rooms rather than appending, so only the latest page is
        // kept. The cache changes only when the parsed reply holds a data list; otherwise the
        // previous rooms stay. The raw response is forwarded in either case.
        ApiController.getInstance().getAllRoom(pageNum, pageSize, null, null, -1, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorId) {
                callBack.onFailure(errorId);
            }

            @Override
            public void onResponse(String response) {
                Log.w("test123",response);
                Type type = new TypeToken<ResponseListModel<RoomMode>>(){}.getType();
                ResponseListModel<RoomMode> result = new Gson().fromJson(response,type);
                if(result!=null&&result.getObj()!=null&&result.getObj().getDataList()!=null){
                    defaultRooms.clear();
                    defaultRooms.addAll(result.getObj().getDataList());
                }
                callBack.onResponse(response);
            }
        });
    }

    public void roomInsert(String name,String customerId,NetClient.MyCallBack back){
        ApiController.getInstance().roomInsert(name,customerId,back);
    }
}
