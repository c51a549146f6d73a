package com.lanrotro.alarmremind.toolMenu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrotro.alarmremind.AppRun;
import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.common.HttpURLConnectionUtil;
import com.lanrotro.alarmremind.common.common;
import com.lanrotro.alarmremind.main.MainActivity;
import com.lanrotro.alarmremind.stubs.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File www;
    private String mySign;

    @Before
    public void startServer() throws Exception {
        mySign = common.getDeviceSign(null, RuntimeEnvironment.getApplication());
        www = tmp.newFolder("www");
        Files.write(new File(www, "FAQ.html").toPath(), "<html><body>常见问题</body></html>".getBytes(StandardCharsets.UTF_8));
        File bulletinFile = tmp.newFile("bulletins.json");
        Files.write(bulletinFile.toPath(), ("[{\"id\":1,\"title\":\"系统升级\",\"content\":\"周六升级\",\"date\":\"2026-12-01 09:00:00\",\"publisher\":\"开发者\",\"orgCode\":\"000000\",\"role\":\"sys\",\"devSign\":\"\",\"otherInfo\":\"\"},"
                + "{\"id\":2,\"title\":\"交接班\",\"content\":\"清除已处理告警\",\"date\":\"2026-12-05 18:30:00\",\"publisher\":\"值班长\",\"orgCode\":\"000000\",\"role\":\"user\",\"devSign\":\"" + mySign + "\",\"otherInfo\":\"\"}]")
                .getBytes(StandardCharsets.UTF_8));
        AppServer.start(bulletinFile, www, new File("stubs/server.p12"));
    }

    @After
    public void stopServer() {
        AppServer.stop();
    }

    private static boolean until(Callable<Boolean> condition) throws Exception {
        return AppRun.until(condition);
    }

    private static ViewGroup flipper(MainActivity activity) {
        return activity.findViewById(R.id.viewFlipper);
    }

    private static MainActivity startWithBanner() throws Exception {
        final MainActivity activity = AppRun.start();
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return flipper(activity).getChildCount() == 2;
            }
        }));
        return activity;
    }

    @Test
    public void bannerShowsBulletinsMarksSysAndPollsEvery30s() throws Exception {
        final MainActivity activity = startWithBanner();
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoBulltin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNewBulltinFlag).getVisibility());
        assertEquals("系统公告： 系统升级", ((TextView) flipper(activity).getChildAt(1)).getText().toString());
        Map<String, Object> bulletin = new HashMap<>(AppServer.bulletins.get(0));
        bulletin.put("id", 3);
        AppServer.bulletins.add(bulletin);
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                AppRun.idle(3000);
                return flipper(activity).getChildCount() == 3;
            }
        }));
    }

    @Test
    public void noBulletinsShowsNoBulletinText() throws Exception {
        AppServer.bulletins.clear();
        MainActivity activity = AppRun.start();
        AppRun.idle(2000);
        Thread.sleep(500);
        AppRun.idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoBulltin).getVisibility());
    }

    @Test
    public void detailOpensRefreshesDeletesAndEditsOwnBulletin() throws Exception {
        final MainActivity activity = startWithBanner();
        flipper(activity).getChildAt(0).performClick();
        final Dialog detail = ShadowDialog.getLatestDialog();
        final RecyclerView rv = detail.findViewById(R.id.rvBulltinDetail);
        AppRun.idle(500);
        assertEquals(2, rv.getAdapter().getItemCount());
        detail.findViewById(R.id.tvPublishButtin).performClick();
        assertEquals("公共版本不能发通告！", ShadowToast.getTextOfLatestToast());

        AppRun.idle(1500);
        detail.findViewById(R.id.tvRefreshButtin).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已完成刷新！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(2, rv.getAdapter().getItemCount());

        View own = rv.findViewHolderForAdapterPosition(0).itemView;//id 2，本机发布
        assertEquals(View.VISIBLE, own.findViewById(R.id.ivBulltinEdit).getVisibility());
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivBulltinDel).getVisibility());
        own.findViewById(R.id.ivBulltinEdit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etFeedBackTitle)).setText("交接班（修订）");
        edit.findViewById(R.id.tvSubmit).performClick();
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "交接班（修订）".equals(AppServer.bulletins.get(1).get("title"));
            }
        }));
        assertEquals(2, AppServer.bulletins.size());

        own.findViewById(R.id.ivBulltinDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBsdOkMydetail).performClick();
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter().getItemCount() == 1 && flipper(activity).getChildCount() == 1;
            }
        }));
        assertEquals(1, AppServer.bulletins.size());

        //服务器停止后刷新：提示超时，列表保持不变
        AppServer.stop();
        Thread.sleep(1000);
        detail.findViewById(R.id.tvRefreshButtin).performClick();
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "连接超时，请检查网络！".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertEquals(1, rv.getAdapter().getItemCount());
        Thread.sleep(200);
        assertTrue(AppRun.noThreadIn(MarqueeTextLayout.class));

        detail.findViewById(R.id.tvBack).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvNewBulltinFlag).getVisibility());
    }

    @Test
    public void menuWebPageLoadsServerPageAndBackCloses() throws Exception {
        MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tvFAQ).performClick();
        AppRun.idle(500);
        WebView webView = activity.findViewById(R.id.wvClassifyDetail);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(HttpURLConnectionUtil.getHttpRootUrl() + "/FAQ.html", url);
        assertEquals("常见问题", ((TextView) activity.findViewById(R.id.tvClassifyDetailWebTitle)).getText().toString());
        assertTrue(new String(readUrl(url), StandardCharsets.UTF_8).contains("常见问题"));
        activity.findViewById(R.id.tvClassifyDetailWebBack).performClick();
        AppRun.idle(500);
        assertEquals(null, activity.findViewById(R.id.wvClassifyDetail));
    }

    private static byte[] readUrl(String url) throws Exception {
        java.io.InputStream is = new java.net.URL(url).openStream();
        byte[] bytes = new byte[4096];
        int len = is.read(bytes);
        is.close();
        return java.util.Arrays.copyOf(bytes, len);
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndStoredByServer() throws Exception {
        MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tvFeedback).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tvSubmit).performClick();
        assertEquals("请输入标题及描述内容！", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.etFeedBackTitle)).setText("建议");
        ((EditText) sheet.findViewById(R.id.etFeedBackContent)).setText("希望支持语音播报次数");
        sheet.findViewById(R.id.tvSubmit).performClick();
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已提交，谢谢！".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertEquals("建议", AppServer.feedbacks.get(0).get("title"));
        assertEquals(mySign, AppServer.feedbacks.get(0).get("devSign"));
    }

    @Test
    public void errorReportAndUploadReachServer() throws Exception {
        common.sendErrInfo(RuntimeEnvironment.getApplication(), mySign, "测试错误");
        File file = tmp.newFile("log.txt");
        Files.write(file.toPath(), "日志内容".getBytes(StandardCharsets.UTF_8));
        final AtomicReference<Object> reply = new AtomicReference<>();
        HttpURLConnectionUtil.postUploadFile(RuntimeEnvironment.getApplication(), "/dev/upload", new HashMap<String, Object>(), file, new HttpURLConnectionUtil.CallBack() {
            @Override
            public void onRequestComplete(Object result) {
                reply.set(result);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply.get() != null && AppServer.errInfos.size() == 1;
            }
        }));
        assertTrue(reply.get().toString().contains("\"size\":" + file.length()));
        assertEquals("日志内容", new String(Files.readAllBytes(AppServer.uploads.get(0).toPath()), StandardCharsets.UTF_8));
        assertEquals("测试错误", AppServer.errInfos.get(0).get("errInfo"));
    }

    @Test
    public void soundPackIsDownloadedAndUnzippedAndGuardHandedToInstaller() throws Exception {
        Files.copy(new File("stubs/www/sound.zip").toPath(), new File(www, "sound.zip").toPath());
        Files.copy(new File("stubs/www/guard.apk").toPath(), new File(www, "guard.apk").toPath());
        final MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tvDownloadSound).performClick();
        final File unzipped = new File(Environment.getExternalStorageDirectory(), "callOutFile/sound/tone_low.wav");
        final File zip = new File(Environment.getExternalStorageDirectory(), "callOutFile/sound.zip");
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unzipped.exists() && !zip.exists();
            }
        }));
        activity.findViewById(R.id.tvGuardDownload).performClick();
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(activity).peekNextStartedActivity();
                return intent != null && Intent.ACTION_VIEW.equals(intent.getAction());
            }
        }));
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void serverErrorsEndInOneTimeOutAndWriteNoFile() throws Exception {
        final MainActivity activity = AppRun.start();
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.tvDownloadSound).performClick();
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "连接超时，请检查网络！".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        ShadowToast.reset();
        activity.findViewById(R.id.tvGuardDownload).performClick();
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() == 3;
            }
        }));
        assertTrue(ShadowToast.showedToast("下载失败！") && ShadowToast.showedToast("连接超时，请检查网络！"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "callOutFile/guard.apk").length());

        final java.util.List<Object> replies = new java.util.concurrent.CopyOnWriteArrayList<>();
        HttpURLConnectionUtil.CallBack callBack = new HttpURLConnectionUtil.CallBack() {
            @Override
            public void onRequestComplete(Object result) {
                replies.add(result);
            }

            @Override
            public void onProgress(int progress) {
            }
        };
        HttpURLConnectionUtil.post(activity, "/dev/unknown", null, null, callBack);
        HttpURLConnectionUtil.postUploadFile(activity, "/dev/unknown", null, tmp.newFile("log.txt"), callBack);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return replies.size() >= 2;
            }
        });
        Thread.sleep(500);
        assertEquals("[timeOut, timeOut]", replies.toString());
    }

    @Test
    public void serverDownEndsInTimeOutToasts() throws Exception {
        AppServer.stop();
        MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tvDownloadSound).performClick();
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "连接超时，请检查网络！".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        activity.findViewById(R.id.tvFeedback).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.etFeedBackTitle)).setText("建议");
        ((EditText) sheet.findViewById(R.id.etFeedBackContent)).setText("内容");
        ShadowToast.reset();
        sheet.findViewById(R.id.tvSubmit).performClick();
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "连接超时，请检查网络！".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoBulltin).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
