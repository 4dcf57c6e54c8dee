/*
 * Wraps each server operation for the lock app (session keys, lock details, members, shared and
 * temporary passwords, unlock history, reset) in a static method that needs no instance or shared
 * state. Every method builds a new string map from its arguments and hands it, with a fixed
 * endpoint and the caller's callback, to the NetClient singleton. Lookups and some state changes
 * go through asyncGet with the map itself, while saves go through asyncPostBody with the map
 * turned into a JSON object by Gson. No method returns data; any result reaches the caller only
 * through the supplied callback.
 */
package com.obririx.blelock.util;

import android.text.TextUtils;

import com.obririx.cloud.utils.NetClient;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 有关所有网络接口
 */
public class BLENetController {
    /**
     * 时间戳校验并获取SK和sessionkey_mappingID
     *
     * @param deviceRandom
     * @param cid
     * @param did
     * @param back
     */
    public static void getTimeVerifySessionKeyMappingList(String deviceRandom,
                                                          String cid,
                                                          String did,
                                                          NetClient.MyCallBack back) {

        // The three values go into the map unchanged, so a null argument is stored as a null value
        // rather than left out.
        Map<String, String> map = new HashMap<>();
        map.put("deviceRandom", deviceRandom);
        map.put("cid", cid);
        map.put("did", did);

        NetClient
                .getNetClient()
                .asyncGet("http://203.0.113.10:9080/anon/nxpdevice/forapp/do_timestampverify_and_getsessionkey_mappinglist.smcc", map, back);
    }

    /**
     * 获取sessionkey_mappingID --随机数跟随版
     * @param deviceRandom
     * @param cid
     * @param did
     * @param back
     */
    public static void getTimeVerifySessionKeyMappingListFollowRandom(String deviceRandom,
                                                          String cid,
                                                          String did,
                                                                      String password,
                                                          NetClient.MyCallBack back) {

        // Carries the same fields as getTimeVerifySessionKeyMappingList plus the password, and
        // calls a separate endpoint.
        Map<String, String> map = new HashMap<>();
        map.put("deviceRandom", deviceRandom);
        map.put("cid", cid);
        map.put("did", did);
        map.put("password", password);

        NetClient
                .getNetClient()
                .asyncGet("http://203.0.113.10:9080/anon/nxpdevice/forapp/do_timestampverify_and_getsessionkey_mappinglist_and_followrandom.smcc", map, back);
    }

    /**
     * 获取lock信息
     *
     * @param cid
     * @param did
     * @param back
     */
    public static void selectDetailByDidCid(String cid, String did, NetClient.MyCallBack back) {
        // The map keys must match what the endpoint expects; the parameters are put in under the
        // same names they have in the signature.
        Map<String, String> map = new HashMap<>();
        map.put("cid", cid);
        map.put("did", did);

        NetClient.getNetClient().asyncGet("http://203.0.113.10:9080/anon/nxpdevice/forapp/select_detail_by_did_cid.smcc", map, back);
    }

    /**
     * 获取lock信息(使用id)
     *
     * @param id
     * @param back
     */
    public static void selectDetailById(String id, NetClient.MyCallBack back) {
        // This lookup keys on the record id alone, while selectDetailByDidCid sends the cid and
        // did pair to a different endpoint.
        Map<String, String> map = new HashMap<>();
        map.put("id", id);

        NetClient.getNetClient().asyncGet("http://203.0.113.10:9080/anon/nxpdevice/forapp/select_detail.smcc", map, back);
    }

    /**
     * 保存锁详细信息
     *
     * @param id              设备id 必传
     * @param deviceInfo      是,备注
     * @param softwareVersion 是, 锁固件版本
     * @param back
     */
    public static void saveLockDetail(String id, String deviceInfo, String softwareVersion,
                                      NetClient.MyCallBack back) {
        // Posts to the same save endpoint as changeDeviceName; the two differ only in which fields
        // besides id they put into the JSON body.
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("deviceInfo", deviceInfo);
        map.put("softwareVersion", softwareVersion);

        NetClient
                .getNetClient()
                .asyncPostBody("http://203.0.113.10:9080/anon/nxpdevice/forapp/save.smcc", new Gson().toJson(map), back);
    }

