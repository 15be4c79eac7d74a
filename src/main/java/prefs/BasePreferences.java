/*
 * Stores strings and booleans in a private SharedPreferences file whose name the subclass
 * supplies. init opens that file and must come first, since every getter and putter reads the
 * preferences field.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A SharedPreferences file named by the subclass; init must run before any get or put.
 */
public abstract class BasePreferences {
    /**
     * Null until init runs, so any get or put before then throws NullPointerException.
     */
    public SharedPreferences preferences;

    public abstract String getPreferenceName();

    public void init(Context context) {
        preferences = context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
