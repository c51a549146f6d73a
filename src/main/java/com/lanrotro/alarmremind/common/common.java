/*
 * Static helpers shared across the app: time formatting and comparison, IPv4 and phone-number
 * extraction by regex, UTF-8 file read and write under a callOutFile folder on external storage,
 * sharing through a chooser, a device signature, and access to the settings and device tables of
 * alert_db. Each database helper opens a new SqliteDBHelper connection and closes it before
 * returning normally. Device columns and their aliases come from SqliteDBHelper's arrays via
 * devColumes, so those arrays decide which columns are read and how they are labelled.
 */
package com.lanrotro.alarmremind.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.lanrotro.alarmremind.setup.SetupItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共方法：时间、地址及号码提取、文件、分享、设置项及设备信息的读写
 */
public class common {
    private static final String TAG = "callOut";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String FOLDER_NAME = "callOutFile";
    /**
     * Each octet alternative accepts 0 to 255 without leading zeros; the lookarounds stop matches
     * inside longer dotted numbers, so "1.2.3.4.5" yields nothing while a trailing sentence dot
     * after an address is still allowed.
     */
    private static final Pattern IP_PATTERN = Pattern.compile(
            "(?<![\\d.])((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(?!\\.?\\d)");
    /**
     * Mobile numbers are 11 digits starting 13 to 19, landlines a 0, two or three digits, an
     * optional hyphen and 7 or 8 digits; the digit lookarounds reject any match inside a longer
     * run of digits.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("(?<!\\d)(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})(?!\\d)");

    public static String getCurentTimeStr() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date());
    }

    //当天零点
    public static String getTimeZeroStr() {
        // Appends a fixed midnight time to today's date, so the result has the same layout as
        // DATE_FORMAT strings.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + " 00:00:00";
    }

    /**
     * @param dateStr "yyyy-MM-dd HH:mm:ss"
     * @return 距现在的秒数，时间无法解析时为 0
     */
    public static long computeDiffSecond(String dateStr) {
        try {
            // Positive for past times and negative for future ones; division truncates toward
            // zero, so 1500 ms ago gives 1, and null or unparsable input also gives 0.
            return (System.currentTimeMillis() - new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(dateStr).getTime()) / 1000;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * 当前时间是否在 begin 至 end（"HH:mm"）之间，begin 大于 end 时为跨零点的时段
     */
    public static boolean isBelongPeriodTime(String begin, String end) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        try {
            // Parsing and reformatting normalises input such as "8:5" to "08:05", so the plain
            // string comparisons below order times correctly.
            String beginStr = format.format(format.parse(begin));
            String endStr = format.format(format.parse(end));
            String now = format.format(new Date());
            // With begin at or before end the window is inclusive on both ends; otherwise it wraps
            // midnight, e.g. 22:00 to 06:00 accepts 23:30 and 05:00 but not 12:00. Equal begin and
            // end accept only that minute.
            if (beginStr.compareTo(endStr) <= 0) {
                return now.compareTo(beginStr) >= 0 && now.compareTo(endStr) <= 0;
            }
            return now.compareTo(beginStr) >= 0 || now.compareTo(endStr) <= 0;
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    /**
     * 提取文字中的 IPv4 地址
     * @param isDistinct 是否去掉重复地址
     */
    public static List<String> getIps(String text, boolean isDistinct) {
        List<String> ips = new ArrayList<>();
        // With isDistinct each address is kept once, in order of first appearance, using a linear
        // contains scan per match.
        if (text == null) return ips;
        Matcher matcher = IP_PATTERN.matcher(text);
        while (matcher.find()) {
            if (!isDistinct || !ips.contains(matcher.group())) {
                ips.add(matcher.group());
            }
        }
        return ips;
    }

    /**
     * 提取文字中的手机及固话号码，每项含 "string" 号码，"start"、"end" 位置
     */
    public static List<Map<String, Object>> getPhoneNum(String text) {
        // end is exclusive, so text.substring(start, end) gives back the number.
        List<Map<String, Object>> list = new ArrayList<>();
        Matcher matcher = PHONE_PATTERN.matcher(text);
        while (matcher.find()) {
            Map<String, Object> map = new HashMap<>();
            map.put("string", matcher.group());
            map.put("start", matcher.start());
            map.put("end", matcher.end());
            list.add(map);
        }
        return list;
    }

    //文件不存在时返回空字符串
    public static String readFile(File file) {
        if (!file.exists()) return "";
        try {
            InputStream is = new FileInputStream(file);
            // The buffer is sized from file.length() and filled in a loop because one read may
            // return fewer bytes; if the stream ends early only the bytes read are decoded.
            byte[] buffer = new byte[(int) file.length()];
            int len = 0;
            while (len < buffer.length) {
                int read = is.read(buffer, len, buffer.length - len);
                if (read < 0) break;
                len += read;
            }
            is.close();
            return new String(buffer, 0, len, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean writeFile(Context context, String data, File file, boolean isAppend) {
        try {
            // isAppend false truncates the file first; on IOException a toast is shown and false
            // returned, so callers only check the result.
            OutputStream os = new FileOutputStream(file, isAppend);
            os.write(data.getBytes(StandardCharsets.UTF_8));
            os.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "写入文件失败！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 数据写入外部存储 callOutFile 目录下的文件
     * @return 文件全路径，失败时为空字符串
     */
    public static String saveDataToFile(Context context, String data, String fileName) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "没有安装sd卡", Toast.LENGTH_SHORT).show();
            return "";
        }
        // getAppFolder creates the folder on demand, and an existing file of the same name is
        // overwritten because writeFile gets isAppend false.
        File folder = getAppFolder();
        File file = new File(folder, fileName);
        return writeFile(context, data, file, false) ? file.getAbsolutePath() : "";
    }

    //程序在外部存储上的目录
    public static File getAppFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
        if (!folder.exists()) folder.mkdirs();
        return folder;
    }

    /**
     * 分享文件（可附文字）到微信等应用
     */
    public static void shareToWx(Context context, String filePath, String text) {
        File file = new File(filePath);
        if (!file.isFile()) {
            Toast.makeText(context, "文件不存在！", Toast.LENGTH_SHORT).show();
            return;
        }
        // FileProvider throws unless a provider with authority package name plus ".fileprovider"
        // is declared; the read-grant flag lets the chosen app open the content URI.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    /**
     * 复制文字到剪贴板，并转发到微信等应用
     */
    public static void copyToWx(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // Without a clipboard service the copy and its toast are skipped, but the text is
            // still offered through the chooser.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("alarm", text));
            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(context, intent);
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, "分享到");
        // NEW_TASK lets the chooser start from a non-Activity context such as the application
        // context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可分享的应用！", Toast.LENGTH_SHORT).show();
        }
    }

    public static String listToString(List list, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // The separator goes only between elements, e.g. a, b, c with "," gives "a,b,c"; an
            // empty list gives "" and a null element appends "null".
            if (i > 0) builder.append(separator);
            builder.append(list.get(i));
        }
        return builder.toString();
    }

    /**
     * 设备签名：ANDROID_ID 与机型的 MD5
     */
    public static String getDeviceSign(Activity activity, Context context) {
        // The MD5 of ANDROID_ID, manufacturer and model joined with no separator, written as 32
        // upper-case hex digits; if the digest fails the raw joined string is returned.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String src = androidId + Build.MANUFACTURER + Build.MODEL;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                sign.append(String.format("%02X", b));
            }
            return sign.toString();
        } catch (Exception e) {
            return src;
        }
    }

