/*
 * Keeps texts in an in-memory SQLite table, maps inbox and sent to type 1 and 2, and notifies
 * observers after each change.
 */
package com.lanrotro.alarmremind.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * 替身：手机的短信库 content://sms（收件箱 inbox，发件箱 sent）。Robolectric 中没有系统短信库，
 * 这里只保存运行中放入的短信，内容变化时通知 content://sms 的监听者，如同手机的短信库。
 */
public class SmsStore extends ContentProvider {
    public static final Uri INBOX = Uri.parse("content://sms/inbox");
    public static final Uri SENT = Uri.parse("content://sms/sent");
    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table sms (_id integer primary key autoincrement,thread_id integer default 0,address text,"
                + "person text,body text,date integer,read integer default 0,type integer)");
        return true;
    }

    //inbox 为 type 1，sent 为 type 2，content://sms 为全部
    private static int type(Uri uri) {
        String box = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        return box.equals("inbox") ? 1 : box.equals("sent") ? 2 : 0;
    }

    private static String where(Uri uri, String selection) {
        String where = type(uri) == 0 ? null : "type=" + type(uri);
        if (selection != null) where = where == null ? selection : where + " and (" + selection + ")";
        return where;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("sms", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("type")) row.put("type", type(uri) == 0 ? 1 : type(uri));
        if (!row.containsKey("date")) row.put("date", System.currentTimeMillis());
        Uri rowUri = ContentUris.withAppendedId(Uri.parse("content://sms"), db.insert("sms", null, row));
        notifyChange(rowUri);
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("sms", where(uri, selection), selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("sms", values, where(uri, selection), selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android-dir/mms-sms";
    }
}
