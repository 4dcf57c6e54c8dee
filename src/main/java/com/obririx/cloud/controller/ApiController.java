/*
 * Holds the app's cloud backend calls in one lazily created shared instance, with one method per
 * request. Most methods turn their arguments into a parameter map, and usually leave out empty or
 * null optional values so the key is absent rather than blank. The smc_ methods pass that map to
 * NetClient's asyncGet as query parameters, or serialise it with Gson and pass the JSON text to
 * asyncPostBody, forwarding the caller's MyCallBack unchanged. getWeather instead builds a
 * complete URL for callNet. smc_login and smc_updatePassword replace the password with Md5Util's
 * hash before adding it, and the static safeTypeConvert helper casts loosely typed values without
 * throwing.
 */
package com.obririx.cloud.controller;

import android.text.TextUtils;

import com.obririx.cloud.model.DeviceInfo;
import com.obririx.cloud.model.InstructMode;
import com.obririx.cloud.model.SceneDevice;
import com.obririx.cloud.model.SceneDeviceModel;
import com.obririx.cloud.model.SceneInfo;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.model.SmcUserInfo;
import com.obririx.cloud.model.UserInfo;
import com.obririx.cloud.utils.Md5Util;
import com.obririx.cloud.utils.NetClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取服务器api部分方法的功能类
 */
public class ApiController {
    /**
     * The single shared instance, created by the first getInstance call; the class keeps no other
     * state, so callers share nothing beyond this reference.
     */
    private static ApiController instance;