    /**
     * 把错误信息发送到服务器
     */
    public static void sendErrInfo(Context context, String devSign, String errInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("devSign", devSign);
        map.put("errInfo", errInfo);
        map.put("date", getCurentTimeStr());
        // The result is only logged at INFO level and progress reports are ignored.
        HttpURLConnectionUtil.post(context, "/dev/errInfo", map, null, new HttpURLConnectionUtil.CallBack() {
            @Override
            public void onRequestComplete(Object result) {
                MyLogUtil.log(MyLogUtil.INFO, "sendErrInfo: " + result);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * 按名称读取其他配置，值为空时取缺省值，没有该配置时返回 null
     */
    public static String getOtherConfig(Context context, String name) {
        SQLiteDatabase db = new SqliteDBHelper(context, "alert_db", null, 1).getReadableDatabase();
        // The CASE falls back to def_value when value is null or empty, e.g. warn_high_name with
        // value "" returns "重要"; for the first twelve rows def_value is null, so an empty value
        // such as the seeded order_sender returns null, as does an unknown name.
        Cursor cursor = db.rawQuery("select case when value is null or value='' then def_value else value end from tb_setup where name=?", new String[]{name});
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        db.close();
        return value;
    }

    private static SetupItem toSetupItem(Cursor cursor) {
        // Columns are found by name, so the column order of select * does not matter; the fifth
        // constructor argument is always 0.
        return new SetupItem(cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getString(cursor.getColumnIndex("title")),
                cursor.getString(cursor.getColumnIndex("value")),
                cursor.getString(cursor.getColumnIndex("value2")), 0,
                cursor.getString(cursor.getColumnIndex("type")),
                cursor.getInt(cursor.getColumnIndex("call_flag")));
    }

    public static SetupItem getSetupItem(Context context, int id) {
        SQLiteDatabase db = new SqliteDBHelper(context, "alert_db", null, 1).getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tb_setup where id=?", new String[]{String.valueOf(id)});
        SetupItem setupItem = cursor.moveToFirst() ? toSetupItem(cursor) : null;
        cursor.close();
        db.close();
        return setupItem;
    }

    /**
     * 读取全部设置项，下标即设置项 id
     */
    public static void loadSetupList(Context context, List<SetupItem> setupItems) {
        // Cleared, then refilled in id order; index equals id only while ids run contiguously from
        // 0, as the seeded rows do.
        setupItems.clear();
        SQLiteDatabase db = new SqliteDBHelper(context, "alert_db", null, 1).getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tb_setup order by id", null);
        while (cursor.moveToNext()) {
            setupItems.add(toSetupItem(cursor));
        }
        cursor.close();
        db.close();
    }

    public static void saveSetupItemToDb(Context context, SetupItem setupItem) {
        SQLiteDatabase db = new SqliteDBHelper(context, "alert_db", null, 1).getWritableDatabase();
        // Only value, value2 and call_flag are written, so title, type and def_value keep their
        // seeded contents; an id with no row updates nothing.
        db.execSQL("update tb_setup set value=?,value2=?,call_flag=? where id=?", new Object[]{setupItem.getSetupItemValue(),
                setupItem.getSetupItemValue2(), setupItem.getCallFlag(), setupItem.getSetupId()});
        db.close();
    }

    /**
     * @param isDark 状态栏文字是否为深色（6.0 以上）
     */
    public static void setStatusBarTextColor(Activity activity, boolean isDark) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Only the light-status-bar bit is set or cleared, so the other system UI flags are kept.
        decorView.setSystemUiVisibility(isDark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static String[][] devColumes(String tbName) {
        // Any name other than tb_net_dev_info maps to the host columns.
        return tbName.equals("tb_net_dev_info") ? SqliteDBHelper.NET_DEV_COLUMES : SqliteDBHelper.HOST_DEV_COLUMES;
    }

    /**
     * 在主机及网络设备表中查找列 col 等于 value 的设备
     * @param isCsvText true：每台设备为一段 CSV 文字（表头加一行数据）；false：每台设备为一项，
     *                  "data" 为"别名：值"的多行文字，"flag" 为 "1"（可复制）
     */
    public static List qureyDevInfoData(Context context, String value, String col, boolean isCsvText) {
        List list = new ArrayList();
        SQLiteDatabase db = new SqliteDBHelper(context, "alert_db", null, 1).getReadableDatabase();
        for (String tbName : new String[]{"tb_host_dev_info", "tb_net_dev_info"}) {
            String[][] columes = devColumes(tbName);
            // The same col is used for both tables, so it must be a column of each, such as ip or
            // hostname, or rawQuery throws; value is bound as a parameter.
            Cursor cursor = db.rawQuery("select * from " + tbName + " where " + col + "=?", new String[]{value});
            while (cursor.moveToNext()) {
                StringBuilder header = new StringBuilder();
                StringBuilder data = new StringBuilder();
                // Index 0, the id, is left out. In CSV mode a null value becomes an empty field so
                // each data line has one field per header; otherwise null or empty values are
                // dropped, e.g. a host with only ip and hostname set gives "IP地址：x\n主机名：y".
                for (int i = 1; i < columes.length; i++) {
                    String colValue = cursor.getString(cursor.getColumnIndex(columes[i][0]));
                    if (isCsvText) {
                        header.append(i > 1 ? "," : "").append(columes[i][1]);
                        data.append(i > 1 ? "," : "").append(colValue == null ? "" : colValue);
                    } else if (colValue != null && colValue.length() > 0) {
                        data.append(data.length() > 0 ? "\n" : "").append(columes[i][1]).append("：").append(colValue);
                    }
                }
                if (isCsvText) {
                    // Each device gets its own header line plus one data line, so host and network
                    // results can sit in one list even though their headers differ.
                    list.add(header.append("\n").append(data).toString());
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("data", data.toString());
                    map.put("flag", "1");
                    list.add(map);
                }
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * 地址为 ip 的设备的 col 列：先查主机设备表，没有时查网络设备表（该表有此列时），都没有时为空字符串
     */
    public static String querySpecialCol(Context context, String ip, String col) {
        SQLiteDatabase db = new SqliteDBHelper(context, "alert_db", null, 1).getReadableDatabase();
        String value = null;
        for (String tbName : new String[]{"tb_host_dev_info", "tb_net_dev_info"}) {
            // A table is skipped once a value is found or when col is not one of its columns, so
            // host data wins, a host row whose col is null lets the network table be tried, and a
            // host-only column such as os is never looked up there.
            if (value != null || !getTableColumeName(context, tbName).contains(col)) continue;
            Cursor cursor = db.rawQuery("select " + col + " from " + tbName + " where ip=?", new String[]{ip});
            value = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
        }
        db.close();
        return value == null ? "" : value;
    }

    /**
     * Names come from the arrays, not the database, so id is at index 0 and the order is the
     * declaration order.
     */
    public static List<String> getTableColumeName(Context context, String tbName) {
        List<String> list = new ArrayList<>();
        for (String[] colume : devColumes(tbName)) {
            list.add(colume[0]);
        }
        return list;
    }

    public static List<String> getTableColumeNameAlias(Context context, String tbName) {
        List<String> list = new ArrayList<>();
        for (String[] colume : devColumes(tbName)) {
            list.add(colume[1]);
        }
        return list;
    }

    private static int queryCount(Context context, String sql) {
        SQLiteDatabase db = new SqliteDBHelper(context, "alert_db", null, 1).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        // count(*) always returns exactly one row, so moveToFirst can be called without checking
        // its result.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    public static int getDevNum(Context context, String tbName) {
        return queryCount(context, "select count(*) from " + tbName);
    }

    //没有 IP 地址的设备数
    public static int getNoIpDevNum(Context context, String tbName) {
        // Both a null and an empty-string ip count as having no address.
        return queryCount(context, "select count(*) from " + tbName + " where ip is null or ip=''");
    }
}
