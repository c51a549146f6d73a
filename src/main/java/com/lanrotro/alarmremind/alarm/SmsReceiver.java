/*
 * Handles an incoming SMS broadcast only when this app is the default SMS package: it joins the
 * message parts and inserts one unread row into the inbox provider, otherwise it returns at once.
 */
package com.lanrotro.alarmremind.alarm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * 收到短信广播。本程序被设为默认短信应用时，系统不再写入收件箱，由这里写入，
 * 收件箱的变化再由 SMSContentObserver 交给 MainFragment 处理
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            return;//系统短信应用负责写入收件箱
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) return;
        // A long message arrives as several SmsMessage parts; appending them in array order
        // rebuilds the full text, and the sender address is taken from the first part.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            body.append(message.getMessageBody());
        }
        ContentValues values = new ContentValues();
        values.put("address", messages[0].getOriginatingAddress());
        values.put("body", body.toString());
        values.put("date", System.currentTimeMillis());
        // read 0 marks the message unread and type 1 marks it as received, matching the inbox the
        // row is inserted into.
        values.put("read", 0);
        values.put("type", 1);
        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }
}
