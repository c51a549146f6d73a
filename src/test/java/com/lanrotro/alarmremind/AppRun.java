/*
 * Helpers for Robolectric tests. They launch the app through Start.launch, read and write the
 * app's "alert_db" database, put SMS rows into the stub SMS store and read back its sent box. They
 * also move the main looper's clock forward so queued work runs.
 */
package com.lanrotro.alarmremind;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.lanrotro.alarmremind.common.SqliteDBHelper;
import com.lanrotro.alarmremind.main.MainActivity;
import com.lanrotro.alarmremind.stubs.SmsStore;
import com.lanrotro.alarmremind.stubs.Start;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用：按 README 的方式启动程序，执行 SQL 准备数据，等待界面完成后台刷新
 */
public class AppRun {

    public static MainActivity start() throws Exception {
        return (MainActivity) Start.launch();
    }

    public static void sql(String sql, Object... args) {
        // Each call opens and closes its own connection, so the statement has been run before the
        // test goes on; args are bound to the ? placeholders.
        SQLiteDatabase db = new SqliteDBHelper(RuntimeEnvironment.getApplication(), "alert_db", null, 1).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    //短信到达收件箱
    public static void receiveSms(String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(SmsStore.INBOX, values);
        // The 500 ms idle lets main-thread work queued after the insert run before the caller
        // asserts.
        idle(500);
    }

    //发件箱中最后一条短信："号码:内容"
    public static String lastSentSms() {
        // Sorting by _id descending puts the newest row first; an empty sent box gives null.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(SmsStore.SENT, null, null, null, "_id desc");
        String sms = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("address")) + ":" + cursor.getString(cursor.getColumnIndex("body")) : null;
        cursor.close();
        return sms;
    }

    //发件箱中全部短信，按号码排列："号码:内容,号码:内容"
    public static String sentSms() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(SmsStore.SENT, null, null, null, "address");
        StringBuilder sms = new StringBuilder();
        while (cursor.moveToNext()) {
            // The comma goes only before the second and later entries, e.g. two rows give
            // "10690001:Y,10690002:Y".
            sms.append(sms.length() > 0 ? "," : "").append(cursor.getString(cursor.getColumnIndex("address"))).append(":").append(cursor.getString(cursor.getColumnIndex("body")));
        }
        cursor.close();
        return sms.toString();
    }

    public static String queryString(String sql, String... args) {
        SQLiteDatabase db = new SqliteDBHelper(RuntimeEnvironment.getApplication(), "alert_db", null, 1).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        // Returns column 0 of the first row, or null when the query matches no row.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        db.close();
        return value;
    }

    //没有线程停在这个类的代码里（例如等待一个不会再来的结果）
    public static boolean noThreadIn(Class<?> type) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // startsWith also matches nested and anonymous classes such as Outer$1, as well as
                // any other class whose name begins with the same text.
                if (frame.getClassName().startsWith(type.getName())) return false;
            }
        }
        return true;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    //主线程时间前进，直到条件成立（最多约 10 秒）
    public static boolean until(Callable<Boolean> condition) throws Exception {
        // Each round advances the fake clock by 100 ms and also sleeps 100 ms of real time so
        // background threads can progress; after 100 rounds the condition is checked once more and
        // its result is returned instead of throwing.
        for (int i = 0; i < 100; i++) {
            if (condition.call()) return true;
            idle(100);
            Thread.sleep(100);
        }
        return condition.call();
    }
}
