package com.lanrotro.alarmremind.setup;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrotro.alarmremind.AppRun;
import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.main.MainActivity;
import com.lanrotro.alarmremind.stubs.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupPageTest {

    private static View row(MainActivity activity, int position) {
        RecyclerView rvSetup = activity.findViewById(R.id.rvSetup);
        rvSetup.scrollToPosition(position);
        AppRun.idle(200);
        return rvSetup.findViewHolderForAdapterPosition(position).itemView;
    }

    private static MainActivity setupPage() throws Exception {
        MainActivity activity = AppRun.start();
        activity.changePage(2);
        AppRun.idle(1000);
        return activity;
    }

    @Test
    public void savedMatchStringReachesAlarmPageAndClearEmptiesIt() throws Exception {
        MainActivity activity = setupPage();
        ((EditText) row(activity, 0).findViewById(R.id.etSetupValue)).setText("955");
        row(activity, 0).findViewById(R.id.tvSetupSave).performClick();
        assertEquals("955", AppRun.queryString("select value from tb_setup where id=0"));
        assertEquals("955", ((TextView) activity.findViewById(R.id.tvMatchStr)).getText().toString());

        row(activity, 0).findViewById(R.id.tvSetupClear).performClick();
        row(activity, 0).findViewById(R.id.tvSetupSave).performClick();
        assertEquals("", AppRun.queryString("select value from tb_setup where id=0"));
        assertEquals("", ((TextView) activity.findViewById(R.id.tvMatchStr)).getText().toString());
    }

    @Test
    public void savedRowsStayGreyAfterScrolling() throws Exception {
        MainActivity activity = setupPage();
        RecyclerView rvSetup = activity.findViewById(R.id.rvSetup);
        for (int i = 0; i < 26; i++) row(activity, i);
        for (int i = 0; i < rvSetup.getChildCount(); i++) {
            assertEquals(activity.getResources().getColor(android.R.color.darker_gray),
                    ((TextView) rvSetup.getChildAt(i).findViewById(R.id.tvSetupSave)).getCurrentTextColor());
        }
    }

    @Test
    public void renamedLevelWordFilesAlarmsAndClearedOneFallsBackToDefault() throws Exception {
        MainActivity activity = setupPage();
        ((EditText) row(activity, 12).findViewById(R.id.etSetupValue)).setText("严重");
        row(activity, 12).findViewById(R.id.tvSetupSave).performClick();
        AppRun.receiveSms("10690001", "【严重】核心交换机故障", System.currentTimeMillis());
        assertEquals("1", AppRun.queryString("select warn_level from tb_alert_record"));

        row(activity, 12).findViewById(R.id.tvSetupClear).performClick();
        row(activity, 12).findViewById(R.id.tvSetupSave).performClick();
        AppRun.receiveSms("10690001", "【紧急】电源故障", System.currentTimeMillis());
        assertEquals("2", AppRun.queryString("select count(*) from tb_alert_record where warn_level=1"));
    }

    @Test
    public void callFlagCheckboxIsSavedAndCalls() throws Exception {
        AppRun.sql("update tb_setup set value='13800000000' where id=2");
        MainActivity activity = setupPage();
        ((CheckBox) activity.findViewById(R.id.cbCallFlag2)).setChecked(true);
        assertEquals("1", AppRun.queryString("select call_flag from tb_setup where id=4"));
        shadowOf(activity).clearNextStartedActivities();
        AppRun.receiveSms("10690001", "【重要】数据库连接数过高", System.currentTimeMillis());
        assertEquals("tel:13800000000", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void chosenSoundIsSavedAndPlayedForItsLevel() throws Exception {
        Start.installPhone();
        File folder = new File(Environment.getExternalStorageDirectory(), "callOutFile/sound");
        folder.mkdirs();
        File ring = new File(folder, "ring.mp3");
        new FileOutputStream(ring).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MainActivity activity = setupPage();
        row(activity, 3).findViewById(R.id.tvSetupValue).performClick();
        AppRun.idle(500);
        RecyclerView rvSound = activity.findViewById(R.id.rvSound);
        assertEquals(2, rvSound.getAdapter().getItemCount());
        assertEquals("默认", ((TextView) rvSound.getChildAt(0)).getText().toString());
        rvSound.getChildAt(1).performClick();
        AppRun.idle(500);
        assertNull(activity.findViewById(R.id.rvSound));
        assertEquals("ring", ((TextView) row(activity, 3).findViewById(R.id.tvSetupValue)).getText().toString());
        row(activity, 3).findViewById(R.id.tvSetupSave).performClick();
        assertEquals(ring.getAbsolutePath(), AppRun.queryString("select value2 from tb_setup where id=3"));

        AppRun.receiveSms("10690001", "【紧急】机房断电", System.currentTimeMillis());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvSoundStop).getVisibility());
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().isEmpty());
    }
}
