/*
 * Creates the version-1 schema of the alert database: tables for alerts, order messages, alert
 * classes, a colour pool, settings and two device inventories, plus two views joining alerts to
 * devices by IP. The device tables are generated from the column arrays, which common also uses to
 * map columns to their header aliases, so editing an array changes both the table and the labels.
 * onCreate also seeds the settings and colour tables; onUpgrade is empty, so schema changes here
 * reach only fresh installs.
 */
package com.lanrotro.alarmremind.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库 alert_db：告警、接单、告警分类、颜色、主机及网络设备、设置项
 */
public class SqliteDBHelper extends SQLiteOpenHelper {

    /**
     * 主机设备表的列名及中文别名（导入文件的表头用别名），第 0 列为序号
     */
    static final String[][] HOST_DEV_COLUMES = {
            {"id", "序号"}, {"pool", "资源池"}, {"room", "机房"}, {"dev_type", "设备类型"}, {"ip", "IP地址"},
            {"brand", "品牌"}, {"model", "型号"}, {"sn", "SN"}, {"rack", "机柜"}, {"rack_pos", "U位"},
            {"hostname", "主机名"}, {"ipmi_addr", "IPMI地址"}, {"manage_addr", "管理地址"}, {"storage_addr", "存储地址"},
            {"service_addr", "业务地址"}, {"os", "操作系统"}, {"cpu", "CPU"}, {"memory", "内存"}, {"disk", "硬盘"},
            {"project", "所属项目"}, {"department", "所属部门"}, {"owner", "负责人"}, {"owner_phone", "负责人电话"},
            {"online_date", "上线日期"}, {"warranty_date", "维保到期"}, {"dev_status", "设备状态"}, {"remark", "备注"},
            {"dev_desc", "业务描述"}};
    /**
     * Index 0 must stay id: devTableSql and the query code in common start at index 1 because id
     * is created separately as the primary key.
     */
    static final String[][] NET_DEV_COLUMES = {
            {"id", "序号"}, {"pool", "资源池"}, {"room", "机房"}, {"dev_type", "设备类型"}, {"ip", "IP地址"},
            {"brand", "品牌"}, {"model", "型号"}, {"sn", "SN"}, {"rack", "机柜"}, {"hostname", "设备名称"},
            {"dev_desc", "业务描述"}};

    /**
     * 设置项：id，名称，标题，值，值2（声音文件路径），类型，呼叫标志，缺省值。
     * 0..11 为设置列表（MainFragment 按下标读取），其后为其他配置（common.getOtherConfig 按名称读取）
     */
    private static final Object[][] SETUP_ROWS = {
            {0, "sender_match", "告警短信号码包含", "106", "", "text", 0, null},
            {1, "order_sender", "接单短信号码", "", "", "text", 0, null},
            {2, "call_phone", "告警拨打电话", "", "", "text", 0, null},
            {3, "sound_major", "紧急告警声音", "默认", "", "sound", 0, null},
            {4, "sound_high", "重要告警声音", "默认", "", "sound", 0, null},
            {5, "sound_middle", "次要告警声音", "默认", "", "sound", 0, null},
            {6, "sound_low", "提示告警声音", "默认", "", "sound", 0, null},
            {7, "overtime_major", "紧急告警超时提醒(分钟,0不提醒)", "15", "", "number", 0, null},
            {8, "overtime_high", "重要告警超时提醒(分钟,0不提醒)", "30", "", "number", 0, null},
            {9, "overtime_middle", "次要告警超时提醒(分钟,0不提醒)", "60", "", "number", 0, null},
            {10, "overtime_low", "提示告警超时提醒(分钟,0不提醒)", "0", "", "number", 0, null},
            {11, "overtime_sound", "超时提醒声音", "默认", "", "sound", 0, null},
            {12, "warn_marjor_name", "紧急告警关键字", "紧急", "", "text", 0, "紧急"},
            {13, "warn_high_name", "重要告警关键字", "重要", "", "text", 0, "重要"},
            {14, "warn_middle_name", "次要告警关键字", "次要", "", "text", 0, "次要"},
            {15, "warn_low_name", "提示告警关键字", "提示", "", "text", 0, "提示"},
            {16, "over_time_sound", "超时提醒语音", "告警超时未处理", "", "text", 0, "告警超时未处理"},
            {17, "sound_adjust_switch", "提醒时调整音量(1是,0否)", "0", "", "number", 0, "0"},
            {18, "sound_adjust_value", "提醒音量", "8", "", "number", 0, "8"},
            {19, "smsSenderSelected", "发送短信的卡(0默认,1卡一,2卡二)", "0", "", "number", 0, "0"},
            {20, "autoTakeOrderFlag", "自动接单(1是,0否)", "0", "", "number", 0, "0"},
            {21, "autoTakeOrderBegin", "自动接单开始时间", "00:00", "", "text", 0, "00:00"},
            {22, "autoTakeOrderEnd", "自动接单结束时间", "23:59", "", "text", 0, "23:59"},
            {23, "autoTakeOrderLevel", "自动接单告警级别", "1,2,3,4", "", "text", 0, ""},
            {24, "order_take_str", "接单短信关键字", "接单", "", "text", 0, "接单"},
            {25, "order_take_sucess_str", "接单成功关键字", "接单成功", "", "text", 0, "接单成功"}};

