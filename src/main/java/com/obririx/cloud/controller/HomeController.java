/*
 * Keeps the user's home location as indices and entries into three nested region lists from
 * CityUtils: provinces, cities per province and areas per city. The singleton constructor seeds
 * the home's province and city ids from the user info held by UserController. initCityOption then
 * turns those ids into list indices by matching adcodes. The setters keep each index and its
 * selected entry in step, and creating a home on the server is handed straight to ApiController.
 */
package com.obririx.cloud.controller;

import com.obririx.cloud.model.CityInfo;
import com.obririx.cloud.model.Home;
import com.obririx.cloud.model.SmcUserInfo;
import com.obririx.cloud.utils.CityUtils;
import com.obririx.cloud.utils.NetClient;

public class HomeController {

    private static HomeController instance;
    private static final String KEY_HOME_INFO  = "key_home_info";//home info

    public  static HomeController getInstance() {
        if (instance == null) {
            instance = new HomeController();
        }
        return instance;
    }

    private Home mHome;

    private int options1 = 0; // province
    private int options2 = 0; // city
    private int options3 = 0; // area
    private CityInfo cityInfo1; // province object
    private CityInfo cityInfo2; // city object
    private CityInfo cityInfo3; // area object

    /**
     * Runs initCityOption at construction, so UserController must already hold user info when
     * getInstance is first called.
     */
    private HomeController(){
        mHome = new Home();
        initCityOption();
    }

    /**
     * Passes the arguments through to ApiController; the stored selection is neither read nor
     * updated here.
     */
    public void homeInsert(String provinceId, String provinceName, String cityId, String cityName, String areaId, String areaName, NetClient.MyCallBack callBack){
        ApiController.getInstance().homeInsert(provinceId,provinceName,cityId,cityName,areaId,areaName,callBack);
    }

    /**
     * Resolves indices in order: province, then the city inside that province, then the area
     * inside that city, each by comparing adcodes. When an id has no match, the previous index is
     * kept, which is 0 on the first call. Example: if the province id matches entry 3 and the city
     * id matches entry 5 of options2Items.get(3), then options1 = 3 and options2 = 5.
     */
    public void initCityOption() {
        SmcUserInfo smcUserInfo = UserController.getInstance().getmUserInfo();
        mHome.setProvinceId(smcUserInfo.getProvince());
        mHome.setCityId(smcUserInfo.getCity());
        // Picks entries at the current indices first, with bounds checks, so the CityInfo fields
        // are filled even when no id matches below.
        if (CityUtils.options1Items.size() > options1) {
            cityInfo1 = CityUtils.options1Items.get(options1);
            if (CityUtils.options2Items.get(options1).size() > options2) {
                cityInfo2 = CityUtils.options2Items.get(options1).get(options2);
                if (CityUtils.options3Items.get(options1).get(options2).size() > options3) {
                    cityInfo3 = CityUtils.options3Items.get(options1).get(options2).get(options3);
                }
            }
        }
        for (int i = 0; i < CityUtils.options1Items.size(); i++) {
            if (CityUtils.options1Items.get(i).getAdcode().equals(mHome.getProvinceId())) {
                options1 = i;
                cityInfo1 = CityUtils.options1Items.get(options1);
                break;
            }
        }
        for (int i = 0; i < CityUtils.options2Items.get(options1).size(); i++) {
            if (CityUtils.options2Items.get(options1).get(i).getAdcode().equals(mHome.getCityId())) {
                options2 = i;
                cityInfo2 = CityUtils.options2Items.get(options1).get(options2);
                break;
            }
        }
        // Reselects the city and area entries at the final province and city indices.
        if (CityUtils.options2Items.get(options1).size() > options2) {
            cityInfo2 = CityUtils.options2Items.get(options1).get(options2);
            if (CityUtils.options3Items.get(options1).get(options2).size() > options3) {
                cityInfo3 = CityUtils.options3Items.get(options1).get(options2).get(options3);
            }
        }
        // The area id is not copied from the user info here, so this match depends on whatever
        // area id the Home already carries.
        for (int i = 0; i < CityUtils.options3Items.get(options1).get(options2).size(); i++) {
            if (CityUtils.options3Items.get(options1).get(options2).get(i).getAdcode().equals(mHome.getAreaId())) {
                options3 = i;
                cityInfo3 = CityUtils.options3Items.get(options1).get(options2).get(i);
                break;
            }
        }
    }


    private void saveLocalHomeInfo(Home home) {
    }

    public void clearLocalHomeInfo(){
    }


    public Home getmHome() {
        return mHome;
    }

    public void setmHome(Home mHome) {
        this.mHome = mHome;
    }

    public int getOptions1() {
        return options1;
    }

    /**
     * Expects a valid province index. Only the province entry changes and options2 and options3
     * keep their values, so set those afterwards in that order, because their setters read
     * options1 and options2.
     */
    public void setOptions1(int options1) {
        this.cityInfo1 = CityUtils.options1Items.get(options1);
        this.options1 = options1;
    }

    public CityInfo getCityInfo1() {
        return cityInfo1;
    }

    public void setCityInfo1(CityInfo cityInfo1) {
        this.cityInfo1 = cityInfo1;
    }

    public int getOptions2() {
        return options2;
    }

    /**
     * An out-of-range index is still stored, but cityInfo2 keeps its previous value.
     */
    public void setOptions2(int options2) {
        if (CityUtils.options2Items.get(options1).size()>options2){
            this.cityInfo2 = CityUtils.options2Items.get(options1).get(options2);
        }
        this.options2 = options2;
    }

    public CityInfo getCityInfo2() {
        return cityInfo2;
    }

    public void setCityInfo2(CityInfo cityInfo2) {
        this.cityInfo2 = cityInfo2;
    }

    public int getOptions3() {
        return options3;
    }

    public void setOptions3(int options3) {
        // Checks both the city index and the area index. Example: for a city whose area list is
        // empty the size is 0, 0 > 0 is false, so cityInfo3 becomes null.
        if (CityUtils.options3Items.get(options1).size()>options2 && CityUtils.options3Items.get(options1).get(options2).size()>options3){
            this.cityInfo3 = CityUtils.options3Items.get(options1).get(options2).get(options3);
        }else {
            this.cityInfo3 = null;
        }

        this.options3 = options3;
    }

    public CityInfo getCityInfo3() {
        return cityInfo3;
    }

    public void setCityInfo3(CityInfo cityInfo3) {
        this.cityInfo3 = cityInfo3;
    }


}
