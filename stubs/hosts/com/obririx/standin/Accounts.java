package com.obririx.standin;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the cloud stand-in (see CloudStandIn): Accounts, codes and sessions: the account endpoints (sms/email codes, login, register, password, user detail and update, the session check).
 */
public class Accounts {
    private final CloudStandIn standIn;

    /** Registered users by id, each in the shape the app reads as SmcUserInfo. */
    final Map<String, JsonObject> users = new ConcurrentHashMap<>();

    Accounts(CloudStandIn standIn) {
        this.standIn = standIn;
    }
}