    /**
     * 修改设备锁名称
     *
     * @param id            主键,必填
     * @param nxpDeviceName 设备名称
     * @param back
     */
    public static void changeDeviceName(String id, String nxpDeviceName,
                                        NetClient.MyCallBack back) {

        // Only id and nxpDeviceName are put in the body, so unlike saveLockDetail no info or
        // version field is sent.
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("nxpDeviceName", nxpDeviceName);

        NetClient
                .getNetClient()
                .asyncPostBody("http://203.0.113.10:9080/anon/nxpdevice/forapp/save.smcc", new Gson().toJson(map), back);
    }

    /**
     * 添加设备对应的成员，管理员
     * 目前用于添加管理员
     * 第三方用户登录使用
     *
     * @param deviceKeyid 必需,主键ID
     * @param userKeyid   必需，用户ID
     * @param back
     */
    public static void addUserDeviceForAdmin(String deviceKeyid, String userKeyid,
                                             String thirdKeyid, String thirdType,
                                             NetClient.MyCallBack back) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceKeyid", deviceKeyid);
        map.put("userKeyid", userKeyid);
        // The admin flag is always the string "1" here; callers cannot choose it, unlike
        // bindMember, which picks an endpoint instead of sending a flag.
        map.put("isAdmin", "1");
        map.put("thirdKeyid", thirdKeyid);
        map.put("thirdType", thirdType);

