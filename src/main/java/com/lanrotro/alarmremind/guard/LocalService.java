/*
 * Runs as an unbound started service that does no work itself; returning START_STICKY asks the
 * system to recreate it after killing it, and onBind returns null so clients cannot bind.
 */
package com.lanrotro.alarmremind.guard;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台服务，被系统回收后自动重启，使程序保持在后台运行以便接收告警短信
 */
public class LocalService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
