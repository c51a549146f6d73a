/*
 * Hosts the app's four swipeable pages and links them: each fragment reports events through a
 * listener interface implemented here, and the activity passes each event on to the page that must
 * react, e.g. refreshing statistics after alarm data changes. Menu taps arrive in
 * onToolFragInterClick and lead to page changes, confirmation sheets, web pages, device data
 * import and query, feedback upload and downloads. Overlays such as web pages and the sound list
 * go into the flMain container on the back stack, and onBackPressed closes them before returning
 * to the menu page. onCreate also starts the permission request screen each time it runs.
 */
package com.lanrotro.alarmremind.main;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.os.Handler;
import android.os.Message;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrotro.alarmremind.App;
import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.common.ConformBSD;
import com.lanrotro.alarmremind.guard.LocalService;
import com.lanrotro.alarmremind.alarm.MainFragment;
import com.lanrotro.alarmremind.common.HttpURLConnectionUtil;
import com.lanrotro.alarmremind.common.SqliteDBHelper;
import com.lanrotro.alarmremind.common.Zip4jUtil;
import com.lanrotro.alarmremind.common.common;
import com.lanrotro.alarmremind.dataCount.DataCntFragment;
import com.lanrotro.alarmremind.setup.SetupFragment;
import com.lanrotro.alarmremind.setup.SoundItemFragment;
import com.lanrotro.alarmremind.toolMenu.ToolMenuFrag;

import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 程序入口：左右滑动的四个页面，0 菜单，1 告警，2 设置，3 统计
 */
