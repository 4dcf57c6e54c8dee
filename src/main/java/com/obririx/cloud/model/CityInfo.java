package com.obririx.cloud.model;

/**
 * One region of assets/addr.json: {"adcode","parentAdcode","level","name","shortName"}. level 1 is
 * a province, 2 a city, 3 a district; parentAdcode is the adcode of the region one level up.
 */
public class CityInfo {
    private String adcode;
    private String parentAdcode;
    private String level;
    private String name;
    private String shortName;

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getParentAdcode() {
        return parentAdcode;
    }

    public void setParentAdcode(String parentAdcode) {
        this.parentAdcode = parentAdcode;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * level as a number, 0 when it is missing.
     */
    public int getLevelInt() {
        if (level == null || level.isEmpty()) {
            return 0;
        }
        return Integer.parseInt(level);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * The province/city picker shows each item by this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
