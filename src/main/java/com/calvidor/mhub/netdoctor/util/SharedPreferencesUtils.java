/*
 * Stores and reads values in one private preferences file; put chooses the typed setter from the
 * value's class and get chooses the typed getter from the default's class, so a read must pass a
 * default of the same type that was stored.
 */
package com.calvidor.mhub.netdoctor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static key/value access to the preferences file "share_data". Values are String, Integer or
 * Boolean, stored by their type and read back typed like the default value.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            // Anything that is neither Integer nor Boolean is cast to String, so a Long, for
            // example, throws ClassCastException.
            editor.putString(key, (String) object);
        }
        // commit() writes synchronously before returning.
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        // A null default also ends up here and yields null when the key is absent.
        return sp.getString(key, (String) defaultObject);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }
}
