/*
 * Records each sent text in SmsStore's sent box and fires the sent and delivery PendingIntents at
 * once, based on the radioOn flag and the unreachable set.
 */
package com.lanrotro.alarmremind.stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * 替身：手机的无线电。SmsManager 发短信时写入发件箱，再按无线电状态回复发送结果（sentIntent）
 * 及对方的接收结果（deliveryIntent）。radioOn 为 false 时发送失败；unreachable 中的号码收不到。
 */
@Implements(SmsManager.class)
public class Radio extends ShadowSmsManager {
    public static boolean radioOn = true;
    public static final java.util.Set<String> unreachable = new java.util.HashSet<>();

    @Implementation
    @Override
    protected void sendTextMessage(String destinationAddress, String scAddress, String text,
                                   PendingIntent sentIntent, PendingIntent deliveryIntent) {
        super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        if (radioOn) {
            ContentValues values = new ContentValues();
            values.put("address", destinationAddress);
            values.put("body", text);
            RuntimeEnvironment.getApplication().getContentResolver().insert(SmsStore.SENT, values);
        }
        reply(sentIntent, radioOn ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_RADIO_OFF);
        if (radioOn) {
            reply(deliveryIntent, unreachable.contains(destinationAddress) ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
        }
    }

    //按短信长度分段：纯 ASCII 每条 160 字（分段时 153），否则 70 字（分段时 67）
    @Implementation
    protected java.util.ArrayList<String> divideMessage(String text) {
        // Unlike Android, which counts characters in the GSM 7-bit alphabet, this picks the
        // 160/153 limits by ASCII alone.
        boolean isAscii = text.matches("\\p{ASCII}*");
        int single = isAscii ? 160 : 70;
        int part = text.length() <= single ? single : (isAscii ? 153 : 67);
        java.util.ArrayList<String> parts = new java.util.ArrayList<>();
        for (int i = 0; i < text.length(); i += part) {
            parts.add(text.substring(i, Math.min(text.length(), i + part)));
        }
        return parts;
    }

    //每次发送的结果交给它自己的 PendingIntent，多条发送可同时等待结果
    private static void reply(PendingIntent pendingIntent, int resultCode) {
        if (pendingIntent == null) return;
        try {
            pendingIntent.send(RuntimeEnvironment.getApplication(), resultCode, null);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
