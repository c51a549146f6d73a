package com.lanrotro.alarmremind.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanrotro.alarmremind.AppRun;
import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.common.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void startShowsMenuAndAsksForPermissions() throws Exception {
        MainActivity activity = AppRun.start();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vpMain)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.tvToRight).isShown());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestPemssionAty.class.getName(), intent.getComponent().getClassName());
        assertArrayEquals(new String[]{"android.permission.READ_SMS", "android.permission.RECEIVE_SMS",
                "android.permission.SEND_SMS"}, intent.getStringArrayExtra("mustPermissionArray"));

        //用户拒绝且不再询问：不再重复请求，结束并返回取消
        RequestPemssionAty aty = Robolectric.buildActivity(RequestPemssionAty.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(aty).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        aty.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(aty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(aty).getResultCode());
    }

    @Test
    public void menuItemsSwitchPagesAndBackReturnsToMenu() throws Exception {
        MainActivity activity = AppRun.start();
        ViewPager vpMain = activity.findViewById(R.id.vpMain);
        activity.findViewById(R.id.tvToRight).performClick();
        assertEquals(1, vpMain.getCurrentItem());
        activity.findViewById(R.id.tvConfig).performClick();
        assertEquals(2, vpMain.getCurrentItem());
        activity.findViewById(R.id.tvQueryDevWarnHis).performClick();
        assertEquals(3, vpMain.getCurrentItem());
        activity.onBackPressed();
        assertEquals(0, vpMain.getCurrentItem());
    }

    @Test
    public void alarmPageShowsStoredAlarmsAndConfig() throws Exception {
        AppRun.sql("insert into tb_alert_record (id,content,sender,ipaddr,warn_level,receive_date,status,remain_status) values (7,'【紧急】主机宕机','10690001','',1,?,0,0)",
                common.getCurentTimeStr());
        MainActivity activity = AppRun.start();
        activity.changePage(1);
        RecyclerView rvWarnRecord = activity.findViewById(R.id.rvWarnRecord);
        assertEquals(1, rvWarnRecord.getAdapter().getItemCount());
        assertEquals("106", ((TextView) activity.findViewById(R.id.tvMatchStr)).getText().toString());
    }

    @Test
    public void setupPageListsSetupRows() throws Exception {
        MainActivity activity = AppRun.start();
        activity.changePage(2);
        AppRun.idle(1000);
        RecyclerView rvSetup = activity.findViewById(R.id.rvSetup);
        assertEquals(26, rvSetup.getAdapter().getItemCount());
        assertEquals("告警短信号码包含", ((TextView) rvSetup.getChildAt(0).findViewById(R.id.tvSetupItem)).getText().toString());
    }

    @Test
    public void statisticsPageCountsTodaysAlarms() throws Exception {
        AppRun.sql("insert into tb_alert_record (content,sender,warn_level,receive_date,status) values ('【重要】磁盘满','10690001',2,?,0)",
                common.getCurentTimeStr());
        AppRun.sql("insert into tb_alert_record (content,sender,warn_level,receive_date,status) values ('【重要】旧告警','10690001',2,'2000-01-01 08:00:00',0)");
        final MainActivity activity = AppRun.start();
        activity.changePage(3);
        assertTrue(AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) activity.findViewById(R.id.tvAlertCnt)).getText().toString().equals("1");
            }
        }));
        assertEquals("0", ((TextView) activity.findViewById(R.id.tvHostDevNum)).getText().toString());
    }
}
