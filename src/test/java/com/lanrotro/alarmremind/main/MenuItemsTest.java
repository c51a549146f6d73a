/*
 * Robolectric tests for the menu items of MainActivity: the version toast, the registration dialog
 * that copies the device sign, the QQ chat link, clearing the app's own records, deleting alert
 * SMS from the phone inbox, the default-apps settings shortcut and exit. Each test starts the
 * activity through AppRun, clicks one menu view and checks a toast, a dialog, a started intent,
 * the clipboard or database contents. Actions that need confirmation go through confirm, which
 * presses OK on the newest dialog and lets the main looper run.
 */
package com.lanrotro.alarmremind.main;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanrotro.alarmremind.AppRun;
import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.common.common;
import com.lanrotro.alarmremind.stubs.SmsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuItemsTest {

    /**
     * Presses OK on the newest dialog and idles 500 ms so the confirmed work can finish before the
     * asserts.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBsdOkMydetail).performClick();
        AppRun.idle(500);
    }

    @Test
    public void versionShowsNameAndCode() throws Exception {
        MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tvVersion).performClick();
        // Shows the version name, then the version code in parentheses.
        assertEquals("版本：1.0（1）", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void regShowsDeviceSignAndCopiesIt() throws Exception {
        MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tvReg).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Computed the same way as the dialog, so the message and the clipboard contents can be
        // compared with it.
        String sign = common.getDeviceSign(activity, activity);
        assertEquals(sign, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(sign, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void qqOpensChatOrSaysNoApp() throws Exception {
        MainActivity activity = AppRun.start();
        // Clears earlier starts so the next started activity is the one this click caused.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.tvQQ).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + activity.getString(R.string.qq_number), intent.getDataString());
        // With checkActivities(true), Robolectric throws when no activity can handle an intent, so
        // the second click must reach the toast saying QQ is not installed.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.tvQQ).performClick();
        assertEquals("没有安装QQ！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void delAppSmsEmptiesAlarmAndStatisticsPages() throws Exception {
        // One alert and one order record with explicit ids, both dated now so they show on today's
        // pages.
        AppRun.sql("insert into tb_alert_record (id,content,sender,ipaddr,warn_level,receive_date,status,remain_status) values (7,'【紧急】宕机','10690001','',1,datetime('now','localtime'),0,0)");
        AppRun.sql("insert into tb_order_record (id,content,sender,status,receive_date) values (8,'请接单','10690002',0,datetime('now','localtime'))");
        final MainActivity activity = AppRun.start();
        // Lets the pages load these records first, so their emptying can be seen.
        AppRun.idle(2000);
        activity.findViewById(R.id.tvDelAppSms).performClick();
        confirm();
        assertEquals("0", AppRun.queryString("select count(*) from tb_alert_record"));
        assertEquals("0", AppRun.queryString("select count(*) from tb_order_record"));
        // The alarm list is emptied in place, without restarting the activity.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvWarnRecord)).getAdapter().getItemCount());
        // The statistics counter is refreshed later, so it is polled until it shows 0.
        assertTrue(AppRun.until(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) activity.findViewById(R.id.tvAlertCnt)).getText().toString().equals("0");
            }
        }));
    }

    @Test
    public void delAlertSmsDeletesOnlyAlarms() throws Exception {
        MainActivity activity = AppRun.start();
        // Each message is dated one hour ago.
        long old = System.currentTimeMillis() - 3600000L;
        AppRun.receiveSms("10690001", "【紧急】宕机", old);
        AppRun.receiveSms("10690003", "【提示】温度", old);
        AppRun.receiveSms("13910612345", "到机房了吗", old);
        AppRun.receiveSms("10690002", "【重要】请接单", old);
        activity.findViewById(R.id.tvDelAlertSms).performClick();
        confirm();
        // Only the two alarm messages, 【紧急】 and 【提示】, from 1069 senders are deleted. The personal
        // message and the 【重要】 order message stay.
        assertEquals("已删除告警短信2条", ShadowToast.getTextOfLatestToast());
        // group_concat over the inbox returns the addresses left, in one string.
        android.database.Cursor cursor = activity.getContentResolver().query(SmsStore.INBOX, new String[]{"group_concat(address)"}, null, null, null);
        cursor.moveToFirst();
        assertEquals("13910612345,10690002", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void recoverySysSmsAppOpensDefaultAppsSettings() throws Exception {
        MainActivity activity = AppRun.start();
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.tvRecoverySysSmsApp).performClick();
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void exitFinishesActivitiesAndStopsService() throws Exception {
        MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tvExit).performClick();
        assertTrue(activity.isFinishing());
        // Exit both finishes the activity and stops LocalService.
        assertEquals("com.lanrotro.alarmremind.guard.LocalService", shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }
}
