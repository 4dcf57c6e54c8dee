package com.obririx.cloud.model;

import java.io.Serializable;

/**
 * The signed-in user or another user of the cloud. obririxToken is the session token given at
 * login; headBasesf is the avatar as Base64; province and city are region adcodes. selected marks
 * the entry chosen in a list.
 */
public class SmcUserInfo implements Serializable, Cloneable {
    private String id;
    private String obririxToken;
    private String nickName;
    private String phone;
    private String email;
    private String openId;
    private String password;
    private String headBasesf;
    private String province;
    private String city;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObririxToken() {
        return obririxToken;
    }

    public void setObririxToken(String obririxToken) {
        this.obririxToken = obririxToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Sent at registration, already MD5-hashed by the caller.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getHeadBasesf() {
        return headBasesf;
    }

    public void setHeadBasesf(String headBasesf) {
        this.headBasesf = headBasesf;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A shallow copy; all fields are Strings, so changing the copy leaves this one as it is.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
