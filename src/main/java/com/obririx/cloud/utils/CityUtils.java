/*
 * Reads the bundled address JSON asset into one flat list of CityInfo and splits it into three
 * parallel nested lists for a three-level picker. Entry i of options1Items is a province,
 * options2Items.get(i) holds its cities, and options3Items.get(i).get(j) holds the districts of
 * city j. getCityInfoFormFile must run before the public lists are read. It calls the three
 * builders in this order because each one reads the list the previous one filled. Nothing here
 * clears the lists, so each call appends to them.
 */
package com.obririx.cloud.utils;

import android.content.res.AssetManager;

import com.obririx.cloud.MyApplication;
import com.obririx.cloud.model.CityInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CityUtils {

    private static final String FILE_NAME_JSON_ADDR = "addr.json";

    private static List<CityInfo> allCities;

    public static ArrayList<CityInfo> options1Items = new ArrayList<>();
    public static ArrayList<ArrayList<CityInfo>> options2Items = new ArrayList<>();
    public static ArrayList<ArrayList<ArrayList<CityInfo>>> options3Items = new ArrayList<>();

    /**
     *  获取json格式城市信息
     */
    public static void getCityInfoFormFile() {

        StringBuilder stringBuilder = new StringBuilder();
        try {
            /*获取AssetManager*/
            AssetManager assetManager = MyApplication.getInstance().getAssets();
            /*通过管理器打开文件并读取*/
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(FILE_NAME_JSON_ADDR)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    // Lines are joined with no separator between them, because the text is only
                    // handed to Gson.
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            // A read failure only prints the trace, and parsing goes on with whatever text was
            // gathered.
            e.printStackTrace();
        }
        // The anonymous TypeToken subclass keeps the generic List<CityInfo> type, which erasure
        // would otherwise lose.
        Type type = new TypeToken<List<CityInfo>>(){}.getType();
        allCities = new Gson().fromJson(stringBuilder.toString(), type);
        getOptions1();
        getOptions2();
        getOptions3();
    }

    private static void getOptions1() {
        //循环获取level = 1的省份
        for (CityInfo cityInfo : allCities) {
            // Level 1 entries are kept in file order, and that order fixes every index in the
            // other two lists.
            if (cityInfo.getLevelInt() == 1) {
                options1Items.add(cityInfo);
            }
        }
    }

    private static void getOptions2() {
//      循环获取level = 2的城市
//      和对应的省份放入同一个list，使其一一对应
        for (CityInfo province : options1Items) {
            ArrayList<CityInfo> options2 = new ArrayList<>();
            for (CityInfo city : allCities) {
                // Children are matched by parent adcode, so each province costs a full scan of
                // allCities.
                if (province.getAdcode().equals(city.getParentAdcode())) {
                    options2.add(city);
                }
            }
            // The list is added even when empty, so index i still lines up with options1Items.
            options2Items.add(options2);
        }
    }

    private static void getOptions3() {
//      循环获取level = 3的行政区
//      和对应的城市放入同一个list，使其一一对应
//      如果city没有数据则需要添加一个空的list占位
        for (ArrayList<CityInfo> provinceCities : options2Items) {
            ArrayList<ArrayList<CityInfo>> options3 = new ArrayList<>();
            if (provinceCities.size() == 0) {
                // A province with no cities still gets one empty district list, so its entry has a
                // position 0.
                options3.add(new ArrayList<>());
            } else {
                for (CityInfo city : provinceCities) {
                    ArrayList<CityInfo> districts = new ArrayList<>();
                    for (CityInfo district : allCities) {
                        if (city.getAdcode().equals(district.getParentAdcode())) {
                            districts.add(district);
                        }
                    }
                    options3.add(districts);
                }
            }
            options3Items.add(options3);
        }
    }
}