public class MainActivity extends FragmentActivity implements MainFragment.OnMainFragInterListener2,
        ToolMenuFrag.OnToolFragInterListener, DataCntFragment.OnDataCntFragListener,
        SoundItemFragment.OnListFragmentInteractionListener, SetupFragment.OnSetupFragInterListener {
    private String TAG = "callOut";
    private ViewPager vpMain;
    private MainFragment mainFragment;
    private SetupFragment setupFragment;
    private DataCntFragment dataCntFragment;
    /**
     * Device totals shown at the top of the device query sheet; they stay 0 until the setters at
     * the end of this class are called.
     */
    private int totalHostNum, totalHostNoIpNum, totalNetNum, totalNetNoIpNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        App.getInstance().addActivity(this);
        // References to three of the pages are kept so callbacks can call them directly; their
        // place in the list below is the index changePage uses.
        mainFragment = MainFragment.newInstance(null, null);
        setupFragment = new SetupFragment();
        dataCntFragment = DataCntFragment.newInstance(null, null);
        final List<Fragment> fragments = Arrays.asList(ToolMenuFrag.newInstance(null, null), mainFragment, setupFragment, dataCntFragment);
        vpMain = findViewById(R.id.vpMain);
        // With a limit of size minus one, here 3, off-screen pages are kept, so the fragment
        // references above keep their views across swipes.
        vpMain.setOffscreenPageLimit(fragments.size() - 1);//页面全部保留
        // Always returns the same instances from the list rather than creating new fragments.
        vpMain.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        //申请权限，必须权限为短信的读、收、发
        Intent intent = new Intent(this, RequestPemssionAty.class);
        // All seven permissions are requested, and the three SMS ones are also passed as a
        // separate mandatory array for the receiving activity.
        intent.putExtra("permissionArray", new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        intent.putExtra("mustPermissionArray", new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.SEND_SMS});
        // True only when Build.BRAND matches that brand string, ignoring case.
        intent.putExtra("needGotoPermissionWin", "huawei".equalsIgnoreCase(Build.BRAND));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the menu page when no overlay is stacked and the pager is elsewhere;
        // otherwise the default pops the overlay or leaves. E.g. on the statistics page one Back
        // goes to the menu and a second Back leaves.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && vpMain.getCurrentItem() != 0) {
            changePage(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onToolFragInterClick(View view) {
        // Dispatches on the tapped view's id; any id not listed here does nothing.
        switch (view.getId()) {
            case R.id.tvToRight:
                changePage(1);
                break;
            case R.id.tvConfig:
                changePage(2);
                break;
            case R.id.tvQueryDevWarnHis:
                changePage(3);
                break;
            case R.id.tvImpSmsData:
                // Shows the alarm page before asking it to show its SMS import confirmation.
                changePage(1);
                mainFragment.impSmsConformBSD();
                break;
            case R.id.tvPrivacy:
                showWebPage("privacyPolicy");
                break;
            case R.id.tvUserServiceAgreement:
                showWebPage("userServiceAgreement");
                break;
            case R.id.tvFirstNote:
                showWebPage("authority");
                break;
            case R.id.tvFAQ:
                showWebPage("FAQ");
                break;
            case R.id.tvImpDevInfo:
                impDevInfo();
                break;
            case R.id.tvQueryDevInfo:
                queryDevInfoDiag();
                break;
            case R.id.tvVersion:
                showVersion();
                break;
            case R.id.tvReg:
                showDeviceSign();
                break;
            case R.id.tvQQ:
                // Opens a chat through a custom URI scheme with the number from resources; when no
                // app handles the scheme, startOrToast shows the message.
                startOrToast(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + getString(R.string.qq_number))), "没有安装QQ！");
                break;
            case R.id.tvDelAppSms:
                conform("确认清除程序中的告警及接单记录", new ConformBSD.OnClickListener() {
                    @Override
                    public void conform() {
                        // Empties both record tables, then refreshes the alarm page and the
                        // statistics so neither keeps showing removed rows.
                        SQLiteDatabase db = new SqliteDBHelper(MainActivity.this, "alert_db", null, 1).getWritableDatabase();
                        db.execSQL("delete from tb_alert_record");
                        db.execSQL("delete from tb_order_record");
                        db.close();
                        mainFragment.refreshData();
                        onMainFragInterListener2();
                        Toast.makeText(MainActivity.this, "已清除！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void cancle() {
                    }
                });
                break;
            case R.id.tvDelAlertSms:
                conform("确认删除系统中的告警短信", new ConformBSD.OnClickListener() {
                    @Override
                    public void conform() {
                        //与 MainFragment.impSmsData 相同的告警短信规则：号码包含匹配字符串且比它长，内容有级别关键字且没有接单关键字
                        String matchStr = common.getSetupItem(MainActivity.this, 0).getSetupItemValue();
                        // Order must match the placeholders: the match string twice, for the
                        // address must contain it and the address must be longer, then the four
                        // level keywords, then the two order keywords that must be absent. With
                        // match string abc, address xabcy qualifies and address abc does not.
                        String[] args = {matchStr, matchStr, common.getOtherConfig(MainActivity.this, "warn_marjor_name"),
                                common.getOtherConfig(MainActivity.this, "warn_high_name"), common.getOtherConfig(MainActivity.this, "warn_middle_name"),
                                common.getOtherConfig(MainActivity.this, "warn_low_name"), common.getOtherConfig(MainActivity.this, "order_take_str"),
                                common.getOtherConfig(MainActivity.this, "order_take_sucess_str")};
                        // The provider returns how many inbox rows were deleted, and that count is
                        // shown in the toast.
                        int count = getContentResolver().delete(Uri.parse("content://sms/inbox"), "instr(address,?)>0 and length(address)>length(?)"
                                + " and (instr(body,?)>0 or instr(body,?)>0 or instr(body,?)>0 or instr(body,?)>0) and instr(body,?)=0 and instr(body,?)=0", args);
                        Toast.makeText(MainActivity.this, "已删除告警短信" + count + "条", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void cancle() {
                    }
                });
                break;
            case R.id.tvRecoverySysSmsApp://在默认应用设置中把短信应用改回系统短信
                startOrToast(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS), "无法打开默认应用设置！");
                break;
            case R.id.tvExit:
                // The service returns START_STICKY, so it is stopped explicitly before the app
                // exits.
                stopService(new Intent(this, LocalService.class));
                App.getInstance().exit();
                break;
            case R.id.tvFeedback:
                feedbackBsd();
                break;
            case R.id.tvDownloadSound:
                downloadSound();
                break;
            case R.id.tvGuardDownload:
                downloadGuard();
                break;
        }
    }

    /**
     * 导入设备信息：callOutFile 目录下的 hostDevInfo.csv、netDevInfo.csv（或同名 .zip），
     * 分别替换主机、网络设备表的全部数据
     */
    private void impDevInfo() {
        // For each table a zip that is a valid archive takes priority over the csv with the same
        // base name, so only one of them is imported. found counts tables that had some source
        // file, so the hint toast only appears when neither table had one.
        File folder = common.getAppFolder();
        int found = 0;
        for (String tbName : new String[]{"tb_host_dev_info", "tb_net_dev_info"}) {
            String name = tbName.equals("tb_host_dev_info") ? "hostDevInfo" : "netDevInfo";
            File zip = new File(folder, name + ".zip");
            File csv = new File(folder, name + ".csv");
            if (Zip4jUtil.isArchiveFile(zip)) {
                found++;
                try {
                    // The zip is extracted into the unzip subfolder, and the import is left to
                    // impHandler; tbName is handed over so the handler can tell which table the
                    // extracted file belongs to.
                    Zip4jUtil.Unzip(this, zip, new File(folder, "unzip").getAbsolutePath(), null, impHandler, false, tbName);
                } catch (ZipException e) {
                    Toast.makeText(this, "解压失败！", Toast.LENGTH_SHORT).show();
                }
            } else if (csv.isFile()) {
                found++;
                showImpResult(tbName, impDevInfoFile(csv, tbName));
            }
        }
        if (found > 0) {
            onMainFragInterListener2();//刷新统计页面的设备数
        } else {
            Toast.makeText(this, "请将设备信息文件 hostDevInfo.csv、netDevInfo.csv（或 zip）放到 callOutFile 目录", Toast.LENGTH_LONG).show();
        }
    }

    //解压完成（what 为 2）后导入解压出的文件，otherInfo 为表名
    private Handler impHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only a message with what 2 and a destFilePath leads to an import; other messages are
            // still reported as handled by returning true.
            if (msg.what == 2 && msg.getData().getString("destFilePath") != null) {
                String tbName = msg.getData().getString("otherInfo");
                showImpResult(tbName, impDevInfoFile(new File(msg.getData().getString("destFilePath")), tbName));
                // Refreshes the statistics after this import, separately from the refresh
                // impDevInfo does.
                onMainFragInterListener2();
            }
            return true;
        }
    });

    private void showImpResult(String tbName, int count) {
        String devName = tbName.equals("tb_host_dev_info") ? "主机设备" : "网络设备";
        // A negative count means impDevInfoFile found no usable header column; zero or more is the
        // number of imported rows.
        Toast.makeText(this, count < 0 ? devName + "文件的表头不对！" : "导入" + devName + count + "台", Toast.LENGTH_SHORT).show();
    }

    /**
     * CSV 文件：第一行为列的别名（common.getTableColumeNameAlias），其后每行一台设备
     * @return 导入的设备数，表头中没有可识别的列时为 -1
     */
    private int impDevInfoFile(File csv, String tbName) {
        // Removes every byte-order mark and splits on LF or CRLF, so line endings from either
        // style of file give the same lines.
        String[] lines = common.readFile(csv).replace("\uFEFF", "").split("\r?\n");
        List<String> aliases = common.getTableColumeNameAlias(this, tbName);
        List<String> columes = common.getTableColumeName(this, tbName);
        // The -1 limit keeps trailing empty fields, so a header ending in a comma still gives one
        // entry per column.
        String[] header = lines[0].split(",", -1);
        // Maps each csv column to its position in the alias list, which must be in the same order
        // as the column-name list; -1 marks an unknown column, which is skipped. E.g. aliases
        // [serial, A, B] and header B,x,A give index [2,-1,1], so cols holds column names 2 and 1
        // and marks is ?,?.
        int[] index = new int[header.length];
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < header.length; i++) {
            index[i] = aliases.indexOf(header[i].trim());
            if (index[i] > 0) {//第 0 列序号由数据库生成
                cols.append(cols.length() > 0 ? "," : "").append(columes.get(index[i]));
                marks.append(marks.length() > 0 ? "," : "").append("?");
            }
        }
        // Returns before the database is opened, so the table is left untouched when no column is
        // recognised.
        if (cols.length() == 0) return -1;
        int count = 0;
        SQLiteDatabase db = new SqliteDBHelper(this, "alert_db", null, 1).getWritableDatabase();
        // The delete and all inserts share one transaction and become final once
        // setTransactionSuccessful and endTransaction run.
        db.beginTransaction();
        // Every existing row is dropped first, so a file with a good header and no data rows
        // leaves the table empty and returns 0.
        db.execSQL("delete from " + tbName);
        for (int k = 1; k < lines.length; k++) {
            // Blank lines are skipped and not counted.
            if (lines[k].trim().length() == 0) continue;
            String[] values = lines[k].split(",", -1);
            List<String> args = new ArrayList<>();
            for (int i = 0; i < header.length; i++) {
                // Values are collected in the same column order as cols, and a short row is padded
                // with empty strings; fields past the header are ignored. In the example, row
                // v1,v2 puts v1 in column 2 and an empty string in column 1.
                if (index[i] > 0) args.add(i < values.length ? values[i].trim() : "");
            }
            // Table and column names come from the fixed table list and column-name list, and the
            // cell values are bound through placeholders.
            db.execSQL("insert into " + tbName + " (" + cols + ") values (" + marks + ")", args.toArray());
            count++;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return count;
    }

    //输入地址查询设备信息，同时显示设备总数
    private void queryDevInfoDiag() {
        final EditText etAddress = new EditText(this);
        etAddress.setHint("IP地址");
        new AlertDialog.Builder(this).setTitle("查询设备信息").setView(etAddress).setNegativeButton("取消", null)
                .setPositiveButton("查询", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The trimmed text, which may be empty, is passed on as the address.
                        showDevInfo(etAddress.getText().toString().trim());
                    }
                }).show();
    }

    /**
     * Builds one list of maps, each with a data text and a flag: first a summary of the four
     * totals, then a not-found line when the query returns nothing, then the query rows.
     */
    private void showDevInfo(String address) {
        final List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> total = new HashMap<>();
        total.put("data", String.format("主机设备%d台（无地址%d台），网络设备%d台（无地址%d台）",
                totalHostNum, totalHostNoIpNum, totalNetNum, totalNetNoIpNum));
        total.put("flag", "0");
        rows.add(total);
        // The raw List is added as it is, so its elements must be maps with the same data key that
        // the adapter and the copy action read.
        List devRows = common.qureyDevInfoData(this, address, "ip", false);
        if (devRows.size() == 0) {
            Map<String, String> none = new HashMap<>();
            none.put("data", "没有查询到地址为 " + address + " 的设备");
            none.put("flag", "0");
            rows.add(none);
        }
        rows.addAll(devRows);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetEdit);
        View contentView = View.inflate(this, R.layout.show_dev_info_bsd, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.rvBsdContent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ShowDevInfoAdapter(rows));
        ((TextView) contentView.findViewById(R.id.tvBsdTitleMydetail)).setText("设备信息");
        contentView.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        contentView.findViewById(R.id.tvCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copy joins the data text of every row, the summary included, with a blank line
                // between them.
                List<String> texts = new ArrayList<>();
                for (Map<String, String> row : rows) {
                    texts.add(row.get("data"));
                }
                common.copyToWx(MainActivity.this, common.listToString(texts, "\n\n"));
            }
        });
        bottomSheetDialog.setContentView(contentView);
        bottomSheetDialog.show();
    }

    /**
     * Lets each confirmation take only a title and a listener; the listener holds the conform and
     * cancle actions.
     */
    private void conform(String title, ConformBSD.OnClickListener listener) {
        ConformBSD conformBSD = new ConformBSD(this, R.style.BottomSheetEdit, title);
        conformBSD.setListener(listener);
        conformBSD.show();
    }

    /**
     * Turns an intent that no activity can handle into a toast with failText instead of an
     * uncaught exception.
     */
    private void startOrToast(Intent intent, String failText) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, failText, Toast.LENGTH_SHORT).show();
        }
    }

    private void showVersion() {
        try {
            // Looks up this app's own package; the exception branch only logs.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Toast.makeText(this, "版本：" + info.versionName + "（" + info.versionCode + "）", Toast.LENGTH_LONG).show();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    //设备注册码即设备签名，可复制转发
    private void showDeviceSign() {
        final String sign = common.getDeviceSign(this, this);
        new AlertDialog.Builder(this).setTitle("设备注册码").setMessage(sign).setNegativeButton("关闭", null)
                .setPositiveButton("复制转发", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        common.copyToWx(MainActivity.this, sign);
                    }
                }).show();
    }

    //服务器上的网页：隐私政策、用户服务协议、权限说明、常见问题
    private void showWebPage(String type) {
        // The page is added over the pager in flMain and pushed on the back stack, so Back removes
        // it before onBackPressed's page logic applies. E.g. type FAQ loads the root url followed
        // by /FAQ.html.
        getSupportFragmentManager().beginTransaction().add(R.id.flMain,
                PrivacyPolicyFrag.newInstance(HttpURLConnectionUtil.getHttpRootUrl() + "/" + type + ".html", type))
                .addToBackStack(null).commit();
    }

    /**
     * Posts the toast to the UI thread, so callbacks that may not run on it can call this.
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //意见反馈
    private void feedbackBsd() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetEdit);
        View bottomSheet = View.inflate(this, R.layout.feedback_bsd, null);
        final EditText etFeedBackTitle = bottomSheet.findViewById(R.id.etFeedBackTitle);
        final EditText etFeedBackContent = bottomSheet.findViewById(R.id.etFeedBackContent);
        final EditText etFeedBackContact = bottomSheet.findViewById(R.id.etFeedBackContact);
        bottomSheet.findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheet.findViewById(R.id.tvSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = etFeedBackTitle.getText().toString().trim();
                String content = etFeedBackContent.getText().toString().trim();
                // Title and description are required; the contact field may stay empty.
                if (title.length() == 0 || content.length() == 0) {
                    Toast.makeText(MainActivity.this, "请输入标题及描述内容！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("title", title);
                map.put("content", content);
                map.put("contact", etFeedBackContact.getText().toString().trim());
                map.put("devSign", common.getDeviceSign(MainActivity.this, MainActivity.this));
                HttpURLConnectionUtil.post(MainActivity.this, "/dev/feedback", map, null, new HttpURLConnectionUtil.CallBack() {
                    @Override
                    public void onRequestComplete(Object result) {
                        // Only the result timeOut counts as failure; any other result shows the
                        // thank-you text.
                        showToast(result.equals("timeOut") ? "连接超时，请检查网络！" : "已提交，谢谢！");
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });
                // The sheet closes as soon as the request is sent, without waiting for the
                // callback.
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setContentView(bottomSheet);
        bottomSheetDialog.show();
    }

    //下载的文件先建好，下载方法只写入已存在的文件
    private File newDownloadFile(String name) {
        File file = new File(common.getAppFolder(), name);
        try {
            // createNewFile leaves an existing file as it is and only creates an empty one when it
            // is missing; a failure is just logged and the File is still returned.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    //下载提示音包，解压到 callOutFile/sound，设置中选择声音时可见
    private void downloadSound() {
        final File file = newDownloadFile("sound.zip");
        Toast.makeText(this, "正在下载提示音...", Toast.LENGTH_SHORT).show();
        HttpURLConnectionUtil.getDownloadFile(this, this, HttpURLConnectionUtil.getHttpRootUrl() + "/sound.zip", file, new HttpURLConnectionUtil.CallBack() {
            @Override
            public void onRequestComplete(final Object result) {
                // The result is handled on the UI thread because it shows toasts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the exact result sucess counts as a finished download; every other
                        // value is reported as a network timeout.
                        if (!result.equals("sucess")) {
                            Toast.makeText(MainActivity.this, "连接超时，请检查网络！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // Extracts the package into the sound folder of the app directory.
                            Zip4jUtil.Unzip(MainActivity.this, file, new File(common.getAppFolder(), "sound").getAbsolutePath(), null, null, true, null);
                            Toast.makeText(MainActivity.this, "提示音已下载，可在设置中选择", Toast.LENGTH_SHORT).show();
                        } catch (ZipException e) {
                            Toast.makeText(MainActivity.this, "解压失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    //下载守护程序安装包，交给系统安装
    private void downloadGuard() {
        final File file = newDownloadFile("guard.apk");
        Toast.makeText(this, "正在下载守护程序...", Toast.LENGTH_SHORT).show();
        try {
            HttpURLConnectionUtil.okDownloadFile(this, this, HttpURLConnectionUtil.getHttpRootUrl() + "/guard.apk", file, new HttpURLConnectionUtil.CallBack() {
                @Override
                public void onRequestComplete(Object result) {
                    if (!result.equals("sucess")) {
                        showToast("连接超时，请检查网络！");
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The APK is offered through this package's FileProvider authority, and the
                    // read grant lets the installing app open it.
                    intent.setDataAndType(FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".fileprovider", file),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        showToast("没有可安装的程序！");
                    }
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        } catch (Exception e) {
            showToast("下载失败！");
        }
    }

    //告警或接单数据有变化，刷新统计
    @Override
    public void onMainFragInterListener2() {
        // The statistics fragment may have no view yet, and refresh is only called once it does.
        if (dataCntFragment.getView() != null) {
            dataCntFragment.refresh(false);
        }
    }

    @Override
    public void changePage(int position) {
        vpMain.setCurrentItem(position);
    }

    @Override
    public void onDataCntFragListener() {
        // Statistics changed alarm data, so the alarm page reloads its records.
        mainFragment.refreshData();
    }

    //选择了声音，填入设置项并关闭声音列表
    @Override
    public void onListFragmentInteraction(String audioTitle, int warn_level, String audioPath, String audioTitle2) {
        // Passes level, title and path to the settings page, then pops the sound list that
        // onSetupFragInterListener pushed.
        setupFragment.setSound(warn_level, audioTitle, audioPath);
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void callBack(boolean status) {
        // true goes to the alarm page (1), false to the menu (0).
        changePage(status ? 1 : 0);
    }

    @Override
    public void onSetupFragInterListener(int setupId, String actionName, SetupFragment.OnSetupFragInterListener listener) {
        // Only the selectSound action is handled: it opens the sound list for this setup id as an
        // overlay on the back stack; other action names are ignored.
        if (actionName.equals("selectSound")) {
            getSupportFragmentManager().beginTransaction().add(R.id.flMain, SoundItemFragment.newInstance(setupId))
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public void refreshVolume(int audioMode) {
        mainFragment.refreshVolume(audioMode);
    }

    //设置已保存，告警页面重新读取配置；只改了呼叫标志时统计页面不必刷新
    @Override
    public void onRefreshConfig(boolean callFlag) {
        mainFragment.loadConfig(true);
        if (!callFlag) {
            dataCntFragment.loadConfig(false);
        }
    }

    /**
     * Stores a total that only showDevInfo reads; the same holds for the three setters below.
     */
    public void setTotalHostNum(int totalHostNum) {
        this.totalHostNum = totalHostNum;
    }

    public void setTotalHostNoIpNum(int totalHostNoIpNum) {
        this.totalHostNoIpNum = totalHostNoIpNum;
    }

    public void setTotalNetNum(int totalNetNum) {
        this.totalNetNum = totalNetNum;
    }

    public void setTotalNetNoIpnum(int totalNetNoIpNum) {
        this.totalNetNoIpNum = totalNetNoIpNum;
    }
}
