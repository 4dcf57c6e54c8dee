/*
 * Builds and parses the encrypted frames exchanged with a Bluetooth lock, and fetches from a
 * server the keys those frames need. A getSessionKey variant checks the lock's random-number frame
 * and sends that random to the server. It stores the returned session key and mapping list in
 * static fields, then answers the lock with a server-random frame. Only after that can
 * bleDataGenerate and bleDataProcess work, since dataCrypt reads those fields. Most lock commands
 * pack a small payload, wrap it with bleDataGenerate and write it through BLEUtil, and the helpers
 * at the end convert between hex strings and bytes.
 */
package com.obririx.blelock.util;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.obririx.blelock.bean.SessionKeyMappingListData;
import com.obririx.blelock.bean.TempKeyData;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class BLEModel {

    public static int adminPasswordId = -1;

    /**
     * Starts a session from the lock's random frame. If the frame passes getDeviceRandomStr, its
     * four random bytes go to the server as hex, with the device cid and did. On status 0 the
     * session key and mapping list are decoded and stored before sendServerRandom runs, because
     * that call already encrypts with them. When isOpenLock is false, the device configuration is
     * requested straight after. A non-zero status, a network failure or malformed JSON all post
     * EVENT_BUS_TAG_GET_SESSION_KEY_FAIL; a frame rejected by the checks returns without posting
     * anything.
     */
    public static void getSessionKey(byte[] bytesData, final boolean isOpenLock) {
        String randomStr = getDeviceRandomStr(bytesData);
        if(randomStr == null) {
            return;
        }

        BLENetController.getTimeVerifySessionKeyMappingList(randomStr, BLEUtil.DEVICE_CID, BLEUtil.DEVICE_DID, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                LogUtil.w("getTimeVerifySessionKeyMappingList  onFailure:" + code);
                EventBus.getDefault().post("", "EVENT_BUS_TAG_GET_SESSION_KEY_FAIL");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("getTimeVerifySessionKeyMappingList  onResponse:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status  = jsonObject.getInt("status");
                    if(status == 0) {
                        SessionKeyMappingListData sessionKeyMappingListData = JSON.parseObject(jsonObject.getString("data"), SessionKeyMappingListData.class);

                        sessionKeyBytes = BLEModel.hexToAd(sessionKeyMappingListData.getSessionKeyAndMappingListVO().getSessionKey());
                        mappingListBytes = BLEModel.hexToAd(sessionKeyMappingListData.getSessionKeyAndMappingListVO().getMappingList());

                        BLEModel.sendServerRandom(1, sessionKeyMappingListData.getServerRandomStr(), sessionKeyMappingListData.getTimeStampVerifyVO().getUtc(), sessionKeyMappingListData.getTimeStampVerifyVO().getuTime());

                        if(!isOpenLock) {
                            BLEModel.getDeviceConfig();
                        }
                    }else {
                        EventBus.getDefault().post("", "EVENT_BUS_TAG_GET_SESSION_KEY_FAIL");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post("", "EVENT_BUS_TAG_GET_SESSION_KEY_FAIL");
                }
            }
        });
    }

    /**
     * Same session setup as the other overload, but the request also carries tempPassword, and the
     * reply adds an SMC block holding a follow random and already-encrypted data. After the
     * server-random frame is written, a main-looper Handler sends that block through openByTempKey
     * 500 ms later, so the two writes do not go out back to back. The failure paths post the same
     * fail tag.
     */
    public static void getSessionKey(byte[] bytesData, final String tempPassword) {
        String randomStr = getDeviceRandomStr(bytesData);
        if(randomStr == null) {
            return;
        }

        BLENetController.getTimeVerifySessionKeyMappingListFollowRandom(randomStr, BLEUtil.DEVICE_CID, BLEUtil.DEVICE_DID, tempPassword, new NetClient.MyCallBack() {
                    @Override
                    public void onFailure(int code) {
                        LogUtil.w("getTimeVerifySessionKeyMappingListFollowRandom  onFailure:" + code);
                        EventBus.getDefault().post("", "EVENT_BUS_TAG_GET_SESSION_KEY_FAIL");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.w("getTimeVerifySessionKeyMappingListFollowRandom  onResponse:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status  = jsonObject.getInt("status");
                            if(status == 0) {
                                final SessionKeyMappingListData sessionKeyMappingListData = JSON.parseObject(jsonObject.getString("data"), SessionKeyMappingListData.class);

                                sessionKeyBytes = BLEModel.hexToAd(sessionKeyMappingListData.getSessionKeyAndMappingListVO().getSessionKey());
                                mappingListBytes = BLEModel.hexToAd(sessionKeyMappingListData.getSessionKeyAndMappingListVO().getMappingList());

                                sendServerRandom(1, sessionKeyMappingListData.getServerRandomStr(), sessionKeyMappingListData.getTimeStampVerifyVO().getUtc(), sessionKeyMappingListData.getTimeStampVerifyVO().getuTime());

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        openByTempKey(sessionKeyMappingListData.getSmcCryptVO().getFollowRandomStr(), sessionKeyMappingListData.getSmcCryptVO().getData());
                                    }
                                }, 500);

                            }else {
                                EventBus.getDefault().post("", "EVENT_BUS_TAG_GET_SESSION_KEY_FAIL");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            EventBus.getDefault().post("", "EVENT_BUS_TAG_GET_SESSION_KEY_FAIL");
                        }
                    }
                });
    }

    /**
     * Validates a lock frame and returns its random as hex, or null when no device is set or a
     * checksum fails. Byte 2 must equal the low 8 bits of bytes 4 to 7 summed, and byte 3 the low
     * 8 bits of bytes 0 to 2 summed. Example: random 01 02 03 04 sums to 10, so byte 2 must be
     * 0x0A; with bytes 0 and 1 being 0xFE and 0x01, 0xFE+0x01+0x0A = 0x109, so byte 3 must be
     * 0x09. The array must hold at least 8 bytes.
     */
    private static String getDeviceRandomStr(byte[] bytesData) {
        if(BLEUtil.isDeviceEmpty()) {
            LogUtil.w("device empty");
            return null;
        }

        int checkSum1 = (bytesData[4] & 0xFF) + (bytesData[5] & 0xFF) + (bytesData[6] & 0xFF) + (bytesData[7] & 0xFF);

        if((checkSum1 & 0xFF) != (bytesData[2] & 0xFF)) {
            LogUtil.w("checksum1 错误:" + checkSum1);
            return null;
        }

        int checkSum2 = (bytesData[0] & 0xFF) + (bytesData[1] & 0xFF) + (bytesData[2] & 0xFF);
        if((checkSum2 & 0xFF) != (bytesData[3] & 0xFF)) {
            LogUtil.w("checkSum2 错误:" + checkSum2);
            return null;
        }

        byte[] random = {bytesData[4], bytesData[5], bytesData[6], bytesData[7]};
        String randomStr = BLEModel.adToHex(random);
        return randomStr;
    }

    /**
     * Writes the 20-byte answer frame: 0xFE, userId, checksum 1, checksum 2, the server random, a
     * fresh local random, then the 8-byte time block encrypted with the local random. utc arrives
     * as a decimal string and is rewritten in hex first, e.g. "305419896" becomes "12345678" and
     * then bytes 12 34 56 78. serverRandom, the converted utc and uTime must each yield at least
     * four bytes.
     */
    public static void sendServerRandom(int userId, String serverRandom, String utc, String uTime) {
        byte[] serverRandomByte = BLEModel.hexToAd(serverRandom);
        byte[] utcByte = BLEModel.hexToAd(Integer.toString(Integer.valueOf(utc), 16));
        byte[] uTimeByte = BLEModel.hexToAd(uTime);
        byte[] verifyByte = new byte[8];
        for (int i=0; i<4; i++) {
            verifyByte[i] = utcByte[i];
        }
        for (int i=0; i<4; i++) {
            verifyByte[i+4] = uTimeByte[i];
        }

        byte[] androidRandom = BLEModel.initRandom();
        byte[] encryptData2 = BLEModel.dataCrypt(androidRandom, verifyByte, verifyByte.length);

        // Byte additions wrap, so checksum 1 is the sum of the 4 server-random, 4 local-random and
        // 8 encrypted bytes modulo 256; checksum 2 adds the header and user id bytes to it in the
        // same way.
        byte checkSum1 = 0; //校验位1
        for(int i = 0; i < 4; i++) {
            checkSum1 += serverRandomByte[i];
            checkSum1 += androidRandom[i];
        }
        for(int k = 0; k < 8; k++) {
            checkSum1 += encryptData2[k];
        }
        checkSum1 = (byte)(checkSum1 & 0xFF);

        byte[] buffer = new byte[20];

        buffer[0] = (byte) 0xFE;
        buffer[1] = (byte) (userId & 0xFF);
        buffer[2] = checkSum1;
        byte checkSum2 = (byte)(buffer[0] + buffer[1] + checkSum1);   //校验位2
        buffer[3] = (byte) (checkSum2 & 0xFF);

        for (int i=0; i<4; i++) {
            buffer[i+4] = serverRandomByte[i];
            buffer[i+8] = androidRandom[i];
        }
        for (int i=0; i<8; i++) {
            buffer[i+12] = encryptData2[i];
        }

        BLEUtil.writeCharacteristic(buffer);
    }

    /**
     * Writes the temporary-key open frame: 0xFE, 0x03, the server's 4-byte follow random, a length
     * byte, then the server's data bytes as they are, without passing them through dataCrypt. The
     * length byte is the data length minus one, the same convention bleDataGenerate and
     * bleDataProcess use; 9 data bytes give 8.
     */
    private static void openByTempKey(String followRandomStr, String dataCrypt) {
        byte[] followRandom = BLEModel.hexToAd(followRandomStr);
        byte[] dataCryptByte = BLEModel.hexToAd(dataCrypt);

        byte[] bufferData = new byte[6 + 1 + dataCryptByte.length];
        bufferData[0] = (byte) 0xFE;
        bufferData[1] = 0x03;
        for (int i=0; i<4; i++) {
            bufferData[i + 2] = followRandom[i];
        }
        //数据内容长度
        int dataLength = dataCryptByte.length;
        bufferData[6] = (byte)(dataLength - 1);
        //数据
        for (int i=0; i<dataCryptByte.length; i++) {
            bufferData[i + 7] = dataCryptByte[i];
        }

        LogUtil.w("Write bufferdata:" + Arrays.toString(bufferData));

        BLEUtil.writeCharacteristic(bufferData);
    }

    /**
     * Asks for the device configuration with command 0x22 and payload 01. The frame is 9 bytes: FE
     * 03, four random bytes, length 01, then the encrypted 22 01.
     */
    public static void getDeviceConfig() {
        byte[] bytes = bleDataGenerate(3, 0x22, new byte[]{0x01});

        BLEUtil.writeCharacteristic(bytes);
    }

    public static void getDeviceInfo() {
        byte[] bytes = bleDataGenerate(3, 0x3E, new byte[]{0x01});
        BLEUtil.writeCharacteristic(bytes);
    }

    /**
     * Sends command 0x3A with each password character as its own byte value. The id comes first
     * only when it is positive, and there is no length byte. Example: "123" with id 2 gives 02 01
     * 02 03, and with id 0 gives 01 02 03. A character that is not a digit makes Byte.parseByte
     * throw NumberFormatException.
     */
    public static void checkAdminPassword(String adminPassword, int id) {
        int length = id > 0 ? adminPassword.length() + 1 : adminPassword.length();
        byte[] bytes = new byte[length];
        if(id > 0) {
            bytes[0] = (byte)id;
        }
        for (int i=0; i<adminPassword.length(); i++) {
            bytes[id > 0 ? i + 1 : i] = Byte.parseByte(adminPassword.substring(i, i + 1));
        }

        LogUtil.w(Arrays.toString(bytes));

        byte[] writeBytes = bleDataGenerate(3, 0x3A, bytes);

        BLEUtil.writeCharacteristic(writeBytes);
    }

    /**
     * Command 9 payload: id, password length, then one byte per digit, e.g. "45" with id 1 gives
     * 01 02 04 05.
     */
    public static void setAdminPassword(String password, int id) {
        byte[] bytes = new byte[password.length() + 2];
        bytes[0] = (byte)id;
        bytes[1] = (byte) password.length();
        for (int i=0; i<password.length(); i++) {
            bytes[i + 2] = Byte.parseByte(password.substring(i, i + 1));
        }

        byte[] writeBytes = bleDataGenerate(3, 9, bytes);

        BLEUtil.writeCharacteristic(writeBytes);
    }

    /**
     * Command 0x24 payload: a length byte followed by one byte per digit.
     */
    public static void openLockByAdminBluetooth(String password) {
        byte[] bytes = new byte[password.length() + 1];
        bytes[0] = (byte) password.length();
        for (int i=0; i < password.length(); i++) {
            bytes[i + 1] = Byte.parseByte(password.substring(i, i + 1));
        }

        byte[] writeBytes = bleDataGenerate(3, 0x24, bytes);

        BLEUtil.writeCharacteristic(writeBytes);
    }

    /**
     * type is used directly as the command byte, with payload 01.
     */
    public static void getInnerUserList(int type) {
        byte[] bytes = bleDataGenerate(3, type,new byte[]{0x01});

        BLEUtil.writeCharacteristic(bytes);
    }

    /**
     * Command 10 payload: 1 for a manager or 2 otherwise, then the length, then one byte per
     * digit.
     */
    public static void addPassword(String password, boolean isManager) {
        byte[] bytes = new byte[password.length() + 2];
        bytes[0] = isManager ? (byte)1 : (byte)2;
        bytes[1] = (byte) password.length();
        for (int i=0; i<password.length(); i++) {
            bytes[i + 2] = Byte.parseByte(password.substring(i, i + 1));
        }
        LogUtil.w("addPassword:" + Arrays.toString(bytes));
        byte[] writeBytes = bleDataGenerate(3, 10, bytes);

        BLEUtil.writeCharacteristic(writeBytes);
    }

    /**
     * Removes the password entry item with command 12.
     */
    public static void deletePassword(byte item) {
        byte[] bytes = bleDataGenerate(3, 12, new byte[]{item});

        BLEUtil.writeCharacteristic(bytes);
    }

    /**
     * An id of -1 means enrolling a new fingerprint and sends 00, then 1 for a manager or 2
     * otherwise. Any other id sends 01 and the id cast to a byte, so isManager has no effect in
     * that case. The command is 19.
     */
    public static void addFingerprint(boolean isManager, int id) {
        boolean isNew = id == -1;
        byte[] bytes = new byte[2];
        bytes[0] = isNew ? (byte)0x00 : (byte)0x01;
        bytes[1] = isNew ? (byte)(isManager ? 1 : 2) : (byte)id;

        byte[] writeBytes = bleDataGenerate(3, 19, bytes);

        BLEUtil.writeCharacteristic(writeBytes);

    }

    /**
     * Removes the fingerprint entry item with command 21.
     */
    public static void deleteFingerprint(byte item) {
        byte[] bytes = bleDataGenerate(3, 21, new byte[]{item});

        BLEUtil.writeCharacteristic(bytes);
    }

    /**
     * Same payload rules as addFingerprint, under command 23.
     */
    public static void addCard(boolean isManager, int id) {
        boolean isNew = id == -1;
        byte[] bytes = new byte[2];
        bytes[0] = isNew ? (byte)0x00 : (byte)0x01;
        bytes[1] = isNew ? (byte)(isManager ? 1 : 2) : (byte)id;

        byte[] writeBytes = bleDataGenerate(3, 23, bytes);

        BLEUtil.writeCharacteristic(writeBytes);
    }

    /**
     * Removes the card entry item with command 25.
     */
    public static void deleteCard(byte item) {
        byte[] bytes = bleDataGenerate(3, 25, new byte[]{item});

        BLEUtil.writeCharacteristic(bytes);
    }

    public static void exitSet() {
        byte[] bytes = bleDataGenerate(3, 0x36,new byte[]{0x01});

        BLEUtil.writeCharacteristic(bytes);
    }

    /**
     * index is cast to a byte, so only its low 8 bits reach the lock; e.g. 300 is sent as 44.
     */
    public static void getOpenNote(int index) {
        byte[] bytes = bleDataGenerate(3, 0x49, new byte[]{(byte) index});

        BLEUtil.writeCharacteristic(bytes);
    }

    /**
     * Command 0x43 payload: the length of dpwd, then one byte per digit.
     */
    public static void resetData(String dpwd) {
        byte[] bytes = new byte[dpwd.length() + 1];
        bytes[0] = (byte) dpwd.length();
        for (int i=0; i<dpwd.length(); i++) {
            bytes[i + 1] = Byte.parseByte(dpwd.substring(i, i + 1));
        }

        byte[] writeBytes = bleDataGenerate(3, 0x43, bytes);

        BLEUtil.writeCharacteristic(writeBytes);
    }

    /**
     * Fetches a shared temporary password by shareKey, then has the server decrypt it for cid, did
     * and the current user id, or an empty id if there is none. Start and end times arrive in
     * seconds and are turned into milliseconds. The key counts as invalid when now is not strictly
     * between them, or when it is single-use (openType other than 1) and its use history is
     * non-empty. Network failures and JSON errors are only logged, and the listener is not called
     * then.
     */
    public static void getTempPasswordDetail(final String shareKey, final String cid, final String did, final String deviceUserId, final GetTempKeyDataListener getTempKeyDataListener) {
        BLENetController.getSharePasswordDetail(shareKey,new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                LogUtil.w("getSharePasswordDetail onFailure:" + code);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("getSharePasswordDetail onResponse:"+response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONObject data = jsonObj.getJSONObject("data");
                    JSONObject password = data.getJSONObject("password");
                    String password2 = password.getString("password");
                    String userId = UserController.getInstance().getmUserInfo().getId() == null ? "" : UserController.getInstance().getmUserInfo().getId();
                    BLENetController.decryptTempPassword(password2, cid, did, userId, new NetClient.MyCallBack() {
                        @Override
                        public void onFailure(int code) {
                            LogUtil.w("decryptTempPassword onFailure:" + code);
                        }

                        @Override
                        public void onResponse(String response) {
                            LogUtil.w("decryptTempPassword onResponse:" + response);
                            try {
                                JSONObject jsonObj = new JSONObject(response);

                                String passwordKeyId = jsonObj.getJSONObject("data").getString("passwordKeyid");
                                JSONObject temporaryPasswordVO = jsonObj.getJSONObject("data").getJSONObject("temporaryPasswordVO");
                                long effectiveTimeStart = Long.parseLong(temporaryPasswordVO.getString("effectiveTimeStart")) * 1000;
                                long effectiveTimeEnd = Long.parseLong(temporaryPasswordVO.getString("effectiveTimeEnd")) * 1000;
                                int openType = temporaryPasswordVO.getInt("openType");
                                boolean isOpenForManyTime = (openType == 1);

                                long timeNow = (new Date()).getTime();
                                boolean checkExpired = effectiveTimeStart >= timeNow || effectiveTimeEnd <= timeNow;
                                boolean checkUsed = !isOpenForManyTime && jsonObj.getJSONObject("data").getJSONArray("opeHistoryVOs").length() != 0;

                                TempKeyData tempKeyData = new TempKeyData(effectiveTimeStart, effectiveTimeEnd, isOpenForManyTime, checkExpired || checkUsed, passwordKeyId, password2, deviceUserId);
                                getTempKeyDataListener.onSuccess(tempKeyData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface GetTempKeyDataListener {
        void onSuccess(TempKeyData tempKeyData);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ble格式处理相关
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static byte[] sessionKeyBytes;
    /**
     * These two fields hold the session key and mapping list from the last successful
     * getSessionKey reply. dataCrypt reads both, so no frame can be encrypted or decrypted before
     * a reply has stored them.
     */
    private static byte[] mappingListBytes;

    /**
     * Wraps a command: the plaintext is dtype followed by data, encrypted with a new 4-byte
     * random. The frame is 0xFE, head, the random, data.length as one byte, then the data.length +
     * 1 encrypted bytes. The length byte is therefore one less than the encrypted part, which
     * bleDataProcess undoes by adding one.
     */
    public static byte[] bleDataGenerate(int head, int dtype, byte[] data) {
        byte[] randomBytes = initRandom();
        byte[] array2 = new byte[data.length + 1];
        ArrayList<Byte> byteArray = new ArrayList<>();

        int length = data.length;
        array2[0] = (byte) dtype;
        for (int i=0; i<data.length; i++) {
            array2[i + 1] = data[i];
        }

        byte[] encryptData = BLEModel.dataCrypt(randomBytes, array2, array2.length);

        byteArray.add((byte) 0xFE);
        byteArray.add((byte) head);

        for (int j=0; j<4; j++) {
            byteArray.add(randomBytes[j]);
        }
        byteArray.add((byte) length);
        for (int k=0; k<encryptData.length; k++) {
            byteArray.add(encryptData[k]);
        }

        byte[] data2 = new byte[byteArray.size()];
        for (int l=0; l<byteArray.size(); l++) {
            data2[l] = byteArray.get(l);
        }

        return data2;
    }

    /**
     * Decrypts a lock frame with header FE 02. The random comes from bytes 2 to 5, and byte 6 plus
     * one gives the number of encrypted bytes, starting at index 7. Example: byte 6 = 3 gives 4
     * bytes, indices 7 to 10. Any other header is logged and gives an empty array.
     */
    public static byte[] bleDataProcess(byte[] data) {
        if((data[0] & 0xFF) == 0xFE && data[1] == 0x02) {
            byte[] random = {data[2], data[3], data[4], data[5]};

            int length = data[6] + 1;
            byte[] encryptData = new byte[length];
            for(int i = 0; i < length; i++) {
                encryptData[i] = data[i + 7];
            }

            byte[] decodeData = BLEModel.dataCrypt(random, encryptData, length);
            return decodeData;
        }else {
            LogUtil.w("数据头错误:" + data[0] + "," + data[1]);
            return new byte[0];
        }
    }

    /**
     * XOR stream cipher, so the same call both encrypts and decrypts. Byte i is XORed with the low
     * 8 bits of sessionKey[mappingList[i mod 16]] plus random[i mod 4] masked with 0xAA. Example:
     * key byte 0x10 and random byte 0xFF give 0x10 + 0xAA = 0xBA. The mapping list is read at up
     * to 16 positions, and each entry is used as an index into the session key.
     */
    public static byte[] dataCrypt(byte[] random, byte[] dataArray, int dataLength) {
        byte[] dataCrypt = new byte[dataLength];
        for (int i=0; i<dataLength; i++) {
            int temp = (sessionKeyBytes[mappingListBytes[i % 16]]  + (random[i % 4] & 0xAA));
            dataCrypt[i] = (byte)((temp ^ dataArray[i]) & 0xFF);
        }
        return dataCrypt;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 串处理相关
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /*
     * Hex的String分解为2个1组的数组
     */
    public static String[] hexToByteArray(String hexs) {
        // Splits hex into two-character strings, left-padding an odd length with 0, so "abc" gives
        // "0a" and "bc".
        int len = hexs.length();
        String[] byteArray = null;
        if (len % 2 == 1) {
            hexs = "0" + hexs;
            byteArray = new String[len / 2 + 1];
            len += 1;
        } else {
            byteArray = new String[len / 2];
        }

        int i = 0;
        for (int endIndex = 0; endIndex < len; endIndex += 2) {
            byteArray[i] = hexs.substring(endIndex, endIndex + 2);
            i++;
        }
        return byteArray;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 转换相关
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private final static char[] digits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

    /*
     * AD转Hex
     */
    public static String adToHex(byte[] data) {
        // Produces lowercase hex, two characters per byte with the high nibble first, so 0xAB and
        // 0x05 give "ab05".
        char[] out = new char[data.length << 1];
        for (int i = 0; i < data.length; i++) {
            out[i << 1] = digits[(0xf0 & data[i]) >> 4];
            out[(i << 1) + 1] = digits[0x0f & data[i]];
        }

        return new String(out);
    }

    /*
     * Hex转AD
     */
    public static byte[] hexToAd(String hexs){
        // Parses hex pairs into bytes after the same odd-length padding, so "abc" gives 0x0A,
        // 0xBC, and an empty string gives an empty array. Any pair that is not hex throws
        // NumberFormatException.
        int len = hexs.length();
        byte[] byteA = null;
        if (len % 2 == 1) {
            hexs = "0" + hexs;
            byteA = new byte[len / 2 + 1];
            len += 1;
        } else {
            byteA = new byte[len / 2];
        }

        int i = 0;
        for (int endIndex = 0; endIndex < len; endIndex += 2) {
            byteA[i] = (byte) Integer.parseInt(hexs
                    .substring(endIndex, endIndex + 2), 16);
            i++;
        }
        return byteA;
    }

    /*
     *  AD转ASCII
     */
    public static String adToASCII(byte[] data) {
        StringBuffer stringBuilder = new StringBuffer();

        for(int aData : data) {
            char temp = (char)aData;
            stringBuilder.append(temp);
        }
        return stringBuilder.toString();
    }

    /*
     *  生成随机数
     */
    public static byte[] initRandom() {
        // Returns four fresh bytes from a new SecureRandom, used as the per-frame random that both
        // the frame header and dataCrypt take.
        byte[] result = new byte[4];
        new SecureRandom().nextBytes(result);
        return result;
    }

}
