package com.obririx.standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the cloud stand-in (see CloudStandIn): The BLE lock server: lock details, inner users, passwords, temporary passwords, open history, session keys.
 * Each lock is made (see make) with a secret it shares with the server. For a lock's random and a
 * fresh server random the server issues the session key and mapping list both sides derive from
 * that secret (sessionKey, mappingList), and a time code (uTime) the lock checks. A temporary
 * password is the admin password frame, its times and open type sealed with the lock's secret
 * (seal/unseal); the follow-random path opens it and builds the lock's open command from it.
 */
public class Locks {
    /** The product id the app asks the lock makers of (WakeUpLockActivity, MainActivity). */
    public static final String LOCK_PRODUCT_ID = "0f28bedba01441fdbd6fc59eb5cb04f2";

    private final CloudStandIn standIn;
    private final SecureRandom random = new SecureRandom();

    /** Locks by nxp (DIY) id: id, deviceKeyid, cid, did, nxpDeviceName, deviceInfo, softwareVersion. */
    final Map<String, JsonObject> locks = new ConcurrentHashMap<>();
    final Map<String, byte[]> secrets = new ConcurrentHashMap<>();
    /** Inner users (names of a lock's passwords, cards, fingerprints), share passwords, open history. */
    final List<JsonObject> innerUsers = new CopyOnWriteArrayList<>();
    final List<JsonObject> passwords = new CopyOnWriteArrayList<>();
    final List<JsonObject> history = new CopyOnWriteArrayList<>();

