/*
 * Builds property maps for a bedside light and hands each one, with the caller's callback, to
 * DeviceController.getInstance().smc_SetDeviceProperty. Every setter builds a fresh HashMap keyed
 * by a PRO_ constant; the scene and RGB setters nest a second map as the value. The RGB,
 * brightness and colour-temperature setters share the lastTime field, so a send from any of them
 * can suppress the others for sendFreq milliseconds. The switch, mode and scene setters neither
 * check nor update it. getInstance lazily creates one shared object, but the public constructor
 * can create others, each with its own lastTime.
 */
package com.obririx.bedsidelight;

import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.entity.AliRespone;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 床头灯控制类，封装向云端发送的数据
 */

public class BedsideLightController {

    //向云端发送时的命令
    public static final String PRO_LightSwitch ="LightSwitch";
    public static final String PRO_LightMode="LightMode";
    public static final String PRO_RGBColor="RGBColor";
    public static final String PRO_LightScene="LightScene";
    public static final String PRO_ColorTemperature="ColorTemperature";
    public static final String PRO_Brightness="Brightness";
    public static final String PRO_Error="Error";

    //灯模式
    public static final int MODE_SunLight=1;
    public static final int MODE_Night=2;
    public static final int MODE_Leisure=3;
    public static final int MODE_Work=4;

    //场景模式key
    public static final String KEY_SceneMode="SceneMode";

    //RGB颜色key
    public static final String KEY_Red="Red";
    public static final String KEY_Green="Green";
    public static final String KEY_Blue="Blue";

    /**
     * 控制发送指令的频率为ms级别
     */
    private final int sendFreq =3000;
    /**
     * Starts at 0, so the first throttled call always goes through; it is written by setRGBColor,
     * setBrightness and setColorTemperature alike.
     */
    private long lastTime;//上次发送指令的时间

    private static BedsideLightController instance;
    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static BedsideLightController getInstance() {
        if(instance ==null)instance =new BedsideLightController();
        return instance;
    }
    public BedsideLightController() {
    }

    /**
     * 切换开关
     * @param iotId
     * @param deviceName
     * @param isOn
     * @param cb
     */
    public void setPowerOnOff(String iotId, String deviceName,boolean isOn, NetClient.EntityCallBack<AliRespone> cb){
        Map<String,Object> map =new HashMap<>();
        // The switch state is sent as the integer 1 for on and 0 for off.
        if(isOn){
            map.put(PRO_LightSwitch,1);
        }else{
            map.put(PRO_LightSwitch,0);
        }
        DeviceController.getInstance().smc_SetDeviceProperty(iotId,deviceName,map,cb);
    }

    /**
     * 设置灯模式
     * @param iotId
     * @param deviceName
     * @param mode
     * @param cb
     */
    public void setLightMode(String iotId, String deviceName,int mode, NetClient.EntityCallBack<AliRespone> cb){
            // mode is forwarded unchanged with no range check.
            Map<String, Object> map = new HashMap<>();
            map.put(PRO_LightMode, mode);
            DeviceController.getInstance().smc_SetDeviceProperty(iotId, deviceName, map, cb);

    }

    /**
     * 设置灯场景
     * @param iotId
     * @param deviceName
     * @param scene
     * @param cb
     */
    public void setLightScene(String iotId, String deviceName,int scene, NetClient.EntityCallBack<AliRespone> cb){
        // The LightScene value is a nested map. Besides SceneMode it always carries LightMode 1,
        // ColorSpeed 1 and Enable 1, and empty strings for ColorArr, Brightness, SceneId and
        // SceneItems.
        Map<String,Object> map =new HashMap<>();
        Map<String,Object> sceneMap =new HashMap<>();
        sceneMap.put(KEY_SceneMode,scene);
        sceneMap.put("LightMode",1);
        sceneMap.put("ColorSpeed",1);
        sceneMap.put("ColorArr","");
        sceneMap.put("Brightness","");
        sceneMap.put("Enable",1);
        sceneMap.put("SceneId","");
        sceneMap.put("SceneItems","");
        map.put(PRO_LightScene,sceneMap);
        DeviceController.getInstance().smc_SetDeviceProperty(iotId,deviceName,map,cb);
    }

    /**
     * 设置RGB颜色
     * @param iotId
     * @param deviceName
     * @param rgbColorString 为16进制字符串,如ff0000，表示红色
     * @param limitFreq 为true时限制发送频率
     * @param cb
     */
    public void setRGBColor(String iotId, String deviceName,String rgbColorString,boolean limitFreq, NetClient.EntityCallBack<AliRespone> cb){
        // A null string or one not exactly six characters long returns without sending and without
        // calling cb.
        if(rgbColorString==null||rgbColorString.length()!=6)return;
        // Here a true flag turns throttling on: a call within 3000 ms of the last send from any of
        // the three throttled setters is dropped silently.
        if(limitFreq&&(System.currentTimeMillis()-lastTime< sendFreq))return;
        // The timestamp is taken before parsing, so a six-character string with non-hex characters
        // still resets the throttle window, then makes Integer.valueOf throw
        // NumberFormatException.
        lastTime=System.currentTimeMillis();
        // Each pair of characters is parsed as base 16, for example "ff8000" gives r=255, g=128,
        // b=0.
        int r = Integer.valueOf(rgbColorString.substring(0,2),16);
        int g = Integer.valueOf(rgbColorString.substring(2,4),16);
        int b = Integer.valueOf(rgbColorString.substring(4),16);

        Map<String,Object> map =new HashMap<>();
        Map<String,Object> rgbMap =new HashMap<>();
        rgbMap.put(KEY_Red,r);
        rgbMap.put(KEY_Green,g);
        rgbMap.put(KEY_Blue,b);
        map.put(PRO_RGBColor,rgbMap);
        DeviceController.getInstance().smc_SetDeviceProperty(iotId,deviceName,map,cb);

    }

    /**
     * 调节灯光亮度
     * @param iotId
     * @param deviceID
     * @param brightness
     * @param ignoreFreq
     * @param cb
     */
    public void setBrightness(String iotId, String deviceID,int brightness,boolean ignoreFreq, NetClient.EntityCallBack<AliRespone> cb){
        // The flag is the opposite of setRGBColor's: false applies the 3000 ms throttle, and true
        // bypasses it. Even a bypassing call updates lastTime, so it still delays later throttled
        // calls.
        if(!ignoreFreq&&(System.currentTimeMillis()-lastTime< sendFreq))return;
        lastTime=System.currentTimeMillis();
        LogUtil.w("=================setBrightness========================");
        Map<String, Object> map = new HashMap<>();
        map.put(PRO_Brightness, brightness);
        DeviceController.getInstance().smc_SetDeviceProperty(iotId, deviceID, map, cb);
    }

    /**
     * 调节色温
     * @param iotId
     * @param deviceID
     * @param temperature
     * @param ignoreFreq
     * @param cb
     */
    public void setColorTemperature(String iotId, String deviceID,int temperature,boolean ignoreFreq, NetClient.EntityCallBack<AliRespone> cb){
        // Same throttle rule as setBrightness: ignoreFreq true always sends and still restarts the
        // shared window.
        if(!ignoreFreq&&(System.currentTimeMillis()-lastTime< sendFreq))return;
        lastTime=System.currentTimeMillis();
        Map<String, Object> map = new HashMap<>();
        map.put(PRO_ColorTemperature, temperature);
        DeviceController.getInstance().smc_SetDeviceProperty(iotId, deviceID, map, cb);
    }

}
