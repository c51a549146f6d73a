/*
 * Shows incoming alarm text messages and order messages in two lists, stores them in an SQLite
 * database, and reacts with sounds, speech, phone calls and "Y" replies. New messages reach
 * setSmsCode through a content observer on the SMS provider and mHandler. impSmsData imports the
 * whole inbox on a worker thread and reports back through PlayHandler. PlayHandler also runs two
 * repeating checks: one drains the queues of sound files and speech strings, the other marks
 * warnings that have waited past their per-level limit and plays a reminder. Settings come from
 * loadConfig into setupItems by fixed index, and the isChecking flags gate the starting of each
 * repeating check.
 */
package com.lanrotro.alarmremind.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.common.AlertDiagForToast;
import com.lanrotro.alarmremind.common.ConformBSD;
import com.lanrotro.alarmremind.common.SimUtil;
import com.lanrotro.alarmremind.common.SqliteDBHelper;
import com.lanrotro.alarmremind.common.common;
import com.lanrotro.alarmremind.main.ShowDevInfoAdapter;
import com.lanrotro.alarmremind.setup.SetupItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The host activity must implement OnMainFragInterListener2, which onAttach enforces. For
 * tb_alert_record the code here uses status 0 for untaken, 1 for a reply sent or found in the sent
 * box, 2 for delivered, 3 for failed and 4 for cleared. For tb_order_record it uses 0 for shown
 * and 1 for cleared.
 */
public class MainFragment extends Fragment implements View.OnClickListener{
    private String TAG ="callOut";
    OnMainFragInterListener2 mListener;
    /**
     * Set only when a reply is started from the adapter's row action. sms_send_result captures it
     * at registration, and the take-all and auto-take paths set it to null first so that the
     * fragment records their results itself.
     */
    OnMainFragInterListener adapterListener;
    private PlayHandler playHandler;
    /**
     * Both flags are tested before a HANDLER_CHECK_PLAYLIST or HANDLER_CHECK_OVERTIME tick is
     * queued, and PlayHandler clears them when its chain ends. isCheckingOverTime is set by each
     * starter before it sends the first overtime tick.
     */
    boolean isCheckingPlayList, isCheckingOverTime;
    boolean ttsIsPlay;
    private List<SetupItem> setupItems;
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private TtsPlayer ttsPlayer;
    /**
     * -1 means the music-stream volume has not been changed. Otherwise it holds the level saved
     * just before a playback raised the stream to soundAdjustValue; stopPlaySound and onDestroy
     * restore it.
     */
    private int oriVolume, maxVolume;
    /**
     * Paths of sound files waiting to play; the playlist tick plays these before any entry of
     * ttsPlayList.
     */
    private List<String> playList;
    private List<String> ttsPlayList;
    private Context context;
    private TextView tvMatchStr,tvCallNum;
    private TextView tvSoundStop,tvWarnClear,tvOrderClear,tvTakeAll,tvWarnShowAll;
    private TextView tvSetup,tvBack;
    private RecyclerView rvWarnRecord,rvOrderRecord;
    private OrderRecordAdapter orderRecordAdapter;
    private WarnRecordAdapter warnRecordAdapter;
    private List<WarnItem> warnItems;
    private List<OrderItem> orderItems;
    /**
     * Read in loadConfig; only the value 1 enables the automatic "Y" reply, and a missing setting
     * gives 0.
     */
    private int autoTakeOrderFlag ;//是否自动接单，默认不自动接单
    /**
     * autoTakeOrderLevel is a comma-separated list of level numbers, e.g. "1,2" lets only level 1
     * and level 2 warnings be taken automatically. The begin and end values are handed to
     * common.isBelongPeriodTime as stored.
     */
    private String autoTakeOrderBegin,autoTakeOrderEnd,autoTakeOrderLevel;//自动接单开始时间，结束时间，等级
    private boolean isShowingAllAarn=false;
    /**
     * callout puts each of these keys on the call intent with subIdSelected as its value, covering
     * several extra names for the SIM choice at once.
     */
    public static final String[] dualSimTypes = {"subscription", "Subscription", "com.android.phone.extra.slot", "phone",
            "com.android.phone.DialingMode", "simId", "simnum", "phone_type", "simSlot"};
    LinearLayoutManager layoutManager,layoutManager2;
    int receiveSmsSlot;

    private AlertDiagForToast alertDiagForToast;
    IntentFilter filter;
    SmsReceiver receiver;
    private ImageView ivContact;
    private SMSContentObserver smsContentObserver;

    /**
     * Base actions for the send and delivery result broadcasts. sms_send_result appends a warning
     * id, so for id 57 the sent action becomes "SENT_SMS_ACTION57".
     */
    String SENT_SMS_ACTION="SENT_SMS_ACTION";
    String DELIVERED_SMS_ACTION="DELIVERED_SMS_ACTION";
    /**
     * Passed to every sendTextMessage call in sendSMS. They hold whatever sms_send_result set
     * last, so it has to run just before each send for the results to reach the right warning.
     */
    PendingIntent sentPI;
    PendingIntent deliverPI;

    /**
     * Message codes for PlayHandler: the queue-draining tick, the overtime tick and the report of
     * an inbox import.
     */
    private static final int HANDLER_CHECK_PLAYLIST=222;
    private static final int HANDLER_CHECK_OVERTIME=333;
    private static final int HANDLER_REFRESH_IMP_SYS_SMS=444;