        NetClient
                .getNetClient()
                .asyncPostBody("http://203.0.113.10:9080/anon/blueuserdevice/add_userdevice_foradmin_third.smcc", new Gson().toJson(map), back);
    }


    /**
     * 获取锁成员列表
     *
     * @param deviceKeyid
     * @param userType
     * @param back
     */
    public static void getDeviceInnerUserList(String deviceKeyid, String userType,
                                              NetClient.MyCallBack back) {

        Map<String, String> map = new HashMap<>();
        map.put("deviceKeyid", deviceKeyid);
        //成员类型 0:用户密码, 1:管理员密码, 2:IC卡, 3:RF卡, 4:指纹
        if (!TextUtils.isEmpty(userType)) {
            // TextUtils.isEmpty is true for both null and "", so in either case the userType key
            // is left out of the map entirely.
            map.put("userType", userType);
        }
        // Always asks for records whose isDeleted is "0"; there is no parameter for listing
        // deleted entries.
        map.put("isDeleted", "0");

        NetClient.getNetClient().asyncGet("http://203.0.113.10:9080/anon/nxpdeviceinneruser/get_device_inneruser_list.smcc", map, back);
    }

    /**
     * 编辑(增删改)该设备的密码/开关模式
     *
     * @param deviceKeyid 设备主键
     * @param userType    0:用户密码, 1:管理员密码, 2:IC卡, 3:RF卡, 4:指纹
     * @param nickname    开关模式:开锁模式,关闭模式;
     *                    密码/IC卡/RF卡/指纹:用户昵称
     * @param id          对应各种成员自身的id
     * @param back
     */
    public static void changeDeviceInnerUser(String deviceKeyid, String userType,
                                             String innerUserNo,
                                             String nickname, String id,
                                             String isDeleted,
                                             NetClient.MyCallBack back) {
        // The same save endpoint both edits and removes an entry; the caller's isDeleted string is
        // passed through as given.
        Map<String, String> map = new HashMap<>();
        map.put("deviceKeyid", deviceKeyid);
        map.put("userType", userType);
        // The map keys differ from the parameter names: nickname goes under "nickName" and
        // innerUserNo under "inneruserNo", and these exact spellings must be kept when editing.
        map.put("nickName", nickname);
        map.put("inneruserNo", innerUserNo);
        map.put("isDeleted", isDeleted);
        // The id is put in only when it is non-empty, so a call with a null or "" id sends a body
        // with no id key at all.
        if (!TextUtils.isEmpty(id)) {
            map.put("id", id);
        }

        NetClient
                .getNetClient()
                .asyncPostBody("http://203.0.113.10:9080/anon/nxpdeviceinneruser/save.smcc", new Gson().toJson(map), back);
    }


    /**
     * 1)获取锁成员列表
     *
     * @param deviceKeyid
     * @param back
     */
    public static void getMemberList(String deviceKeyid, NetClient.MyCallBack back) {
        // Lists the users bound to a device, always filtered with isDeleted set to "0".
        Map<String, String> map = new HashMap<>();
        map.put("deviceKeyid", deviceKeyid);
        map.put("isDeleted", "0");

        NetClient
                .getNetClient()
                .asyncGet("http://203.0.113.10:9080/anon/blueuserdevice/forapp/get_UserDevice_list.smcc", map, back);
    }

    /**
     * 2)解绑用户
     *
     * @param userdeviceKeyid 成员idcode
     * @param back
     */
    public static void unbindMember(String userdeviceKeyid, NetClient.MyCallBack back) {
        Map<String, String> map = new HashMap<>();
        // The member key is sent under the plain key "id", not under its parameter name.
        map.put("id", userdeviceKeyid);

        NetClient
                .getNetClient()
                .asyncGet("http://203.0.113.10:9080/anon/blueuserdevice/forapp/unbind_device.smcc", map, back);
    }

    /**
     * 3)绑定此用户
     *
     * @param deviceKeyid
     * @param userkeyid merberIDCode
     * @param back
     */
    public static void bindMember(String deviceKeyid, String userkeyid, String isAdmin, NetClient.MyCallBack back) {
        // isAdmin picks the endpoint but is never put into the body; only the device and user keys
        // are posted.
        Map<String, String> map = new HashMap<>();
        map.put("deviceKeyid", deviceKeyid);
        map.put("userKeyid", userkeyid);

        // Writing "1".equals(isAdmin) avoids a NullPointerException for a null isAdmin. Only the
        // exact string "1" selects the admin endpoint, the one addUserDeviceForAdmin also uses;
        // "0", "true", null or anything else go to the non-admin endpoint.
        NetClient
                .getNetClient()
                .asyncPostBody("1".equals(isAdmin) ? "http://203.0.113.10:9080/anon/blueuserdevice/add_userdevice_foradmin_third.smcc"
                        : "http://203.0.113.10:9080/anon/blueuserdevice/add_userdevice_unadmin.smcc", new Gson().toJson(map), back);
    }

    /**
     * 4)获取分享密码列表
     *
     * @param deviceKeyid
     * @param back
     */
    public static void getSharePasswordList(String deviceKeyid, NetClient.MyCallBack back) {
        // Like getMemberList, the list request always filters on isDeleted equal to "0".
        Map<String, String> map = new HashMap<>();
        map.put("deviceKeyid", deviceKeyid);
        map.put("isDeleted", "0");

        NetClient
                .getNetClient()
                .asyncGet("http://203.0.113.10:9080/anon/password/get_password_list.smcc", map, back);
    }

    /**
     * 6)分享密码（临时密码）  加密
     *
     * @param adminPassword      APP端发过来的管理员密码
     * @param cid                获取的cid
     * @param did                MAC地址
     * @param effectiveTimeStart 生效时间(起)
     * @param effectiveTimeEnd   生效时间(止)
     * @param isOpen             T 启动;F 未启动
     * @param back               oepnType 1：开启   0:未开启
     */
    public static void encryptTempPassword(String adminPassword, String cid, String did,
                                           long effectiveTimeStart, long effectiveTimeEnd,
                                           boolean isOpen,
                                           NetClient.MyCallBack back) {

        Map<String, String> map = new HashMap<>();
        map.put("adminPassword", adminPassword);
        map.put("cid", cid);
        map.put("did", did);
        // The long bounds are turned into decimal strings, for example 1000L becomes "1000", so
        // the body holds JSON strings rather than numbers.
        map.put("effectiveTimeStart", String.valueOf(effectiveTimeStart));
        map.put("effectiveTimeEnd", String.valueOf(effectiveTimeEnd));
        // The boolean is sent as the key "openType" with "1" for true and "0" for false, matching
        // the oepnType note on the back parameter.
        map.put("openType", isOpen ? "1" : "0");

        NetClient
                .getNetClient()
                .asyncPostBody("http://203.0.113.10:9080/anon/temporaryPassword/temporary_password_encrypt.smcc", new Gson().toJson(map), back);
    }

    /**
     * 7)创建密码、修改密码
     *
     * @param deviceKeyid
     * @param passwordNickname
     * @param password
     * @param back
     */
    public static void changeSharePassword(String deviceKeyid, String passwordNickname, String password,
                                           NetClient.MyCallBack back) {
        // No id is put in the map, so every call through this method posts a body without one to
        // the password save endpoint.
        Map<String, String> map = new HashMap<>();
        map.put("deviceKeyid", deviceKeyid);
        map.put("passwordNickname", passwordNickname);
        map.put("password", password);

        NetClient
                .getNetClient()
                .asyncPostBody("http://203.0.113.10:9080/anon/password/save.smcc", new Gson().toJson(map), back);
    }

    /**
     * 8)删除分享密码
     *
     * @param id          id
     * @param back
     */
    public static void deleteSharePassword(String id, NetClient.MyCallBack back) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // Deletion reuses the password save endpoint and sends only the id with isDeleted fixed to
        // "1", instead of calling a separate delete endpoint.
        map.put("isDeleted", "1");

        NetClient
                .getNetClient()
                .asyncPostBody("http://203.0.113.10:9080/anon/password/save.smcc", new Gson().toJson(map), back);
    }

    /**
     * 9)获取分享密码详情
     *
     * @param sharePasswordKeyid id
     * @param back
     */
    public static void getSharePasswordDetail(String sharePasswordKeyid,
                                              NetClient.MyCallBack back) {
        // The share password key is sent under the plain key "id".
        Map<String, String> map = new HashMap<>();
        map.put("id", sharePasswordKeyid);

        NetClient.getNetClient().asyncGet("http://203.0.113.10:9080/anon/password/select_detail.smcc", map, back);
    }


    /**
     * 6)分享密码（临时密码）  解密
     *
     * @param password APP端发过来的管理员密码
     * @param cid      获取的cid
     * @param did      MAC地址
     * @param back     返回有加密信息：openId，openId可用于保存到数据库和大部分命令
     */
    public static void decryptTempPassword(String password, String cid, String did,
                                           String openId,
                                           NetClient.MyCallBack back) {
        // Unlike encryptTempPassword, this goes through asyncGet with the map itself rather than a
        // JSON body, and adds the openId field.
        Map<String, String> map = new HashMap<>();
        map.put("password", password);
        map.put("cid", cid);
        map.put("did", did);
        map.put("openId", openId);

        NetClient.getNetClient().asyncGet("http://203.0.113.10:9080/anon/temporaryPassword/temporary_password_decrypt.smcc",
                                          map, back);
    }


    /**
     * 1）临时密码开锁记录保存
     *
     * @param tempPasswordKeyid 临时密码ID
     * @param nickname          昵称--原生临时密码时可为空
     * @param back
     */
    public static void saveTempPasswordRecord(String tempPasswordKeyid, String nickname,
                                              NetClient.MyCallBack back) {
        Map<String, String> map = new HashMap<>();
        // The parameter tempPasswordKeyid is sent under "passwordKeyid" and nickname under
        // "nickName"; the same "passwordKeyid" key is what getTempPasswordRecord queries by.
        map.put("passwordKeyid", tempPasswordKeyid);
        map.put("nickName", nickname);

        NetClient
                .getNetClient()
                .asyncPostBody("http://203.0.113.10:9080/anon/opehistory/save.smcc",
                               new Gson().toJson(map),
                               back);
    }

    /**
     * 2）临时密码开锁记录列表
     *
     * @param tempPasswordKeyid 临时密码id
     * @param back
     */
    public static void getTempPasswordRecord(String tempPasswordKeyid, NetClient.MyCallBack back) {
        // Uses the same "passwordKeyid" key that saveTempPasswordRecord writes, so records saved
        // for a password id can be listed with that same id.
        Map<String, String> map = new HashMap<>();
        map.put("passwordKeyid", tempPasswordKeyid);

        NetClient
                .getNetClient()
                .asyncGet("http://203.0.113.10:9080/anon/opehistory/get_opehistory_list.smcc",
                          map,
                          back);
    }

    /**
     * 锁参数初始化
     * 类似于恢复出厂设置
     *
     * @param deviceKeyid 设备ID
     * @param back
     */
    public static void resetData(String deviceKeyid, NetClient.MyCallBack back) {
        // Sends only the device key through asyncGet; no other field goes with this reset request.
        Map<String, String> map = new HashMap<>();
        map.put("deviceKeyid", deviceKeyid);

        NetClient
                .getNetClient()
                .asyncGet("http://203.0.113.10:9080/anon/nxpdevice/forapp/do_init_device_operation.smcc",
                          map,
                          back);
    }


}
