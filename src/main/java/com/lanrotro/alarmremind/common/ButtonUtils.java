package com.lanrotro.alarmremind.common;

/**
 * 防止重复点击
 */
public class ButtonUtils {
    /**
     * One value shared by all callers, so a click on one button also blocks quick clicks on
     * another.
     */
    private static long lastClickTime = 0;

    /**
     * @param diff 两次点击的最小间隔，毫秒
     * @return 距上次允许的点击已超过 diff 时返回 true，表示本次点击有效
     */
    public static boolean isFastClick(long diff) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < diff) {
            return false;
        }
        lastClickTime = time;
        return true;
    }
}
