package com.obririx.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the cloud stand-in (see CloudStandIn): Device shares between accounts.
 * A share links the sharer, the recipient (the account with that phone, else that email) and a
 * device the sharer administers. shareStatus: 0 waiting, 1 accepted (the recipient is bound to the
 * device, not as admin), 2 stopped (refused or deleted; the recipient's binding is removed).
 */
public class Shares {
    public static final int WAITING = 0;
    public static final int ACCEPTED = 1;
    public static final int STOPPED = 2;

    private final CloudStandIn standIn;

    /** The shares, newest last, in the stored shape: ids, shareStatus, createTs. */
    public final List<JsonObject> shares = new CopyOnWriteArrayList<>();

    Shares(CloudStandIn standIn) {
        this.standIn = standIn;
        standIn.route("/anon/sharedevice/create_sharedevice.smcc", call ->
                create(call.param("sharerKeyid"), call.param("deviceKeyid"), call.param("phone"), call.param("email")));
        standIn.route("/anon/sharedevice/get_sharedevice_list.smcc", call -> {
            List<JsonObject> records = new ArrayList<>();
            for (int i = shares.size() - 1; i >= 0; i--) {
                JsonObject share = shares.get(i);
                if (matches(share, "sharerKeyid", call.param("sharerKeyid"))
                        && matches(share, "recipientKeyid", call.param("recipientKeyid"))
                        && matches(share, "deviceKeyid", call.param("deviceKeyid"))
                        && matches(share, "shareStatus", call.param("shareStatus"))) {
                    records.add(reply(share));
                }
            }
            return CloudStandIn.list(records, call);
        });
        standIn.route("/anon/sharedevice/agree_share.smcc", call -> agree(call.param("id")));
        standIn.route("/anon/sharedevice/disagree_share.smcc", call -> move(call.param("id"), WAITING, WAITING, STOPPED));
        standIn.route("/anon/sharedevice/delete_share.smcc", call -> delete(call.param("id")));
    }

    /** Shares the device with the account of that phone (else email): the reply, data as ShareDeviceData. */
    public Map<String, Object> create(String sharerId, String deviceId, String phone, String email) {
        JsonObject recipient = recipient(phone, email);
        if (recipient == null) {
            return CloudStandIn.fail(1, "no account with that phone or email");
        }
        if (recipient.get("id").getAsString().equals(sharerId)) {
            return CloudStandIn.fail(1, "a device can't be shared with oneself");
        }
        JsonObject binding = binding(sharerId, deviceId);
        if (binding == null || binding.get("isAdmin").getAsInt() == 0) {
            return CloudStandIn.fail(1, "the sharer does not administer that device");
        }
        JsonObject share = new JsonObject();
        share.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        share.addProperty("sharerKeyid", sharerId);
        share.addProperty("createUserId", sharerId);
        share.addProperty("recipientKeyid", recipient.get("id").getAsString());
        share.addProperty("deviceKeyid", deviceId);
        share.addProperty("shareStatus", WAITING);
        share.addProperty("isDeleted", 0);
        share.addProperty("createTs", System.currentTimeMillis());
        shares.add(share);
        return CloudStandIn.ok(reply(share));
    }

    /** The recipient accepts a waiting share. */
    public Map<String, Object> agree(String id) {
        return move(id, WAITING, WAITING, ACCEPTED);
    }

    /** The sharer stops a waiting or accepted share. */
    public Map<String, Object> delete(String id) {
        return move(id, WAITING, ACCEPTED, STOPPED);
    }

    /** The share of that id, or null. */
    public JsonObject share(String id) {
        for (JsonObject share : shares) {
            if (share.get("id").getAsString().equals(id)) {
                return share;
            }
        }
        return null;
    }

    /** Moves a share whose status lies in [from, upTo] to the new status, binding or unbinding the recipient. */
    private synchronized Map<String, Object> move(String id, int from, int upTo, int to) {
        JsonObject share = id == null ? null : share(id);
        if (share == null) {
            return CloudStandIn.fail(1, "no such share");
        }
        int status = share.get("shareStatus").getAsInt();
        if (status < from || status > upTo) {
            return CloudStandIn.fail(1, "the share is no longer " + (from == upTo ? "waiting" : "active"));
        }
        String recipientId = share.get("recipientKeyid").getAsString();
        String deviceId = share.get("deviceKeyid").getAsString();
        if (to == ACCEPTED) {
            standIn.devices.bind(recipientId, deviceId, 0, null, null);
        } else if (status == ACCEPTED) {
            JsonObject binding = binding(recipientId, deviceId);
            if (binding != null && binding.get("isAdmin").getAsInt() == 0) {
                standIn.devices.unbind(binding.get("id").getAsString());
            }
        }
        share.addProperty("shareStatus", to);
        return CloudStandIn.ok(reply(share));
    }

    /** The account with that phone, else the one with that email (the app sends one, the other empty). */
    private JsonObject recipient(String phone, String email) {
        String wanted = phone != null && !phone.isEmpty() ? phone : email;
        return wanted == null || wanted.isEmpty() ? null : standIn.accounts.byAccount(wanted);
    }

    /** The user's binding to the device, as the device list gives it (with deviceVO), or null. */
    private JsonObject binding(String userId, String deviceId) {
        if (userId == null || deviceId == null) {
            return null;
        }
        for (JsonObject record : standIn.devices.userDevices(userId)) {
            if (deviceId.equals(record.get("deviceKeyid").getAsString())) {
                return record;
            }
        }
        return null;
    }

    /** The share as the app reads it (ShareDeviceData): the stored fields with sharerVO, recipientVO and deviceVO. */
    private JsonObject reply(JsonObject share) {
        JsonObject reply = share.deepCopy();
        reply.add("sharerVO", userVO(share.get("sharerKeyid").getAsString()));
        reply.add("recipientVO", userVO(share.get("recipientKeyid").getAsString()));
        JsonObject binding = binding(share.get("sharerKeyid").getAsString(), share.get("deviceKeyid").getAsString());
        JsonObject device = standIn.devices.device(share.get("deviceKeyid").getAsString());
        reply.add("deviceVO", binding != null && binding.has("deviceVO") ? binding.get("deviceVO")
                : device == null ? null : device.deepCopy());
        return reply;
    }

    /** A user as others may see it: without the password. */
    private JsonObject userVO(String id) {
        JsonObject user = standIn.accounts.user(id);
        if (user == null) {
            return null;
        }
        JsonObject vo = user.deepCopy();
        vo.remove("password");
        return vo;
    }

    private static boolean matches(JsonObject share, String field, String wanted) {
        return wanted == null || wanted.isEmpty() || wanted.equals(share.get(field).getAsString());
    }
}