    /**
     * 告警分类可选颜色
     */
    private static final int[] CLASS_COLORS = {
            0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF5E35B1, 0xFF3949AB, 0xFF1E88E5, 0xFF039BE5, 0xFF00ACC1,
            0xFF00897B, 0xFF43A047, 0xFF7CB342, 0xFFC0CA33, 0xFFFDD835, 0xFFFFB300, 0xFFFB8C00, 0xFFF4511E,
            0xFF6D4C41, 0xFF757575, 0xFF546E7A, 0xFF26A69A};

    /**
     * common opens it as alert_db version 1 each time it needs a connection.
     */
    public SqliteDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Column 0 is skipped because the id primary key is already in the prefix; every other column
     * becomes a text column, e.g. NET_DEV_COLUMES yields "create table tb_net_dev_info (id integer
     * primary key autoincrement,pool text,room text,...,dev_desc text)".
     */
    private static String devTableSql(String tbName, String[][] columes) {
        StringBuilder sql = new StringBuilder("create table " + tbName + " (id integer primary key autoincrement");
        for (int i = 1; i < columes.length; i++) {
            sql.append(",").append(columes[i][0]).append(" text");
        }
        return sql.append(")").toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The ipaddr column is what both device views join on; status and remain_status start at
        // 0.
        db.execSQL("create table tb_alert_record (id integer primary key autoincrement,content text,sender text,ipaddr text,warn_level integer,classifyid integer,receive_date text,deal_date text,clear_date text,status integer default 0,call_phone text,remain_status integer default 0)");
        db.execSQL("create table tb_order_record (id integer primary key autoincrement,content text,sender text,status integer default 0,receive_date text,clear_date text)");
        db.execSQL("create table tb_alert_class (id integer primary key autoincrement,alert_title text,color_id integer)");
        db.execSQL("create table tb_color_class (id integer primary key autoincrement,color integer,isused integer default 0)");
        // id is given explicitly rather than autoincremented so the seeded rows keep the ids that
        // getSetupItem and the settings list use, and name is unique so getOtherConfig finds at
        // most one row.
        db.execSQL("create table tb_setup (id integer primary key,name text unique,title text,value text,value2 text,type text,call_flag integer default 0,def_value text)");
        db.execSQL(devTableSql("tb_host_dev_info", HOST_DEV_COLUMES));
        db.execSQL(devTableSql("tb_net_dev_info", NET_DEV_COLUMES));
        // Only alerts whose ipaddr equals a device ip appear; an empty ipaddr is excluded
        // explicitly and a null one never satisfies the equality join.
        db.execSQL("create view v_alert_dev_host as select a.*,b.* from tb_alert_record a inner join tb_host_dev_info b on a.ipaddr=b.ip where a.ipaddr!=''");
        db.execSQL("create view v_alert_dev_net as select a.*,b.* from tb_alert_record a inner join tb_net_dev_info b on a.ipaddr=b.ip where a.ipaddr!=''");
        // Each row holds eight values matching the eight placeholders in order; the last fills
        // def_value, which is null for the first twelve rows and is what getOtherConfig falls back
        // to when value is empty.
        for (Object[] row : SETUP_ROWS) {
            db.execSQL("insert into tb_setup (id,name,title,value,value2,type,call_flag,def_value) values (?,?,?,?,?,?,?,?)", row);
        }
        // Every palette colour starts with isused 0, one row per array entry, twenty in all.
        for (int color : CLASS_COLORS) {
            db.execSQL("insert into tb_color_class (color,isused) values (?,0)", new Object[]{color});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //只有版本 1，无需升级
    }
}
