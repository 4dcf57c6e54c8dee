package com.obririx.blelock.bean;

/**
 * One row of a manager list. type: 1 card, 2 password, 3 fingerprint, 4 member, 5 share key.
 * userId is the lock slot id (or the server id for members and share keys); keyId is the server
 * record id of the row's name, when one exists.
 */
public class ManagerItem {

    private int type;

    private String name;

    private String userId;

    private String keyId;

    private boolean isManager;

    public ManagerItem(int type, String name, String userId) {
        this(type, name, userId, false);
    }

    public ManagerItem(int type, String name, String userId, boolean isManager) {
        this.type = type;
        this.name = name;
        this.userId = userId;
        this.isManager = isManager;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public boolean isManager() {
        return isManager;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }
}
