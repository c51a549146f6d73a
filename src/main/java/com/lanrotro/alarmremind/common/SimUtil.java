/*
 * Maps a SIM slot index to its active subscription id, returning -1 when the service is
 * unavailable, the slot has no active subscription or the lookup throws SecurityException, which
 * is caught and printed.
 */
package com.lanrotro.alarmremind.common;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

/**
 * 双卡手机取卡槽对应的 subscription id
 */
public class SimUtil {

    /**
     * @param slot 卡槽，从 0 开始
     * @return 该卡槽的 subId，没有卡或没有权限时返回 -1
     */
    public static int getSubId(Context context, int slot) {
        try {
            SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            SubscriptionInfo info = manager == null ? null : manager.getActiveSubscriptionInfoForSimSlotIndex(slot);
            if (info != null) {
                return info.getSubscriptionId();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
