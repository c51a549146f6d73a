/*
 * Rescans external storage for audio files on each query and returns them as rows sorted by title.
 */
package com.lanrotro.alarmremind.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 替身：媒体库的音频列表 content://media/external/audio/media。Robolectric 中没有媒体库，
 * 这里每次查询时扫描外部存储上的音频文件，列 _id、_data（路径）、title（不含扩展名的文件名），按标题排序。
 */
public class AudioStore extends ContentProvider {

    public static void install() {
        Robolectric.setupContentProvider(AudioStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static void scan(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File file : children) {
            if (file.isDirectory()) {
                scan(file, files);
            } else if (file.getName().toLowerCase().matches(".*\\.(mp3|wav|ogg|m4a|amr|aac|flac)")) {
                files.add(file);
            }
        }
    }

    private static String title(File file) {
        return file.getName().substring(0, file.getName().lastIndexOf('.'));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return title(f1).compareToIgnoreCase(title(f2));
            }
        });
        // Unlike MediaStore, projection, selection and sort order are ignored, and _id is the
        // 1-based position in this sort, so it changes when files change.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "title"});
        for (int i = 0; i < files.size(); i++) {
            cursor.addRow(new Object[]{i + 1, files.get(i).getAbsolutePath(), title(files.get(i))});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("音频列表只读");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("音频列表只读");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("音频列表只读");
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/audio";
    }
}
