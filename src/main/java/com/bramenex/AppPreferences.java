/*
 * Singleton preference store named "setting" on top of BasePreferences, with typed accessors for
 * the language, the privacy-policy flag, the last connected device, the fragrance-name URL and the
 * fragrance name list. The list is stored as JSON through the Gson instance created in init, so
 * init must run before the list accessors are used.
 */
package com.bramenex;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bramenex.data.FragranceNameItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import prefs.BasePreferences;

public class AppPreferences extends BasePreferences {
    public static AppPreferences instance;
    public Gson gson;

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    @Override
    public String getPreferenceName() {
        return "setting";
    }

    @Override
    public void init(Context context) {
        super.init(context);
        gson = new Gson();
    }

    /**
     * A missing entry or a parse failure, whether Gson returns null or throws, ends in a new empty
     * list, so callers never get null.
     */
    public ArrayList getFragranceNameList() {
        ArrayList arr = null;
        try {
            String json = getString("FragranceNameList", "");
            Type type = new TypeToken<ArrayList<FragranceNameItem>>() {
            }.getType();
            arr = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr == null ? new ArrayList<FragranceNameItem>() : arr;
    }

    public boolean isPrivacyPolicyRead() {
        return getBoolean("HasReadPrivacyPolicy2", false);
    }

    /**
     * The default "auto" makes parseLocale use the device locale.
     */
    public String getLanguage() {
        return getString("Language", "auto");
    }

    /**
     * Where the fragrance name list is fetched from; a run or test on this machine points it at a
     * local server.
     */
    public String getFragranceNameUrl() {
        return getString("FragranceNameUrl", "https://fragrance-data.example/index/index/perfume");
    }

    public String getLastConnectDevice() {
        return getString("LastConnectDevice", "");
    }

    /**
     * Replaces the whole stored list with the JSON of the given items.
     */
    public void saveFragranceNameList(List fragranceNameItems) {
        putString("FragranceNameList", gson.toJson(fragranceNameItems));
    }

    public void setPrivacyPolicyRead(boolean isRead) {
        putBoolean("HasReadPrivacyPolicy2", isRead);
    }

    public void setLastConnectDevice(String device) {
        putString("LastConnectDevice", device);
    }
}
