package com.obririx.cloud.model;

import java.io.Serializable;

/**
 * A product of the cloud. isSelf "1" marks a product that the scene device picker leaves out.
 */
public class SmcProduct implements Serializable {
    private String productKey;
    private String isSelf;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(String isSelf) {
        this.isSelf = isSelf;
    }
}
