/*
 * Binds alarm records to RecyclerView rows: each row shows sender, message, dates, callback number
 * and a status label, and its buttons change the record's status. Message text gets coloured,
 * underlined spans for each string that common.getIps finds in it, and overdue alarms get an icon
 * drawn over a prefix. Clicks either write a new status to tb_alert_record through SqliteDBHelper
 * and refresh the row, or pass the alarm to the fragment's listener. The shared context field is
 * set only in onCreateViewHolder, so binding and every database write depend on a holder having
 * been created first.
 */
package com.lanrotro.alarmremind.alarm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.common.SqliteDBHelper;
import com.lanrotro.alarmremind.common.common;

import java.util.List;

class WarnRecordAdapter extends RecyclerView.Adapter<WarnRecordAdapter.ViewHolder> {

    /**
     * Read at clear time: when false, a cleared alarm is removed from itemList and from the list
     * on screen; when true, it stays and its row is redrawn with the re-mark button.
     */
    private boolean isShowingAllAarn = false;

    private List<WarnItem> itemList;
    private MainFragment.OnMainFragInterListener listener;
    /**
     * Null until onCreateViewHolder runs; resource lookups in binding and both database helpers
     * use it.
     */
    private Context context;


    private  String TAG="callOut";

    public static final String OVER_TIME_STR = "";
    /**
     * Prepended to overdue messages; the ImageSpan in onBindViewHolder covers exactly these
     * characters.
     */
    public static final String OVER_TIME_STR_PIC = "⏰";


    /**
     *
     * @param isShowingAllAarn  是，显示所有的告警，否，显示未处理的所有的告警
     */
    WarnRecordAdapter(List<WarnItem> itemList, boolean isShowingAllAarn, MainFragment.OnMainFragInterListener listener) {
        this.itemList = itemList;
        this.listener = listener;
        this.isShowingAllAarn = isShowingAllAarn;
    }


    //设置告警 已经清除状态
    private void setWarnClearStatus(int id, int status, String date) {
        // Each call opens alert_db, runs one update and closes it, so nothing is held open between
        // clicks.
        SqliteDBHelper helper = new SqliteDBHelper(context, "alert_db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        if(status==4) { //清除时间，其他状态不修改时间

            db.execSQL("update tb_alert_record set status = ?,clear_date=? where id=?", new String[]{String.valueOf(status), date, String.valueOf(id)});
        }else {

            // Used when reverting a cleared alarm to 0: the date argument is ignored, so
            // clear_date keeps its earlier value.
            db.execSQL("update tb_alert_record set status = ? where id=?", new String[]{String.valueOf(status),  String.valueOf(id)});
        }
        db.close();
    }


    /**
     * id:告警标识id
     * status 当前的状态
     */