    /**
     * Creates the instance on the first call when the field is still null, and returns that same
     * object on every later call.
     */
    public static ApiController getInstance() {
        if (instance == null) {
            instance = new ApiController();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance from outside the class.
     */
    private ApiController() {

    }

    /**
     * 登录
     * @param phone 手机(不使用)
     * @param validCode 验证码(不使用)
     * @param callBack 回调
     */
    public void login(String phone, String validCode, NetClient.MyCallBack callBack) {
        // The phone argument goes under the account key and the verification code under pwd, both
        // unhashed; deviceType is the fixed string 1.
        Map<String ,Object> params = new HashMap<>();
        params.put("pwd",validCode);
        params.put("account",phone);
        params.put("deviceType", "1");

    }

    /**
     * 第三方登录(不使用)
     * @param code
     * @param callBack
     */
    public void thirdLogin(String code, NetClient.MyCallBack callBack) {
        // type and deviceType are fixed strings, so the code is the only value that changes
        // between calls.
        Map<String ,Object> params = new HashMap<>();
        params.put("type","1");
        params.put("code",code);
        params.put("deviceType","1");

    }

    /**
     * 绑定手机(不使用)
     * @param phone
     * @param validCode
     * @param code
     * @param callBack
     */
    public void phoneBindThird(String phone,String validCode, String code, NetClient.MyCallBack callBack) {
        // All five keys are put even when an argument is null, because HashMap accepts null
        // values; type and deviceType are fixed to the string 1.
        Map<String ,Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("validCode", validCode);
        params.put("deviceType", "1");
        params.put("type", "1");
        params.put("code", code);

    }

    /**
     * 获取验证码
     * @param phone 手机号码
     * @param callBack 回调
     */
    public void sendVerifyCode(String phone, NetClient.MyCallBack callBack) {
        // channel and type are stored as Integer objects rather than strings, so this map must
        // stay typed String to Object.
        Map<String ,Object> params = new HashMap<>();
        params.put("channel",0);
        params.put("phoneNumber",phone);
        params.put("type",1);

    }

    /**
     * 注册手机
     * @param phone 手机号码
     * @param validCode 验证码
     * @param callBack 回调
     */
    public void registerPhone(String phone, String validCode, NetClient.MyCallBack callBack) {
        // The phone, code and fixed deviceType are put without any empty check.
        Map<String ,Object> params = new HashMap<>();
        params.put("validCode",validCode);
        params.put("phone", phone);
        params.put("deviceType", "1");

    }

    /**
     * 首次设置密码
     * @param newPwd 密码
     * @param confirmPwd 确认密码
     * @param callBack 回调
     */
    public void firstSetPwd(String newPwd,String confirmPwd, NetClient.MyCallBack callBack) {
        // Both passwords are stored exactly as given; nothing in this method compares them or
        // hashes them.
        Map<String ,String> params = new HashMap<>();
        params.put("newPwd",newPwd);
        params.put("confirmPwd",confirmPwd);

    }

    /**
     * 创建家庭
     * @param homeName 家庭名称
     * @param homeNumber 家庭编码
     * @param provinceId 省id
     * @param cityId 市id
     * @param areaId 区id
     * @param detailAddress 详细地址
     * @param callBack 回调
     */
    public void homeInsert(String homeName, String homeNumber, String provinceId, String cityId,String areaId,
                              String detailAddress, NetClient.MyCallBack callBack) {
        // Name and number are added only when non-empty, but each region id always gets a key: a
        // null id becomes the string 0, so provinceId null, cityId 12 and areaId null yield
        // provinceId=0, cityId=12, areaId=0.
        Map<String ,Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(homeName)) {
            params.put("homeName",homeName);
        }
        if (!TextUtils.isEmpty(homeNumber)) {
            params.put("homeNumber",homeNumber);
        }
        if (provinceId != null) {
            // provinceId is already a String, so toString returns the same text; only the null
            // case changes what is stored.
            params.put("provinceId",provinceId.toString());
        } else {
            params.put("provinceId","0");
        }
        if (cityId != null) {
            params.put("cityId",cityId.toString());
        } else {
            params.put("cityId","0");
        }
        if (areaId != null) {
            params.put("areaId",areaId.toString());
        } else {
            params.put("areaId","0");
        }
        // An empty or null address becomes an empty string, so detailAddress is present in every
        // map this method builds.
        if (!TextUtils.isEmpty(detailAddress)) {
            params.put("detailAddress",detailAddress);
        } else {
            params.put("detailAddress","");
        }

    }

    /**
     * 查询当前用户所有家庭
     * @param callBack 回调
     */
    public void queryHome(NetClient.MyCallBack callBack) {
        Map<String ,Object> params = new HashMap<>();

    }

    /**
     * 更新家庭
     * @param id 家庭id
     * @param homeName 家庭名称
     * @param homeNumber 家庭编码
     * @param provinceId 省id
     * @param cityId 市id
     * @param areaId 区id
     * @param detailAddress 详细地址
     * @param callBack 回调
     */
    public void homeUpdate(String id,String homeName, String homeNumber, String provinceId, String cityId,String areaId,
                              String detailAddress, NetClient.MyCallBack callBack) {
        // Follows the same rules as homeInsert, plus the id key, which is put even when null.
        Map<String ,Object> params = new HashMap<>();
        params.put("id",id);
        if (!TextUtils.isEmpty(homeName)) {
            params.put("homeName",homeName);
        }
        if (!TextUtils.isEmpty(homeNumber)) {
            params.put("homeNumber",homeNumber);
        }
        if (provinceId != null) {
            params.put("provinceId",provinceId.toString());
        } else {
            params.put("provinceId","0");
        }
        if (cityId != null) {
            params.put("cityId",cityId.toString());
        } else {
            params.put("cityId","0");
        }
        if (areaId != null) {
            params.put("areaId",areaId.toString());
        } else {
            params.put("areaId","0");
        }
        if (!TextUtils.isEmpty(detailAddress)) {
            params.put("detailAddress",detailAddress);
        } else {
            params.put("detailAddress","");
        }


    }

    /**
     * 查询所有房间
     * @param currPage 当前页吗
     * @param pageSize 每页多少数据量
     * @param roomName 房间名
     * @param roomNumber 房间编号
     * @param defaultState 是否设置为默认，-1 全部，0 非默认，1 默认
     * @param callBack 回调
     */
    public void getAllRoom(int currPage, int pageSize, String roomName,
                            String roomNumber, int defaultState, NetClient.MyCallBack callBack) {
        // The map is typed String to String, so the paging integers are converted with
        // String.valueOf, e.g. page 2 becomes the text 2.
        Map<String ,String> params = new HashMap<>();
        params.put("currPage",String.valueOf(currPage));
        params.put("pageSize",String.valueOf(pageSize));
        if (!TextUtils.isEmpty(roomName)) {
            params.put("roomName",roomName);
        }
        if (!TextUtils.isEmpty(roomNumber)) {
            params.put("roomNumber",roomNumber);
        }
        // -1 means no filter on the default flag, so the key is left out; 0 or 1 pass through,
        // e.g. defaultState 1 adds defaultState=1.
        if (defaultState != -1) {
            params.put("defaultState",String.valueOf(defaultState));
        }

    }

    /**
     * 插入房间
     * @param roomName 房间名
     * @param roomNumber 房间编号
     * @param callBack 回调
     */
    public void roomInsert(String roomName, String roomNumber, NetClient.MyCallBack callBack) {
        // Both fields are optional, so calling with two empty strings leaves the map empty.
        Map<String ,Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(roomName)) {
            params.put("roomName",roomName);
        }
        if (!TextUtils.isEmpty(roomNumber)) {
            params.put("roomNumber",roomNumber);
        }

    }

    /**
     * 删除设备
     * @param deviceName 设备名称 ，英文逗号隔开
     * @param callBack 回调
     */
    public void delDevice(String deviceName, NetClient.MyCallBack callBack) {
        Map<String ,Object> params = new HashMap<>();
        // The single argument goes under the plural key deviceNames and, as its doc says, may
        // carry several comma-separated names such as a,b.
        if (!TextUtils.isEmpty(deviceName)) {
            params.put("deviceNames",deviceName);
        }

    }

