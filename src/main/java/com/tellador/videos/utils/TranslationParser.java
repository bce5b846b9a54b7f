package com.tellador.videos.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslationParser {

    /**
     * Handle translate response from server and parse into translation text
     *
     * @param responseJson the translation response from the server
     */
    public static String parseTranslatedText(String responseJson) {
        // Expects {"data":{"translations":[{"translatedText":...}]}} and keeps only the first
        // translation. Bad JSON, a missing key or a wrong type is logged and yields null.
        String translateText = null;
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray translations = data.getJSONArray("translations");
            JSONObject object = (JSONObject) translations.get(0);
            translateText = (String) object.get("translatedText");
        } catch (Exception e) {
            Log.e("app.log", "handleTranslateResponse: ", e);
        }
        return translateText;
    }
}