    //设置告警 接单状态
    private void setWarnDealStatus(int id, int status, String date) {
        Log.i(TAG, "adapter setWarnDealStatus: "+id+" "+status+" "+date);
        // Status and deal_date are always written together, so every send result also moves the
        // take time to the callback's timestamp.
        SqliteDBHelper helper = new SqliteDBHelper(context, "alert_db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        //更新数据
        db.execSQL("update tb_alert_record set status = ?,deal_date=? where id=?", new String[]{String.valueOf(status), date, String.valueOf(id)});
        db.close();

    }



    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The item is looked up by the holder's current adapter position rather than the position
        // argument.
        int currentPos = holder.getAdapterPosition();
        final WarnItem warnItem = itemList.get(currentPos);//当前告警项

        // Stored on the holder so the asynchronous callBack below can tell whether this holder
        // still shows the same alarm.
        holder.messageId = warnItem.id;
        holder.tvSender.setText(warnItem.sender.trim());//发送人

        String messStr = warnItem.content.trim();
        //超时的告警
        if(warnItem.overtimeRemindStatus==1){
            // Prefixing shifts every later index by OVER_TIME_STR_PIC.length(), which is why the
            // address spans below are found by searching messStr after the prefix is added
            // rather than the raw text.
            messStr = OVER_TIME_STR_PIC + messStr;
        }


        //           设置设备id颜色等
        List<String> ips = common.getIps(messStr, false);
        // Plain text is used only when nothing matched and the alarm is not overdue; an overdue
        // message with no matches still needs a SpannableString for the icon.
        if (ips.size() <= 0&&warnItem.overtimeRemindStatus!=1) {

            holder.tvMess.setText(messStr);

        } else {
            SpannableString ss = new SpannableString(messStr);
            if (ips.size() > 0) {

                for (String item : ips) {
                    if (item.length() > 0) {
                        // indexOf finds the first occurrence, so a string that appears twice in
                        // the message is styled only at its first place.
                        int beginIndex = messStr.indexOf(item);
                        int endIndex = beginIndex + item.length();


                        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorBlue)), beginIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new UnderlineSpan(), beginIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                }

            }
            //超时
            if(warnItem.overtimeRemindStatus==1){

                //处理图片
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_overtime);
                // ImageSpan draws the drawable at its bounds, so without them the icon would have
                // zero size; the intrinsic size is used.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                // The image span covers exactly the prefix added for overdue items, so the emoji
                // characters are drawn as the overtime icon; its range depends on
                // OVER_TIME_STR_PIC being the first characters of messStr.
                ss.setSpan(span,0,OVER_TIME_STR_PIC.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            holder.tvMess.setText(ss);
        }

        holder.tvDate.setText(warnItem.receiveDate.trim());//日期
        if(warnItem.dealDate!=null) {
                holder.tvTakeDate.setText(warnItem.dealDate.trim());
        }





        //        设置告警处理状态
        switch (warnItem.getStatus()) {
            case 0:
                holder.tvMark.setText("");
                //提供操作
                holder.tvOrderTake.setText("接单");
                holder.tvWarnClear.setText("清除");


                break;
            case 1:
                holder.tvMark.setText("接单短信已发送");
                holder.tvMark.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
                //提供操作
                holder.tvOrderTake.setText("重新接单");
                holder.tvWarnClear.setText("清除");

                break;
            case 2:
                holder.tvMark.setText("接单短信发送成功");
                holder.tvMark.setTextColor(context.getResources().getColor(R.color.colorGreen));
                //提供操作
                holder.tvOrderTake.setText("重新接单");
                holder.tvWarnClear.setText("清除");

                break;
            case 3:
                holder.tvMark.setText("接单短信发送失败");
                holder.tvMark.setTextColor(context.getResources().getColor(R.color.colorRed));

                //提供操作
                holder.tvOrderTake.setText("重新接单");
                holder.tvWarnClear.setText("清除");
                break;
            // For cleared alarms the clear button reads as re-mark, which the clear handler turns
            // back into status 0.
            case 4:
                holder.tvMark.setText("");
                holder.tvOrderTake.setText("接单");
                holder.tvWarnClear.setText("重新标识");

                break;

        }


        // A reused holder is emptied when the item has no number, so no earlier item's number stays.
        if(warnItem.callPhone!=null&&warnItem.callPhone.trim().length()>0) {
            holder.tvShowCall.setText(warnItem.callPhone.trim());//回拨号码
        }else
            holder.tvShowCall.setText("");


        //接单时间
        if(warnItem.dealDate!=null&&warnItem.dealDate.trim().length()>0) {
            holder.tvTakeDate.setText(warnItem.dealDate.trim());
        }else
            holder.tvTakeDate.setText("");



        //点击接单
        holder.tvOrderTake.

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The anonymous listener passed here only carries the send result back
                        // through callBack; its other methods are left empty since the fragment
                        // only calls callBack on it. The result belongs to the alarm clicked here:
                        // its record is updated, and the views only while this holder still shows it.
                        listener.onMainFragInterListener(holder.getAdapterPosition(), new MainFragment.OnMainFragInterListener() {
                            @Override
                            public void callBack(int messageId, int status) {
                                Log.i(TAG, "callBack: "+messageId+" status"+status);
                                //更新数据库
                                warnItem.setDealDate(common.getCurentTimeStr());
                                setWarnDealStatus(warnItem.id, status, warnItem.dealDate);
                                // By the time the result arrives the holder may have been rebound
                                // to another alarm; the record is still updated, but its views are
                                // left alone.
                                if (holder.messageId != warnItem.id) return;
                                //提供操作
                                holder.tvOrderTake.setText("重新接单");
                                //更新接单时间
                                holder.tvTakeDate.setText(warnItem.dealDate);

                                // A status outside 1 to 3 leaves the mark text as it was, while
                                // the button label and take time above have already changed.
                                switch (status) {
                                    case 1:
                                        holder.tvMark.setText("接单短信已发送");
                                        holder.tvMark.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
                                        break;
                                    case 2:
                                        holder.tvMark.setText("接单短信发送成功");
                                        holder.tvMark.setTextColor(context.getResources().getColor(R.color.colorGreen));
                                        break;
                                    case 3:
                                        holder.tvMark.setText("接单短信发送失败");
                                        holder.tvMark.setTextColor(context.getResources().getColor(R.color.colorRed));
                                        break;
                                }

                            }

                            @Override
                            public void showDevInfoListener(int id, String alertData) {

                            }

                            @Override
                            public void getNotidataListener(int id, String alertData) {

                            }

                            @Override
                            public void onMainFragInterListener(int id, MainFragment.OnMainFragInterListener listener) {

                            }
                        });

                    }
                });

        holder.tvWarnClear.

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The button toggles: an uncleared alarm becomes 4 with the current time
                        // as clear date; a cleared one returns to 0.
                        if(warnItem.getStatus()!=4) {

                            setWarnClearStatus(warnItem.getMessId(), 4,common.getCurentTimeStr());

                            //修改item 的状态
                            warnItem.setStatus(4);

                            if(!isShowingAllAarn) {
                                //清除当前的item
                                int removedPos = holder.getAdapterPosition();
                                itemList.remove(warnItem);

                                notifyItemRemoved(removedPos);
                                // Rebinds the rows that moved up, e.g. with 5 items and row 2
                                // cleared, 4 remain and positions 2 and 3 are rebound.
                                notifyItemRangeChanged(removedPos, getItemCount() - removedPos);

                                // Returning skips notifyItemChanged, since the row no longer
                                // exists.
                                return;
                            }

                        }else{

                            setWarnClearStatus(warnItem.getMessId(), 0,null);
                            // The item in itemList is changed too, so the rebind through
                            // notifyItemChanged shows the new status without reloading the
                            // database.
                            warnItem.setStatus(0);

                        }

                        //通知改变
                        notifyItemChanged(holder.getAdapterPosition());




                    }
                });


