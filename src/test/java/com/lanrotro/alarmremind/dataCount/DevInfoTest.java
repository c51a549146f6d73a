/*
 * Robolectric tests for importing host and network device lists from CSV or zip files in the
 * callOutFile folder on external storage, and for looking devices up by address. Each test writes
 * its input with appFile, starts MainActivity through AppRun and clicks the import control. It
 * then checks toasts, row counts in tb_host_dev_info and tb_net_dev_info, or the counters on
 * screen. Results that may appear later are polled with AppRun.until or waited for with
 * AppRun.idle, not asserted at once.
 */
package com.lanrotro.alarmremind.dataCount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrotro.alarmremind.AppRun;
import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.common.Zip4jUtil;
import com.lanrotro.alarmremind.main.MainActivity;
import com.lanrotro.alarmremind.stubs.Start;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DevInfoTest {
    /**
     * Header plus two host rows. The second row has an empty IP and IPMI field, so the tests
     * expect 2 hosts in total, of which 1 has no address.
     */
    static final String HOST_CSV = "IP地址,资源池,机房,IPMI地址,业务描述\n10.1.1.5,一期,A机房,10.2.2.5,计费/数据库\n,二期,B机房,,备用\n";

    /**
     * Writes text as UTF-8 under callOutFile/ and returns the file. A name such as
     * tmp/hostDevInfo.csv puts it one folder deeper, and the zip tests use that to build the
     * archive in callOutFile itself. Start.installPhone() runs on every call, before the storage
     * directory is looked up.
     */
    static File appFile(String name, String text) throws Exception {
        Start.installPhone();
        File file = new File(Environment.getExternalStorageDirectory(), "callOutFile/" + name);
        // Needed for names with a subfolder such as tmp/; the result of mkdirs is not checked.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void csvImportReplacesTablesAndShowsCounts() throws Exception {
        appFile("hostDevInfo.csv", HOST_CSV);
        appFile("netDevInfo.csv", "IP地址,设备名称\n10.9.9.1,核心交换机\n");
        final MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tvImpDevInfo).performClick();
        // The latest toast reports the network file and its single data row.
        assertEquals("导入网络设备1台", ShadowToast.getTextOfLatestToast());
        // Importing the same files a second time must still leave 2 host rows and 1 network row,
        // so an import replaces table contents instead of appending to them.
        activity.findViewById(R.id.tvImpDevInfo).performClick();
        assertEquals("2", AppRun.queryString("select count(*) from tb_host_dev_info"));
        assertEquals("1", AppRun.queryString("select count(*) from tb_net_dev_info"));
        assertTrue(AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The no-address count of 1 comes from the second HOST_CSV row, whose IP field is
                // empty.
                return ((TextView) activity.findViewById(R.id.tvHostNoIpNum)).getText().toString().equals("1")
                        && ((TextView) activity.findViewById(R.id.tvHostDevNum)).getText().toString().equals("2");
            }
        }));
    }

    @Test
    public void csvWithUnknownHeaderImportsNothing() throws Exception {
        // This row is already in the table, so the test can show that a rejected file does not
        // clear it.
        AppRun.sql("insert into tb_host_dev_info (ip) values ('10.1.1.1')");
        // Neither header name is a known column, so the whole file is refused.
        appFile("hostDevInfo.csv", "名称,地址\na,b\n");
        MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tvImpDevInfo).performClick();
        assertEquals("主机设备文件的表头不对！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", AppRun.queryString("select count(*) from tb_host_dev_info"));
    }

    @Test
    public void encryptedZipAsksPasswordAndRefusesWrongOne() throws Exception {
        // The CSV goes into callOutFile/tmp so that the zip built from it, two parents up, sits at
        // callOutFile/hostDevInfo.zip.
        File csv = appFile("tmp/hostDevInfo.csv", HOST_CSV);
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        // Standard zip encryption with password "pw" makes the import ask for a password before
        // reading.
        new ZipFile(new File(csv.getParentFile().getParentFile(), "hostDevInfo.zip"), "pw".toCharArray()).addFile(csv, parameters);
        MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tvImpDevInfo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText("bad");
        // A wrong password keeps the same dialog open, shows the error in tvRemark and imports
        // nothing, so the same dialog is reused for the right password.
        dialog.findViewById(R.id.tvConform).performClick();
        assertEquals("密码错误！", ((TextView) dialog.findViewById(R.id.tvRemark)).getText().toString());
        assertEquals("0", AppRun.queryString("select count(*) from tb_host_dev_info"));
        ((EditText) dialog.findViewById(R.id.etInput)).setText("pw");
        dialog.findViewById(R.id.tvConform).performClick();
        // The import runs after the confirm click and may finish later, so the row count is
        // polled.
        assertTrue(AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(AppRun.queryString("select count(*) from tb_host_dev_info"));
            }
        }));
    }

    @Test
    public void damagedZipImportsNothingAndLeavesNoProgressThread() throws Exception {
        // 2000 rows make the compressed entry large enough that the damaged bytes fall inside the
        // compressed data.
        StringBuilder rows = new StringBuilder("IP地址,资源池\n");
        for (int i = 0; i < 2000; i++) rows.append("10.1.").append(i / 250).append('.').append(i % 250).append(",一期\n");
        File csv = appFile("tmp/hostDevInfo.csv", rows.toString());
        File zip = new File(csv.getParentFile().getParentFile(), "hostDevInfo.zip");
        new ZipFile(zip).addFile(csv);
        byte[] bytes = Files.readAllBytes(zip.toPath());
        // Bytes 200 to 259, 60 in all, are overwritten.
        java.util.Arrays.fill(bytes, 200, 260, (byte) 0xff);//压缩数据中途损坏
        Files.write(zip.toPath(), bytes);
        MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tvImpDevInfo).performClick();
        // Ten rounds of looper idling and real sleep, about two seconds, give any background unzip
        // time to fail and end.
        for (int i = 0; i < 10; i++) {
            AppRun.idle(100);
            Thread.sleep(100);
        }
        assertEquals("0", AppRun.queryString("select count(*) from tb_host_dev_info"));
        // After the failure, AppRun.noThreadIn must find no thread still tied to Zip4jUtil.
        assertTrue(AppRun.noThreadIn(Zip4jUtil.class));
    }

    /**
     * Opens the query dialog, types the address, presses OK, waits 500 ms and returns the result
     * list from the dialog that opens next.
     */
    private static RecyclerView query(MainActivity activity, String address) {
        activity.findViewById(R.id.tvQueryDevInfo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The address field is the first child of the alert dialog's custom content area.
        EditText etAddress = (EditText) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        etAddress.setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        return ShadowDialog.getLatestDialog().findViewById(R.id.rvBsdContent);
    }

    /**
     * Reads one result row. findViewHolderForAdapterPosition returns null for a row that is not
     * laid out, so only visible positions can be read.
     */
    private static String row(RecyclerView rv, int i) {
        return ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvShowDevInfoContent)).getText().toString();
    }

    @Test
    public void queryShowsDeviceRowsAndTotalsOrSaysNone() throws Exception {
        appFile("hostDevInfo.csv", HOST_CSV);
        final MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tvImpDevInfo).performClick();
        // Waits for the import to show 2 hosts; the result of until is not asserted here.
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) activity.findViewById(R.id.tvHostDevNum)).getText().toString().equals("2");
            }
        });
        RecyclerView rv = query(activity, "10.1.1.5");
        // One totals row and one row for the matching device.
        assertEquals(2, rv.getAdapter().getItemCount());
        // The totals describe the whole tables, not only the matches: 2 hosts, 1 of them without
        // an address.
        assertEquals("主机设备2台（无地址1台），网络设备0台（无地址0台）", row(rv, 0));
        assertTrue(row(rv, 1).contains("IPMI地址：10.2.2.5"));
        rv = query(activity, "10.7.7.7");
        // With no match, row 0 is still the totals line and row 1 holds the "not found" message.
        assertEquals("没有查询到地址为 10.7.7.7 的设备", row(rv, 1));
    }
}
