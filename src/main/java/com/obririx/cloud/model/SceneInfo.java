package com.obririx.cloud.model;

import java.io.Serializable;
import java.util.List;

/**
 * A scene of the legacy API with its devices. type 1-4 are the built-in scenes and 5 a custom one;
 * id is null until the server has stored the scene. open says whether the scene is switched on.
 */
public class SceneInfo implements Serializable {
    private Long id;
    private String sceneName;
    private int type;
    private boolean open;
    private List<SceneDevice> list;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public List<SceneDevice> getList() {
        return list;
    }

    public void setList(List<SceneDevice> list) {
        this.list = list;
    }
}
