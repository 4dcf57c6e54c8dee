package com.obririx.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the cloud stand-in (see CloudStandIn): Accounts, codes and sessions: the account endpoints (sms/email codes, login, register, password, user detail and update, the session check).
 * A code it sends is printed on its console, where the user reads it, and kept for lastCode(account).
 * Also the product-corp list (the lock makers whose CIDs the app allows) and, standing in for
 * WeChat's authorisation, the codes WeChat would hand the app (wechatCode).
 */
public class Accounts {
    /** Statuses it answers with (the app maps them through ErrorCodeUtil). */
    public static final int NOT_REGISTERED = 10001;
    public static final int WRONG_PASSWORD = 10002;
    public static final int WRONG_CODE = 10003;
    public static final int ALREADY_REGISTERED = 10004;
    public static final int NOT_LOGGED_IN = 10005;
    public static final int NOT_BOUND = 10006;
    /** The HTTP status the app takes for an ended session (ExceptionHandle). */
    public static final int TOKEN_EXPIRED = 438;

    /** How long a sent code stays good. */
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;

    private final CloudStandIn standIn;
    private final AtomicLong nextId = new AtomicLong(1000);

    /** Registered users by id, each in the shape the app reads as SmcUserInfo (password is the MD5). */
    final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** The live token of each logged-in user, by user id. */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Users whose session the cloud ended (see expire) and who have not logged in since. */
    final Set<String> expired = ConcurrentHashMap.newKeySet();
    /** The corps (lock makers, whose CIDs the app allows) of each product, by product id. */
    final Map<String, List<JsonObject>> productCorps = new ConcurrentHashMap<>();
    /** Codes sent, by purpose + ":" + account: {code, time}. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    /** WeChat auth codes and the WeChat user (openId) each stands for. */
    private final Map<String, String> wechatCodes = new ConcurrentHashMap<>();

