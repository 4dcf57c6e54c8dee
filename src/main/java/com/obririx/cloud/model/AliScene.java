/*
 * Holds one scene record as plain fields. Every field is a String or an int, so serializing a
 * scene pulls in no other types. Saving, enabling and deleting all go through the same object,
 * with the int flags carrying the change.
 */
package com.obririx.cloud.model;

import java.io.Serializable;

/**
 * A user's scene. sceneType is "Manual", "Timing" or "Link"; isUse 1 means enabled, isDeleted 1
 * deletes it on save. cronStr holds the schedule of a timing scene.
 */
public class AliScene implements Serializable {
    private String id;
    private String sceneName;
    private String sceneType;
    /**
     * isUse and isDeleted are ints, not booleans. A record built without them leaves both at 0, so
     * a new scene is neither enabled nor marked for deletion until a caller sets them.
     */
    private int isUse;
    /**
     * Only used by a timing scene, and it stays null for other scene types unless a caller sets
     * it.
     */
    private String cronStr;
    private String userKeyid;
    private int isDeleted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public int getIsUse() {
        return isUse;
    }

    public void setIsUse(int isUse) {
        this.isUse = isUse;
    }

    public String getCronStr() {
        return cronStr;
    }

    public void setCronStr(String cronStr) {
        this.cronStr = cronStr;
    }

    public String getUserKeyid() {
        return userKeyid;
    }

    public void setUserKeyid(String userKeyid) {
        this.userKeyid = userKeyid;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
}
