/*
 * Reads and writes one private preferences file. put picks the typed setter from the value's
 * runtime class.
 */
package com.example.adsmartcommunity.Tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 保存在本地的登录信息（手机号、密码、token、广告地址）
 */
public class SPUtils {
    private static final String FILE_NAME = "adsmart_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Other types, including Double and null, fall through to the string setter. null is
        // stored as "null", and 1.5d is stored as "1.5".
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        // commit writes before returning, so a getAll right after sees the value.
        editor.commit();
    }

    public static Map<String, ?> getAll(Context context) {
        return sp(context).getAll();
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    public static void clear(Context context) {
        // Removes every key in the file, not only the ones put by one caller.
        sp(context).edit().clear().commit();
    }
}