    protected static final int MSG_INBOX = 1;
    /**
     * Handed to SMSContentObserver in onCreateView; an MSG_INBOX message runs setSmsCode here, and
     * any other code is ignored.
     */
    private Handler mHandler = new Handler(){//短信数据库变化时读取新短信
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INBOX:
                    setSmsCode();
                    break;
            }
        }

    };

    /**
     * Level names and order keywords loaded by loadConfig. They decide how message bodies are
     * classified, and the level name is also the text spoken for a warning without a sound file.
     */
    private String OVER_TIME_SOUND_STR;
    private String WARN_MARJOR_STR;
    private String WARN_HIGH_STR;
    private String WARN_MIDDLE_STR;
    private String WARN_LOW_STR;
    private String ORDER_TAKE_STR;
    private String ORDER_TAKE_SUCESS_STR;
    /**
     * When soundAdjustSwitch is 1, each playback saves the current music volume and sets the
     * stream to soundAdjustValue before starting.
     */
    private int soundAdjustSwitch;
    private int soundAdjustValue;
    /**
     * smsSenderSelected is the stored SIM choice, with 0 or less meaning the system default.
     * subIdSelected is the subscription id looked up for slot smsSenderSelected-1, or -1 for the
     * default; callout and sendSMS both use it.
     */
    private int smsSenderSelected=-1;
    private int subIdSelected=-1;
    ConformBSD conformBSD = null;
    /**
     * Checked first in sendSMS; any value above -1 takes precedence over subIdSelected.
     */
    int subid = -1;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Runs the repeating checks and the import report on the queue of the thread that created it.
     * It holds the fragment weakly so that queued messages do not keep it alive, and onDestroy
     * removes all pending messages.
     */
    private static class PlayHandler extends Handler {
        private final WeakReference<MainFragment> mTarget;

        PlayHandler(MainFragment fragment) {
            mTarget = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MainFragment tar = mTarget.get();
            String soundPath,ttsStr;
            int count;
            // Sound files come first. A file is started only when the media player is idle, and
            // each tick plays at most one queued item. Because mpPlaySound loops the file, a busy
            // player keeps this tick retrying every 2500 ms until the sound is stopped.
            switch (msg.what) {
                case HANDLER_CHECK_PLAYLIST:
                    if (tar.playList.size() > 0) {
                        if (tar.mediaPlayer.isPlaying()) {
                            sendMessageDelayed(obtainMessage(HANDLER_CHECK_PLAYLIST), 2500);
                        } else {
                            tar.mpPlaySound(tar.playList.get(0));
                            tar.playList.remove(0);
                            if (tar.playList.size() > 0) {
                                sendMessageDelayed(obtainMessage(HANDLER_CHECK_PLAYLIST), 2500);
                            } else
                                tar.isCheckingPlayList = false;
                        }
                    } else if (tar.ttsPlayList.size() > 0) {
                        // Speech strings are drained the same way, but only once no sound file is
                        // waiting.
                        if (tar.ttsPlayer.isPlaying()) {
                            sendMessageDelayed(obtainMessage(HANDLER_CHECK_PLAYLIST), 2500);
                        } else {
                            tar.ttsPlaySound(tar.ttsPlayList.get(0));
                            tar.ttsPlayList.remove(0);
                            // The check goes on while another TTS string is waiting.
                            if (tar.ttsPlayList.size() > 0) {
                                sendMessageDelayed(obtainMessage(HANDLER_CHECK_PLAYLIST), 2500);
                            } else
                                tar.isCheckingPlayList = false;
                        }
                    } else
                        tar.isCheckingPlayList = false;

                    break;
                // Walks every listed warning and marks those past their limit as reminded, then
                // plays a single reminder if any were marked in this pass.
                case HANDLER_CHECK_OVERTIME:
                    if (tar.warnItems != null && tar.warnItems.size() > 0) {
                        count = 0;
                        int remainWarnCount = 0;
                        for (WarnItem warnItem1 : tar.warnItems) {
                            // Age in minutes: the value from common.computeDiffSecond for the
                            // receive date, divided by 60. Anything under a minute gives 0 and is
                            // skipped by the test below.
                            long nowSeconds = (common.computeDiffSecond(warnItem1.getReceiveDate())) / 60;
                            // The limit is the setting at index level+6, so level 1 reads index 7
                            // and level 4 reads index 10. A stored limit of 0 turns the reminder
                            // off for that level.
                            long preparSeconds = Long.parseLong(tar.setupItems.get(warnItem1.getWarn_level() + 6).getSetupItemValue());
                            // Example: a level-2 warning received 45 minutes ago, with index 8 set
                            // to 30, gives 45 > 30. If it has not been reminded yet, it is counted
                            // and marked 1 both in memory and in tb_alert_record, so it is
                            // reminded only once.
                            if (nowSeconds != 0 && preparSeconds != 0 && nowSeconds > preparSeconds) {//预设置的时间超过
                                if (warnItem1.getOvertime_remind_status() == 0) {//未提醒过
                                    count++;
                                    warnItem1.setOvertime_remind_status(1);
                                    tar.updateRemainStatus(1, warnItem1.getId());//对数据库内容进行修改
                                }

                            }
                            // Only warnings still at 0 keep the chain alive; a warning just marked
                            // above no longer counts.
                            if (warnItem1.getOvertime_remind_status() == 0) {
                                remainWarnCount++;
                            }
                        }
                        // One reminder plays per tick, however many warnings crossed their limit.
                        // It plays only when index 11 holds reminder text. The sound file in index
                        // 11's second value is preferred; without it, OVER_TIME_SOUND_STR is
                        // spoken.
                        if (count > 0) {//播放对应提示音
                            tar.warnRecordAdapter.notifyDataSetChanged();
                            soundPath = tar.setupItems.get(11).getSetupItemValue2();
                            ttsStr = tar.setupItems.get(11).getSetupItemValue();
                            if (ttsStr != null && ttsStr.length() > 0) {
                                if (soundPath != null && soundPath.length() > 0) {//有音频文件
                                    if (!tar.mediaPlayer.isPlaying()) {
                                        tar.mpPlaySound(soundPath);
                                    } else {
                                        tar.playList.add(soundPath);
                                        if (!tar.isCheckingPlayList)
                                            sendMessageDelayed(obtainMessage(HANDLER_CHECK_PLAYLIST), 2500);

                                    }
                                } else {//不存在音频文件
                                    if (!tar.ttsPlayer.isPlaying()) {
                                        tar.ttsPlaySound(tar.OVER_TIME_SOUND_STR);
                                    } else {
                                        tar.ttsPlayList.add(tar.OVER_TIME_SOUND_STR);
                                        if (!tar.isCheckingPlayList)
                                            sendMessageDelayed(obtainMessage(HANDLER_CHECK_PLAYLIST), 2500);

                                    }
                                }
                            }
                        }
                        // The tick repeats every 2500 ms while any shown warning has not yet been
                        // reminded. Otherwise, or when warnItems is empty, the flag is cleared so
                        // initData, refreshData or a new SMS can start the loop again.
                        if (remainWarnCount > 0) {
                            this.sendEmptyMessageDelayed(msg.what, 2500);
                        } else {
                            tar.isCheckingOverTime = false;
                        }
                    } else
                        tar.isCheckingOverTime = false;
                    break;
                // Sent by impSmsData from its worker thread, so the list reload and the dialog
                // update run on this handler's thread instead. arg1 of 1 means new rows were
                // stored: the lists reload and the host is notified.
                case HANDLER_REFRESH_IMP_SYS_SMS:
                    if (msg.arg1 == 1) {
                        tar.refreshData();
                        tar.mListener.onMainFragInterListener2();
                    }
                    // The waiting dialog opened in impSmsConformBSD gets the result text and a
                    // show time of 3000. If the dialog was already closed, the text is dropped.
                    if (tar.alertDiagForToast != null && tar.alertDiagForToast.isShowing()) {
                        tar.alertDiagForToast.setShowText((String) msg.obj);
                        tar.alertDiagForToast.setShowTime(3000);
                    }
                    break;
            }
        }
    }

    /**
     * Loads the duty roster from callOutFile/rotaFile on external storage into etRota. Each phone
     * number found by common.getPhoneNum becomes a blue span that calls it; each map gives the
     * number under "string" and its offsets under "start" and "end". When storage is not mounted,
     * etRota keeps its old text. etRota must already be bound, as showRotaContact ensures.
     */
    private void getRotaData(Context context){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdPath = Environment.getExternalStorageDirectory() + "/";
            String folderPath = sdPath + "callOutFile";
            File f = new File(folderPath);
            if (!f.exists())
                f.mkdir();
            File file = new File(folderPath, "rotaFile");
            String res = common.readFile(file);
            SpannableString spannableString =new SpannableString(res);
            List<Map<String,Object>> mapList = common.getPhoneNum(res);
            for (Map<String,Object> map :mapList){
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // Taps dial only while the roster is not in edit mode, so tapping text
                        // during editing does not place calls.
                        if (!rotaEditFlag){
                            callout((String) map.get("string"));
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                };
                int start = (int) map.get("start");
                int end = (int) map.get("end");
                spannableString.setSpan(clickableSpan,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            etRota.setText(spannableString);
            etRota.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Imports the whole SMS inbox into tb_alert_record and tb_order_record, then marks warnings as
     * taken from "Y" replies found in the sent box. It runs on the thread started by
     * impSmsConformBSD and reports through playHandler. matchStr must occur inside the sender and
     * be shorter than it; orderSender must equal the trimmed sender of an order message.
     */
    private void impSmsData(String matchStr,String orderSender){
        //获取可写数据库
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(), "alert_db", null, 1);
        int warnCount=0,orderCount =0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;// 短信

        try {

            // 得到ContentResolver对象
            ContentResolver cr = context.getContentResolver();
            // 取得短信收件箱的URI
            Uri uri = Uri.parse("content://sms/inbox");
            // 设置查询条件
            String[] projection = new String[]{"_id", "address", "person",
                    "body", "date", "type", "thread_id"};
            String orderby = "date desc";
            String where = null;
            // Newest first; every inbox row is read, since nothing in this loop stops early.
            cursor = cr.query(uri, projection, where, null, orderby);
            if (cursor != null) {
                while (true) {
                    if (!cursor.moveToNext())
                        break;

                    String sender = cursor.getString(cursor.getColumnIndex("address"));// 获取发送者编号
                    String body = cursor.getString(cursor.getColumnIndex("body"));// 获取短信内容
                    // Commas become full-width commas and line breaks become spaces, the same
                    // normalisation setSmsCode applies, so bodies stored by either path look
                    // alike.
                    body = body.trim().replace(",","，").replace("\n"," ");//替换
                    // A warning needs one of the four level names and neither order keyword. The
                    // length test rejects a sender equal to matchStr: for example, matchStr "106"
                    // accepts "10690" but not "106".
                    if (sender.contains(matchStr) && sender.length()>matchStr.length() &&(body.contains(WARN_MARJOR_STR) ||body.contains(WARN_HIGH_STR)  ||body.contains(WARN_MIDDLE_STR)  ||body.contains(WARN_LOW_STR) ) && !body.contains(ORDER_TAKE_STR) && !body.contains(ORDER_TAKE_SUCESS_STR) ) {
                        String dateStr = cursor.getString(cursor.getColumnIndex("date")).trim();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String receiveDate = format.format(new Date(Long.parseLong(dateStr)));
                        int warnId = cursor.getInt(cursor.getColumnIndex("_id"));
                        // Duplicates are found by scanning every stored alert id for this inbox
                        // _id, so a message imported before, or saved live by setSmsCode, is
                        // skipped.
                        Cursor cursor1 = db.rawQuery("select id from tb_alert_record",null);
                        boolean isExist=false;//判断是否存在
                        if (cursor1.moveToFirst()){//非空值
                            while (!cursor1.isAfterLast()){
                                if (warnId==cursor1.getInt(cursor1.getColumnIndex("id"))){
                                    isExist=true;
                                }
                                cursor1.moveToNext();
                            }
                        }
                        cursor1.close();
                        if (!isExist){//数据库中不存在
                            int warn_Level;
                            // The level is the first name found, checked in order: major gives 1,
                            // high 2, middle 3, low 4.
                            if (body.contains(WARN_MARJOR_STR)) warn_Level=1;
                            else if (body.contains(WARN_HIGH_STR)) warn_Level=2;
                            else if (body.contains(WARN_MIDDLE_STR)) warn_Level=3;
                            else if (body.contains(WARN_LOW_STR)) warn_Level=4;
                            else warn_Level = 0;
                            long nowSeconds = (common.computeDiffSecond(receiveDate))/60;
                            long preparSeconds = Long.parseLong(setupItems.get(warn_Level+6).getSetupItemValue());
                            int overTimeRemindStatus;
                            // Messages already at or past their limit are stored with
                            // remain_status 1, so the overtime tick will not remind them again. A
                            // limit of 0, or an age under one minute, stores 0.
                            if (nowSeconds !=0 && preparSeconds !=0 && nowSeconds >= preparSeconds){//第一次加载记录已经超过设置的时间，仍然要进行提示
                                overTimeRemindStatus=1;
                            }else {
                                overTimeRemindStatus=0;
                            }
                            String ip;
                            // The first address common.getIps finds in the body goes into ipaddr,
                            // or an empty string when there is none.
                            if (common.getIps(body,true).size()>0)
                                ip = common.getIps(body,true).get(0);
                            else
                                ip="";
                            // classifyid, deal_date, clear_date and call_phone start as null, and
                            // status starts at 0 (untaken).
                            db.execSQL("insert into tb_alert_record (id,content,sender,ipaddr,warn_level,classifyid,receive_date,deal_date,clear_date,status,call_phone,remain_status) values (?,?,?,?,?,?,?,?,?,?,?,?)", new String[]{String.valueOf(warnId), body, sender, ip, String.valueOf(warn_Level), null, receiveDate, null, null, String.valueOf(0), null, String.valueOf(overTimeRemindStatus)});

                            warnCount++;
                        }

                    }

                    // An order either comes from orderSender and contains ORDER_TAKE_STR, or
                    // contains ORDER_TAKE_SUCESS_STR from any sender. queryThisOrderData opens its
                    // own database handle to find ids already stored.
                    if ((sender.trim().equals(orderSender) && body.contains(ORDER_TAKE_STR)) || (body.contains(ORDER_TAKE_SUCESS_STR))){//接单
                        int orderId = cursor.getInt(cursor.getColumnIndex("_id"));
                        boolean isExist=false;
                        if (queryThisOrderData(orderId)) isExist=true;
                        if (!isExist){//不存在
                            String dateStr = cursor.getString(cursor.getColumnIndex("date")).trim();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            String receiveDate = format.format(new Date(Long.parseLong(dateStr)));
                            db.execSQL("insert into tb_order_record (id,content,sender,status,receive_date) values (?,?,?,?,?)",new String[]{String.valueOf(orderId), body, sender, String.valueOf(0),receiveDate});
                            orderCount++;
                        }

                    }

                }
            }
            if (cursor!=null) cursor.close();

            //查询发件箱更改
            // 取得短信发件箱的URI
            uri = Uri.parse("content://sms/sent");
            cursor = cr.query(uri, projection, where, null, orderby);
            if (cursor != null) {
                while (true) {
                    if (!cursor.moveToNext())
                        break;

                    String sender = cursor.getString(cursor.getColumnIndex("address"));// 获取发送者编号
                    String body = cursor.getString(cursor.getColumnIndex("body")).trim();// 获取短信内容
                    if (sender.contains(matchStr) && sender.length() > matchStr.length() && (body.equals("Y")||body.equals("y"))) {
                        String dateStr = cursor.getString(cursor.getColumnIndex("date")).trim();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String receiveDate = format.format(new Date(Long.parseLong(dateStr)));
                        db.execSQL("update tb_alert_record set status=?,deal_date=? where sender=?",new String[]{String.valueOf(1),receiveDate,sender});
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 关闭数据库连接
        db.close();
        // arg1 2 tells the handler there is nothing to reload, so only the dialog text changes.
        if (warnCount>0 || orderCount>0){//创建了新警告
            playHandler.sendMessage(playHandler.obtainMessage(HANDLER_REFRESH_IMP_SYS_SMS,1,0,"导入告警短信"+warnCount+"条，接单短信"+orderCount+"条。"));
        }else {
            playHandler.sendMessage(playHandler.obtainMessage(HANDLER_REFRESH_IMP_SYS_SMS,2,-1,"没有发现新告警短信！"));
        }
    }

    /**
     * Fills both lists from the database when the view is created. When warnings exist, it starts
     * the overtime chain at once, with no delay. Scrolling to position 0 brings the newest row
     * into view.
     */
    private void initData(){
        queryWarnData(isShowingAllAarn);
        if (warnItems.size()>0){
            warnRecordAdapter.notifyDataSetChanged();
            layoutManager.scrollToPositionWithOffset(0, 0);
            if (!isCheckingOverTime) {
                isCheckingOverTime = true;
                playHandler.sendMessage(playHandler.obtainMessage(HANDLER_CHECK_OVERTIME));
            }
        }
        qureyOrderData();
        if (orderItems.size()>0) {
            orderRecordAdapter.notifyDataSetChanged();
            layoutManager2.scrollToPositionWithOffset(0, 0);
        }

    }

    /**
     * Plays a sound file in a loop until stopPlaySound resets the player; when the player is busy,
     * the path is queued for the playlist tick instead. The volume is raised only after prepare
     * succeeds, so a file that fails to prepare leaves oriVolume and the stream untouched.
     */
    private void mpPlaySound(String path){
        if (!mediaPlayer.isPlaying()){
            try {
                // When the file cannot be played the error is logged, the sound is dropped, not
                // queued, and the player is reset so that the next sound can set its source.
                mediaPlayer.setDataSource(path);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                if (soundAdjustSwitch==1){
                    oriVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,soundAdjustValue,0);
                }
                mediaPlayer.start();
                tvSoundStop.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.reset();
            }
        }else {
            playList.add(path);
            if (!isCheckingPlayList)
                playHandler.sendMessageDelayed(playHandler.obtainMessage(HANDLER_CHECK_PLAYLIST),2500);
        }
    }



    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    /**
     * Stores two strings as arguments, which onCreate copies into mParam1 and mParam2.
     */
    public static MainFragment newInstance(String param1, String param2) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True when tb_order_record already has a row with this id. impSmsData and setSmsCode use it
     * to skip order messages stored earlier.
     */
    private boolean queryThisOrderData(int id ){
        boolean res=false;
        SqliteDBHelper dbHelper = new SqliteDBHelper(context, "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor1 = db.rawQuery("select count(*) from tb_order_record where id=?",new String[]{String.valueOf(id)});
        cursor1.moveToFirst();
        if (cursor1.getInt(0)!=0)
            res= true;
        cursor1.close();
        db.close();
        return res;
    }

    /**
     * setSmsCode uses this to treat an inbox _id as new only when no alert row has that id.
     */
    private boolean queryThisWarnData(int id ){
        boolean res=false;
        SqliteDBHelper dbHelper = new SqliteDBHelper(context, "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor1 = db.rawQuery("select count(*) from tb_alert_record where id=?",new String[]{String.valueOf(id)});
        cursor1.moveToFirst();
        if (cursor1.getInt(0)!=0)
            res= true;
        cursor1.close();
        db.close();
        return res;
    }

    /**
     * Reloads warnItems from tb_alert_record, newest receive_date first. With isShowAll it loads
     * the latest 50 rows of any status; otherwise it loads every row whose status is not 4, with
     * no limit. The list is cleared and refilled in place because it is the same object handed to
     * WarnRecordAdapter.
     */
    private void queryWarnData(boolean isShowAll){
        warnItems.clear();
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(),"alert_db",null,1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        //查询数据库是否存在记录
        Cursor cursor1 = db.rawQuery(isShowAll?"select id,content,sender,warn_level,classifyid,receive_date,deal_date,clear_date,status,call_phone,remain_status from tb_alert_record order by receive_date desc limit 50":"select id,content,sender,warn_level,classifyid,receive_date,deal_date,clear_date,status,call_phone,remain_status from tb_alert_record where status!=4 order by receive_date desc ",null);
        cursor1.moveToFirst();
        while (!cursor1.isAfterLast()){
            WarnItem warnItem = new WarnItem();
            warnItem.setId(cursor1.getInt(cursor1.getColumnIndex("id")));
            warnItem.setStatus(cursor1.getInt(cursor1.getColumnIndex("status")));
            warnItem.setSender(cursor1.getString(cursor1.getColumnIndex("sender")));
            warnItem.setContent(cursor1.getString(cursor1.getColumnIndex("content")));
            warnItem.setClassifyid(cursor1.getInt(cursor1.getColumnIndex("classifyid")));
            warnItem.setWarn_level(cursor1.getInt(cursor1.getColumnIndex("warn_level")));
            warnItem.setReceiveDate(cursor1.getString(cursor1.getColumnIndex("receive_date")));
            warnItem.setDealDate(cursor1.getString(cursor1.getColumnIndex("deal_date")));
            warnItem.setClearDate(cursor1.getString(cursor1.getColumnIndex("clear_date")));
            warnItem.setCall_phone(cursor1.getString(cursor1.getColumnIndex("call_phone")));
            warnItem.setOvertime_remind_status(cursor1.getInt(cursor1.getColumnIndex("remain_status")));
            warnItems.add(warnItem);
            cursor1.moveToNext();
        }
        cursor1.close();
        db.close();
    }

    //查询接单数据
    private void qureyOrderData(){
        // Only orders with status 0 are loaded, at most 50, newest first. Clearing sets status 1,
        // so cleared orders never come back here.
        orderItems.clear();
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(),"alert_db",null,1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        //查询数据库是否存在记录
        Cursor cursor1 = db.rawQuery("select id,content,sender,receive_date from tb_order_record where status==0 order by receive_date desc limit 50 ",null);
        cursor1.moveToFirst();
        while (!cursor1.isAfterLast()){
            OrderItem orderItem = new OrderItem();
            orderItem.setId(cursor1.getInt(cursor1.getColumnIndex("id")));
            orderItem.setSender(cursor1.getString(cursor1.getColumnIndex("sender")));
            orderItem.setContent(cursor1.getString(cursor1.getColumnIndex("content")));
            orderItem.setReceive_date(cursor1.getString(cursor1.getColumnIndex("receive_date")));
            orderItems.add(orderItem);
            cursor1.moveToNext();
        }
        cursor1.close();
        db.close();

    }

    /**
     * Stores a live warning from setSmsCode with status 0 and remain_status 0. It also records
     * call_phone, the number shown in tvCallNum when the warning arrived, which may be empty.
     */
    private void saveAlertData(int id, String sender, String callphone, int warn_Level, String receiveDate, String sms){
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(),"alert_db",null,1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String ip;
        if (common.getIps(sms,true).size()>0)
            ip = common.getIps(sms,true).get(0);
        else
            ip="";
        db.execSQL("insert into tb_alert_record (id,content,sender,ipaddr,warn_level,classifyid,receive_date,deal_date,clear_date,status,call_phone,remain_status) values (?,?,?,?,?,?,?,?,?,?,?,?)", new String[]{String.valueOf(id),sms,sender,ip,String.valueOf(warn_Level),null,receiveDate,null,null,String.valueOf(0),callphone,String.valueOf(0)});
        db.close();
    }


    /**
     * Stores a live order message with status 0 so that qureyOrderData will show it.
     */
    private void saveOrderData(int id, String sender, String receiveDate, String sms){
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(),"alert_db",null,1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("insert into tb_order_record (id,content,sender,status,receive_date) values (?,?,?,?,?)", new String[]{String.valueOf(id),sms,sender,String.valueOf(0),receiveDate});
        db.close();
    }

    /**
     * Writes the roster text to the same callOutFile/rotaFile that getRotaData reads, passing
     * false to common.writeFile. Without mounted storage it only shows a toast.
     */
    private void saveRotaData(String data){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdPath = Environment.getExternalStorageDirectory() + "/";
            String folderPath = sdPath + "callOutFile";
            File f = new File(folderPath);
            if (!f.exists())
                f.mkdir();
            File file = new File(folderPath, "rotaFile");
            common.writeFile(context, data, file,false);

        } else {
            Toast.makeText(context, "没有安装sd卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the newest inbox messages that are at most about 10 seconds old, after the SMS
     * provider reports a change. It walks messages newest first and returns after the first one it
     * stores, so one call adds at most one warning or one order. A message already stored is
     * passed over and the next one is checked. Without loaded settings it returns at once, because
     * setupItems is read by index.
     */
    private void setSmsCode() {
        if (setupItems == null || setupItems.size()==0) return ;
        Cursor cursor = null;// 短信
        try {

            // 得到ContentResolver对象
            ContentResolver cr = context.getContentResolver();
            // 取得短信收件箱的URI
            Uri uri = Uri.parse("content://sms/inbox");
            // 设置查询条件
            final String[] projection = new String[]{"_id", "address", "read",
                    "body", "date"};
            String orderby = "date desc";
            cursor = cr.query(uri, projection, null, null, orderby);
            if (cursor != null) {
                while (true) {
                    if (!cursor.moveToNext())
                        break;

                    long nowDate = System.currentTimeMillis();
                    long smsDate = cursor.getLong(cursor.getColumnIndex("date"));
                    // Whole seconds: a message 10999 ms old gives 10 and is handled, while one
                    // 11000 ms old gives 11 and ends the walk, since all later rows are older.
                    if ((nowDate - smsDate) / 1000 > 10)
                        break;// 距离当前时间超过10秒，就不需要再继续读取了
                    // Besides the comma and newline normalisation, this also removes a fixed
                    // bracketed tag from the body.
                    String body = cursor.getString(cursor.getColumnIndex("body")).trim().replace(",", "，").replace("【云窍】", "").replace("\n", " ");// 获取短信内容
                    String sender = cursor.getString(cursor.getColumnIndex("address"));// 获取发送者编号
                    String callPhone = tvCallNum.getText().toString().trim();
                    String senderMatchStr = tvMatchStr.getText().toString().trim();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String receiveDate = format.format(smsDate);
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    // Index 1 holds the sender that order-take messages must come from.
                    String orderSender = setupItems.get(1).getSetupItemValue().trim();

                    // There is no length test here, unlike impSmsData, so a sender equal to the
                    // match text also passes.
                    if (sender.contains(senderMatchStr) && (body.contains(WARN_MARJOR_STR) ||body.contains(WARN_HIGH_STR)  ||body.contains(WARN_MIDDLE_STR)  ||body.contains(WARN_LOW_STR) ) && !body.contains(ORDER_TAKE_STR) && !body.contains(ORDER_TAKE_SUCESS_STR)) {// 判断短信号码是否为关键字
                        int warn_Level;
                        if (body.contains(WARN_MARJOR_STR)) warn_Level=1;
                        else if (body.contains(WARN_HIGH_STR)) warn_Level=2;
                        else if (body.contains(WARN_MIDDLE_STR)) warn_Level=3;
                        else if (body.contains(WARN_LOW_STR)) warn_Level=4;
                        else warn_Level = 0;
                        if (!queryThisWarnData(id)) {//不存在改条数据

                            WarnItem warnItem = new WarnItem();
                            warnItem.setId(id);
                            warnItem.setSender(sender);
                            warnItem.setContent(body);
                            warnItem.setReceiveDate(receiveDate);
                            warnItem.setStatus(0);
                            warnItem.setWarn_level(warn_Level);
                            // The warning is shown at the top of the list before it is saved. The
                            // overtime chain started below finds it there in warnItems.
                            warnItems.add(0, warnItem);
                            warnRecordAdapter.notifyItemInserted(0);
                            rvWarnRecord.smoothScrollToPosition(0);
                            //对应级别播放提示音
                            String soundPath;
                            String ttsStr;
                            // Settings 3 to 6 hold the sound path (second value) and speech text
                            // for levels 1 to 4. The speech text only acts as a switch: what is
                            // spoken is the level name, e.g. a level-2 warning speaks
                            // WARN_HIGH_STR.
                            switch (warn_Level) {
                                case 1:
                                    soundPath = setupItems.get(3).getSetupItemValue2();
                                    ttsStr = setupItems.get(3).getSetupItemValue();
                                    senderMatchStr = WARN_MARJOR_STR;
                                    break;
                                case 2:
                                    soundPath = setupItems.get(4).getSetupItemValue2();
                                    ttsStr = setupItems.get(4).getSetupItemValue();
                                    senderMatchStr = WARN_HIGH_STR;
                                    break;
                                case 3:
                                    soundPath = setupItems.get(5).getSetupItemValue2();
                                    ttsStr = setupItems.get(5).getSetupItemValue();
                                    senderMatchStr = WARN_MIDDLE_STR;
                                    break;
                                case 4:
                                    soundPath = setupItems.get(6).getSetupItemValue2();
                                    ttsStr = setupItems.get(6).getSetupItemValue();
                                    senderMatchStr = WARN_LOW_STR;
                                    break;
                                default:
                                    soundPath = null;
                                    ttsStr = null;
                                    senderMatchStr = null;
                            }
                            // A sound file wins over speech; with neither set for the level,
                            // nothing plays.
                            if (soundPath != null && soundPath.trim().length() > 0) {//有音频
                                mpPlaySound(soundPath);

                            } else if (ttsStr != null && ttsStr.length() > 0) {//没音频，有TTS文本
                                ttsPlaySound(senderMatchStr);
                            }
                            if (!isCheckingOverTime){
                                isCheckingOverTime=true;
                                playHandler.sendMessage(playHandler.obtainMessage(HANDLER_CHECK_OVERTIME));
                            }
                            //拨打电话
                            if (callPhone.length() > 0) {//分级别拨打电话
                                int callFlag;
                                SetupItem setupItem1;
                                switch (warn_Level) {
                                    case 1:
                                        setupItem1 = setupItems.get(3);
                                        callFlag = setupItem1.getCallFlag();
                                        break;
                                    case 2:
                                        setupItem1 = setupItems.get(4);
                                        callFlag = setupItem1.getCallFlag();
                                        break;
                                    case 3:
                                        setupItem1 = setupItems.get(5);
                                        callFlag = setupItem1.getCallFlag();
                                        break;
                                    case 4:
                                        setupItem1 = setupItems.get(6);
                                        callFlag = setupItem1.getCallFlag();
                                        break;
                                    default:
                                        callFlag = 0;
                                }
                                if (callFlag == 1) {
                                    warnItem.setCall_phone(callPhone);
                                    callout(tvCallNum.getText().toString().trim());
                                }
                            }
                            //向数据库插入数据
                            saveAlertData(id, sender, callPhone, warn_Level, receiveDate, body);

                            // Auto-take replies "Y" 3 s after arrival, and only when the flag is
                            // 1, the warning's level is in the comma-separated autoTakeOrderLevel
                            // and the current time falls inside the configured window.
                            if (autoTakeOrderFlag==1 && Arrays.asList(autoTakeOrderLevel.split(",")).contains(String.valueOf(warn_Level)) && common.isBelongPeriodTime(autoTakeOrderBegin,autoTakeOrderEnd))//是否自动接单
                            {
                                // The position is looked up when the reply is sent, since other
                                // warnings may be inserted at 0 within the 3 s. A warning that has
                                // left the list meanwhile, e.g. cleared, gets no reply.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        int posi = warnPosition(warnItem.getId());
                                        if (posi < 0) return;
                                        // The fragment, not the adapter, records this reply's
                                        // results. sms_send_result must run before sendSMS so that
                                        // sentPI and deliverPI carry this warning's id.
                                        adapterListener = null;
                                        sms_send_result(posi);
                                        sendSMS(warnItem.getSender(), "Y", posi);
                                    }
                                }, 3000);
                            }
                            // The host is told about the stored warning, then the call ends; any
                            // other recent message is not handled in this call.
                            mListener.onMainFragInterListener2();
                            return;
                        }
                    } else if ((sender.trim().equals(orderSender) && body.contains(ORDER_TAKE_STR)) || (body.contains(ORDER_TAKE_SUCESS_STR))) {//接单
                        // An order follows the same rule as in impSmsData and is shown and saved
                        // only when its id is new.
                        if (!queryThisOrderData(id)) {//不存在
                            OrderItem orderItem = new OrderItem();
                            orderItem.setId(id);
                            orderItem.setSender(sender);
                            orderItem.setContent(body);
                            orderItem.setReceive_date(receiveDate);
                            orderItems.add(0, orderItem);
                            orderRecordAdapter.notifyItemInserted(0);
                            rvOrderRecord.smoothScrollToPosition(0);
                            saveOrderData(id, sender, receiveDate, body);
                            mListener.onMainFragInterListener2();
                            return;
                        }

                    }


                }
            }

        } catch (Exception e) {
            // Errors are logged, and the cursor is closed in the finally block whichever way the
            // walk ends.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shows the device rows found for a warning's addresses in a bottom sheet that is created once
     * and reused, with its content replaced on each call. The copy action queries each address
     * again with the last argument true, joins the results with blank lines, saves them to
     * devInfoFile.csv and passes that file to common.shareToWx.
     */
    private void showDevInfoBSD(final List<Map<String,String>> listTDevInfo,final List<String> ips){
        if (bsdShowDevInfo == null){
            bsdShowDevInfo = new BottomSheetDialog(context,R.style.BottomSheetEdit);
        }
        final View contentView = View.inflate(context, R.layout.show_dev_info_bsd,null);
        RecyclerView recyclerView = contentView.findViewById(R.id.rvBsdContent);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        final ShowDevInfoAdapter devInfoAdapter = new ShowDevInfoAdapter(listTDevInfo);
        recyclerView.setAdapter(devInfoAdapter);
        TextView text = contentView.findViewById(R.id.tvBsdTitleMydetail);
        TextView back = contentView.findViewById(R.id.tvClose);
        TextView copy = contentView.findViewById(R.id.tvCopy);
        text.setText("设备信息");
        bsdShowDevInfo.setContentView(contentView);
        View parent = bsdShowDevInfo.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (parent != null) {
            //修改高度
            BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
            behavior.setHideable(false);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The peek height is the full screen height in pixels, so the sheet opens at full
            // height.
            behavior.setPeekHeight((int) (dm.heightPixels*(1f)));//窗口高度
        }
        //修改背景为透明
        Window window = bsdShowDevInfo.getWindow();
        if (window != null) {
            window.findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        }

        // Copy is enabled only when there is at least one device row to export.
        if (devInfoAdapter.getItemCount()>0)
            copy.setEnabled(true);
        else
            copy.setEnabled(false);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recyclerView.getChildCount() > 0 ) {//仅有子视图的时候才执行复制转发功能
                    if (ips.size() > 0) {
                        List ls = new ArrayList<>();
                        for (String s : ips) {
                             ls.addAll(common.qureyDevInfoData(context, s, "ip", true));
                        }

                        if (ls.size() > 0) {

                            String data = common.listToString(ls, "\n\n");
                            String file = common.saveDataToFile(context, data,"devInfoFile.csv");
                            common.shareToWx(context,file,null);
                        } else {
                            Toast.makeText(context,"没有查询到匹配设备信息！",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "没有地址,无法匹配到设备信息！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bsdShowDevInfo.dismiss();
            }
        });

        bsdShowDevInfo.show();
    }

    private EditText etRota;
    private boolean rotaEditFlag=false;
    /**
     * Opens the roster dialog. The edit button toggles rotaEditFlag: entering edit mode makes the
     * text focusable and fades in a grey background over 500 ms. Saving writes the trimmed text,
     * reverses the fade and reloads through getRotaData so the number spans are rebuilt over the
     * saved text.
     */
    private void showRotaContact(final Context context) {
        View rotaDiagLayout = View.inflate(context.getApplicationContext(),R.layout.mainfrag_rota_contact,null);

        final AlertDialog rotaDialog = new AlertDialog.Builder(context)
                .setView(rotaDiagLayout)
                .create();
        rotaDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = rotaDialog.getWindow();
        if (dialogWindow!=null){
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // etRota is a field because getRotaData and its span click handlers use it, so it must be
        // bound before getRotaData runs just below.
        etRota = rotaDiagLayout.findViewById(R.id.etRota);
        final TextView tvEdit = rotaDiagLayout.findViewById(R.id.tvSave);
        TextView tvClose = rotaDiagLayout.findViewById(R.id.tvBack);
        final HorizontalScrollView hsvRota = rotaDiagLayout.findViewById(R.id.hsvRota);
        getRotaData(getActivity());

        //background TransitionDrawable
        final Drawable[] array = new Drawable[2];
        // Two layers, so startTransition fades from the colorTrans colour to light grey and
        // reverseTransition fades back.
        array[0] = new ColorDrawable(getResources().getColor(R.color.colorTrans));
        array[1] = new ColorDrawable(Color.LTGRAY);
        final TransitionDrawable transitionDrawable = new TransitionDrawable(array);


        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!rotaEditFlag) {

                    etRota.setFocusable(true);
                    etRota.setFocusableInTouchMode(true);
                    hsvRota.setBackground(transitionDrawable);
                    transitionDrawable.startTransition(500);
                    transitionDrawable.setCrossFadeEnabled(true);
                    rotaEditFlag=true;
                    tvEdit.setText("保存");
                    etRota.setHint("将值班信息以文本直接粘贴到这里并点击保存");
                    etRota.requestFocus();
                } else {//切换到不可编辑状态
                    etRota.setFocusable(false);
                    saveRotaData(etRota.getText().toString().trim());
                    transitionDrawable.reverseTransition(500);
                    tvEdit.setText("编辑");
                    etRota.setHint("点击编辑按钮，将值班信息以文本直接粘贴到这里并点击保存");
                    rotaEditFlag=false;
                    getRotaData(context);
                }
            }
        });

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rotaDialog.isShowing())
                    rotaDialog.dismiss();
            }
        });

        rotaDialog.show();
    }

    /**
     * Registers one receiver for the sent result and one for the delivery result of the reply to
     * the warning at this position, and points sentPI and deliverPI at actions of that warning's
     * own, so that each pair hears only its own send. The warning is followed by its id, as rows
     * move when others arrive or the list is reloaded, and each receiver is unregistered once its
     * result has come; a failed send brings no delivery result, so both go then. The results go
     * to the adapter listener that is set when the pair is registered, or else the fragment
     * records them.
     */
    private void sms_send_result( final int position) {
        final int id = warnItems.get(position).getId();
        final OnMainFragInterListener listener = adapterListener;
        // Request code 0 with an action unique per id gives a separate PendingIntent for each
        // warning, while a repeated send for the same id reuses the matching existing one.
        sentPI = PendingIntent.getBroadcast(getContext(), 0, new Intent(SENT_SMS_ACTION + id), 0);
        deliverPI = PendingIntent.getBroadcast(getContext(), 0, new Intent(DELIVERED_SMS_ACTION + id), 0);
        //注册收信回执(接收状态)
        final BroadcastReceiver deliverReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(MainFragment.this.context, "收信人已经成功接收!",Toast.LENGTH_SHORT).show();
                        setReplyStatus(id, 2, listener);
                        MainFragment.this.context.unregisterReceiver(this);
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(MainFragment.this.context, "收信人未收到接单短信!",Toast.LENGTH_SHORT).show();
                        setReplyStatus(id, 3, listener);
                        MainFragment.this.context.unregisterReceiver(this);
                        break;
                }
            }
        };
        //注册发信回执(发送状态),判断是否发送成功
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A sent reply marks the item status 1; a failure (generic failure, radio off,
                // null PDU or any other code) marks it status 3, not sent.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(MainFragment.this.context, "短信已发送成功", Toast.LENGTH_SHORT).show();
                        setReplyStatus(id, 1, listener);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:


                    case SmsManager.RESULT_ERROR_RADIO_OFF:

                    case SmsManager.RESULT_ERROR_NULL_PDU:

                    default:
                        setReplyStatus(id, 3, listener);
                        MainFragment.this.context.unregisterReceiver(deliverReceiver);
                        break;
                }
                MainFragment.this.context.unregisterReceiver(this);
            }
        }, new IntentFilter(SENT_SMS_ACTION + id));
        context.registerReceiver(deliverReceiver, new IntentFilter(DELIVERED_SMS_ACTION + id));
    }

    /**
     * Records a reply result for the warning with this id: the adapter listener writes the record
     * and redraws the row itself; otherwise the fragment writes status and deal_date and refreshes
     * the row if the warning is still listed.
     */
    private void setReplyStatus(int id, int status, OnMainFragInterListener listener) {
        int position = warnPosition(id);
        if (position >= 0)
            warnItems.get(position).setStatus(status);
        // The adapter listener receives position -1 when the warning is no longer in the list.
        if (listener != null)
            listener.callBack(position, status);
        else {
            updateWarnDealStatus(status, id, common.getCurentTimeStr());
            if (position >= 0)
                warnRecordAdapter.notifyItemChanged(position);
        }
    }

    //告警在当前列表中的位置，不在列表中时为-1
    private int warnPosition(int id) {
        for (int i = 0; i < warnItems.size(); i++) {
            if (warnItems.get(i).getId() == id) return i;
        }
        return -1;
    }

    /**
     * Stops both players and restores the saved volume. reset returns the media player to its idle
     * state so that the next mpPlaySound can set a new source. Queued entries are kept, so the
     * playlist tick may start the next one.
     */
    private void stopPlaySound(){
        if (oriVolume!=-1) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oriVolume, 0);
        }
        if (mediaPlayer!=null && mediaPlayer.isPlaying())
            mediaPlayer.reset();
        if (ttsPlayer!=null)
            ttsPlayer.ttsStopPlay();
        tvSoundStop.setVisibility(View.GONE);

    }

    /**
     * Speaks a string through TtsPlayer, raising the volume first just as mpPlaySound does, or
     * queues it for the playlist tick when speech is already running.
     */
    private void ttsPlaySound(String str){
        if (!ttsPlayer.isPlaying()){
            if (soundAdjustSwitch==1){
                oriVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,soundAdjustValue,0);
            }
            ttsPlayer.ttsPlaySound(str);
            tvSoundStop.setVisibility(View.VISIBLE);
        }else {
            ttsPlayList.add(str);
            if (!isCheckingPlayList)
                playHandler.sendMessageDelayed(playHandler.obtainMessage(HANDLER_CHECK_PLAYLIST),2500);
        }
    }

    /**
     * 更新接单状态
     * @param status
     * @param id
     * @param clearDate
     */
    private void updateOrderStatus(int status,int id,String clearDate){
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(),"alert_db",null,1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update tb_order_record set status=?,clear_date=? where id=?",new String[]{String.valueOf(status),clearDate,String.valueOf(id)});
        db.close();
    }

    /**
     * Writes remain_status, the flag the overtime tick sets to 1 once a warning has been reminded.
     */
    private void updateRemainStatus(int status,int id){
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(),"alert_db",null,1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update tb_alert_record set remain_status=? where id=?",new String[]{String.valueOf(status),String.valueOf(id)});
        db.close();
    }

    /**
     * 更新告警状态
     * @param status
     * @param id
     * @param clearDate
     */
    private void updateWarnClearStatus(int status, int id, String clearDate){
        // Used by clear-all with status 4 and the current time as clear_date.
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(),"alert_db",null,1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update tb_alert_record set status=?,clear_date=? where id=?",new String[]{String.valueOf(status),clearDate,String.valueOf(id)});
        db.close();
    }

    /**
     * 更新告警状态
     * @param status
     * @param id
     * @param dealDate
     */
    private void updateWarnDealStatus(int status, int id, String dealDate){
        // Used when a reply result is recorded without an adapter listener; deal_date is the time
        // the result broadcast arrived.
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(),"alert_db",null,1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update tb_alert_record set status=?,deal_date=? where id=?",new String[]{String.valueOf(status),dealDate,String.valueOf(id)});
        db.close();
    }

    /**
     * Starts a direct call with ACTION_CALL. Every key in dualSimTypes carries subIdSelected,
     * which is -1 when the default SIM is chosen.
     */
    void callout(String num) {
        Uri uribb = Uri.parse("tel:"+num);
        Intent intentbb = new Intent();
        intentbb.setAction(Intent.ACTION_CALL);
        intentbb.setData(uribb);
        for (String items : dualSimTypes) {
            intentbb.putExtra(items, subIdSelected);
        }
        startActivity(intentbb);
    }

    private BottomSheetDialog bsdShowDevInfo = null;
    /**
     * Asks for confirmation before importing. On confirm, it shows a waiting dialog and runs
     * impSmsData on a new thread with the current match text and the order sender from index 1.
     * The result arrives later through playHandler and replaces the dialog text.
     */
    public void impSmsConformBSD(){//导入历史短信弹窗
        final BottomSheetDialog clearDataBSD = new BottomSheetDialog(context, R.style.BottomSheetEdit);
        View contentView = View.inflate(context, R.layout.delete_conform_bsd,null);
        TextView conform,cancel;
        conform = contentView.findViewById(R.id.tvBsdOkMydetail);
        cancel = contentView.findViewById(R.id.tvBsdNoMydetail);
        TextView bsdTitle = contentView.findViewById(R.id.tvBsdTitleMydetail);
        bsdTitle.setText("确认导入系统短信到程序中");
        clearDataBSD.setContentView(contentView);
        View parent = clearDataBSD.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (parent != null) {
            //禁止下滑隐藏
            BottomSheetBehavior.from(parent).setHideable(false);
        }
        //修改背景为透明
        Window window = clearDataBSD.getWindow();
        if (window != null) {
            window.findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        }

        clearDataBSD.show();
        conform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDiagForToast==null)
                    alertDiagForToast=new AlertDiagForToast(context,null,0, AlertDiagForToast.TOAST_DIAG_GRAVITY_BOTTOM);
                alertDiagForToast.setShowText("请稍等...");
                if (!alertDiagForToast.isShowing()) alertDiagForToast.show();
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        impSmsData(tvMatchStr.getText().toString().trim(),setupItems.get(1).getSetupItemValue().trim());
                    }
                }.start();
                clearDataBSD.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearDataBSD.dismiss();
            }
        });

    }
    //重载配置
    public void loadConfig(boolean isOrder){
        // Reads level names, reminder text and volume settings through common.getOtherConfig, then
        // fills setupItems, whose index 0 is the match text, 1 the order sender and 2 the call
        // number. Integer.valueOf throws on a missing or non-numeric volume setting. The order
        // keywords are reloaded only when isOrder is true.
        WARN_HIGH_STR = common.getOtherConfig(getActivity(),"warn_high_name");
        WARN_LOW_STR = common.getOtherConfig(getActivity(),"warn_low_name");
        WARN_MARJOR_STR = common.getOtherConfig(getActivity(),"warn_marjor_name");
        WARN_MIDDLE_STR = common.getOtherConfig(getActivity(),"warn_middle_name");
        OVER_TIME_SOUND_STR = common.getOtherConfig(getActivity(),"over_time_sound");
        soundAdjustSwitch = Integer.valueOf(common.getOtherConfig(getActivity(),"sound_adjust_switch"));
        soundAdjustValue = Integer.valueOf(common.getOtherConfig(getActivity(),"sound_adjust_value"));
        common.loadSetupList(getActivity(), setupItems);
        String setupStr = setupItems.get(0).getSetupItemValue();//警告短信号码匹配字符串
        if (setupStr != null) {
            tvMatchStr.setText(setupStr);
        }else
            tvMatchStr.setText("");
        setupStr = setupItems.get(2).getSetupItemValue();//告警拨打的电话号码
        if (setupStr != null) {
            tvCallNum.setText(setupStr);
        }else
            tvCallNum.setText("");

        // A missing setting leaves the SIM choice unchanged. A value above 0 names slot value-1;
        // for example, 2 looks up the subscription of slot 1.
        setupStr = common.getOtherConfig(getActivity(), "smsSenderSelected");
        if (setupStr!=null) {
            smsSenderSelected=Integer.valueOf(setupStr);
            if(smsSenderSelected>0){//此情况表明启用非系统默认卡
                subIdSelected=SimUtil.getSubId(getActivity(),smsSenderSelected-1);
            }else
                subIdSelected=-1;
        }
        // A missing flag turns auto-take off; the begin time, end time and level list are read
        // exactly as stored.
        setupStr = common.getOtherConfig(getActivity(), "autoTakeOrderFlag");
        if (setupStr==null)
            autoTakeOrderFlag=0;
        else
            autoTakeOrderFlag=Integer.valueOf(setupStr);
        autoTakeOrderBegin=common.getOtherConfig(getActivity(), "autoTakeOrderBegin");
        autoTakeOrderEnd=common.getOtherConfig(getActivity(), "autoTakeOrderEnd");
        autoTakeOrderLevel=common.getOtherConfig(getActivity(), "autoTakeOrderLevel");

        if (isOrder){
            ORDER_TAKE_STR = common.getOtherConfig(getActivity(),"order_take_str");
            ORDER_TAKE_SUCESS_STR = common.getOtherConfig(getActivity(),"order_take_sucess_str");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMainFragInterListener2) {
            mListener = (OnMainFragInterListener2) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onClick(View view) {
        // Dispatches the buttons registered in onCreateView. changePage receives 2 for settings
        // and 0 for back, and the host decides what those pages are.
        switch (view.getId()) {

            case R.id.tvSoundStop://停止播放声音
                stopPlaySound();
                break;
            case R.id.tvSetup://去设置
                mListener.changePage(2);
                break;
            case R.id.tvBack://返回界面
                mListener.changePage(0);
                break;
            case R.id.ivContact://值班联系方式
                showRotaContact(context);
                break;
            case R.id.tvWarnClear:
                // After confirmation, every listed warning is stored as status 4 with the clear
                // time. In normal view the list is then emptied; in show-all view the rows stay,
                // now with status 4. Queued sound files are dropped as well.
                if (conformBSD==null)
                    conformBSD=new ConformBSD(context,R.style.BottomSheetEdit,null);
                conformBSD.setListener(new ConformBSD.OnClickListener() {
                    @Override
                    public void conform() {
                        for (int i=0;i<warnItems.size();i++){//强制确认，改为灰色
                            updateWarnClearStatus(4,warnItems.get(i).getId(),common.getCurentTimeStr());
                            warnItems.get(i).setStatus(4);

                        }
                        if (!isShowingAllAarn)
                            warnItems.clear();
                        warnRecordAdapter.notifyDataSetChanged();
                        playList.clear();//播放队列
                    }

                    @Override
                    public void cancle() {

                    }
                });
                conformBSD.setTitleText("确认清除全部");
                conformBSD.show();
                break;
            // Order clearing has no confirmation step. Each shown order is stored as status 1, so
            // qureyOrderData no longer loads it.
            case R.id.tvOrderClear://清除接单记录
                for (int i=0;i<orderItems.size();i++){
                    updateOrderStatus(1,orderItems.get(i).getId(),common.getCurentTimeStr());
                }
                orderItems.clear();
                orderRecordAdapter.notifyDataSetChanged();
                break;
            case R.id.tvTakeAll:
                if (conformBSD==null)
                    conformBSD=new ConformBSD(context,R.style.BottomSheetEdit,null);
                conformBSD.setListener(new ConformBSD.OnClickListener() {
                    @Override
                    public void conform() {
                        // Take-all sends "Y" only to warnings with status 0 and a non-blank
                        // sender. Each send registers its own pair of result receivers, and
                        // the fragment itself records the results.
                        adapterListener = null;
                        for (int i=0;i<warnItems.size();i++){//对未处理的告警发送接单短信
                            if (warnItems.get(i).getStatus()==0) {
                                String sender = warnItems.get(i).getSender();
                                if (sender != null && sender.trim().length() > 0) {
                                    sms_send_result( i);
                                    sendSMS(sender, "Y",i);
                                }
                            }
                        }
                    }

                    @Override
                    public void cancle() {

                    }
                });
                conformBSD.setTitleText("确认全部接单");
                conformBSD.show();
                break;
            case R.id.tvWarnShowAll:

                // Show-all reloads the latest 50 rows, including cleared ones. The adapter is told
                // the mode, and the overtime chain is restarted if it is idle, because the
                // reloaded rows may need reminding.
                if (!isShowingAllAarn){
                    queryWarnData(true);//查询已清除数据
                    isShowingAllAarn=true;
                    tvWarnShowAll.setText("隐藏清除");
                    Toast.makeText(context,"显示近50条数据，包括已清除！",Toast.LENGTH_SHORT).show();
                }else {
                    queryWarnData(false);
                    isShowingAllAarn=false;
                    tvWarnShowAll.setText("显示清除");
                    Toast.makeText(context,"恢复常规告警条目显示！",Toast.LENGTH_SHORT).show();
                }
                warnRecordAdapter.notifyDataSetChanged();
                rvWarnRecord.scrollToPosition(0);
                warnRecordAdapter.setShowingAllAarn(isShowingAllAarn);
                if (!isCheckingOverTime){
                    isCheckingOverTime=true;
                    playHandler.sendMessage(playHandler.obtainMessage(HANDLER_CHECK_OVERTIME));
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Each object is created only when it is still null. context is taken here and used by the
        // database, dialog and receiver code throughout the fragment.
        context = getContext();
        if (playList==null)
            playList = new ArrayList<>();
        if (ttsPlayList==null)
            ttsPlayList=new ArrayList<>();
        if (warnItems==null)
            warnItems=new ArrayList<>();
        if (orderItems==null)
            orderItems=new ArrayList<>();
        if (setupItems==null)
            setupItems=new ArrayList<>(12);
        if (playHandler==null)
            playHandler = new PlayHandler(this);
        if (mediaPlayer==null)
            mediaPlayer = new MediaPlayer();
        if (ttsPlayer==null)
        ttsPlayer = new TtsPlayer(context,true);

        isCheckingPlayList=false;
        isCheckingOverTime=false;

        // Intents for the plain actions; sms_send_result replaces both with per-warning intents
        // before each reply is sent.
        Intent itSend = new Intent(SENT_SMS_ACTION);
        sentPI= PendingIntent.getBroadcast(getContext(), 0, itSend, 0);
        Intent itDeliver = new Intent(DELIVERED_SMS_ACTION);
        deliverPI = PendingIntent.getBroadcast(getContext(), 0, itDeliver, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){//6.0+版本可以设置状态栏字体颜色,实现沉浸式状态栏
            common.setStatusBarTextColor(getActivity(),true);
        }

        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.main_fragment,container,false);

        tvMatchStr = view.findViewById(R.id.tvMatchStr);
        tvCallNum = view.findViewById(R.id.tvCallNum);
        tvSoundStop=view.findViewById(R.id.tvSoundStop);
        tvBack = view.findViewById(R.id.tvBack);
        tvSetup = view.findViewById(R.id.tvSetup);
        rvWarnRecord = view.findViewById(R.id.rvWarnRecord);
        rvOrderRecord = view.findViewById(R.id.rvOrderRecord);
        ivContact = view.findViewById(R.id.ivContact);
        tvWarnClear = view.findViewById(R.id.tvWarnClear);//清除警告数据
        tvOrderClear = view.findViewById(R.id.tvOrderClear);//清除接单数据
        tvTakeAll= view.findViewById(R.id.tvTakeAll);
        tvWarnShowAll = view.findViewById(R.id.tvWarnShowAll);

        // Both lists stack from the end of the view, and refreshes scroll to position 0, which
        // holds the newest row.
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setStackFromEnd(true);
        rvWarnRecord.setLayoutManager(layoutManager);
        layoutManager2 = new LinearLayoutManager(getContext());
        layoutManager2.setStackFromEnd(true);
        rvOrderRecord.setLayoutManager(layoutManager2);

        // Watches the whole SMS provider tree, descendants included; changes reach setSmsCode
        // through mHandler. This observer and the receiver below are both unregistered in
        // onDestroyView.
        smsContentObserver = new SMSContentObserver(context, mHandler);
        context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
                smsContentObserver);// 注册监听短信数据库的变化
        //获取音频管理器
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // -1 marks the volume as unchanged until a playback raises it.
        oriVolume = -1;
        // Settings must be loaded before initData and before any message is matched, because
        // matching reads the level names and setupItems.
        loadConfig(true);

        // A row's reply action sends "Y" to the warning's sender and keeps the adapter's listener
        // for the results; a blank sender sends nothing.
        warnRecordAdapter = new WarnRecordAdapter(warnItems, isShowingAllAarn, new OnMainFragInterListener() {
            @Override
            public void onMainFragInterListener(int position,OnMainFragInterListener listener) {
                String sender = warnItems.get(position).getSender();
                if (sender != null && sender.trim().length() > 0) {
                    adapterListener = listener;
                    sms_send_result(position);
                    sendSMS(sender, "Y",position);
                }
            }

            @Override
            public void callBack(int position,int status) {

            }

            @Override
            public void getNotidataListener(int position, String alertData) {
                // Builds a notice text from the warning: a fixed header, the text without the
                // reminder marks, fixed scope and progress lines, and, for the first address
                // found, every non-empty device column with full stops removed. Copy passes the
                // edited text to common.copyToWx and closes the dialog.
                View notiShareLayout = View.inflate(context.getApplicationContext(),R.layout.mainfrag_get_noti_data_diag,null);
                AlertDialog notiShareDialog = new AlertDialog.Builder(context)
                        .setView(notiShareLayout)
                        .create();
                notiShareDialog.setCanceledOnTouchOutside(false);
                Window dialogWindow = notiShareDialog.getWindow();
                if (dialogWindow!=null){
                    dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置对话框背景为透明
                }
                final EditText etNotiContent = notiShareLayout.findViewById(R.id.etNotiContent);
                TextView back = notiShareLayout.findViewById(R.id.tvBack);
                TextView copy = notiShareLayout.findViewById(R.id.tvCopy);

                StringBuilder notiAlertData = new StringBuilder();
                String dataAlertStr = "【新|告警】";
                notiAlertData.append(dataAlertStr).append("\n");

                // OVER_TIME_STR is empty, which makes the first replace call a no-op. Only the
                // alarm-clock emoji is removed.
                String removeAddData = alertData.replace(WarnRecordAdapter.OVER_TIME_STR,"").replace(WarnRecordAdapter.OVER_TIME_STR_PIC,"");
                notiAlertData.append(removeAddData).append("\n\n");
                notiAlertData.append("影响范围："+"正在核实").append("\n");
                notiAlertData.append("处理进度：").append("\n");

                List<String> ipList = common.getIps(alertData,true);
                notiAlertData.append("关联设备信息：");
                if (ipList.size()>0 && ipList.get(0)!=null && ipList.get(0).length()>0){
                    String ip = ipList.get(0);

                    String temp = common.querySpecialCol(context,ip,"ipmi_addr");
                    if (temp.trim().length()>0)
                        notiAlertData.append("\n").append("IPMI地址：").append(temp.replace("。",""));
                    temp = common.querySpecialCol(context,ip,"manage_addr");
                    if (temp.trim().length()>0)
                        notiAlertData.append("\n").append("管理地址：").append(temp.replace("。",""));
                    temp = common.querySpecialCol(context,ip,"storage_addr");
                    if (temp.trim().length()>0)
                        notiAlertData.append("\n").append("存储地址：").append(temp.replace("。",""));
                    temp = common.querySpecialCol(context,ip,"service_addr");
                    if (temp.trim().length()>0)
                        notiAlertData.append("\n").append("业务地址：").append(temp.replace("。",""));
                    temp = common.querySpecialCol(context,ip,"sn");
                    if (temp.trim().length()>0)
                        notiAlertData.append("\n").append("SN：").append(temp.replace("。",""));
                    temp = common.querySpecialCol(context,ip,"dev_desc");
                    if (temp.trim().length()>0)
                        notiAlertData.append("\n").append("业务描述：").append(temp.replace("。",""));
                }

                etNotiContent.setText(notiAlertData.toString());
                etNotiContent.setSelection(notiAlertData.toString().length());

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (notiShareDialog.isShowing())
                            notiShareDialog.dismiss();
                    }
                });

                copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        common.copyToWx(context,etNotiContent.getText().toString());
                        notiShareDialog.dismiss();
                    }
                });

                notiShareDialog.show();
            }

            @Override
            public void showDevInfoListener(int position, String alertData) {

                List listTDevInfo;

                // Every address in the warning is queried with the last argument false, and all
                // rows are combined. The sheet opens only when something matched; otherwise a
                // toast says whether the addresses or the matches were missing.
                List<String> ips = common.getIps(alertData,true);

                if (ips.size()>0){
                    listTDevInfo = new ArrayList<>();

                    for (String ip : ips){
                        listTDevInfo.addAll(common.qureyDevInfoData(context,ip,"ip",false));
                    }
                    if (listTDevInfo.size()>0)
                        showDevInfoBSD(listTDevInfo,ips);
                    else
                        Toast.makeText(context,"没有查询到匹配设备信息！",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context,"没有地址,无法匹配到设备信息！",Toast.LENGTH_SHORT).show();
                }

            }
        });
        orderRecordAdapter = new OrderRecordAdapter(orderItems);
        rvWarnRecord.setAdapter(warnRecordAdapter);
        rvOrderRecord.setAdapter(orderRecordAdapter);


        tvBack.setOnClickListener(this);
        tvSetup.setOnClickListener(this);
        ivContact.setOnClickListener(this);
        tvSoundStop.setOnClickListener(this);
        tvWarnClear.setOnClickListener(this);
        tvOrderClear.setOnClickListener(this);
        tvTakeAll.setOnClickListener(this);
        tvWarnShowAll.setOnClickListener(this);
        filter=new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        receiver=new SmsReceiver();
        if (getActivity() != null) {
            getActivity().registerReceiver(receiver,filter);
        }

        // Lists are loaded last, after the adapters exist and the settings have been read.
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        // Restores the volume if a playback changed it, drops every pending tick so that
        // PlayHandler does not run on a destroyed fragment, and frees both players.
        if (oriVolume!=-1)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,oriVolume,0);
        playHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (ttsPlayer!=null){
            ttsPlayer.ttsStopPlay();
            ttsPlayer.ttsShutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The SMS receiver and the SMS content observer are registered in onCreateView, so they
        // are unregistered with the view. The receiver is unregistered through the fragment's
        // context, which is the activity it was registered on.
        context.unregisterReceiver(receiver);//取消注册
        context.getContentResolver().unregisterContentObserver(smsContentObserver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the stop button visible whenever either player is still running when the fragment
        // resumes.
        if (mediaPlayer!=null &&mediaPlayer.isPlaying() || ttsPlayer !=null&&ttsPlayer.isPlaying()){
            if (tvSoundStop.getVisibility()!=View.VISIBLE){
                tvSoundStop.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called by PlayHandler after an import adds rows. Unlike initData, it notifies and scrolls
     * even when a list is empty, and it starts the overtime chain after 2500 ms rather than at
     * once.
     */
    public void refreshData(){
        queryWarnData(isShowingAllAarn);
        warnRecordAdapter.notifyDataSetChanged();
        layoutManager.scrollToPositionWithOffset(0, 0);
        qureyOrderData();
        orderRecordAdapter.notifyDataSetChanged();
        layoutManager2.scrollToPositionWithOffset(0, 0);
        if (!isCheckingOverTime) {
            isCheckingOverTime = true;
            playHandler.sendMessageDelayed(playHandler.obtainMessage(HANDLER_CHECK_OVERTIME),2500);
        }
    }

    /**
     * Changes only the level used by the next playback; a sound already playing keeps the current
     * stream volume.
     */
    public void refreshVolume(int volume){
        soundAdjustValue=volume;
    }

    /**
     * send sms
     * @param phone
     * @param message
     * @param position
     */
    public void sendSMS(String phone, String message, int position) {

        // The SIM is chosen in order: subid, then subIdSelected, then the default manager; below
        // Android 5.1 the default is always used. divideMessage splits long text, and every part
        // is sent with the same sentPI and deliverPI.
        SmsManager manager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            if (subid>-1){
                manager = SmsManager.getSmsManagerForSubscriptionId(subid);
            }else {
                if (subIdSelected>-1)
                    manager = SmsManager.getSmsManagerForSubscriptionId(subIdSelected);
                else {
                    manager = SmsManager.getDefault();
                }
            }
        }else {
            manager = SmsManager.getDefault();
        }
        ArrayList<String> divideContents = manager.divideMessage(message);//短信内容
        for (String text : divideContents){
            manager.sendTextMessage(phone, null, text, sentPI, deliverPI);
        }
    }

    /**
     * Implemented by the host activity. onMainFragInterListener2 is called whenever a warning or
     * order is stored live or an import adds rows; changePage receives 0 or 2 from the buttons.
     */
    public interface OnMainFragInterListener2{
        void onMainFragInterListener2();
        void changePage(int position);
    }
    /**
     * Row actions through which the warning adapter calls back into the fragment. For a reply, the
     * adapter passes a listener whose callBack later receives the position and the result status:
     * 1, 2 or 3.
     */
    public interface OnMainFragInterListener{
        void onMainFragInterListener(int position,OnMainFragInterListener listener);//发送短信
        void callBack(int position,int status);
        void getNotidataListener(int position,String alertData);
        void showDevInfoListener(int position,String alertData);
    }
}
