/*
 * Robolectric tests for the statistics page, page 3 of MainActivity. They cover counts by alert
 * level and by user-defined alert classes, the top lists by host fields, a chosen date range, the
 * editor for classes and their colours, and the data exports. Fixtures are written straight into
 * the tables with AppRun.sql. statisticsPage then opens the page and waits until the alert counter
 * shows the expected total before the checks run. The Config qualifier fixes the screen at 360 by
 * 640 dp, hdpi, so checks on laid-out views such as list rows and colour swatches run on a known
 * size.
 */
package com.lanrotro.alarmremind.dataCount;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanrotro.alarmremind.AppRun;
import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.common.SaveContent;
import com.lanrotro.alarmremind.main.MainActivity;

import net.lingala.zip4j.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-hdpi")
public class StatisticsTest {

    /**
     * Inserts an unhandled alert (status 0) from sender 10690001. With a null date it is dated one
     * minute ago in local time, so it counts as today. Any other date is spliced into the SQL as a
     * literal, while content, IP and level are bound as parameters.
     */
    private static void alarm(String content, String ip, int level, String date) {
        AppRun.sql("insert into tb_alert_record (content,sender,ipaddr,warn_level,receive_date,status) values (?,'10690001',?,?,"
                + (date == null ? "datetime('now','localtime','-1 minutes')" : "'" + date + "'") + ",0)", content, ip, level);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Joins the visible TextView children of one laid-out row with single spaces. Hidden labels
     * are skipped and nested views are not searched.
     */
    private static String rowText(RecyclerView rv, int position) {
        ViewGroup row = (ViewGroup) rv.getLayoutManager().findViewByPosition(position);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) sb.append(((TextView) child).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Waits until tvAlertCnt equals expectedAlertCnt, then idles another second so the other lists
     * can fill before the caller reads them.
     */
    private static MainActivity statisticsPage(final String expectedAlertCnt) throws Exception {
        final MainActivity activity = AppRun.start();
        activity.changePage(3);
        assertTrue(AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.tvAlertCnt).equals(expectedAlertCnt);
            }
        }));
        AppRun.idle(1000);
        return activity;
    }

    @Test
    public void todayCountsLevelsClassesAndTopListsWithRemainder() throws Exception {
        // Six hosts, pools 池1 to 池6, each with one alert today.
        for (int i = 1; i <= 6; i++) {
            AppRun.sql("insert into tb_host_dev_info (ip,pool) values (?,?)", "10.1.1." + i, "池" + i);
            alarm("【紧急】10.1.1." + i + " CPU高", "10.1.1." + i, 1, null);
        }
        alarm("【紧急】10.1.1.1 CPU高", "10.1.1.1", 1, null);
        // A level-4 alert with no address: it counts toward today's total but is linked to no
        // host.
        alarm("【提示】无地址", "", 4, null);
        // Dated outside today, so it is left out of every count; the total today is 6 + 1 + 1 = 8.
        alarm("【紧急】昨天", "", 1, "2000-01-01 00:00:00");
        AppRun.sql("insert into tb_alert_class (alert_title,color_id) values ('CPU',1)");
        AppRun.sql("insert into tb_alert_class (alert_title,color_id) values ('高',2)");
        MainActivity activity = statisticsPage("8");
        assertEquals("7", text(activity, R.id.tvHostNum));
        RecyclerView rvAlertSum = activity.findViewById(R.id.rvAlertSum);
        // Percentages are truncated: 7 of 8 = 87.5 shows as 87% and 1 of 8 = 12.5 as 12%.
        assertEquals("紧急 7 87%", rowText(rvAlertSum, 0));
        // The level-4 row sits at position 3.
        assertEquals("提示 1 12%", rowText(rvAlertSum, 3));
        RecyclerView rvAlertCnt = activity.findViewById(R.id.rvAlertCnt);
        assertEquals("CPU 7 87%", rowText(rvAlertCnt, 0));
        // Both classes match the same 7 "CPU高" alerts, so one alert can be counted in several
        // classes.
        assertEquals("高 7 87%", rowText(rvAlertCnt, 1));
        // The no-address alert matches no class and falls into the remainder row.
        assertEquals("其他告警 1 12%", rowText(rvAlertCnt, 2));
        RecyclerView rvTopHost = activity.findViewById(R.id.rvTopHost);
        ViewGroup poolCell = (ViewGroup) rvTopHost.getLayoutManager().findViewByPosition(0);
        // Shares are taken over the 7 host-linked alerts: 池1 has 2 of 7 = 28.57, shown as 28%.
        assertEquals("资源池 池1  2  28%", ((TextView) poolCell.getChildAt(0)).getText().toString());
        // 池1 plus four more pools fill children 0 to 4. The sixth pool's single alert goes to the
        // remainder at child 5: 1 of 7 = 14%.
        assertEquals("其他  1  14%", ((TextView) poolCell.getChildAt(5)).getText().toString());
    }

    @Test
    public void chosenRangeIncludesBothBounds() throws Exception {
        // Three alerts: at the range start, one minute before its end, and just after it.
        alarm("【紧急】a", "", 1, "2026-01-01 00:00:00");
        alarm("【紧急】b", "", 1, "2026-01-31 23:59:00");
        alarm("【紧急】c", "", 1, "2026-02-01 00:00:00");
        // None of these alerts is today, so the default view counts 0.
        MainActivity activity = statisticsPage("0");
        ((RadioButton) activity.findViewById(R.id.rb2)).setChecked(true);
        pickDate(activity, R.id.tvAlertCntBegin, 2026, 0, 1);
        pickTime(activity, R.id.tvCntBeginTime, 0, 0);
        pickDate(activity, R.id.tvAlertCntEnd, 2026, 0, 31);
        pickTime(activity, R.id.tvCntEndTime, 23, 59);
        // The end time is shown with seconds added, 23:59:00.
        assertEquals("2026-01-31", text(activity, R.id.tvAlertCntEnd));
        assertEquals("23:59:00", text(activity, R.id.tvCntEndTime));
        activity.findViewById(R.id.tvRefresh).performClick();
        final MainActivity act = activity;
        // Expecting 2 shows both bounds are inclusive: the 23:59:00 alert is counted and the
        // February one is not.
        assertTrue(AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(act, R.id.tvAlertCnt).equals("2");
            }
        }));
    }

    /**
     * month is zero-based, as in DatePicker.updateDate, so 0 means January.
     */
    private static void pickDate(MainActivity activity, int id, int year, int month, int day) {
        activity.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dpSelectDate)).updateDate(year, month, day);
        dialog.findViewById(R.id.selectDateConform).performClick();
    }

    private static void pickTime(MainActivity activity, int id, int hour, int minute) {
        activity.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker timePicker = dialog.findViewById(R.id.tpSelectTime);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        dialog.findViewById(R.id.selectTimeConform).performClick();
    }

    @Test
    public void topColumnsNeedFiveAndAreSaved() throws Exception {
        AppRun.sql("insert into tb_host_dev_info (ip,pool,room) values ('10.1.1.5','一期','A机房')");
        alarm("【紧急】10.1.1.5 宕机", "10.1.1.5", 1, null);
        final MainActivity activity = statisticsPage("1");
        activity.findViewById(R.id.tvSetupHost).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppRun.idle(500);
        RecyclerView rv = sheet.findViewById(R.id.rvDataCntTopSelectBsd);
        // Position 1 is the pool column, which starts checked.
        CheckBox pool = (CheckBox) rv.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(pool.isChecked());
        pool.setChecked(false);
        // Unchecking one of the five default columns leaves four, which is refused.
        sheet.findViewById(R.id.tvYes).performClick();
        assertEquals("需要选择5个字段！", ShadowToast.getTextOfLatestToast());
        ((CheckBox) rv.findViewHolderForAdapterPosition(4).itemView).setChecked(true);
        ((CheckBox) rv.findViewHolderForAdapterPosition(6).itemView).setChecked(true);
        // Clearing toasts makes sure the next assertion sees a new toast, not the earlier one.
        ShadowToast.reset();
        sheet.findViewById(R.id.tvYes).performClick();
        assertEquals("需要选择5个字段！", ShadowToast.getTextOfLatestToast());
        ((CheckBox) rv.findViewHolderForAdapterPosition(6).itemView).setChecked(false);
        sheet.findViewById(R.id.tvYes).performClick();
        // The accepted choice is saved as a comma-separated list under SAVED_TOP_SELECT_ITEM_HOST.
        assertEquals("2,3,4,5,27", SaveContent.read(activity, "SAVED_TOP_SELECT_ITEM_HOST"));
        final RecyclerView rvTopHost = activity.findViewById(R.id.rvTopHost);
        assertTrue(AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup cell = (ViewGroup) rvTopHost.getLayoutManager().findViewByPosition(0);
                // With the pool column dropped, the first top cell shows the room instead: 1 of 1
                // alert = 100%.
                return cell.getChildCount() > 0 && ((TextView) cell.getChildAt(0)).getText().toString().equals("A机房  1  100%");
            }
        }));
    }

    @Test
    public void alertClassAddEditDeleteAndColours() throws Exception {
        alarm("【紧急】CPU高", "", 1, null);
        final MainActivity activity = statisticsPage("1");
        final RecyclerView rvAlertCnt = activity.findViewById(R.id.rvAlertCnt);
        activity.findViewById(R.id.ivAlertClassAdd).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Confirming with an empty keyword is refused with a toast.
        sheet.findViewById(R.id.tvDataCntAddClassYes).performClick();
        assertEquals("请输入告警关键字！", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.etDataCntClass)).setText("CPU");
        AppRun.idle(500);
        GridView grid = sheet.findViewById(R.id.gvDataCntBsd);
        // The swatch at grid position 2 must be laid out with a real height before it is clicked.
        assertTrue(grid.getChildAt(2).findViewById(R.id.vvDataCntColor).getHeight() > 0);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        sheet.findViewById(R.id.tvDataCntAddClassYes).performClick();
        // Grid position 2 is stored as color_id 3, and that colour is then flagged as used.
        assertEquals("3", AppRun.queryString("select color_id from tb_alert_class where alert_title='CPU'"));
        assertEquals("1", AppRun.queryString("select isused from tb_color_class where id=3"));
        assertTrue(AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The class row comes first, then the remainder row, 2 rows in all; the one alert
                // matches CPU, 1 of 1 = 100%.
                return rvAlertCnt.getAdapter().getItemCount() == 2 && rowText(rvAlertCnt, 0).equals("CPU 1 100%");
            }
        }));

        // The edit icon toggles edit mode: the first click makes the titles editable and the
        // second saves them.
        activity.findViewById(R.id.ivAlertClassEdit).performClick();
        AppRun.idle(500);
        ((EditText) rvAlertCnt.getLayoutManager().findViewByPosition(0).findViewById(R.id.etAlertTitle)).setText("处理器");
        activity.findViewById(R.id.ivAlertClassEdit).performClick();
        assertEquals("处理器", AppRun.queryString("select alert_title from tb_alert_class"));

        AppRun.idle(1000);
        activity.findViewById(R.id.ivAlertClassEdit).performClick();
        AppRun.idle(500);
        // The delete takes effect when edit mode is left; the class row goes, colour 3 is freed
        // and only the remainder row is left.
        rvAlertCnt.getLayoutManager().findViewByPosition(0).findViewById(R.id.ivAlertDel).performClick();
        activity.findViewById(R.id.ivAlertClassEdit).performClick();
        assertEquals("0", AppRun.queryString("select count(*) from tb_alert_class"));
        assertEquals("0", AppRun.queryString("select isused from tb_color_class where id=3"));
        assertEquals(1, rvAlertCnt.getAdapter().getItemCount());
    }

    @Test
    public void cancelledClassFreesColourAndTwentyIsTheLimit() throws Exception {
        MainActivity activity = statisticsPage("0");
        activity.findViewById(R.id.ivAlertClassAdd).performClick();
        // Cancelling the add sheet must leave no colour flagged as used.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDataCntAddClassCancel).performClick();
        assertEquals("0", AppRun.queryString("select count(*) from tb_color_class where isused=1"));
        for (int i = 0; i < 19; i++) {
            // 19 classes using colours 1 to 19, added after the page has loaded.
            AppRun.sql("insert into tb_alert_class (alert_title,color_id) values (?,?)", "类" + i, i + 1);
        }
        // The page is started again so it reads the 19 new classes; with those, the add button
        // already refuses with the 20-type toast.
        activity = statisticsPage("0");
        activity.findViewById(R.id.ivAlertClassAdd).performClick();
        assertEquals("最多只能增加到20个类型！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWithPasswordMakesEncryptedZipAndShares() throws Exception {
        alarm("【紧急】CPU高", "", 1, null);
        MainActivity activity = statisticsPage("1");
        activity.findViewById(R.id.tvAlertDataExpT).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText("pw");
        // A password makes the export a zip encrypted with it.
        dialog.findViewById(R.id.tvConform).performClick();
        AppRun.idle(500);
        File zip = new File(text(activity, R.id.tvAlertDataExpFile));
        assertTrue(zip.getName().endsWith(".zip"));
        ZipFile zipFile = new ZipFile(zip, "pw".toCharArray());
        assertTrue(zipFile.isEncrypted());
        // Opened with the right password, Zip4jUtil.verify must return 0 for the exported archive.
        assertEquals(0, com.lanrotro.alarmremind.common.Zip4jUtil.verify(zipFile));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvAlertShareData).getVisibility());
        activity.findViewById(R.id.tvAlertShareData).performClick();
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        // Sharing starts a chooser whose wrapped intent carries the file as EXTRA_STREAM.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void smsAndCountExportsWithoutPasswordWritePlainCsv() throws Exception {
        AppRun.sql("insert into tb_host_dev_info (ip,pool) values ('10.1.1.5','一期')");
        alarm("【紧急】10.1.1.5 宕机", "10.1.1.5", 1, null);
        MainActivity activity = statisticsPage("1");
        // The SMS export reads the phone's inbox, so a message one minute old is placed there.
        AppRun.receiveSms("10690001", "【紧急】10.1.1.5 宕机", System.currentTimeMillis() - 60000);
        activity.findViewById(R.id.tvSmsDataExpT).performClick();
        // Closing the password dialog without a password writes a plain CSV.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvClose).performClick();
        AppRun.idle(500);
        String sms = new String(java.nio.file.Files.readAllBytes(new File(text(activity, R.id.tvAlertDataExpFile)).toPath()), "UTF-8");
        assertTrue(sms.startsWith("短信id,发信号码,短信内容,时间,类型\n") && sms.contains("10690001,【紧急】10.1.1.5 宕机"));

        activity.findViewById(R.id.tvCountDataExpT).performClick();
        final MainActivity act = activity;
        assertTrue(AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the password dialog is up and the count-export button is enabled
                // again.
                return ShadowDialog.getLatestDialog().findViewById(R.id.etInput) != null && act.findViewById(R.id.tvCountDataExpT).isEnabled();
            }
        }));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvClose).performClick();
        AppRun.idle(500);
        String count = new String(java.nio.file.Files.readAllBytes(new File(text(activity, R.id.tvAlertDataExpFile)).toPath()), "UTF-8");
        // Each row joins the alert with its state, sender, IP, content, class ("其他" here, since no
        // class is defined) and level.
        assertTrue(count.contains(",未接单,10690001,10.1.1.5,【紧急】10.1.1.5 宕机,其他,紧急,"));
        // The host's pool comes from the join with tb_host_dev_info.
        assertTrue(count.contains(",一期,"));
    }

    @Test
    public void emptyDataExportSaysSoAndWritesNothing() throws Exception {
        MainActivity activity = statisticsPage("0");
        activity.findViewById(R.id.tvAlertDataExpT).performClick();
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tvCountDataExpT).performClick();
        assertEquals("该时间段没有告警数据，或没有关联到设备！", ShadowToast.getTextOfLatestToast());
        // Neither refused export leaves an alert CSV behind.
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "callOutFile/expAlertFile.csv").exists());
    }
}
