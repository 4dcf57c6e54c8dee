/*
 * Pairs one SceneAliTask with a separate list of SceneDeviceAction entries, using plain accessors.
 * This list is held apart from the one SceneAliTask itself can carry.
 */
package com.obririx.cloud.model;

import java.util.List;

public class AliTaskWithPropertyList {

    private SceneAliTask aliTaskVO;
    //状态
    private List<SceneDeviceAction> aliPropertyList;

    public List<SceneDeviceAction> getAliPropertyList() {
        return aliPropertyList;
    }

    public void setAliPropertyList(List<SceneDeviceAction> aliPropertyList) {
        this.aliPropertyList = aliPropertyList;
    }

    public SceneAliTask getAliTaskVO() {
        return aliTaskVO;
    }

    public void setAliTaskVO(SceneAliTask aliTaskVO) {
        this.aliTaskVO = aliTaskVO;
    }
}
