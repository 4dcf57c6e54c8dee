/*
 * Loads the addr.json asset into a static two-level map of strings, parsed with Gson.
 * getCityInfoFormFile reads the asset through the Context from MyApplication.getInstance(), fills
 * mapCityInfo and then logs one nested entry, so the application instance must exist before the
 * call.
 */
package com.obririx.cloud.protocol;

import android.content.Context;
import android.content.res.AssetManager;

import com.obririx.cloud.MyApplication;
import com.obririx.cloud.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Map;

public class CityInfo {
    private static final String FILE_NAME_JSON_ADDR = "addr.json";
    /**
     * Each outer key selects an inner map of string pairs; getCityInfoFormFile is its only writer,
     * and it stays null until that method runs.
     */
    private static Map<String, Map<String, String>> mapCityInfo;

    public static void getCityInfoFormFile(){
        StringBuilder sb = new StringBuilder();
        try {
            Context mContext = MyApplication.getInstance();
            AssetManager am = mContext.getAssets();
            InputStream is = null;
            BufferedReader reader = null;
            is = am.open(FILE_NAME_JSON_ADDR);
            try {
                reader = new BufferedReader(new InputStreamReader(is));
                String temp;
                while ((temp = reader.readLine()) != null) {
                    // Lines are joined with no separator, which JSON does not need.
                    sb.append(temp);
                }
            } finally {
                is.close();
            }

        } catch (IOException e) {
            // A read failure is only printed, so parsing still goes ahead on whatever text was
            // gathered, possibly none.
            e.printStackTrace();
        }

        Type type = new TypeToken<Map<String, Map<String, String>>>() {
        }.getType();
        // The anonymous TypeToken subclass keeps the generic map type that erasure would otherwise
        // lose, letting Gson build nested maps.
        mapCityInfo = new Gson().fromJson(sb.toString(),  type);
        LogUtil.w(mapCityInfo.get("0").get("110000"));

    }
}
