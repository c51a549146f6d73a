/*
 * Installs the fake phone on a fresh temporary sdcard unless it is already in place, and launches
 * the manifest's launcher activity. It then advances the main looper by 3 seconds in 100 ms steps
 * so timed work can fire, and saves the decor view as target/screen.png.
 */
package com.lanrotro.alarmremind.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动器：宿主（Robolectric 充当手机）的部分，别无其他。装上手机的替身（给出公告文件时还启动服务器的替身），
 * 运行清单中的启动 Activity，空转主线程，把屏幕存为 target/screen.png 并打印路径。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start {

    /**
     * 手机：一张新的存储卡（每次运行同一路径，如同真机），短信库和媒体库。已装好时不再重装
     */
    public static void installPhone() {
        File sdcard = new File(System.getProperty("java.io.tmpdir"), "sdcard");
        if (Environment.getExternalStorageDirectory().equals(sdcard)) return;
        delete(sdcard);
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SmsStore.install();
        AudioStore.install();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    public static Activity launch() throws Exception {
        installPhone();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static File screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name);
        FileOutputStream os = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
        return file;
    }

    @Test
    public void start() throws Exception {
        //-Dbulletins=公告.json -Dwww=网页目录：同时启动服务器的替身
        if (System.getProperty("bulletins") != null) {
            AppServer.start(new File(System.getProperty("bulletins")), new File(System.getProperty("www", "stubs/www")), new File("stubs/server.p12"));
        }
        Activity activity = launch();
        for (int i = 0; i < 30; i++) {//公告在启动 1 秒后读取
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        File png = screenshot(activity.getWindow().getDecorView(), "screen.png");
        System.out.println("屏幕已保存：" + png.getAbsolutePath());
        AppServer.stop();
    }
}
