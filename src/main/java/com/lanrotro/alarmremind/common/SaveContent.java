/*
 * Stores and reads strings and ints in one private SharedPreferences file named saveContent;
 * writes use apply(), so the disk write happens in the background while a read right after already
 * sees the new value.
 */
package com.lanrotro.alarmremind.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以 SharedPreferences 保存少量键值
 */
public class SaveContent {
    private static final String FILE_NAME = "saveContent";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    //不存在时返回 null
    public static String read(Context context, String key) {
        return sp(context).getString(key, null);
    }

    public static void saveInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    //不存在时返回 0
    public static int readInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }
}
