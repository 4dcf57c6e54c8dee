/*
 * Holds a fixed set of instruction presets and the instruction list fetched from the server. The
 * first getInstance call fills the static defaultInstructs list once. queryAll replaces
 * curInstructs with the server's list. When the server returns an empty list, it uploads every
 * preset through ApiController so later queries find them.
 */
package com.obririx.cloud.controller;

import com.obririx.cloud.model.InstructMode;
import com.obririx.cloud.model.ResponseListModel;
import com.obririx.cloud.utils.NetClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class InstructController {

    private static InstructController instance;

    /**
     * init runs only when the instance is first created, so the presets are added once and never
     * duplicated. Code that reads defaultInstructs before the first getInstance sees an empty
     * list.
     */
    public static InstructController getInstance() {
        if (instance == null) {
            instance = new InstructController();
            init();
        }
        return instance;
    }


    // build default instruct
    private static void init() {
        // Seven presets follow, each built from a display name, a hex instruction string, a mode
        // label and a temperature label.
        InstructMode openMode = new InstructMode();
        openMode.setExecuteName("热水器-开");
        openMode.setExecuteInstruct("FA00080102FFFF0B");
        openMode.setMode("开");
        openMode.setTemp("45°C");
        defaultInstructs.add(openMode);

        InstructMode closeMode = new InstructMode();
        closeMode.setExecuteName("热水器-关");
        closeMode.setExecuteInstruct("FA000F0000FFFF0F");
        closeMode.setMode("关");
        closeMode.setTemp("45°C");
        defaultInstructs.add(closeMode);

        InstructMode shushiMode = new InstructMode();
        shushiMode.setExecuteName("热水器-模式-舒适");
        shushiMode.setExecuteInstruct("FA002000270A0A07");
        shushiMode.setMode("舒适");
        shushiMode.setTemp("41°C");
        defaultInstructs.add(shushiMode);

        InstructMode yuyuMode = new InstructMode();
        yuyuMode.setExecuteName("热水器-模式-浴缸");
        yuyuMode.setExecuteInstruct("FA002001290A0A08");
        yuyuMode.setMode("浴缸");
        yuyuMode.setTemp("42°C");
        defaultInstructs.add(yuyuMode);

        InstructMode chubaoMode = new InstructMode();
        chubaoMode.setExecuteName("热水器-模式-厨宝");
        chubaoMode.setExecuteInstruct("FA0020022A0A0A08");
        chubaoMode.setMode("厨宝");
        chubaoMode.setTemp("45°C");
        defaultInstructs.add(chubaoMode);

        InstructMode ecoMode = new InstructMode();
        ecoMode.setExecuteName("热水器-模式-ECO");
        ecoMode.setExecuteInstruct("FA002003270A0A04");
        ecoMode.setMode("ECO");
        ecoMode.setTemp("45°C");
        defaultInstructs.add(ecoMode);

        InstructMode surMode = new InstructMode();
        surMode.setExecuteName("热水器-模式-SUR");
        surMode.setExecuteInstruct("FA002004290A0A0D");
        surMode.setMode("SUR");
        surMode.setTemp("45°C");
        defaultInstructs.add(surMode);
    }

    /**
     * Static and public, so any caller shares and can change it; init fills it.
     */
    public static List<InstructMode> defaultInstructs = new ArrayList<>();
    /**
     * The last list received by queryAll; it is empty until then and stays unchanged when the
     * response carries no data list.
     */
    public List<InstructMode> curInstructs = new ArrayList<>();


    // query instructs
    public void queryAll(final NetClient.MyCallBack callBack) {
        ApiController.getInstance().queryInstructAll(new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorCode) {
                callBack.onFailure(errorCode);
            }

            @Override
            public void onResponse(String responseStr) {
                Type type = new TypeToken<ResponseListModel<InstructMode>>() {
                }.getType();
                // Gson throws on malformed JSON, so in that case the caller's callback is never
                // reached.
                ResponseListModel<InstructMode> instructAllResponse = new Gson().fromJson(responseStr, type);
                if (instructAllResponse != null && instructAllResponse.getObj() != null&& instructAllResponse.getObj().getDataList() != null) {
                    curInstructs.clear();
                    curInstructs.addAll(instructAllResponse.getObj().getDataList());
                    // An empty server list triggers seeding. curInstructs stays empty locally
                    // until a later queryAll returns the inserted presets.
                    if (curInstructs.size() == 0) {
                        addDefaultInstructs();
                    }
                }
                // The caller gets the raw response string whether or not it parsed into a list,
                // and must parse it again to use the data.
                callBack.onResponse(responseStr);
            }
        });
    }

    /**
     * Sends one insert request per preset without waiting between them. The per-request callbacks
     * are empty, so neither completion nor failure is passed back to the caller.
     */
    public void addDefaultInstructs() {
        for (InstructMode model : defaultInstructs) {
            ApiController.getInstance().insertInstruct(model, new NetClient.MyCallBack() {
                @Override
                public void onFailure(int errorCode) {

                }

                @Override
                public void onResponse(String resp) {

                }
            });
        }
    }
}
