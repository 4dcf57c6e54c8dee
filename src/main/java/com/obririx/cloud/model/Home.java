/*
 * Holds the user's home location as three region adcodes plus a free-text address line. The ids
 * are kept as strings, not numbers. Nothing here checks that the city lies in the province or the
 * area in the city.
 */
package com.obririx.cloud.model;

/**
 * The user's home region: adcodes of province, city and area, plus a free-text address.
 */
public class Home {
    private String provinceId;
    private String cityId;
    private String areaId;
    private String detailAddress;

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }
}
