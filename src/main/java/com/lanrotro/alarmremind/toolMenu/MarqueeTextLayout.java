/*
 * Shows a scrolling strip of bulletin titles fetched from a web API, and lets the user open,
 * delete, edit, publish and refresh them. initBasicView builds the views, loads the whole list
 * once and starts CheckHandler, which every 30 seconds asks for bulletins newer than the first
 * list entry. Network callbacks arrive off the main thread, so each one hands its changes to the
 * main looper. There the shared bulletins list is edited and refreshMarqueeTextView redraws the
 * strip, the empty-state text and the new-bulletin flag. The id and date of the newest bulletin
 * the user has opened are kept in preferences, and the flag shows while the first bulletin's id is
 * above that saved id.
 */
package com.lanrotro.alarmremind.toolMenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.common.ButtonUtils;
import com.lanrotro.alarmremind.common.ConformBSD;
import com.lanrotro.alarmremind.common.HttpURLConnectionUtil;
import com.lanrotro.alarmremind.common.SaveContent;
import com.lanrotro.alarmremind.common.common;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expected call order is initBasicView once after construction, then setActivity before any
 * bulletin is tapped or published, and release once at the end; release leaves checkHandler null,
 * so nothing that uses it may run afterwards.
 */
public class MarqueeTextLayout extends LinearLayout{


    /**
     * Created on the first delete request and reused for later ones; its listener is replaced on
     * each request, so confirming deletes the item that was tapped last.
     */
    ConformBSD conformBSD;
    private Context mContext;
    private Activity activity;
    /**
     * Index 0 is treated as the newest bulletin by polling, the saved-id check and publishing;
     * changes that come from network replies are applied to this list on the main looper.
     */
    private List<EntityBulletin> bulletins = new ArrayList<>();
    /**
     * Stays null until the detail dialog is first opened; refreshMarqueeTextView skips the adapter
     * while it is null.
     */
    MarqueeBulltinDetailRvAdapter adapter = null;
    private static final int HANDLER_CHECK_BULLTIN = 222;   //检查公告的handler
    /*存储Sharepreferences的Key*/
    private static final String BULLTIN_SAVE_ID = "bulltin_save_id";
    private static final String BULLTIN_SAVE_DATE = "bulltin_save_date";

    private MarqueeTextView marqueeTv;
    private View view;
    private TextView tvNoBulltin;
    private TextView tvNewBulltinFlag;
    /**
     * Compared with the first bulletin's id to decide whether tvNewBulltinFlag is shown.
     */
    private int bulltinSaveId;              //记录上次查看到的最新公告的Id
    /**
     * Held as text in the "yyyy-MM-dd HH:mm:ss" pattern used when it is parsed and saved below.
     */
    private String bulltinSaveDate;
    /**
     * Built in initBasicView; whichever title is tapped, it opens the detail dialog for the whole
     * list.
     */
    private MarqueeTextView.MarqueeTextViewClickLisnter marqueeTextViewClickLisnter;

    private CheckHandler checkHandler;

    public MarqueeTextLayout(Context context){
        super(context);
        mContext = context;
    }

    public MarqueeTextLayout(Context context,@Nullable AttributeSet attrs){
        super(context,attrs);
        mContext = context;
    }

