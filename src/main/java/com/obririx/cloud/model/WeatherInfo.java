package com.obririx.cloud.model;

/**
 * Today's weather from the weather API: condition text (wea), temperature (tem) and air quality
 * level (air_level).
 */
public class WeatherInfo {
    private String wea;
    private String tem;
    private String air_level;

    public String getWea() {
        return wea;
    }

    public void setWea(String wea) {
        this.wea = wea;
    }

    public String getTem() {
        return tem;
    }

    public void setTem(String tem) {
        this.tem = tem;
    }

    public String getAir_level() {
        return air_level;
    }

    public void setAir_level(String air_level) {
        this.air_level = air_level;
    }
}