//        点击获取 中心数据
        holder.tvGetNotiData.

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {



                        // Sends the record id and the displayed text; toString drops the spans but
                        // keeps the overdue prefix characters.
                        listener.getNotidataListener(warnItem.id,holder.tvMess.getText().toString());

                    }
                });


//点击消息，显示设备信息
        holder.tvMess.

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Unlike the data button, this passes the row position rather than the
                        // record id, with the displayed text trimmed.
                        listener.showDevInfoListener(holder.getAdapterPosition(), holder.tvMess.getText().toString().trim());
                    }
                });


    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Captured from the parent so the adapter's resource lookups and database helpers have a
        // context.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.warn_item_holder, viewGroup, false);

        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    /**
     * Only changes the flag; rows already on screen are not refreshed, and the new mode applies
     * from the next clear click.
     */
    void setShowingAllAarn(boolean b) {
        this.isShowingAllAarn = b;
    }

    /**
     * Looks up the row's views once per inflated layout so rebinding only sets text and listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSender, tvMess, tvDate, tvShowCall,tvMark,tvOrderTake,tvGetNotiData,tvWarnClear;



        private LinearLayout llAlertItem, llAlertMess;
        /**
         * Id of the alarm last bound to this holder, compared in callBack to detect reuse.
         */
        private int messageId;

        private TextView tvTakeDate;

        ViewHolder(View view) {
            super(view);
            tvSender = view.findViewById(R.id.tvSender);
            tvMess = view.findViewById(R.id.tvMess);
            tvDate = view.findViewById(R.id.tvDate);

            tvTakeDate = view.findViewById(R.id.tvTakeDate);

            tvShowCall = view.findViewById(R.id.tvShowCall);
            tvMark = view.findViewById(R.id.tvMark);
            tvOrderTake = view.findViewById(R.id.tvOrderTake);
            tvGetNotiData = view.findViewById(R.id.tvGetNotiData);
            tvWarnClear = view.findViewById(R.id.tvWarnClear);

            llAlertMess = view.findViewById(R.id.llAlertMess);
            llAlertItem = view.findViewById(R.id.llAlertItem);


        }
    }
}
