/*
 * Turns every change notification into an empty MainFragment.MSG_INBOX message on the handler
 * passed in, which is also the handler the superclass uses to deliver onChange.
 */
package com.lanrotro.alarmremind.alarm;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * 监听短信数据库 content://sms 的变化，变化时通知 MainFragment 读取新短信
 */
public class SMSContentObserver extends ContentObserver {
    private Handler mHandler;

    public SMSContentObserver(Context context, Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        mHandler.obtainMessage(MainFragment.MSG_INBOX).sendToTarget();
    }
}