    Accounts(CloudStandIn standIn) {
        this.standIn = standIn;
        sender("/anon/sms/send_code_login.smcc", "phone", "login");
        sender("/anon/email/send_email_code_login.smcc", "email", "login");
        sender("/anon/sms/send_code_register.smcc", "phone", "register");
        sender("/anon/email/send_email_code_register.smcc", "email", "register");
        sender("/anon/sms/send_code_update_password.smcc", "phone", "password");
        sender("/anon/email/send_email_code_update_password.smcc", "email", "password");
        sender("/anon/sms/sendSmsForBindOpenId.smcc", "phone", "bind");
        sender("/anon/email/sendEmailCodeForBindOpenId.smcc", "email", "bind");
        standIn.route("/anon/smc/user/checkUserLogin.smcc", this::checkUserLogin);
        standIn.route("/anon/smc/user/registerUserByPhone.smcc", call -> registerBy(call, "phone"));
        standIn.route("/anon/smc/user/registerUserByEmail.smcc", call -> registerBy(call, "email"));
        standIn.route("/anon/smc/user/updatePassword.smcc", this::updatePassword);
        standIn.route("/anon/smc/user/forapp/selectDetail.smcc", call -> {
            JsonObject user = users.get(String.valueOf(call.param("id")));
            checkSession(call.param("id"));
            return user == null ? CloudStandIn.fail(NOT_REGISTERED, "no such user") : CloudStandIn.ok(shown(user));
        });
        standIn.route("/anon/smc/user/forapp/saveOrUpdateUser.smcc", this::saveOrUpdateUser);
        standIn.route("/anon/smc/user/loginByCode.smcc", call -> {
            // An unbound user's code stays good for bindByOpenId.
            Map<String, Object> reply = loginByOpenId(wechatCodes.get(String.valueOf(call.param("code"))));
            if (Integer.valueOf(0).equals(reply.get("status"))) {
                wechatCodes.remove(call.param("code"));
            }
            return reply;
        });
        standIn.route("/anon/smc/user/loginByOpenId.smcc", call -> loginByOpenId(call.param("openId")));
        standIn.route("/anon/smc/user/bindByOpenId.smcc", this::bindByOpenId);
        standIn.route("/anon/smc/user/loginOutById.smcc", call -> {
            String id = call.param("obririxId");
            String token = call.param("obririxToken");
            if (id != null && (token == null || token.equals(tokens.get(id)))) {
                tokens.remove(id);
            }
            return CloudStandIn.ok(null);
        });
        standIn.route("/anon/smc/user/isLoginById.smcc", call -> {
            String id = call.param("obririxId");
            return id != null && tokens.containsKey(id) ? CloudStandIn.ok(id) : CloudStandIn.fail(NOT_LOGGED_IN, "not logged in");
        });
        standIn.route("/anon/productcorp/get_productcorp_list.smcc", call -> {
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject link : productCorps.getOrDefault(String.valueOf(call.param("productKeyId")), new ArrayList<>())) {
                JsonObject record = link.deepCopy();
                if (!"1".equals(call.param("isSelectCorp"))) {
                    record.remove("sysCorp");
                }
                records.add(record);
            }
            return CloudStandIn.list(records, call);
        });
    }

    /** Registers an account (a phone or an email) with the MD5 of its password; returns the user. */
    public JsonObject register(String account, String md5Password) {
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(nextId.incrementAndGet()));
        user.addProperty(account.contains("@") ? "email" : "phone", account);
        user.addProperty("nickName", account);
        user.addProperty("password", md5Password);
        users.put(user.get("id").getAsString(), user);
        return user;
    }

    /** Links a corp (its code is the CID its locks report) to the product of that id; returns the link. */
    public JsonObject addProductCorp(String productKeyId, String corpCode, String corpName) {
        JsonObject corp = new JsonObject();
        corp.addProperty("corpCode", corpCode);
        corp.addProperty("corpName", corpName);
        JsonObject link = new JsonObject();
        link.addProperty("id", String.valueOf(nextId.incrementAndGet()));
        link.addProperty("productKeyid", productKeyId);
        link.addProperty("corpKeyid", corpCode);
        link.add("sysCorp", corp);
        productCorps.computeIfAbsent(productKeyId, key -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(link);
        return link;
    }

    /** Ends the user's session from the cloud's side (its token's time is over): the user's own calls get HTTP 438 until the next login. */
    public void expire(String userId) {
        tokens.remove(userId);
        expired.add(userId);
    }

    /** The user with this id, or null. */
    public JsonObject user(String id) {
        return id == null ? null : users.get(id);
    }

    /** The user with this phone or email, or null. */
    public JsonObject byAccount(String account) {
        for (JsonObject user : users.values()) {
            if (account != null && (account.equals(str(user, "phone")) || account.equals(str(user, "email")))) {
                return user;
            }
        }
        return null;
    }

    /** The id of the user holding this live token, or null. */
    public String userIdByToken(String token) {
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            if (entry.getValue().equals(token)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The last code sent to this phone or email, as the user reads it on the console. */
    public String lastCode(String account) {
        return lastCodes.get(account);
    }

    /**
     * Stands in for WeChat's authorisation: the code WeChat hands to the app for this WeChat user
     * (openId), which the cloud exchanges for the openId on loginByCode.
     */
    public String wechatCode(String openId) {
        String code = UUID.randomUUID().toString().replace("-", "");
        wechatCodes.put(code, openId);
        System.out.println("WeChat auth code for " + openId + ": " + code);
        return code;
    }

    private void sender(String path, String field, String purpose) {
        standIn.route(path, call -> {
            String account = call.param(field);
            if (account == null || account.isEmpty()) {
                return CloudStandIn.fail(NOT_REGISTERED, field + " missing");
            }
            boolean registered = byAccount(account) != null;
            if (purpose.equals("register") && registered) {
                return CloudStandIn.fail(ALREADY_REGISTERED, "already registered");
            }
            if ((purpose.equals("login") || purpose.equals("password")) && !registered) {
                return CloudStandIn.fail(NOT_REGISTERED, "not registered");
            }
            String code = String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000));
            codes.put(purpose + ":" + account, new String[]{code, String.valueOf(System.currentTimeMillis())});
            lastCodes.put(account, code);
            System.out.println("Code for " + purpose + " sent to " + account + ": " + code);
            return CloudStandIn.ok("code sent to " + account);
        });
    }

    /** True, once, when the code is the last one sent to the account for the purpose and still good. */
    private boolean useCode(String purpose, String account, String code) {
        String[] sent = codes.get(purpose + ":" + account);
        if (sent == null || code == null || !sent[0].equals(code)
                || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFETIME_MS) {
            return false;
        }
        codes.remove(purpose + ":" + account);
        return true;
    }

    private void checkSession(String userId) {
        if (userId != null && expired.contains(userId)) {
            throw new CloudStandIn.HttpError(TOKEN_EXPIRED, "token expired");
        }
    }

    private Object checkUserLogin(CloudStandIn.Call call) {
        String type = String.valueOf(call.param("loginType"));
        String account = call.param("account");
        JsonObject user = byAccount(account);
        if (user == null) {
            return CloudStandIn.fail(NOT_REGISTERED, "account not registered");
        }
        if (type.equals("1") || type.equals("2")) {
            if (!str(user, "password").equals(call.param("password"))) {
                return CloudStandIn.fail(WRONG_PASSWORD, "wrong password");
            }
        } else if (!useCode("login", account, call.param("code"))) {
            return CloudStandIn.fail(WRONG_CODE, "wrong or expired code");
        }
        return session(user);
    }

    /** Body {code, user:{phone|email, password, ...}}. */
    private Object registerBy(CloudStandIn.Call call, String field) {
        JsonObject given = call.body == null || !call.body.has("user") ? new JsonObject() : call.body.getAsJsonObject("user");
        String account = str(given, field);
        if (account.isEmpty() || str(given, "password").isEmpty()) {
            return CloudStandIn.fail(NOT_REGISTERED, field + " and password needed");
        }
        if (byAccount(account) != null) {
            return CloudStandIn.fail(ALREADY_REGISTERED, "already registered");
        }
        if (!useCode("register", account, call.param("code"))) {
            return CloudStandIn.fail(WRONG_CODE, "wrong or expired code");
        }
        JsonObject user = register(account, str(given, "password"));
        if (!str(given, "nickName").isEmpty()) {
            user.addProperty("nickName", str(given, "nickName"));
        }
        return CloudStandIn.ok(shown(user));
    }

    private Object updatePassword(CloudStandIn.Call call) {
        String account = call.param("account");
        JsonObject user = byAccount(account);
        if (user == null) {
            return CloudStandIn.fail(NOT_REGISTERED, "account not registered");
        }
        if (!useCode("password", account, call.param("code"))) {
            return CloudStandIn.fail(WRONG_CODE, "wrong or expired code");
        }
        user.addProperty("password", call.param("newPassword"));
        return CloudStandIn.ok(shown(user));
    }

    /** Changes the given fields of the user with the body's id; account, openId and password stay. */
    private Object saveOrUpdateUser(CloudStandIn.Call call) {
        JsonObject user = call.body == null ? null : user(call.param("id"));
        checkSession(call.param("id"));
        if (user == null) {
            return CloudStandIn.fail(NOT_REGISTERED, "no such user");
        }
        for (String field : new String[]{"nickName", "headBasesf", "province", "city"}) {
            if (call.body.has(field) && !call.body.get(field).isJsonNull()) {
                user.add(field, call.body.get(field));
            }
        }
        return CloudStandIn.ok(shown(user));
    }

    private Map<String, Object> loginByOpenId(String openId) {
        for (JsonObject user : users.values()) {
            if (openId != null && openId.equals(str(user, "openId"))) {
                return session(user);
            }
        }
        return CloudStandIn.fail(NOT_BOUND, "no account bound to this WeChat user");
    }

    /** The openId field is the WeChat code the app holds, or the openId itself. */
    private Object bindByOpenId(CloudStandIn.Call call) {
        String account = call.param("account");
        String openId = wechatCodes.getOrDefault(String.valueOf(call.param("openId")), call.param("openId"));
        if (openId == null || openId.isEmpty() || account == null || account.isEmpty()) {
            return CloudStandIn.fail(NOT_BOUND, "account and openId needed");
        }
        if (!useCode("bind", account, call.param("code"))) {
            return CloudStandIn.fail(WRONG_CODE, "wrong or expired code");
        }
        wechatCodes.remove(call.param("openId"));
        JsonObject user = byAccount(account);
        String msg = "success";
        if (user == null) {
            // A new account gets an initial password, sent to the user with the reply.
            String initial = String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000));
            user = register(account, md5(initial));
            msg = "账号已创建，初始密码 " + initial;
            System.out.println("Initial password of " + account + ": " + initial);
        }
        user.addProperty("openId", openId);
        Map<String, Object> reply = session(user);
        reply.put("msg", msg);
        return reply;
    }

    /** A new live token for the user (the old one ends); the reply carries the user with it. */
    private Map<String, Object> session(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(str(user, "id"), token);
        expired.remove(str(user, "id"));
        JsonObject shown = shown(user);
        shown.addProperty("obririxToken", token);
        return CloudStandIn.ok(shown);
    }

    /** The user as the app gets it: without the password. */
    private static JsonObject shown(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static String str(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