    public MarqueeTextLayout(Context context,@Nullable AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    /**
     * 公告详细信息窗口
     */

    private void bulltinDeailBsd(List<EntityBulletin> bulletins,String deviceSign){
        // Reads element 0, so it expects a non-empty list; it is reached from marquee items, which
        // exist only after refreshMarqueeTextView has seen at least one bulletin. Each call builds
        // a new dialog and a new adapter and stores that adapter in the field, so later refreshes
        // notify this one.
        View view = View.inflate(mContext.getApplicationContext(), R.layout.marquee_bulltin_detail_bsd, null);
        // Touching outside does not close the dialog; the back text dismisses it and also clears
        // the new-bulletin flag.
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(view).create();
          alertDialog.setCanceledOnTouchOutside(false);
        // 设置窗口背景为透明，防止延伸出边框意外
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        /*总布局*/
        TextView tvBack = view.findViewById(R.id.tvBack);
        RecyclerView rvBulltinDetail =view.findViewById(R.id.rvBulltinDetail);
        TextView tvPublishButton = view.findViewById(R.id.tvPublishButtin);
        TextView tvRefreshButton =view.findViewById(R.id.tvRefreshButtin);
        // rvBulltinDetail 布局内容
        final LinearLayoutManager manager = new LinearLayoutManager(mContext);

        // Delete asks for confirmation first. Edit reopens the publish sheet prefilled and passes
        // the bulletin's own id, so the request sends that id instead of -1.
        adapter = new MarqueeBulltinDetailRvAdapter(bulletins, deviceSign, new MarqueeBulltinDetailRvAdapter.OnBulltinDetailAdaInterListener() {
            @Override
            public void onItemDel(final int position) {
                if (conformBSD == null) {
                    conformBSD = new ConformBSD(mContext, R.style.BottomSheetEdit,null);
                }
                conformBSD.setListener(new ConformBSD.OnClickListener() {

                    @Override
                    public void cancle() {
                    }

                    @Override
                    public void conform() {
                        /*删除*/
                        delBulletin(mContext,bulletins.get(position),"000000",adapter);
                    }
                });
                conformBSD.setTitleText("确认删除");
                conformBSD.show();

            }

            @Override
            public void onItemEdit(int position) {
                EntityBulletin bulletin = bulletins.get(position);
                publishBulltinBsd(bulletin.getId(),bulletin.getTitle(),bulletin.getContent(),
                        bulletin.getPublisher(),mContext,bulletin.getOrgCode(),bulletin.getDevSign(),bulletin.getOtherInfo());
            }
        });
        rvBulltinDetail.setAdapter(adapter);
        rvBulltinDetail.setLayoutManager(manager);
        /*记录最新公告*/
        if (bulletins.get(0).getId()>bulltinSaveId) {
            // Opening the dialog marks the first bulletin as seen. For example, with a saved id of
            // 9 and a first id of 12, 12 is stored, and later refreshes keep the flag hidden until
            // a bulletin above 12 arrives.
            bulltinSaveId = bulletins.get(0).getId();
            SaveContent.saveInt(mContext, BULLTIN_SAVE_ID, bulltinSaveId);
        }
        SimpleDateFormat sdd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date tempDate = bulletins.get(0).getDate();
            if (bulltinSaveDate != null){
                // The stored date is replaced only when the first bulletin's date is later. A
                // stored text that does not parse is caught below and leaves the stored date
                // unchanged.
                if (tempDate.after(sdd.parse(bulltinSaveDate))){
                    bulltinSaveDate = sdd.format(tempDate);
                    SaveContent.save(mContext, BULLTIN_SAVE_DATE, bulltinSaveDate);
                }
            } else {
                // With no stored date, the first bulletin's date is written directly; the field
                // itself stays null until initBasicView reads it again.
                SaveContent.save(mContext, BULLTIN_SAVE_DATE, sdd.format(tempDate));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        alertDialog.show();
        /*返回按钮*/
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The flag is cleared on leaving because the newest bulletin has now been viewed.
                if (tvNewBulltinFlag.getVisibility() ==View.VISIBLE){
                    tvNewBulltinFlag.setVisibility(View.INVISIBLE);
                }
            }
        });
        /*发布按钮*/
        tvPublishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /*公共版本下级不能发布公告*/
                if ("000000".equals("000000")){
                    Toast.makeText(mContext,"公共版本不能发通告！",Toast.LENGTH_SHORT).show();
                } else {
                    /*建立发布公告窗口*/
                    publishBulltinBsd(-1,null,null,null,mContext,"000000",
                            common.getDeviceSign(activity,mContext),null);
                }
            }
        });
        /*刷新按钮*/
        tvRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick(1000) is expected to return true when the click counts as allowed.
                // The full reload (lastId 0) replaces the list on the main thread when it
                // arrives, so a failed reload leaves the list as it was and no entries are
                // duplicated.
                if (!ButtonUtils.isFastClick(1000)){
                    Toast.makeText(mContext,"正在刷新!",Toast.LENGTH_SHORT).show();
                } else {
                    getBulletins(mContext,"000000",0,null,true);
                }
            }
        });

    }


    /**
     * 从服务器删除公告（webApi删除）
     * @param cont 上下文
     * @param bulletin 待删除公告
     * @param deviceSign 机构代码
     */
    private void delBulletin(final Context cont, final EntityBulletin bulletin, String deviceSign, final MarqueeBulltinDetailRvAdapter adapter){
        // The reply is either the text "timeOut" or a number, and a number above 0 counts as a
        // successful delete.
        Map<String,Object> map = new HashMap<>();
        map.put("id",bulletin.getId());
        map.put("orgCode",deviceSign);
        JSONArray params = null;

        HttpURLConnectionUtil.post(cont, "/dev/delBulletin", map,params, new HttpURLConnectionUtil.CallBack() {
            @Override
            public void onRequestComplete(Object result) {
                if (result.equals("timeOut")){
                    // The callback runs off the main thread, so the toast is handed to the main thread.
                    showToast(cont,"连接超时，请检查网络！");
                } else {
                    if (Integer.valueOf(result.toString())>0){
                        // The item is removed and the UI refreshed on the main looper, because the
                        // list shared with the adapter, the views and the adapter may only be
                        // touched there.
                        (new Handler(Looper.getMainLooper(), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg.what==1111){
                                    // The entry leaves the list only after the server confirms, so
                                    // a failed delete leaves both the list and the views as they
                                    // were.
                                    bulletins.remove(bulletin);
                                    // Passing false suppresses the refresh toast, so only the
                                    // deletion toast appears.
                                    refreshMarqueeTextView(adapter, false);
                                    Toast.makeText(cont,"已删除！",Toast.LENGTH_SHORT).show();
                                }
                                return false;
                            }
                        })).sendEmptyMessage(1111);
                    } else {
                        showToast(cont,"删除失败！");
                    }
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * 从服务起获取公告内容（webApi读表）
     */
    private void getBulletins(final Context cont, final String deviceSign, final int lastId, final Date lastDate, final boolean showFlag){
        // Callers pass 0 and null for a full reload, or the first entry's id and date to fetch
        // additions. On the main looper, a reply for lastId 0 replaces the list and any other
        // reply is prepended.
        Map<String,Object> map = new HashMap<>();
        map.put("orgCode",deviceSign);
        map.put("lastId",lastId);
        map.put("lastDate",lastDate);
        JSONArray params = null;
        HttpURLConnectionUtil.post(cont, "/dev/getBulletin", map,params, new HttpURLConnectionUtil.CallBack() {
            @Override
            public void onRequestComplete(Object result) {
                if (result.equals("timeOut")){
                    // showFlag also decides whether the timeout and completion toasts appear, so
                    // the background polls stay silent.
                    if (showFlag){
                        showToast(cont,"连接超时，请检查网络！");
                    }
                } else {

                    try {
                        JSONObject jsonArray = new JSONObject(result.toString());
                        int status = jsonArray.getInt("status");
                        // Any status other than 200 is ignored and the list is left unchanged.
                        if (status==200){
                            // The items are read here and put into the shared list on the main
                            // looper below.
                            final List<EntityBulletin> received = new ArrayList<>();
                            JSONArray arr = jsonArray.getJSONArray("data");
                            if (arr.length()>0){
                                // A missing field or an unparsable date throws inside the loop.
                                // The whole reply is then dropped, because received is handed to
                                // the main looper only after the loop ends.
                                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                for (int i = 0; i <arr.length();i++){
                                    JSONObject temp = arr.getJSONObject(i);
                                    EntityBulletin bulletin = new EntityBulletin(
                                            temp.getInt("id"),
                                            temp.getString("title"),
                                            temp.getString("content"),
                                            sdf.parse(temp.getString("date")),
                                            temp.getString("publisher"),
                                            temp.getString("orgCode"),
                                            temp.getString("role"),
                                            temp.getString("devSign"),
                                            temp.getString("otherInfo"));
                                    received.add(bulletin);
                                }
                            }
                            (new Handler(Looper.getMainLooper(), new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg.what==1111){
                                        // A full reload replaces the list.
                                        if (lastId == 0) bulletins.clear();
                                        for (EntityBulletin bulletin : received) {
                                            // Each item is inserted at the front, which reverses
                                            // the reply order. If the reply lists ids 5, 6, 7 in
                                            // that order, the list then begins 7, 6, 5, followed
                                            // by the earlier entries.
                                            bulletins.add(0,bulletin);
                                        }
                                        refreshMarqueeTextView(adapter, showFlag);
                                    }
                                    return false;
                                }
                            })).sendEmptyMessage(1111);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * 发布公告，编辑公告调用该函数（通过webApi向服务器写入）
     * @param cont 上下文
     * @param deviceSign 机构代码
     * @param title 标题
     * @param content 内容
     * @param publisher 发布人
     * @param devSign 机器码
     */


    private void publishBulletin(final int  id,final Context cont,String deviceSign,String title,String content,
                                 String publisher,String devSign,String otherInfo){
        // New bulletins come here with -1 from the publish button, and edits come with the
        // bulletin's existing id from onItemEdit.
        Map<String,Object> map = new HashMap<>();
        map.put("id",id);    //新增时为-1
        map.put("orgCode",deviceSign);
        map.put("title",title);
        map.put("content",content);
        map.put("publiser",publisher);
        // The role sent is always "user"; the marquee shows only "sys" bulletins with a prefix and
        // in blue.
        map.put("role","user");
        map.put("devSign",devSign);
        map.put("otherInfo",otherInfo);
        JSONArray params = null;

        HttpURLConnectionUtil.post(cont, "/dev/publishBulletin", map,params, new HttpURLConnectionUtil.CallBack() {
            @Override
            public void onRequestComplete(Object result) {
                if (result.equals("timeOut")){
                    showToast(cont,"连接超时，请检查网络！");
                } else {
                    if (Integer.valueOf(result.toString())>0){

                        // After a success, only entries newer than the current first one are
                        // fetched, so the result is prepended rather than the list reloaded. This
                        // reads element 0, so it expects a non-empty list.
                        getBulletins(cont,"000000",bulletins.get(0).getId(),bulletins.get(0).getDate(),false);
                        /*刷新adapter*/

                        showToast(cont,"已发布！");
                    } else {
                        showToast(cont,"发布失败！");
                    }
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * 发布或编辑公告窗口
     */
    private void publishBulltinBsd(final int id,String title_edit, String content_edit,
                                   String publisher_edit, final Context mContext,
                                   final String OrgCode, final String devSign,
                                   final String otherInfo){
        // Reuses the feedback sheet layout with a new header and hints; its third field becomes
        // the signature, which is sent as the publisher.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext,R.style.BottomSheetEdit);
        View bottomSheet = View.inflate(mContext, R.layout.feedback_bsd,null);
        //控件
        TextView tvHead = bottomSheet.findViewById(R.id.tvHead);
        tvHead.setText("发布公告");
        TextView tvBack = bottomSheet.findViewById(R.id.tvBack);
        TextView tvSubmit= bottomSheet.findViewById(R.id.tvSubmit);
        final EditText etFeedBackTitle = bottomSheet.findViewById(R.id.etFeedBackTitle);
        etFeedBackTitle.setHint("公告标题");
        final EditText etFeedBackContent =bottomSheet.findViewById(R.id.etFeedBackContent);
        etFeedBackContent.setHint("公告内容");
        final EditText etFeedbackContact = bottomSheet.findViewById(R.id.etFeedBackContact);
        etFeedbackContact.setHint("签名");
        /*将原来内容显示*/
        if (id != -1){
            etFeedBackTitle.setText(title_edit);
            etFeedBackContent.setText(content_edit);
            etFeedbackContact.setText(publisher_edit);
        }
        bottomSheetDialog.setContentView(bottomSheet);
        //设置弹窗高度为屏幕高度
        View designBottomSheet = bottomSheetDialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (designBottomSheet != null) {
            BottomSheetBehavior mBehavior = BottomSheetBehavior.from(designBottomSheet);
            mBehavior.setHideable(false);
            // A peek height equal to the full screen height, with hiding disabled, opens the sheet
            // fully and stops it from being dragged away.
            mBehavior.setPeekHeight((int) (getResources().getDisplayMetrics().heightPixels * 1.0));
        }
        //设置背景透明，背景可以投出圆角
        Window window = bottomSheetDialog.getWindow();
        if (window != null) {
            View view = window.findViewById(R.id.design_bottom_sheet);
            view.setBackgroundResource(android.R.color.transparent);
        }
        bottomSheetDialog.show();

        /*返回*/
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        /*确定*/
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String  feedBackTitle = etFeedBackTitle.getText().toString().trim();
                String feedBackContent = etFeedBackContent.getText().toString().trim();
                String feedBackContact = etFeedbackContact.getText().toString().trim();
                // Title and content must be non-empty after trimming, but the signature may be
                // empty. The sheet closes as soon as the request is sent, and the outcome is
                // reported later by toast.
                if (feedBackTitle.length()>0&&feedBackContent.length()>0){
                    /*发布公告*/
                    publishBulletin(id,mContext,OrgCode,feedBackTitle,feedBackContent,feedBackContact,devSign,otherInfo);
                    bottomSheetDialog.dismiss();
                } else {
                    Toast.makeText(mContext,"请输入标题及描述内容！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //网络回调在子线程，提示交给主线程显示
    private void showToast(final Context cont, final String text){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(cont,text,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Touches views, so it must run on the main thread; the delete and fetch replies call it from
     * their main-looper handlers. The flag adds the completion toast only when an adapter exists.
     */
    private void refreshMarqueeTextView(MarqueeBulltinDetailRvAdapter adapter,boolean flag){
        if (adapter != null){
            adapter.notifyDataSetChanged();
            if(flag) Toast.makeText(mContext,"已完成刷新！",Toast.LENGTH_SHORT).show();
        }
        if (bulletins.size()==0){
            // An empty list hides the marquee and the flag and shows the no-bulletin text instead.
            marqueeTv.setVisibility(GONE);
            tvNoBulltin.setVisibility(VISIBLE);
            tvNewBulltinFlag.setVisibility(INVISIBLE);
        }else {
            tvNoBulltin.setVisibility(GONE);
            marqueeTv.setVisibility(VISIBLE);

            // All marquee items are rebuilt from the current list on every refresh.
            marqueeTv.setTextArraysAndClickListener(bulletins,marqueeTextViewClickLisnter);
            // For example, a first id of 15 against a saved id of 12 shows the flag, while a first
            // id of 12 hides it.
            if (bulletins.get(0).getId()>bulltinSaveId){
                tvNewBulltinFlag.setVisibility(VISIBLE);
            } else {
                tvNewBulltinFlag.setVisibility(INVISIBLE);
            }

        }
    }


    /*跑马灯布局控件初始化*/
    public void initBasicView(){
        // Must run once before any other method, because it creates every view and the handler
        // that the other methods use.
        view = LayoutInflater.from(mContext).inflate(R.layout.marquee_layout_layout,null);
        final LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view,params);

       tvNoBulltin= view.findViewById(R.id.tvNoBulltin);
       tvNewBulltinFlag =view.findViewById(R.id.tvNewBulltinFlag);
        // The no-argument Handler constructor binds to the calling thread's looper, so polls are
        // scheduled on that thread.
        checkHandler = new CheckHandler(this);
        marqueeTv = view.findViewById(R.id.marqueeTv);
        marqueeTextViewClickLisnter =new MarqueeTextView.MarqueeTextViewClickLisnter(){

            @Override
            public void onClick(int bulletinId) {
                bulltinDeailBsd(bulletins,common.getDeviceSign(activity,mContext));
            }
        };
        bulletins.clear();
        // Starts a silent full reload, which replaces the list when the reply arrives.
        getBulletins(mContext,"000000",0, null,false);
        // The first poll runs after one second; each poll then schedules the next one 30 seconds
        // later.
        checkHandler.sendEmptyMessageDelayed(HANDLER_CHECK_BULLTIN,1000*1);   //1秒
        /*读取上次查看的最新Id*/
        bulltinSaveId = SaveContent.readInt(mContext, BULLTIN_SAVE_ID);
        bulltinSaveDate = SaveContent.read(mContext, BULLTIN_SAVE_DATE);
    }

    /**
     * 定时监测是否有最新公告
     */
    private static class CheckHandler extends Handler{
        /**
         * The weak reference keeps a pending message from holding the layout reachable.
         */
        private final WeakReference<MarqueeTextLayout> mTarget;

        CheckHandler(MarqueeTextLayout target){
            mTarget = new WeakReference<MarqueeTextLayout>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            MarqueeTextLayout target = mTarget.get();
            if (msg.what == HANDLER_CHECK_BULLTIN){
                int id=0;
                Date date= null;
                // With an empty list, id stays 0 and the date stays null, so the poll takes the
                // full-reload path and replaces the list.
                if (target.bulletins.size()>0){
                    id = target.bulletins.get(0).getId();
                    date = target.bulletins.get(0).getDate();
                }
                target.getBulletins(target.mContext,"000000",id,
                        date,false);
                // Reschedules itself on every run; only the removeMessages call in release stops
                // the loop.
                sendEmptyMessageDelayed(HANDLER_CHECK_BULLTIN,1000*30);
            }
        }
    }


    /*释放资源*/
    public void release(){
        // Must follow initBasicView and be called only once, since it leaves checkHandler null.
        marqueeTv.releaseResources();
        checkHandler.removeMessages(HANDLER_CHECK_BULLTIN);
        checkHandler = null;
    }

    /**
     * This activity is passed to common.getDeviceSign when a title is tapped and when publishing,
     * so it must be set before either happens.
     */
    public void setActivity(Activity activity){
        this.activity = activity;
    }
}
