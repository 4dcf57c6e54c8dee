package com.obririx.cloud.model;

import java.io.Serializable;

/**
 * One property a scene can test or set on a product: propertyKey is the thing-model identifier,
 * propertyValue the value to use, propertyDataType "condition" or "action". selected marks the
 * entry chosen in a list.
 */
public class SceneDeviceAction implements Serializable {
    private String id;
    private String productKey;
    private String propertyKey;
    private String propertyName;
    private String propertyValue;
    private String propertyDataType;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    public String getPropertyDataType() {
        return propertyDataType;
    }

    public void setPropertyDataType(String propertyDataType) {
        this.propertyDataType = propertyDataType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
