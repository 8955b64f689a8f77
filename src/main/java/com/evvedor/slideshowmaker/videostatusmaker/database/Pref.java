/*
 * Keeps one shared Pref instance wrapping the private SharedPreferences file "share_prefs", with
 * typed reads and writes for String, Boolean, Float, Integer and Long. setPref must run with a
 * Context before any read or write, because sharedPreferences stays null until then. Reads choose
 * the getter by comparing the requested Class, and writes choose the putter with instanceof, so
 * the two match only for those five wrapper types.
 */
package com.evvedor.slideshowmaker.videostatusmaker.database;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

    private static Pref pref;
    private SharedPreferences sharedPreferences;

    /**
     * Goes through getPrefContext so the singleton exists before its field is set; calling it
     * again replaces the backing preferences.
     */
    public static void setPref(Context context) {
        getPrefContext().sharedPreferences = context.getSharedPreferences("share_prefs", Context.MODE_PRIVATE);
    }

    private Pref() {
    }

    public static Pref getPrefContext() {
        if (pref == null) {
            pref = new Pref();
        }
        return pref;
    }

    /**
     * A missing key gives "", false or 0 for the matching type; any other class, such as
     * Double.class, returns null without reading storage.
     */
    public <T> T getPrefValue(String key, Class<T> className) {

        if (className == String.class) {
            return (T) sharedPreferences.getString(key, "");
        } else if (className == Boolean.class) {
            return (T) (Boolean) sharedPreferences.getBoolean(key, false);
        } else if (className == Float.class) {
            return (T) (Float) sharedPreferences.getFloat(key, 0);
        } else if (className == Integer.class) {
            return (T) (Integer) sharedPreferences.getInt(key, 0);
        } else if (className == Long.class) {
            return (T) (Long) sharedPreferences.getLong(key, 0);
        }
        return null;
    }

    /**
     * The default is cast and, for the boolean and number types, unboxed, so a null default for
     * anything but String throws NullPointerException.
     */
    public <T> T getPrefValue(String key, Class<T> className, T object) {

        if (className == String.class) {
            return (T) sharedPreferences.getString(key, (String) object);
        } else if (className == Boolean.class) {
            return (T) (Boolean) sharedPreferences.getBoolean(key, (Boolean) object);
        } else if (className == Float.class) {
            return (T) (Float) sharedPreferences.getFloat(key, (Float) object);
        } else if (className == Integer.class) {
            return (T) (Integer) sharedPreferences.getInt(key, (Integer) object);
        } else if (className == Long.class) {
            return (T) (Long) sharedPreferences.getLong(key, (Long) object);
        }
        return null;
    }

    /**
     * A value of any other type, or null, leaves the editor empty, yet apply still runs; apply
     * updates memory at once and writes to disk in the background.
     */
    public <T> void putPrefValue(String key, T object) {
        SharedPreferences.Editor edit = sharedPreferences.edit();

        if (object instanceof String) {
            edit.putString(key, (String) object);
        } else if (object instanceof Boolean) {
            edit.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            edit.putFloat(key, (Float) object);
        } else if (object instanceof Integer) {
            edit.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            edit.putLong(key, (Long) object);
        }
        edit.apply();
    }
}
