package com.lanrotro.alarmremind;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.lanrotro.alarmremind.common.SqliteDBHelper;
import com.lanrotro.alarmremind.main.MainActivity;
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
        SQLiteDatabase db = new SqliteDBHelper(RuntimeEnvironment.getApplication(), "alert_db", null, 1).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    //主线程时间前进，直到条件成立（最多 10 秒）
    public static boolean until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.call()) return true;
            idle(100);
            Thread.sleep(20);
        }
        return condition.call();
    }
}
