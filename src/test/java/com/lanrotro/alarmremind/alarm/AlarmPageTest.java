/*
 * Drives MainActivity end to end under Robolectric. Each test seeds tables through AppRun.sql,
 * delivers SMS with AppRun.receiveSms, and clicks rows, buttons and dialog controls. It then
 * checks adapter counts, table columns, spoken text, started intents and the SMS sent box. The
 * static flags of the Radio stub make sends fail, and confirm taps the OK control of the newest
 * dialog. Many checks on the alarm list use row 0, which these tests expect to be the most
 * recently received alarm.
 */
package com.lanrotro.alarmremind.alarm;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrotro.alarmremind.AppRun;
import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import com.lanrotro.alarmremind.stubs.Radio;
import com.lanrotro.alarmremind.stubs.SmsStore;
import android.content.ContentValues;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.style.ClickableSpan;
import android.widget.EditText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmPageTest {

    private static RecyclerView warnList(MainActivity activity) {
        return activity.findViewById(R.id.rvWarnRecord);
    }

    /**
     * Works only for a row that is laid out: findViewHolderForAdapterPosition returns null for an
     * off-screen position, and this call would then fail.
     */
    private static TextView rowView(RecyclerView rv, int position, int id) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Setting 2 supplies the number to dial, and call_flag 1 on setting 3 enables calling. An SMS
     * without a level tag is not listed, while a 【紧急】 one is stored with warn_level 1, spoken and
     * dialed.
     */
    @Test
    public void alarmSmsIsFiledSpokenAndCalled() throws Exception {
        AppRun.sql("update tb_setup set value='13800000000' where id=2");
        AppRun.sql("update tb_setup set call_flag=1 where id=3");
        MainActivity activity = AppRun.start();
        activity.changePage(1);
        // Clearing the starts recorded so far makes getNextStartedActivity below return the call
        // rather than an earlier launch.
        shadowOf(activity).clearNextStartedActivities();
        AppRun.receiveSms("10690001", "你好", System.currentTimeMillis());
        assertEquals(0, warnList(activity).getAdapter().getItemCount());

        AppRun.receiveSms("10690001", "【紧急】10.1.1.5 宕机", System.currentTimeMillis());
        assertEquals(1, warnList(activity).getAdapter().getItemCount());
        assertEquals("1", AppRun.queryString("select warn_level from tb_alert_record where sender='10690001'"));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("紧急", shadowOf(tts).getLastSpokenText());
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
    }

    /**
     * With setting 1 holding the order sender, two order rows are expected: one from that sender
     * and one from a different sender whose body reports an order taken.
     */
    @Test
    public void orderSmsFromOrderSenderIsListed() throws Exception {
        AppRun.sql("update tb_setup set value='10690002' where id=1");
        MainActivity activity = AppRun.start();
        AppRun.receiveSms("10690002", "请接单：机房巡检", System.currentTimeMillis());
        AppRun.receiveSms("10690003", "工单接单成功", System.currentTimeMillis());
        RecyclerView rvOrderRecord = activity.findViewById(R.id.rvOrderRecord);
        assertEquals(2, rvOrderRecord.getAdapter().getItemCount());
        assertEquals("2", AppRun.queryString("select count(*) from tb_order_record"));
    }

    /**
     * Covers three send outcomes. A normal send stores status 2, shows the success mark and sends
     * "Y" to the sender. A number in Radio.unreachable, and a send while Radio.radioOn is false,
     * both leave status 3, and the latter also shows the failure mark.
     */
    @Test
    public void takeOrderFollowsRadioResults() throws Exception {
        MainActivity activity = AppRun.start();
        activity.changePage(1);
        AppRun.receiveSms("10690001", "【重要】磁盘满", System.currentTimeMillis());
        AppRun.idle(1000);
        rowView(warnList(activity), 0, R.id.tvOrderTake).performClick();
        AppRun.idle(500);
        assertEquals("2", AppRun.queryString("select status from tb_alert_record"));
        assertEquals("接单短信发送成功", rowView(warnList(activity), 0, R.id.tvMark).getText().toString());
        assertEquals("10690001:Y", AppRun.lastSentSms());

        Radio.unreachable.add("10690009");
        AppRun.receiveSms("10690009", "【次要】风扇故障", System.currentTimeMillis());
        AppRun.idle(1000);
        rowView(warnList(activity), 0, R.id.tvOrderTake).performClick();
        AppRun.idle(500);
        // The stub flags are static, so they are reset right after each click to keep the next
        // step's send working.
        Radio.unreachable.clear();
        assertEquals("3", AppRun.queryString("select status from tb_alert_record where sender='10690009'"));

        //无线电关闭：发送失败，不算已发送
        AppRun.receiveSms("10690008", "【提示】温度偏高", System.currentTimeMillis());
        Radio.radioOn = false;
        rowView(warnList(activity), 0, R.id.tvOrderTake).performClick();
        AppRun.idle(500);
        Radio.radioOn = true;
        assertEquals("3", AppRun.queryString("select status from tb_alert_record where sender='10690008'"));
        assertEquals("接单短信发送失败", rowView(warnList(activity), 0, R.id.tvMark).getText().toString());
    }

    /**
     * Twenty rows are seeded; row i was received i minutes ago and has a call number only when i
     * is even. So the newest, id 1, sits at position 0, and position p holds id p + 1.
     */
    @Test
    public void scrolledRowsShowOnlyTheirOwnCallNumber() throws Exception {
        for (int i = 1; i <= 20; i++) {
            AppRun.sql("insert into tb_alert_record (id,content,sender,ipaddr,warn_level,receive_date,status,call_phone,remain_status) values (?,'【提示】温度偏高','10690001','',4,datetime('now','localtime',?),0,?,1)",
                    i, "-" + i + " minutes", i % 2 == 0 ? "13800000000" : null);
        }
        MainActivity activity = AppRun.start();
        activity.changePage(1);
        RecyclerView rv = warnList(activity);
        // Scrolling through every position makes the list rebind rows into reused views before the
        // visible ones are checked.
        for (int i = 0; i < 20; i++) {
            rv.scrollToPosition(i);
            AppRun.idle(100);
        }
        for (int i = 0; i < rv.getChildCount(); i++) {
            int id = rv.getChildAdapterPosition(rv.getChildAt(i)) + 1;//最新的是 id 1
            // Example: position 1 is id 2 and must show 13800000000, while position 2 is id 3 and
            // must show empty text.
            assertEquals(id % 2 == 0 ? "13800000000" : "", ((TextView) rv.getChildAt(i).findViewById(R.id.tvShowCall)).getText().toString());
        }
    }

    /**
     * Clearing a single alarm hides it and stores status 4. After show-all the row returns with
     * its button labelled 重新标识, and clicking that button sets the status back to 0.
     */
    @Test
    public void clearOneMarkAgainAndShowCleared() throws Exception {
        MainActivity activity = AppRun.start();
        activity.changePage(1);
        AppRun.receiveSms("10690001", "【提示】温度偏高", System.currentTimeMillis());
        AppRun.idle(1000);
        rowView(warnList(activity), 0, R.id.tvWarnClear).performClick();
        AppRun.idle(500);
        assertEquals(0, warnList(activity).getAdapter().getItemCount());
        assertEquals("4", AppRun.queryString("select status from tb_alert_record"));

        activity.findViewById(R.id.tvWarnShowAll).performClick();
        AppRun.idle(1000);
        assertEquals(1, warnList(activity).getAdapter().getItemCount());
        TextView tvWarnClear = rowView(warnList(activity), 0, R.id.tvWarnClear);
        assertEquals("重新标识", tvWarnClear.getText().toString());
        tvWarnClear.performClick();
        assertEquals("0", AppRun.queryString("select status from tb_alert_record"));
    }

    /**
     * The seeded alarm is 20 minutes old with remain_status 0. Within 3 seconds of start,
     * remain_status must become 1, the overtime text must be spoken and the stop button shown. A
     * click on that button hides it again and leaves no row with remain_status 0.
     */
    @Test
    public void overtimeAlarmRemindsOnce() throws Exception {
        AppRun.sql("insert into tb_alert_record (id,content,sender,ipaddr,warn_level,receive_date,status,remain_status) values (3,'【紧急】链路中断','10690001','',1,datetime('now','localtime','-20 minutes'),0,0)");
        MainActivity activity = AppRun.start();
        AppRun.idle(3000);
        assertEquals("1", AppRun.queryString("select remain_status from tb_alert_record where id=3"));
        assertEquals("告警超时未处理", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvSoundStop).getVisibility());
        activity.findViewById(R.id.tvSoundStop).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tvSoundStop).getVisibility());
        assertNull(AppRun.queryString("select id from tb_alert_record where remain_status=0"));
    }

    /**
     * The list is emptied by clear-all and left idle for 3 seconds before an overdue row is added
     * and shown. That row must still get remain_status 1, so the overtime check has to run again
     * after the list was empty.
     */
    @Test
    public void overtimeCheckRestartsAfterListWasEmptied() throws Exception {
        MainActivity activity = AppRun.start();
        activity.changePage(1);
        AppRun.receiveSms("10690001", "【紧急】链路中断", System.currentTimeMillis());
        activity.findViewById(R.id.tvWarnClear).performClick();
        confirm();
        AppRun.idle(3000);
        AppRun.sql("insert into tb_alert_record (id,content,sender,ipaddr,warn_level,receive_date,status,remain_status) values (3,'【紧急】链路中断','10690002','',1,datetime('now','localtime','-20 minutes'),0,0)");
        activity.findViewById(R.id.tvWarnShowAll).performClick();
        AppRun.idle(1000);
        assertEquals("1", AppRun.queryString("select remain_status from tb_alert_record where id=3"));
    }

    /**
     * After recreate, the SMS content URI must have exactly one observer and the receiver count
     * must equal the count taken before, so the page's registrations are not doubled.
     */
    @Test
    public void recreatedPageWatchesSmsOnce() throws Exception {
        MainActivity activity = AppRun.start();
        int receivers = shadowOf(activity.getApplication()).getRegisteredReceivers().size();
        activity.recreate();
        AppRun.idle(500);
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(android.net.Uri.parse("content://sms/")).size());
        assertEquals(receivers, shadowOf(activity.getApplication()).getRegisteredReceivers().size());
    }

    /**
     * Taps the OK control of the newest dialog, then idles so the confirmed action runs.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBsdOkMydetail).performClick();
        AppRun.idle(500);
    }

    /**
     * The first alarm is taken by hand before take-all. The sent box, sorted by address, must hold
     * exactly one Y per sender, so take-all does not reply a second time to the alarm already
     * taken. The receiver count must also return to its starting value.
     */
    @Test
    public void takeAllRepliesToEachSenderThenClearAll() throws Exception {
        MainActivity activity = AppRun.start();
        activity.changePage(1);
        int receivers = shadowOf(activity.getApplication()).getRegisteredReceivers().size();
        AppRun.receiveSms("10690111", "【紧急】链路中断", System.currentTimeMillis());
        rowView(warnList(activity), 0, R.id.tvOrderTake).performClick();
        AppRun.idle(500);
        AppRun.receiveSms("10690222", "【重要】磁盘满", System.currentTimeMillis());
        AppRun.receiveSms("10690333", "【次要】风扇故障", System.currentTimeMillis());
        activity.findViewById(R.id.tvTakeAll).performClick();
        confirm();
        assertEquals("10690111:Y,10690222:Y,10690333:Y", AppRun.sentSms());
        assertEquals("3", AppRun.queryString("select count(*) from tb_alert_record where status=2"));
        assertEquals(receivers, shadowOf(activity.getApplication()).getRegisteredReceivers().size());

        // Clear-all then hides every row, while all three rows stay in the table with status 4.
        activity.findViewById(R.id.tvWarnClear).performClick();
        confirm();
        assertEquals(0, warnList(activity).getAdapter().getItemCount());
        assertEquals("3", AppRun.queryString("select count(*) from tb_alert_record where status=4"));
    }

    /**
     * Clearing the order list empties the adapter but keeps the row, changing its status from 0 to
     * 1.
     */
    @Test
    public void clearOrderListKeepsRecordsAsCleared() throws Exception {
        AppRun.sql("insert into tb_order_record (id,content,sender,status,receive_date) values (9,'请接单','10690002',0,'2026-01-01 08:00:00')");
        MainActivity activity = AppRun.start();
        RecyclerView rvOrderRecord = activity.findViewById(R.id.rvOrderRecord);
        assertEquals(1, rvOrderRecord.getAdapter().getItemCount());
        activity.findViewById(R.id.tvOrderClear).performClick();
        assertEquals(0, rvOrderRecord.getAdapter().getItemCount());
        assertEquals("1", AppRun.queryString("select status from tb_order_record where id=9"));
    }

    /**
     * Auto reply is on for the whole day with level setting 1. A 【次要】 alarm gets no reply. A 【紧急】
     * alarm gets none at once but is answered within the next 3.5 seconds and ends with status 2,
     * while the 【次要】 row from 10690008 stays at 0.
     */
    @Test
    public void autoTakeOrderRepliesInsideWindow() throws Exception {
        AppRun.sql("update tb_setup set value='1' where name='autoTakeOrderFlag'");
        AppRun.sql("update tb_setup set value='00:00' where name='autoTakeOrderBegin'");
        AppRun.sql("update tb_setup set value='23:59' where name='autoTakeOrderEnd'");
        AppRun.sql("update tb_setup set value='1' where name='autoTakeOrderLevel'");
        AppRun.start();
        AppRun.receiveSms("10690009", "【次要】风扇故障", System.currentTimeMillis());
        AppRun.idle(3500);
        assertNull(AppRun.lastSentSms());
        AppRun.receiveSms("10690001", "【紧急】业务中断", System.currentTimeMillis());
        // Checked straight after delivery, so the automatic reply must not be sent at the moment
        // of receipt.
        assertNull(AppRun.lastSentSms());
        AppRun.receiveSms("10690008", "【次要】温度偏高", System.currentTimeMillis());
        AppRun.idle(3500);
        assertEquals("10690001:Y", AppRun.lastSentSms());
        assertEquals("2", AppRun.queryString("select status from tb_alert_record where sender='10690001'"));
        assertEquals("0", AppRun.queryString("select status from tb_alert_record where sender='10690008'"));
    }

    /**
     * Two SIM subscriptions are registered, ids 11 and 12 in slots 0 and 1. With smsSenderSelected
     * set to 2, the first reply goes through subscription 12. After the setting is changed to 0
     * and reloaded with onRefreshConfig, the second reply goes through the default SmsManager.
     */
    @Test
    public void replyGoesThroughChosenCardThenDefaultAgain() throws Exception {
        SubscriptionManager manager = (SubscriptionManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(manager).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).buildSubscriptionInfo());
        AppRun.sql("update tb_setup set value='2' where name='smsSenderSelected'");
        MainActivity activity = AppRun.start();
        activity.changePage(1);
        AppRun.receiveSms("10690001", "【重要】磁盘满", System.currentTimeMillis());
        rowView(warnList(activity), 0, R.id.tvOrderTake).performClick();

        AppRun.sql("update tb_setup set value='0' where name='smsSenderSelected'");
        activity.onRefreshConfig(false);
        AppRun.receiveSms("10690002", "【重要】内存满", System.currentTimeMillis());
        rowView(warnList(activity), 0, R.id.tvOrderTake).performClick();
        // Each SmsManager shadow keeps its own last message, so these two assertions show which
        // manager sent each reply.
        assertEquals("10690001", shadowOf(SmsManager.getSmsManagerForSubscriptionId(12)).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("10690002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    /**
     * The window opens two hours from now and closes three hours from now, so an alarm received
     * now must still be unanswered after 3.5 seconds.
     */
    @Test
    public void autoTakeOrderWaitsOutsideWindow() throws Exception {
        AppRun.sql("update tb_setup set value='1' where name='autoTakeOrderFlag'");
        AppRun.sql("update tb_setup set value=strftime('%H:%M','now','localtime','+2 hours') where name='autoTakeOrderBegin'");
        AppRun.sql("update tb_setup set value=strftime('%H:%M','now','localtime','+3 hours') where name='autoTakeOrderEnd'");
        AppRun.start();
        AppRun.receiveSms("10690001", "【紧急】业务中断", System.currentTimeMillis());
        AppRun.idle(3500);
        assertNull(AppRun.lastSentSms());
    }

    /**
     * A day-old alarm, a day-old order SMS from the order sender, and a Y sent to the alarm sender
     * one minute later are placed in the SMS store before importing.
     */
    @Test
    public void importHistorySmsOnceAndMarkReplied() throws Exception {
        AppRun.sql("update tb_setup set value='10690002' where id=1");
        MainActivity activity = AppRun.start();
        long old = System.currentTimeMillis() - 86400000L;
        AppRun.receiveSms("10690001", "【重要】昨天的告警", old);
        AppRun.receiveSms("10690002", "请接单", old);
        ContentValues sent = new ContentValues();
        sent.put("address", "10690001");
        sent.put("body", "Y");
        sent.put("date", old + 60000);
        activity.getContentResolver().insert(SmsStore.SENT, sent);
        // Importing twice checks that the second import adds nothing: afterwards the table still
        // holds one alarm with status 1, and the list shows one row.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.tvImpSmsData).performClick();
            confirm();
            final MainActivity act = activity;
            // until advances both real and fake time, so it waits for the order row whether the
            // import finishes on another thread or on the main looper.
            AppRun.until(new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "1".equals(AppRun.queryString("select count(*) from tb_order_record"));
                }
            });
            AppRun.idle(1000);
        }
        assertEquals("1", AppRun.queryString("select count(*) from tb_alert_record"));
        assertEquals("1", AppRun.queryString("select status from tb_alert_record"));
        assertEquals(1, warnList(activity).getAdapter().getItemCount());
    }

    /**
     * The rota dialog is saved once while empty and once with text. When reopened it shows the
     * saved text with one ClickableSpan over the phone number, and clicking that span starts an
     * activity with that number's tel: URI.
     */
    @Test
    public void rotaIsSavedReopenedAndDialsWhenNotEditing() throws Exception {
        MainActivity activity = AppRun.start();
        activity.changePage(1);
        activity.findViewById(R.id.ivContact).performClick();
        Dialog rota = ShadowDialog.getLatestDialog();
        rota.findViewById(R.id.tvSave).performClick();
        ((EditText) rota.findViewById(R.id.etRota)).setText("今天值班 张三 13900000000");
        rota.findViewById(R.id.tvSave).performClick();
        rota.findViewById(R.id.tvBack).performClick();

        activity.findViewById(R.id.ivContact).performClick();
        EditText etRota = ShadowDialog.getLatestDialog().findViewById(R.id.etRota);
        assertEquals("今天值班 张三 13900000000", etRota.getText().toString());
        ClickableSpan[] spans = etRota.getText().getSpans(0, etRota.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        shadowOf(activity).clearNextStartedActivities();
        spans[0].onClick(etRota);
        assertEquals("tel:13900000000", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deviceSheetAndNoticeComposerUseDeviceRows() throws Exception {
        AppRun.sql("insert into tb_host_dev_info (ip,ipmi_addr,sn,dev_desc) values ('10.1.1.5','10.2.2.5','SN001','计费/数据库')");
        MainActivity activity = AppRun.start();
        activity.changePage(1);
        AppRun.receiveSms("10690001", "【紧急】10.1.1.5 宕机", System.currentTimeMillis());
        AppRun.idle(1000);
        rowView(warnList(activity), 0, R.id.tvMess).performClick();
        AppRun.idle(500);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rvBsdContent = sheet.findViewById(R.id.rvBsdContent);
        assertEquals(1, rvBsdContent.getAdapter().getItemCount());
        rvBsdContent.getChildAt(0).findViewById(R.id.tvCopyToWX).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("IPMI地址：10.2.2.5"));
        // The chooser start is read from the application's record, so that record is cleared
        // first.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        sheet.findViewById(R.id.tvCopy).performClick();
        Intent share = shadowOf(activity.getApplication()).getNextStartedActivity();
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));

        rowView(warnList(activity), 0, R.id.tvGetNotiData).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        String text = ((EditText) notice.findViewById(R.id.etNotiContent)).getText().toString();
        assertTrue(text.contains("IPMI地址：10.2.2.5") && text.contains("SN：SN001"));
        notice.findViewById(R.id.tvCopy).performClick();
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void noticeOfNetworkDeviceAlarmNamesTheSwitch() throws Exception {
        AppRun.sql("insert into tb_net_dev_info (ip,hostname,sn,dev_desc) values ('10.9.9.1','核心交换机','SW001','汇聚')");
        MainActivity activity = AppRun.start();
        activity.changePage(1);
        AppRun.receiveSms("10690001", "【紧急】10.9.9.1 端口down", System.currentTimeMillis());
        AppRun.idle(1000);
        rowView(warnList(activity), 0, R.id.tvGetNotiData).performClick();
        String text = ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etNotiContent)).getText().toString();
        assertTrue(text.endsWith("关联设备信息：\nSN：SW001\n业务描述：汇聚"));
    }
}
