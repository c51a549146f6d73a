/*
 * Dialog shaped like a toast: a padded TextView on a transparent window at the bottom or centre,
 * whose text can change while shown and which can dismiss itself after a delay. The delay is
 * posted on the TextView, so each setShowTime call replaces the pending dismissal.
 */
package com.lanrotro.alarmremind.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

/**
 * 类似 Toast 的提示窗，文字可以更新，可定时关闭
 */
public class AlertDiagForToast extends Dialog {
    public static final int TOAST_DIAG_GRAVITY_CENTER = 0;
    public static final int TOAST_DIAG_GRAVITY_BOTTOM = 1;
    private TextView tvShow;
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) dismiss();
        }
    };

    /**
     * @param showTime 显示时长，毫秒，0 为不自动关闭
     */
    public AlertDiagForToast(Context context, String text, int showTime, int gravity) {
        super(context);
        tvShow = new TextView(context);
        tvShow.setPadding(40, 24, 40, 24);
        tvShow.setTextColor(Color.WHITE);
        tvShow.setBackgroundColor(0xCC000000);
        tvShow.setText(text);
        setContentView(tvShow);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Any gravity other than TOAST_DIAG_GRAVITY_BOTTOM, including unknown values, centres
            // the window.
            window.setGravity(gravity == TOAST_DIAG_GRAVITY_BOTTOM ? Gravity.BOTTOM : Gravity.CENTER);
        }
        setShowTime(showTime);
    }

    public void setShowText(String text) {
        tvShow.setText(text);
    }

    public void setShowTime(int ms) {
        // Removing first keeps at most one pending dismissal; for example setShowTime(3000)
        // followed by setShowTime(0) cancels the timer and leaves the dialog open until dismissed
        // by hand.
        tvShow.removeCallbacks(dismissRunnable);
        if (ms > 0) {
            tvShow.postDelayed(dismissRunnable, ms);
        }
    }
}