    Locks(CloudStandIn standIn) {
        this.standIn = standIn;
        String base = "/anon/nxpdevice/forapp/";
        standIn.route(base + "do_timestampverify_and_getsessionkey_mappinglist.smcc", call -> session(call, false));
        standIn.route(base + "do_timestampverify_and_getsessionkey_mappinglist_and_followrandom.smcc", call -> session(call, true));
        standIn.route(base + "select_detail_by_did_cid.smcc", call -> {
            JsonObject lock = lock(call.param("cid"), call.param("did"));
            if (lock == null) {
                return CloudStandIn.fail(1, "no such lock");
            }
            // Seen from the device table: id is the cloud device's, deviceDiyKeyid the lock's own.
            JsonObject detail = lock.deepCopy();
            detail.addProperty("id", lock.get("deviceKeyid").getAsString());
            detail.addProperty("deviceDiyKeyid", lock.get("id").getAsString());
            return CloudStandIn.ok(detail);
        });
        standIn.route(base + "select_detail.smcc", call -> {
            JsonObject lock = call.param("id") == null ? null : locks.get(call.param("id"));
            return lock == null ? CloudStandIn.fail(1, "no such lock") : CloudStandIn.ok(lock);
        });
        standIn.route(base + "save.smcc", call -> {
            JsonObject lock = call.param("id") == null ? null : locks.get(call.param("id"));
            if (lock == null) {
                return CloudStandIn.fail(1, "no such lock");
            }
            for (String field : new String[]{"deviceInfo", "softwareVersion", "nxpDeviceName"}) {
                if (call.param(field) != null) {
                    lock.addProperty(field, call.param(field));
                }
            }
            if (call.param("nxpDeviceName") != null) {
                standIn.devices.device(lock.get("deviceKeyid").getAsString()).addProperty("nickName", call.param("nxpDeviceName"));
            }
            return CloudStandIn.ok(lock);
        });
        standIn.route(base + "do_init_device_operation.smcc", call -> {
            JsonObject lock = byDevice(call.param("deviceKeyid"));
            if (lock == null) {
                return CloudStandIn.fail(1, "no such lock");
            }
            String deviceId = lock.get("deviceKeyid").getAsString();
            innerUsers.removeIf(user -> lock.get("id").getAsString().equals(str(user, "deviceKeyid")));
            for (JsonObject password : passwords) {
                if (deviceId.equals(str(password, "deviceKeyid"))) {
                    password.addProperty("isDeleted", "1");
                }
            }
            for (JsonObject binding : standIn.devices.bindings) {
                if (deviceId.equals(str(binding, "deviceKeyid"))) {
                    standIn.devices.unbind(str(binding, "id"));
                }
            }
            return CloudStandIn.ok(null);
        });
        standIn.route("/anon/blueuserdevice/add_userdevice_foradmin_third.smcc", call -> {
            String deviceId = call.param("deviceKeyid");
            String userId = call.param("userKeyid");
            if (deviceId == null || standIn.devices.device(deviceId) == null || userId == null || userId.isEmpty()) {
                return CloudStandIn.fail(1, "no such device or user");
            }
            return CloudStandIn.ok(standIn.devices.bind(userId, deviceId, call.intParam("isAdmin", 0),
                    call.param("thirdType"), call.param("thirdKeyid")));
        });
        standIn.route("/anon/nxpdeviceinneruser/get_device_inneruser_list.smcc", call -> {
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject user : innerUsers) {
                String type = call.param("userType");
                if (str(user, "deviceKeyid").equals(call.param("deviceKeyid")) && "0".equals(str(user, "isDeleted"))
                        && (type == null || type.isEmpty() || type.equals(str(user, "userType")))) {
                    records.add(user);
                }
            }
            return CloudStandIn.list(records, call);
        });
        standIn.route("/anon/nxpdeviceinneruser/save.smcc", call -> {
            if (call.param("deviceKeyid") == null || !locks.containsKey(call.param("deviceKeyid"))) {
                return CloudStandIn.fail(1, "no such lock");
            }
            JsonObject user = call.param("id") == null ? null : find(innerUsers, call.param("id"));
            if (user == null) {
                user = new JsonObject();
                user.addProperty("id", newId());
                innerUsers.add(user);
            }
            for (String field : new String[]{"deviceKeyid", "userType", "inneruserNo", "nickName", "isDeleted"}) {
                if (call.param(field) != null) {
                    user.addProperty(field, call.param(field));
                }
            }
            return CloudStandIn.ok(user);
        });
        standIn.route("/anon/password/get_password_list.smcc", call -> {
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject password : passwords) {
                if (str(password, "deviceKeyid").equals(call.param("deviceKeyid")) && "0".equals(str(password, "isDeleted"))) {
                    records.add(password);
                }
            }
            return CloudStandIn.list(records, call);
        });
        standIn.route("/anon/password/save.smcc", call -> {
            JsonObject password = call.param("id") == null ? null : find(passwords, call.param("id"));
            if (password == null) {
                if (byDevice(call.param("deviceKeyid")) == null || call.param("password") == null) {
                    return CloudStandIn.fail(1, "no such lock or no password");
                }
                password = new JsonObject();
                password.addProperty("id", newId());
                password.addProperty("deviceKeyid", call.param("deviceKeyid"));
                password.addProperty("isDeleted", "0");
                passwords.add(password);
            }
            for (String field : new String[]{"passwordNickname", "password", "isDeleted"}) {
                if (call.param(field) != null) {
                    password.addProperty(field, call.param(field));
                }
            }
            return CloudStandIn.ok(password);
        });
        standIn.route("/anon/password/select_detail.smcc", call -> {
            JsonObject password = call.param("id") == null ? null : find(passwords, call.param("id"));
            if (password == null || "1".equals(str(password, "isDeleted"))) {
                return CloudStandIn.fail(1, "no such password");
            }
            JsonObject data = new JsonObject();
            data.add("password", password);
            return CloudStandIn.ok(data);
        });
        standIn.route("/anon/temporaryPassword/temporary_password_encrypt.smcc", call -> {
            JsonObject lock = lock(call.param("cid"), call.param("did"));
            String admin = call.param("adminPassword");
            if (lock == null || admin == null || !admin.matches("(?i)1C([0-9a-f]{2})(0[0-9])+")
                    || Integer.parseInt(admin.substring(2, 4), 16) * 2 + 4 != admin.length()) {
                return CloudStandIn.fail(1, "bad lock or admin password");
            }
            long start = Long.parseLong(call.param("effectiveTimeStart"));
            long end = Long.parseLong(call.param("effectiveTimeEnd"));
            return CloudStandIn.ok(seal(secrets.get(lock.get("id").getAsString()),
                    admin.toUpperCase() + "|" + start + "|" + end + "|" + call.intParam("openType", 0)));
        });
        standIn.route("/anon/temporaryPassword/temporary_password_decrypt.smcc", call -> {
            String[] key = openKey(call);
            JsonObject password = key == null ? null : shared(call.param("password"));
            if (password == null) {
                return CloudStandIn.fail(1, "not a key of this lock");
            }
            JsonObject vo = new JsonObject();
            vo.addProperty("effectiveTimeStart", key[1]);
            vo.addProperty("effectiveTimeEnd", key[2]);
            vo.addProperty("openType", Integer.parseInt(key[3]));
            JsonObject data = new JsonObject();
            data.addProperty("passwordKeyid", str(password, "id"));
            data.add("temporaryPasswordVO", vo);
            data.add("opeHistoryVOs", CloudStandIn.GSON.toJsonTree(opens(str(password, "id"))));
            return CloudStandIn.ok(data);
        });
        standIn.route("/anon/opehistory/save.smcc", call -> {
            if (call.param("passwordKeyid") == null || find(passwords, call.param("passwordKeyid")) == null) {
                return CloudStandIn.fail(1, "no such password");
            }
            JsonObject record = new JsonObject();
            record.addProperty("id", newId());
            record.addProperty("passwordKeyid", call.param("passwordKeyid"));
            record.addProperty("nickName", call.param("nickName"));
            record.addProperty("createTs", System.currentTimeMillis());
            history.add(record);
            return CloudStandIn.ok(record);
        });
        standIn.route("/anon/opehistory/get_opehistory_list.smcc", call -> {
            if (call.param("passwordKeyid") == null || find(passwords, call.param("passwordKeyid")) == null) {
                return CloudStandIn.fail(1, "no such password");
            }
            return CloudStandIn.list(opens(call.param("passwordKeyid")), call);
        });
    }

    /**
     * Makes a lock at the factory: its record on this server, its device in the cloud (type "nxp",
     * with its nxp id and CID), and its maker's CID in the product's corp list. Returns the record.
     */
    public synchronized JsonObject make(String cid, String did, String name, byte[] secret) {
        JsonObject lock = lock(cid, did);
        if (lock != null) {
            return lock;
        }
        boolean known = false;
        for (JsonObject link : standIn.accounts.productCorps.getOrDefault(LOCK_PRODUCT_ID, new ArrayList<>())) {
            known |= cid.equals(link.getAsJsonObject("sysCorp").get("corpCode").getAsString());
        }
        if (!known) {
            standIn.accounts.addProductCorp(LOCK_PRODUCT_ID, cid, "Lock maker " + cid);
        }
        JsonObject device = standIn.devices.device("nxpBleLock", did, "nxp", name);
        lock = new JsonObject();
        lock.addProperty("id", newId());
        lock.addProperty("deviceKeyid", device.get("id").getAsString());
        lock.addProperty("cid", cid);
        lock.addProperty("did", did);
        lock.addProperty("nxpDeviceName", name);
        device.addProperty("deviceDiyKeyid", lock.get("id").getAsString());
        device.addProperty("cid", cid);
        locks.put(lock.get("id").getAsString(), lock);
        secrets.put(lock.get("id").getAsString(), secret.clone());
        return lock;
    }

    /** The lock of that CID and DID, or null. */
    public JsonObject lock(String cid, String did) {
        for (JsonObject lock : locks.values()) {
            if (lock.get("cid").getAsString().equals(cid) && lock.get("did").getAsString().equals(did)) {
                return lock;
            }
        }
        return null;
    }

    /** A share password (temporary key) of the lock for its admin password, as the lock's admin makes one; the record. */
    public JsonObject share(JsonObject lock, String adminPassword, long start, long end, boolean manyTimes, String nickname) {
        StringBuilder admin = new StringBuilder(String.format("1C%02X", adminPassword.length()));
        for (char digit : adminPassword.toCharArray()) {
            admin.append('0').append(digit);
        }
        JsonObject password = new JsonObject();
        password.addProperty("id", newId());
        password.addProperty("deviceKeyid", lock.get("deviceKeyid").getAsString());
        password.addProperty("passwordNickname", nickname);
        password.addProperty("password", seal(secrets.get(lock.get("id").getAsString()),
                admin + "|" + start + "|" + end + "|" + (manyTimes ? 1 : 0)));
        password.addProperty("isDeleted", "0");
        passwords.add(password);
        return password;
    }

    /** The share passwords of the lock whose cloud device has that id (deleted ones too). */
    public List<JsonObject> sharePasswords(String deviceId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject password : passwords) {
            if (str(password, "deviceKeyid").equals(deviceId)) {
                found.add(password);
            }
        }
        return found;
    }

    /** The inner users (named passwords, cards, fingerprints) of the lock with that nxp id. */
    public List<JsonObject> innerUsers(String lockId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : innerUsers) {
            if (str(user, "deviceKeyid").equals(lockId) && "0".equals(str(user, "isDeleted"))) {
                found.add(user);
            }
        }
        return found;
    }

    /** Issues a session (and for a temporary password the lock's open command) for the lock's random. */
    private Object session(CloudStandIn.Call call, boolean follow) {
        JsonObject lock = lock(call.param("cid"), call.param("did"));
        String deviceRandom = call.param("deviceRandom");
        if (lock == null || deviceRandom == null || !deviceRandom.matches("[0-9a-fA-F]{8}")) {
            return CloudStandIn.fail(1, "no such lock or bad random");
        }
        byte[] secret = secrets.get(lock.get("id").getAsString());
        String[] key = null;
        if (follow) {
            key = openKey(call);
            JsonObject password = key == null ? null : shared(call.param("password"));
            long now = System.currentTimeMillis() / 1000;
            if (password == null || now < Long.parseLong(key[1]) || now > Long.parseLong(key[2])
                    || ("0".equals(key[3]) && !opens(str(password, "id")).isEmpty())) {
                return CloudStandIn.fail(2, "this key can't open the lock now");
            }
        }
        byte[] serverRandom = new byte[4];
        random.nextBytes(serverRandom);
        byte[] lockRandom = unhex(deviceRandom);
        byte[] k = sessionKey(secret, lockRandom, serverRandom);
        byte[] m = mappingList(secret, lockRandom, serverRandom);
        long utc = System.currentTimeMillis() / 1000;
        JsonObject time = new JsonObject();
        time.addProperty("utc", String.valueOf(utc));
        time.addProperty("uTime", hex(uTime(secret, unhex(Long.toHexString(utc)))));
        JsonObject keys = new JsonObject();
        keys.addProperty("sessionKey", hex(k));
        keys.addProperty("mappingList", hex(m));
        JsonObject data = new JsonObject();
        data.addProperty("serverRandomStr", hex(serverRandom));
        data.add("timeStampVerifyVO", time);
        data.add("sessionKeyAndMappingListVO", keys);
        if (follow) {
            byte[] follow4 = new byte[4];
            random.nextBytes(follow4);
            JsonObject crypt = new JsonObject();
            crypt.addProperty("followRandomStr", hex(follow4));
            crypt.addProperty("data", hex(crypt(k, m, follow4, unhex(key[0]))));
            data.add("smcCryptVO", crypt);
        }
        return CloudStandIn.ok(data);
    }

    /** The key (admin frame hex, start, end, open type) sealed in the call's password, for the call's lock; or null. */
    private String[] openKey(CloudStandIn.Call call) {
        JsonObject lock = lock(call.param("cid"), call.param("did"));
        String text = lock == null || call.param("password") == null ? null
                : unseal(secrets.get(lock.get("id").getAsString()), call.param("password"));
        return text == null || !text.matches("1C[0-9A-F]+\\|\\d+\\|\\d+\\|[01]") ? null : text.split("\\|");
    }

    /** The share password record (not deleted) holding that password string, or null. */
    private JsonObject shared(String password) {
        for (JsonObject record : passwords) {
            if (password.equals(str(record, "password")) && !"1".equals(str(record, "isDeleted"))) {
                return record;
            }
        }
        return null;
    }

    /** The open history of the share password of that id. */
    public List<JsonObject> opens(String passwordId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : history) {
            if (record.get("passwordKeyid").getAsString().equals(passwordId)) {
                found.add(record);
            }
        }
        return found;
    }

    private JsonObject byDevice(String deviceId) {
        for (JsonObject lock : locks.values()) {
            if (lock.get("deviceKeyid").getAsString().equals(deviceId)) {
                return lock;
            }
        }
        return null;
    }

    private static JsonObject find(List<JsonObject> records, String id) {
        for (JsonObject record : records) {
            if (id.equals(str(record, "id"))) {
                return record;
            }
        }
        return null;
    }

    private static String str(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // The scheme the server and its locks share.

    /** The 16-byte session key for a lock random and a server random. */
    public static byte[] sessionKey(byte[] secret, byte[] lockRandom, byte[] serverRandom) {
        byte[] key = new byte[16];
        System.arraycopy(digest("key", secret, lockRandom, serverRandom), 0, key, 0, 16);
        return key;
    }

    /** The 16-entry mapping list (indexes into the session key) for the same randoms. */
    public static byte[] mappingList(byte[] secret, byte[] lockRandom, byte[] serverRandom) {
        byte[] map = digest("map", secret, lockRandom, serverRandom);
        byte[] list = new byte[16];
        for (int i = 0; i < 16; i++) {
            list[i] = (byte) (map[i] & 0x0F);
        }
        return list;
    }

    /** The time code of the server's time utc (its bytes as the app sends them): 4 bytes. */
    public static byte[] uTime(byte[] secret, byte[] utc) {
        byte[] code = new byte[4];
        System.arraycopy(digest("time", secret, utc), 0, code, 0, 4);
        return code;
    }

    /** The frame cipher: data[i] XOR (key[map[i % 16]] + (random[i % 4] & 0xAA)); its own inverse. */
    public static byte[] crypt(byte[] key, byte[] map, byte[] random, byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ ((key[map[i % 16]] & 0xFF) + (random[i % 4] & 0xAA)));
        }
        return out;
    }

    /** Seals text with the secret: hex of a 4-byte nonce and the text XOR a SHA-256 keystream. */
    static String seal(byte[] secret, String text) {
        byte[] nonce = new byte[4];
        new SecureRandom().nextBytes(nonce);
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[4 + plain.length];
        System.arraycopy(nonce, 0, out, 0, 4);
        byte[] stream = stream(secret, nonce, plain.length);
        for (int i = 0; i < plain.length; i++) {
            out[4 + i] = (byte) (plain[i] ^ stream[i]);
        }
        return hex(out);
    }

    static String unseal(byte[] secret, String sealed) {
        if (!sealed.matches("([0-9a-fA-F]{2}){5,}")) {
            return null;
        }
        byte[] in = unhex(sealed);
        byte[] nonce = new byte[]{in[0], in[1], in[2], in[3]};
        byte[] stream = stream(secret, nonce, in.length - 4);
        byte[] plain = new byte[in.length - 4];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (in[4 + i] ^ stream[i]);
        }
        return new String(plain, StandardCharsets.ISO_8859_1);
    }

    private static byte[] stream(byte[] secret, byte[] nonce, int length) {
        byte[] stream = new byte[length + 32];
        for (int block = 0; block * 32 < length; block++) {
            System.arraycopy(digest("seal", secret, nonce, new byte[]{(byte) block}), 0, stream, block * 32, 32);
        }
        return stream;
    }

    static byte[] digest(String label, byte[]... parts) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(label.getBytes(StandardCharsets.UTF_8));
            for (byte[] part : parts) {
                sha.update(part);
            }
            return sha.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xFF));
        }
        return text.toString();
    }

    public static byte[] unhex(String text) {
        if (text.length() % 2 == 1) {
            text = "0" + text;
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
