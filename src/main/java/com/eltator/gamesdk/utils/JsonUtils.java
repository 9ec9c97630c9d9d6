package com.eltator.gamesdk.utils;

import android.util.Log;

import com.google.gson.Gson;

/**
 * JSON to bean and back, on Gson.
 */
public class JsonUtils {

    /**
     * One shared instance. Gson is thread-safe, so concurrent calls need no lock.
     */
    private static final Gson gson = new Gson();

    /**
     * Returns null for a null or empty text and for text Gson cannot map onto the class.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            Log.e("GameSdk", "JsonUtils fromJson exception : " + e);
            return null;
        }
    }

    /**
     * A null object gives the text "null", not null.
     */
    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