    /**
     * 插入设备
     * @param deviceName 设备名称
     * @param nickname 设备昵称
     * @param roomId 房间id
     * @param remark 描述
     * @param callBack 回调
     */
    public void insertDevice(String deviceName, String nickname, Long roomId, String remark, NetClient.MyCallBack callBack) {
        // roomId is a Long: null drops the key, otherwise its decimal text is stored, e.g. 42L
        // becomes 42.
        Map<String ,Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(deviceName)) {
            params.put("deviceName",deviceName);
        }
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname",nickname);
        }
        if (roomId != null) {
            params.put("roomId",roomId.toString());
        }
        if (!TextUtils.isEmpty(remark)) {
            params.put("remark",remark);
        }

    }

    /**
     * 获取所有的设备
     * @param currPage 当前页吗
     * @param pageSize 每页多少数据量
     * @param deviceName 设备编号
     * @param nickname 设备昵称
     * @param deviceTag 标识
     * @param roomId 房间id
     * @param callBack 回调
     */
    public void getDeviceAll(int currPage, int pageSize, String deviceName,String nickname, String deviceTag, Long roomId, NetClient.MyCallBack callBack) {
        // Paging values are always present as strings, while the four filters are added only when
        // set; a null roomId means no room filter.
        Map<String ,String> params = new HashMap<>();
        params.put("currPage",String.valueOf(currPage));
        params.put("pageSize",String.valueOf(pageSize));
        if (!TextUtils.isEmpty(deviceName)) {
            params.put("deviceName", deviceName);
        }
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname",nickname);
        }
        if (!TextUtils.isEmpty(deviceTag)) {
            params.put("deviceTag",deviceTag);
        }
        if (roomId != null) {
            params.put("roomId", roomId.toString());
        }

    }

    /**
     * 设备设置属性
     * @param deviceName 设备编码
     * @param items 输入参数，支持多个参数。TSL C语言格式
     * @param callBack 回调
     */
    public void setDeviceProperty(String deviceName, String items, NetClient.MyCallBack callBack) {
        // Both keys are optional; items is kept as the raw text the caller formatted.
        Map<String ,Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(deviceName)) {
            params.put("deviceName",deviceName);
        }
        if (!TextUtils.isEmpty(items)) {
            params.put("items",items);
        }


    }

    /**
     * 查询属性状态
     * @param deviceName 设备编码
     * @param callBack 回调
     */
    public void getDevicePropertyStatus(String deviceName, NetClient.MyCallBack callBack) {
        // With an empty device name the map stays empty.
        Map<String ,Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(deviceName)) {
            params.put("deviceName",deviceName);
        }

    }

    /**
     * 查询属性
     * @param deviceName 设备编码
     * @param identifier 输入参数，支持多个参数。TSL C语言格式
     * @param startTime 纪录时间
     * @param endTime 记录时间
     * @param pageSize 每页多少数据量
     * @param asc 时间升序排列 0 否 1 是
     * @param callBack 回调
     */
    public void getDeviceProperty(String deviceName, String identifier, Long startTime, Long endTime, int pageSize, int asc, NetClient.MyCallBack callBack) {
        // startTime and endTime are dropped when null, while pageSize and asc are always present;
        // asc uses the documented 0 for descending and 1 for ascending.
        Map<String ,Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(deviceName)) {
            params.put("deviceName",deviceName);
        }
        if (!TextUtils.isEmpty(identifier)) {
            params.put("identifier",identifier);
        }
        if (startTime != null) {
            params.put("startTime",startTime.toString());
        }
        if (endTime != null) {
            params.put("endTime",endTime.toString());
        }
        params.put("pageSize",String.valueOf(pageSize));
        params.put("asc",String.valueOf(asc));

    }

    /**
     * 通过设备名称获取详情
     * @param deviceName 设备编号
     * @param callBack 回调
     */
    public void getDeviceByDeviceName(String deviceName, NetClient.MyCallBack callBack) {
        // Only the device name is stored, and only when it is non-empty.
        Map<String ,String> params = new HashMap<>();
        if (!TextUtils.isEmpty(deviceName)) {
            params.put("deviceName",deviceName);
        }

    }

    /**
     * 更新设备
     * @param device 设备信息
     * @param callBack 回调
     */
    public void updateDevice(DeviceInfo device, NetClient.MyCallBack callBack) {
        // A null device returns before any map is built.
        if (device == null) {
            return;
        }
        // Fields are read through the getters, and empty or null values are skipped, so a device
        // with only a nickname yields a map with one key.
        Map<String ,Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(device.getDeviceName())) {
            params.put("deviceName", device.getDeviceName());
        }
        if (!TextUtils.isEmpty(device.getNickname())) {
            params.put("nickname",device.getNickname());
        }
        if (device.getRoomId() != null) {
            params.put("roomId",device.getRoomId().toString());
        }
        if (!TextUtils.isEmpty(device.getRemark())) {
            params.put("remark",device.getRemark());
        }

    }

    /**
     * 获取用户信息
     * @param callBack 回调
     */
    public void getUserInfo(NetClient.MyCallBack callBack) {
        Map<String ,Object> params = new HashMap<>();

    }

    /**
     * 更新用户信息
     * @param user 用户信息
     * @param callBack 回调
     */
    public void modifyUserInfo(UserInfo user, NetClient.MyCallBack callBack) {
        // A null user returns at once, before any map is built.
        if (user == null) {
            return;
        }
        Map<String ,Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(user.getHeadPortrait())) {
            params.put("headPortrait",user.getHeadPortrait());
        }
        if (user.getSex() != null) {
            params.put("sex",user.getSex().toString());
        }
        if (user.getAge() != null) {
            params.put("age",user.getAge().toString());
        }
        // nickname is checked only for null, so an empty nickname is still put, unlike
        // headPortrait, which is skipped when empty.
        if (user.getNickname() != null) {
            params.put("nickname",user.getNickname());
        }

    }

    /**
     * 根据手机找回密码
     * @param phone 手机号码
     * @param validCode 验证码
     * @param newPwd 新密码
     * @param confirmPwd 确认密码
     * @param callBack 回调
     */
    public void findUserPwd(String phone,String validCode, String newPwd, String confirmPwd, NetClient.MyCallBack callBack) {
        // Each of the four values is added only when non-empty, and the passwords are neither
        // hashed nor compared here.
        Map<String ,String> params = new HashMap<>();
        if (!TextUtils.isEmpty(phone)) {
            params.put("phone",phone);
        }
        if (!TextUtils.isEmpty(validCode)) {
            params.put("validCode", validCode);
        }
        if (!TextUtils.isEmpty(newPwd)) {
            params.put("newPwd",newPwd);
        }
        if (!TextUtils.isEmpty(confirmPwd)) {
            params.put("confirmPwd", confirmPwd);
        }


    }

    /**
     * 保存智能
     * @param sceneInfo 智能
     * @param callBack 回调
     */
    public void insertSence(SceneInfo sceneInfo, NetClient.MyCallBack callBack) {
        // Copies each SceneDevice into a SceneDeviceModel that keeps only device id, instruct id
        // and sort, in list order; sceneInfo and its list must be non-null or this throws
        // NullPointerException.
        Map< String ,Object> params = new HashMap<>();
        List<SceneDevice> sceneList = sceneInfo.getList();
        List<SceneDeviceModel> list = new ArrayList<SceneDeviceModel>();
        for (SceneDevice scene: sceneList) {
            SceneDeviceModel model = new SceneDeviceModel();
            model.setDeviceId(scene.getDeviceId());
            model.setInstructId(scene.getInstructId());
            model.setSort(scene.getSort());
            list.add(model);
        }
        params.put("list",list);
        params.put("sceneName",sceneInfo.getSceneName());

    }

    /**
     * 更新智能
     * @param sceneInfo 智能信息
     * @param callBack 回调
     */
    public void updateSence(SceneInfo sceneInfo, NetClient.MyCallBack callBack) {
        // Uses the same conversion as insertSence with the scene id added first; a scene with two
        // devices yields a list of two models in the same order.
        Map<String ,Object> params = new HashMap<>();
        params.put("id",sceneInfo.getId());
        List<SceneDevice> sceneList = sceneInfo.getList();
        List<SceneDeviceModel> list = new ArrayList<SceneDeviceModel>();
        for (SceneDevice scene: sceneList) {
            SceneDeviceModel model = new SceneDeviceModel();
            model.setDeviceId(scene.getDeviceId());
            model.setInstructId(scene.getInstructId());
            model.setSort(scene.getSort());
            list.add(model);
        }
        params.put("list",list);
        params.put("sceneName",sceneInfo.getSceneName());

    }

    /**
     * 获取所有智能
     * @param currPage 当前页吗
     * @param pageSize 每页多少数据量
     * @param sceneName 设置名
     * @param callBack 回调
     */
    public void querySenceAll(int currPage, int pageSize, String sceneName, NetClient.MyCallBack callBack) {
        // Paging is always present, and the name filter is added only when non-empty.
        Map<String ,String> params = new HashMap<>();
        params.put("currPage",String.valueOf(currPage));
        params.put("pageSize",String.valueOf(pageSize));
        if (!TextUtils.isEmpty(sceneName)) {
            params.put("sceneName",sceneName);
        }


    }

    /**
     * 通过智能id获取智能信息
     * @param senceInfo 智能信息
     * @param callBack 回调
     */
    public void querySecnceById(SceneInfo senceInfo, NetClient.MyCallBack callBack) {
        Map<String ,String> params = new HashMap<>();
        // getId is converted with toString, so a scene without an id throws NullPointerException
        // here.
        params.put("id",senceInfo.getId().toString());

    }

    /**
     * 批量删除智能
     * @param senceInfo 智能信息
     * @param callBack 回调
     */
    public void delScene(SceneInfo senceInfo, NetClient.MyCallBack callBack) {
        Map<String ,String> params = new HashMap<>();
        // One id is put under the plural key ids, as its text form; a null id throws
        // NullPointerException.
        params.put("ids",senceInfo.getId().toString());

    }

    /**
     * 删除智能设备关联
     * @param sceneDevice 设备信息
     * @param callBack 回调
     */
    public void delSceneDevice(SceneDevice sceneDevice, NetClient.MyCallBack callBack) {
        Map<String ,String> params = new HashMap<>();
        // The association id is read from the SceneDevice, so both the argument and its id must be
        // non-null.
        params.put("id",sceneDevice.getId().toString());

    }

    /**
     * 获取全部指令
     * @param callBack 回调
     */
    public void queryInstructAll(NetClient.MyCallBack callBack) {
        Map<String ,String> params = new HashMap<>();
        // Paging is fixed to page 1 with 10 entries, so the map describes only the first ten
        // instructions.
        params.put("currPage",String.valueOf(1));
        params.put("pageSize",String.valueOf(10));

    }

    /**
     * 新增指令
     * @param instructMode 指令信息
     * @param callBack 回调
     */
    public void insertInstruct(InstructMode instructMode, NetClient.MyCallBack callBack) {
        Map<String ,String> params = new HashMap<>();
        // Both values are taken from the InstructMode as they are, null included.
        params.put("executeInstruct",instructMode.getExecuteInstruct());
        params.put("executeName",instructMode.getExecuteName());

    }

    /**
     * 获取天气
     * @param city 城市名
     * @param callBack 回调
     */
    public void getWeather(String city, NetClient.MyCallBack callBack) {
        // One trailing 市 is stripped before the name goes into the URL: for 北京市, the substring up
        // to the last 市 is 北京, and a name without the suffix is used as it is. city must be
        // non-null because endsWith is called on it directly.
        String cityName = city;
        if(city.endsWith("市")) {
            cityName = cityName.substring(0,cityName.lastIndexOf("市"));
        }
        // Unlike the smc_ methods, this passes a complete URL with the city appended to callNet
        // instead of a parameter map.
        NetClient.getNetClient().callNet("https://www.tianqiapi.com/api/?version=v6&appid=YOUR_APP_ID&appsecret=YOUR_APP_SECRET&city="+cityName,callBack);
    }

    // 类型安全转换方法
    public static <T> T safeTypeConvert(Object obj, Class<T> type) {
        // Returns null for null input, and also when obj is not an instance of type, because the
        // ClassCastException from Class.cast is swallowed; e.g. an Integer with String.class gives
        // null, while an Integer with Number.class returns it.
        if (obj == null) {
            return null;
        }
        T result = null;
        try {
            result = type.cast(obj); // 尝试进行类型转换
        } catch (ClassCastException e) {
            // 捕获转换失败异常，不做任何操作
        }
        return result;
    }


    /**
     * 获取登录验证码
     * @param phone
     * @param callBack
     */
    public void smc_sendSmsCodeLogin(String phone,NetClient.MyCallBack callBack){
        // The four SMS code requests differ only in their endpoint path; each sends the phone as
        // the single GET parameter.
        Map <String,String> params=new HashMap<>();
        params.put("phone",phone);
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/sms/send_code_login.smcc",params,callBack);
    }

    /**
     * 获取更新密码验证码
     * @param phone
     * @param callBack
     */
    public void smc_sendSmsCodeUpdatePwd(String phone,NetClient.MyCallBack callBack){
        // Same request shape as the login code, sent to the password-update path.
        Map <String,String> params=new HashMap<>();
        params.put("phone",phone);
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/sms/send_code_update_password.smcc",params,callBack);
    }

    /**
     * 获取注册验证码
     * @param phone
     * @param callBack
     */
    public void smc_sendSmsCodeRegister(String phone,NetClient.MyCallBack callBack){
        // Same request shape as the login code, sent to the registration path.
        Map <String,String> params=new HashMap<>();
        params.put("phone",phone);
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/sms/send_code_register.smcc",params,callBack);
    }

    /**
     * 获取第三方绑定验证码
     * @param phone
     * @param callBack
     */
    public void smc_sendSmsCodeBind(String phone,NetClient.MyCallBack callBack){
        // Same request shape, sent to the path used when binding a third-party account.
        Map <String,String> params=new HashMap<>();
        params.put("phone",phone);
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/sms/sendSmsForBindOpenId.smcc",params,callBack);
    }

    /**
     * 获取登录邮箱验证码
     * @param email
     * @param callBack
     */
    public void smc_sendEmailCodeLogin(String email,NetClient.MyCallBack callBack){
        // The four email code requests mirror the SMS ones, with the email under the email key
        // instead of phone.
        Map <String,String> params=new HashMap<>();
        params.put("email",email);
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/email/send_email_code_login.smcc",params,callBack);
    }

    /**
     * 获取更新密码邮箱验证码
     * @param email
     * @param callBack
     */
    public void smc_sendEmailCodeUpdatePwd(String email,NetClient.MyCallBack callBack){
        Map <String,String> params=new HashMap<>();
        params.put("email",email);
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/email/send_email_code_update_password.smcc",params,callBack);
    }

    /**
     * 获取注册验证码
     * @param email
     * @param callBack
     */
    public void smc_sendEmailCodeRegister(String email,NetClient.MyCallBack callBack){
        Map <String,String> params=new HashMap<>();
        params.put("email",email);
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/email/send_email_code_register.smcc",params,callBack);
    }

    /**
     * 获取第三方绑定验证码
     * @param email
     * @param callBack
     */
    public void smc_sendEmailCodeBind(String email,NetClient.MyCallBack callBack){
        Map <String,String> params=new HashMap<>();
        params.put("email",email);
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/email/sendEmailCodeForBindOpenId.smcc",params,callBack);
    }

    /**
     * 登录
     * @param loginType 登录类型（1：手机号+密码，2：邮箱+密码,3: 手机号+验证码，4：邮箱+验证码）
     * @param account  帐号
     * @param password  密码
     * @param code  验证码
     * @param callBack
     */
    public void smc_login(String loginType,String account,String password,String code,NetClient.MyCallBack callBack){
        // The credential sent depends on loginType: 1 or 2 adds the hashed password, 3 or 4 adds
        // the code, and any other value sends neither, only loginType, account and systemType.
        // With loginType 3, for example, the password argument is ignored.
        Map <String,String> params=new HashMap<>();
        params.put("loginType",loginType);
        params.put("account",account);
        if("1".equals(loginType) || "2".equals(loginType)){
            //密码加密
            String md5Psw =  Md5Util.md5Decode32(password);
            // The stored value is the result of Md5Util.md5Decode32, not the plain password.
            params.put("password",md5Psw);
        }else if("3".equals(loginType) || "4".equals(loginType)){
            params.put("code",code);
        }
        // systemType marks the request as coming from Android; the openid, code and bind requests
        // send the same value.
        params.put("systemType", "Android");
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/smc/user/checkUserLogin.smcc",params,callBack);
    }

    /**
     * 根据邮箱注册
     * @param code  验证码
     * @param userInfo  注册用户信息
     * @param callBack
     */
    public void smc_registerByEmail(String code, SmcUserInfo userInfo, NetClient.MyCallBack callBack){
        // code and the whole user object are nested in one JSON object, shaped
        // {"code":...,"user":{...}}, and posted as a body, because a flat string query map cannot
        // carry the nested user.
        Map<String ,Object> params=new HashMap<>();
        params.put("code",code);
        params.put("user",userInfo);
        String  paramString = new Gson().toJson(params);
        NetClient.getNetClient().asyncPostBody("https://cloud.example/anon/smc/user/registerUserByEmail.smcc",paramString,callBack);
    }

    /**
     * 根据手机注册
     * @param code  验证码
     * @param userInfo  注册用户信息
     * @param callBack
     */
    public void smc_registerByPhone(String code, SmcUserInfo userInfo, NetClient.MyCallBack callBack){
        // Builds the same nested body as smc_registerByEmail, posted to the phone registration
        // path.
        Map<String ,Object> params=new HashMap<>();
        params.put("code",code);
        params.put("user",userInfo);
        String  paramString = new Gson().toJson(params);
        NetClient.getNetClient().asyncPostBody("https://cloud.example/anon/smc/user/registerUserByPhone.smcc",paramString,callBack);
    }

    /**
     * 更新密码
     * @param loginType 1 手机 2邮箱
     * @param account   帐号
     * @param newPassword   新密码
     * @param code  验证码
     * @param callBack
     */
    public void smc_updatePassword(String loginType,String account,String newPassword,String code, NetClient.MyCallBack callBack){
        // Unlike smc_login, the new password is hashed whatever loginType is, and code is always
        // sent.
        Map <String,String> params=new HashMap<>();
        params.put("loginType",loginType);
        params.put("account",account);
        //密码加密
        String md5Psw =  Md5Util.md5Decode32(newPassword);
        // The hashed value replaces the plain new password under the newPassword key.
        params.put("newPassword",md5Psw);
        params.put("code",code);
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/smc/user/updatePassword.smcc",params,callBack);
    }

    /**
     * 获取用户信息
     * @param id    用户Id
     * @param callBack
     */
    public void smc_getUserinfo(String id, NetClient.MyCallBack callBack){
        // Only the user id is sent as a GET parameter.
        Map <String,String> params=new HashMap<>();
        params.put("id",id);
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/smc/user/forapp/selectDetail.smcc",params,callBack);
    }

    /**
     * 保存用户信息
     * @param userInfo    用户信息
     * @param callBack
     */
    public void smc_saveUserinfo(SmcUserInfo userInfo, NetClient.MyCallBack callBack){
        // The SmcUserInfo is serialised directly, so its fields become top-level JSON keys, and
        // Gson leaves out null fields by default.
        String  paramString = new Gson().toJson(userInfo);
        NetClient.getNetClient().asyncPostBody("https://cloud.example/anon/smc/user/forapp/saveOrUpdateUser.smcc",paramString,callBack);
    }

    /**
     * 根据第三方openid 登录
     * @param openId
     * @param callBack
     */
    public void smc_loginByOpenid(String openId, NetClient.MyCallBack callBack){
        // The openId and the fixed Android systemType are the only parameters.
        Map <String,String> params=new HashMap<>();
        params.put("openId",openId);
        params.put("systemType","Android");
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/smc/user/loginByOpenId.smcc",params,callBack);
    }

    /**
     * 根据第三方别人跳转获取到的验证码登陆
     * @param code
     * @param callBack
     */
    public void smc_loginByCode(String code, NetClient.MyCallBack callBack){
        // The code from the third-party redirect goes under code, with the fixed systemType.
        Map <String,String> params=new HashMap<>();
        params.put("code",code);
        params.put("systemType","Android");
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/smc/user/loginByCode.smcc",params,callBack);
    }

    /**
     * 第三方账号绑定手机号或邮箱
     * @param loginType     1 手机 2邮箱
     * @param account
     * @param openId
     * @param code
     * @param callBack
     */
    public void smc_bindByOpenid(String loginType, String account,String openId, String code, NetClient.MyCallBack callBack){
        // All five values are sent unchecked, so a null account or code is passed on as a null map
        // value.
        Map <String,String> params=new HashMap<>();
        params.put("loginType",loginType);
        params.put("account",account);
        params.put("openId",openId);
        params.put("code",code);
        params.put("systemType","Android");
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/smc/user/bindByOpenId.smcc",params,callBack);
    }

    /**
     * 退出登录
     * @param obririxId
     * @param obririxToken
     * @param callBack
     */
    public void smc_loginOut(String obririxId, String obririxToken,   NetClient.MyCallBack callBack){
        // The id and the token are each dropped when empty, so the request can go out with no
        // parameters at all.
        Map <String,String> params=new HashMap<>();
        if(!TextUtils.isEmpty(obririxId))
            params.put("obririxId",obririxId);
        if(!TextUtils.isEmpty(obririxToken))
            params.put("obririxToken",obririxToken);
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/smc/user/loginOutById.smcc",params,callBack);
    }

    /**
     * 检验用户是否登录
     * @param obririxId
     * @param callBack
     */
    public void smc_isLoginById(String obririxId,  NetClient.MyCallBack callBack){
        // An empty id leaves the map empty, so the check runs with no parameters.
        Map <String,String> params=new HashMap<>();
        if(!TextUtils.isEmpty(obririxId))
            params.put("obririxId",obririxId);
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/smc/user/isLoginById.smcc",params,callBack);
    }

    /**
     * 保存设备参数 - 设置属性接口
     * @param productKey
     * @param deviceName
     * @param items
     * @param callBack
     */
    public void smc_SetDeviceProperty(String productKey,String deviceName,String items, NetClient.MyCallBack callBack){
        // The action name repeats the last path segment of the URL; items is stored as text, so
        // Gson writes it as a JSON string rather than a nested object.
        Map <String,Object> params=new HashMap<>();
        params.put("action","SetDeviceProperty");
        params.put("productKey",productKey);
        params.put("deviceName",deviceName);
        params.put("items",items);
        String  paramString = new Gson().toJson(params);
        NetClient.getNetClient().asyncPostBody("https://cloud.example/anon/smc/cloud/SetDeviceProperty.smcc",paramString,callBack);
    }

    /**
     * 服务调用
     * @param productKey
     * @param deviceName
     * @param identifier
     * @param args
     * @param callBack
     */
    public void smc_InvokeThingService(String productKey,String deviceName,String identifier,String args, NetClient.MyCallBack callBack){
        Map <String,Object> params=new HashMap<>();
        params.put("action","InvokeThingService");
        params.put("productKey",productKey);
        params.put("deviceName",deviceName);
        params.put("identifier",identifier);
        // args is checked only for null, so an empty string is still sent.
        if (args != null){
            params.put("args",args);
        }
        String  paramString = new Gson().toJson(params);
        NetClient.getNetClient().asyncPostBody("https://cloud.example/anon/smc/cloud/InvokeThingService.smcc",paramString,callBack);
    }

    /**
     * 查询设备属性状态
     * @param productKey
     * @param deviceName
     * @param callBack
     */
    public void smc_QueryDevicePropertyStatus(String productKey,String deviceName, NetClient.MyCallBack callBack){
        // Sends only the action, product key and device name as a JSON body.
        Map <String,Object> params=new HashMap<>();
        params.put("action","QueryDevicePropertyStatus");
        params.put("productKey",productKey);
        params.put("deviceName",deviceName);
        String  paramString = new Gson().toJson(params);
        NetClient.getNetClient().asyncPostBody("https://cloud.example/anon/smc/cloud/QueryDevicePropertyStatus.smcc",paramString,callBack);
    }

    /**
     * 查询设备属性数据
     * @param productKey
     * @param deviceName
     * @param identifier
     * @param startTime
     * @param endTime
     * @param pageSize
     * @param asc
     * @param callBack
     */
    public void smc_QueryDevicePropertyData(String productKey, String deviceName, String identifier,Long startTime, Long endTime, int pageSize, int asc, NetClient.MyCallBack callBack){
        // Values keep their Java types, so Gson writes pageSize and asc as JSON numbers, and it
        // skips null times by default; startTime 1000L becomes 1000.
        Map <String,Object> params=new HashMap<>();
        params.put("action","QueryDevicePropertyData");
        params.put("productKey",productKey);
        params.put("deviceName",deviceName);
        params.put("identifier",identifier);
        params.put("startTime",startTime);
        params.put("endTime",endTime);
        params.put("pageSize",pageSize);
        params.put("asc",asc);
        String  paramString = new Gson().toJson(params);
        NetClient.getNetClient().asyncPostBody("https://cloud.example/anon/smc/cloud/QueryDevicePropertyData.smcc",paramString,callBack);
    }

    /**
     * 保存设备
     * @param deviceInfo
     * @param callBack
     */
    public void smc_saveSmcDeviceInfo(SmcDeviceInfo deviceInfo, NetClient.MyCallBack callBack){
        // The whole SmcDeviceInfo is the body, so its non-null fields decide what is saved.
        String  paramString = new Gson().toJson(deviceInfo);
        NetClient.getNetClient().asyncPostBody("https://cloud.example/anon/device/save.smcc",paramString,callBack);
    }

    /**
     * 获取设备列表
     * @param nickName
     * @param productKeyid
     * @param deviceName
     * @param userKeyid
     * @param deviceDiyKeyid
     * @param deviceType
     * @param limit
     * @param offset
     * @param isDeleted
     * @param callBack
     */
    public void smc_getSmcDeviceList(String nickName, String productKeyid, String deviceName,
                                        String userKeyid, String deviceDiyKeyid, String deviceType, int limit, int offset, int isDeleted, NetClient.MyCallBack callBack){
        // Text filters are added only when non-empty, while limit, offset and isDeleted are always
        // sent as strings, e.g. limit 20 and offset 0 become limit=20 and offset=0.
        Map <String,String> params=new HashMap<>();
        if(!TextUtils.isEmpty(nickName)){
            params.put("nickName",nickName);
        }
        if(!TextUtils.isEmpty(productKeyid)){
            params.put("productKeyid",productKeyid);
        }
        if(!TextUtils.isEmpty(deviceName)){
            params.put("deviceName",deviceName);
        }
        if(!TextUtils.isEmpty(userKeyid)){
            params.put("userKeyid",userKeyid);
        }
        if(!TextUtils.isEmpty(deviceDiyKeyid)){
            params.put("deviceDiyKeyid",deviceDiyKeyid);
        }
        if(!TextUtils.isEmpty(deviceType)){
            params.put("deviceType",deviceType);
        }
        params.put("limit",String.valueOf(limit));
        params.put("offset",String.valueOf(offset));
        params.put("isDeleted",String.valueOf(isDeleted));
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/device/get_device_list.smcc",params,callBack);
    }

    /**
     * 获取设备详情
     * @param id
     * @param callBack
     */
    public void smc_getDeviceDetail(String id, NetClient.MyCallBack callBack){
        // Only the device id is sent as a GET parameter.
        Map <String,String> params=new HashMap<>();
        params.put("id",id);
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/device/select_detail.smcc",params,callBack);
    }

    /**
     * 绑定蓝牙设备
     * @param userKeyid
     * @param deviceKeyid
     * @param callBack
     */
    public void smc_bindDevice_BLE(String userKeyid , String deviceKeyid, NetClient.MyCallBack callBack){
        // The body always carries isAdmin 1 and isDeleted 0 as JSON numbers, next to the two ids.
        Map <String,Object> params=new HashMap<>();
        params.put("userKeyid",userKeyid);
        params.put("deviceKeyid",deviceKeyid);
        params.put("isAdmin",1);
        params.put("isDeleted",0);
        String  paramString = new Gson().toJson(params);
        NetClient.getNetClient().asyncPostBody("https://cloud.example/anon/blueuserdevice/add_userdevice_foradmin.smcc",paramString,callBack);
    }

    /**
     * 绑定WiFi设备并添加到设备列表
     * @param productKeyid
     * @param deviceName
     * @param userKeyid
     * @param callBack
     */
    public void smc_bindDeviceWifi(String productKeyid, String deviceName, String userKeyid,  NetClient.MyCallBack callBack){
        // Builds two model objects, the device holding product key and name, and the user link
        // holding the user id and admin flag 1, then nests them under device and userDevice so
        // both travel in one JSON body.
        Map <String,Object> params=new HashMap<>();
        SmcDeviceInfo deviceInfo  = new SmcDeviceInfo();
        deviceInfo.setProductKeyid(productKeyid);
        deviceInfo.setDeviceName(deviceName);

        SmcUserDevice userDevice = new SmcUserDevice();
        userDevice.setUserKeyid(userKeyid);
        userDevice.setIsAdmin(1);

        params.put("device",deviceInfo);
        params.put("userDevice",userDevice);
        String  paramString = new Gson().toJson(params);
        NetClient.getNetClient().asyncPostBody("https://cloud.example/anon/device/addDeviceAndBingUser.smcc",paramString,callBack);
    }

    /**
     * 获取用户设备列表
     * @param limit
     * @param offset
     * @param isDeleted
     * @param userKeyid
     * @param deviceKeyid
     * @param callBack
     */
    public void smc_getUserDeviceList(int limit, int offset, int isDeleted, String userKeyid,String deviceKeyid, NetClient.MyCallBack callBack){
        // The two ids are optional filters, while limit, offset and isDeleted are always sent as
        // strings.
        Map <String,String> params=new HashMap<>();
        if(!TextUtils.isEmpty(userKeyid)){
            params.put("userKeyid",userKeyid);
        }
        if(!TextUtils.isEmpty(deviceKeyid)){
            params.put("deviceKeyid",deviceKeyid);
        }
        params.put("limit",String.valueOf(limit));
        params.put("offset",String.valueOf(offset));
        params.put("isDeleted",String.valueOf(isDeleted));
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/wifiblueuserdevice/forapp/get_UserDevice_list_product.smcc",params,callBack);
    }

    /**
     * 解绑设备
     * @param id
     * @param callBack
     */
    public void smc_unbindUserDevice(String id, NetClient.MyCallBack callBack){
        // Sends only the id of the user-device record as a GET parameter.
        Map <String,String> params=new HashMap<>();
        params.put("id",id);
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/blueuserdevice/forapp/unbind_device.smcc",params,callBack);
    }

    /**
     * 通过key获取产品详情
     * @param productKey
     * @param callBack
     */
    public void smc_getProductByKey(String productKey, NetClient.MyCallBack callBack){
        // The product key is the only lookup value, sent as a GET parameter.
        Map <String,String> params=new HashMap<>();
        params.put("productKey",productKey);
        NetClient.getNetClient().asyncGet("https://cloud.example/anon/product/select_detail_by_productkey.smcc",params,callBack);
    }
}
