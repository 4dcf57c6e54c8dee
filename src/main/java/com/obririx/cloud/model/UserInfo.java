/*
 * Holds the legacy profile as four plain fields. sex and age use boxed Integer, so unboxing either
 * of them into an int without a null check throws a NullPointerException when it is unset.
 */
package com.obririx.cloud.model;

/**
 * Profile of the legacy user API. sex and age are null when not set.
 */
public class UserInfo {
    private String headPortrait;
    private Integer sex;
    private Integer age;
    private String nickname;

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
