/*
 * Shows alert statistics kept in the local SQLite database "alert_db": record totals for a time
 * range, pie charts of counts by warn-level text and by user-defined keyword classes, and top-five
 * breakdowns of host and network-device alerts by chosen columns. refresh() takes the range from
 * the radio group and text views, then starts six tasks on cachedThreadPool. Each task sets its
 * slot in a flag list to 1, fills shared fields or lists, and posts a message to OutHandler, which
 * updates the views on the main thread and clears the slot. The REFRESH_TOTAL_ALERT message starts
 * the top-five tasks, because their percentages divide by the host and net totals that task
 * produced. The fragment also exports CSV files through Zip4jUtil, reads SMS, and edits keyword
 * classes and their colours in tb_alert_class and tb_color_class. onCreate must run before
 * onCreateView, which fills the lists and flag slots that refresh() reads.
 */
package com.lanrotro.alarmremind.dataCount;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.alarm.WarnItem;
import com.lanrotro.alarmremind.common.ButtonUtils;
import com.lanrotro.alarmremind.common.PieGraphView;
import com.lanrotro.alarmremind.common.SaveContent;
import com.lanrotro.alarmremind.common.SqliteDBHelper;
import com.lanrotro.alarmremind.common.Zip4jUtil;
import com.lanrotro.alarmremind.common.common;
import com.lanrotro.alarmremind.main.MainActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DataCntFragment.OnDataCntFragListener} interface
 * to handle interaction events.
 * Use the {@link DataCntFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DataCntFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back into mParam1 and mParam2 in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Message codes for OutHandler. The six REFRESH_ALERT_* and REFRESH_TOTAL_* codes also serve
     * as indices into isRunnableFinList, so index 12 is the largest one used. onCreateView gives
     * that list MAX_CLASS_ALERT_NUM (20) slots, which covers every one of these indices.
     */
    private static final int REFRESH_ALERT_TOTAL = 0;
    private static final int REFRESH_ALERT_SUM = 1;
    private static final int REFRESH_ALERT_CLASSIFY = 2;
    private static final int REFRESH_TOTAL_HOST_NUM = 10;
    private static final int REFRESH_TOTAL_NET_NUM = 11;
    private static final int REFRESH_TOTAL_ALERT = 12;
    /**
     * Posted by the count-export task with the finished CSV text in msg.obj.
     */
    private static final int EXP_COUNT_DATA_FIN = 111;

    /**
     * Posted by each top-five task with the index of the list it refilled in arg1, so the adapter
     * redraws only that cell.
     */
    private static final int REFRESH_TOP_HOST = 11111;
    private static final int REFRESH_TOP_NET = 22222;
    /**
     * Cap on dataCntAlertItemList size, checked before a class is added. The list always ends with
     * the catch-all row, so at most 19 user classes fit. MAX_CLASS_ALERT_NUM + 1 (21) is the class
     * id given to the catch-all row.
     */
    private static final int MAX_CLASS_ALERT_NUM = 20;
    /**
     * SaveContent keys. Each holds comma-separated column positions, and calcuteTop accepts a
     * stored value only if it splits into exactly five parts.
     */
    private static final String SAVED_TOP_SELECT_ITEM_HOST = "SAVED_TOP_SELECT_ITEM_HOST";
    private static final String SAVED_TOP_SELECT_ITEM_NET = "SAVED_TOP_SELECT_ITEM_NET";
    /**
     * Default column positions used when nothing usable is saved. The length of 5 also sets how
     * many top-five lists and flag slots exist for each table.
     */
    private static final String[] TOP_CNT_DEF_ITEM_HOST = new String[]{"1", "2", "3", "5", "27"};
    private static final String[] TOP_CNT_DEF_ITEM_NET = new String[]{"1", "2", "3", "5", "6"};
    /**
     * One file name shared by all three exports, so each new export overwrites the file written by
     * the previous one.
     */
    private static String EXP_ALERT_FILE = "expAlertFile.csv";

    private String TAG = "callOut";

    private String mParam1;
    private String mParam2;
    private Context context;
    private TextView tvBack;
    private RadioGroup rgCnt;
    private TextView tvAlertCnt;
    private TextView tvOrderNotiCnt;
    private TextView tvAlertCntBegin;
    private TextView tvCntEndTime;
    private TextView tvAlertCntEnd;
    private RecyclerView rvAlertCnt;
    private RecyclerView rvAlertSum;
    private PieGraphView pgvAlertClassCnt;
    private PieGraphView pgvAlertCnt;
    private TextView tvHostDevNum;
    private TextView tvHostNoIpNum;
    private TextView tvNetDevNum;
    private TextView tvNetNoIpNum;
    private TextView tvNetNum;
    private TextView tvHostNum;
    private TextView tvSetupNet;
    private TextView tvSetupHost;
    private TextView tvRefresh;
    private RecyclerView rvTopCntHost;
    private RecyclerView rvTopCntNet;
    private DataCntTopAdapter topAdapterHost;
    private DataCntTopAdapter topAdapterNet;
    private TextView tvCntBeginTime;
    private ImageView ivAlertClassEdit;
    private ImageView ivAlertEditCancle;
    private ImageView ivAlertClassAdd;
    /**
     * User keyword classes loaded from tb_alert_class, followed by the catch-all row that must
     * stay last. Both the class adapter and its pie chart read this list.
     */
    private List<DataCntAlertItem> dataCntAlertItemList;
    private DataAlertClassifyAdapter adapter;
    /**
     * Grid adapter for the colour picker. It is built once and reads tmpColorList each time, so a
     * refilled list shows without a new adapter.
     */
    private BaseAdapter addAlertClassifyAdapter;
    private BottomSheetDialog bsdAddAlertClassify;
    private BottomSheetDialog bsdClearData;
    /**
     * True between pressing edit and pressing save or cancel. While it is true, adding a class is
     * refused.
     */
    private boolean isAlertEditing;
    private DataAlertClassifyAdapter alertSumAdapter;
    /**
     * Five rows for the warn-level pie: the four configured level names, then the catch-all row.
     */
    private List<DataCntAlertItem> dataSumAlertList;
    private List<DataCntAlertItem> dataTmpAlertList;
    /**
     * Mirrors tb_color_class. isSelected holds the isused column, and 1 means a class already owns
     * that colour.
     */
    private List<DataCntColorItem> colorList;
    /**
     * Free colours offered by the add-class dialog. It holds the same objects as colorList, so
     * marking an item here also marks it in colorList.
     */
    List<DataCntColorItem> tmpColorList;
    private TextView tvSmsDataExpT;
    private TextView tvAlertDataExpT;
    private TextView tvAlertDataExpFile;
    private TextView tvAlertExpDate;
    private TextView tvCountDataExpT;
    private BottomSheetDialog bsdSelectDate;
    private BottomSheetDialog bsdSelectTime;
    /**
     * Colour resource ids rather than resolved colour values. Positions 0 to 4 colour the top-five
     * rows, and position 5 colours every remainder or catch-all row.
     */
    private List<Integer> regularColorList;
    /**
     * The date or time text view that the picker dialogs write to when confirmed.
     */
    private TextView focusTextView;
    private TextView tvAlertShareData;
    private String ORDER_TAKE_STR;
    private String ORDER_TAKE_SUCESS_STR;
    private String senderOrderTakeStr;
    private String senderMatchStr;
    private String WARN_LOW_STR;
    private String WARN_MIDDLE_STR;
    private String WARN_HIGH_STR;
    private String WARN_MARJOR_STR;
    /**
     * Position in tmpColorList of the colour picked in the add dialog. -1 means nothing is picked.
     */
    int selectedPos = -1;
    /**
     * Zero-padded hour and minute kept by the time picker's listener and read on confirm.
     */
    String hourStr;
    String minuteStr;
    private OutHandler outHandlerRefresh;
    /**
     * Path of the last exported file, sent by the share button. Each export click resets it to ""
     * until the handler stores the new path.
     */
    private String share_exp_file;
    private OnDataCntFragListener mListener;
    /**
     * Busy flags. The general list is indexed by message code, and the host and net lists by
     * top-five list index. 1 means a task is running, and refresh() refuses to start while any
     * flag is 1.
     */
    private List<Integer> isRunnableFinList;
    private List<Integer> isRunnableFinListHost;
    private List<Integer> isRunnableFinListNet;
    /**
     * Alert counts in v_alert_dev_host and v_alert_dev_net for the current range. They are the
     * denominators for the top-five percentages.
     */
    int totalAlertHostSum;
    int totalAlertNetSum;
    private int total_host_num;
    private int total_net_num;
    private int total_host_noip_num;
    private int total_net_noip_num;
    /**
     * Core size 0, an unbounded maximum and a SynchronousQueue mean each task that finds no idle
     * thread gets a new thread, and idle threads end after 60 s. All six refresh tasks and the ten
     * top-five tasks therefore run at the same time.
     */
    ExecutorService cachedThreadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());//缓存区
    /**
     * Alert and order record totals written by calculateAlertTotal on a pool thread and shown by
     * the handler.
     */
    int alertCnt;
    int orderCnt;
    File file;
    /**
     * Five lists per device type, one per chosen column. The top adapters hold these same outer
     * lists, and calculateTopData refills the inner lists in place.
     */
    private List<List<DataCntAlertItem>> itemListListHost;
    private List<List<DataCntAlertItem>> itemListListNet;
    /**
     * Column names resolved from the saved or default positions. Entry i is counted into list i of
     * the matching itemListList.
     */
    private List<String> countColumesHost = new ArrayList<>();
    private List<String> countColumesNet = new ArrayList<>();
    /**
     * SaveContent key chosen by the last selectTopCntItemBsd call and used when its confirm button
     * saves.
     */
    String saveName;
    /**
     * Size of the last tapped colour cell, used as the pivot of the selection animation.
     */
    int viewWidth;
    int viewHeight;

    public DataCntFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DataCntFragment.
     */
    public static DataCntFragment newInstance(String param1, String param2) {
        // Stores both strings as arguments so they survive the fragment being recreated; onCreate
        // reads them back.
        DataCntFragment fragment = new DataCntFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inserts a class row and returns the highest id in the table, which is taken to be the new
     * row's id.
     */
    private int addAlertClassify(String tit, int colorId) {
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(),"alert_db",null,1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("insert into tb_alert_class(alert_title,color_id) values(?,?) ",new String[]{tit, String.valueOf(colorId)});
        // max(id) is read right after the insert on the same connection, so the new row's id is
        // the one returned as long as ids only grow.
        Cursor cursor = db.rawQuery("select max(id) from tb_alert_class",null);
        cursor.moveToFirst();
        int MaxAlertClassId = cursor.getInt(0);
        cursor.close();
        db.close();
        return MaxAlertClassId;
    }

    /**
     * Builds and shows the add-class dialog. Confirming stores the title and colour, inserts the
     * row before the catch-all row and recounts the data; cancelling undoes the colour mark.
     */
    private void addAlertClassify() {
        // The list is kept between openings and refilled, so the adapter created on first use
        // keeps pointing at the current contents.
        if (tmpColorList == null)
            tmpColorList = new ArrayList<>();
        else
            tmpColorList.clear();
        // Only colours whose isused flag is 0 are offered, so two classes never share a colour
        // through this dialog.
        for (DataCntColorItem item : colorList) {
            if (item.getIsSelected() == 0) {
                tmpColorList.add(item);
            }
        }
        // The dialog object is reused, but a fresh layout is inflated and set each time. That
        // means the listeners below bind to the current views.
        if (bsdAddAlertClassify == null) {
            bsdAddAlertClassify = new BottomSheetDialog(context, R.style.BottomSheetEdit);
        }
        View inflate = View.inflate(context, R.layout.datacntfrag_add_class_bsd, null);
        EditText etDataCntClass = inflate.findViewById(R.id.etDataCntClass);
        GridView gvDataCntBsd = inflate.findViewById(R.id.gvDataCntBsd);
        TextView tvDataCntAddClassCancel = inflate.findViewById(R.id.tvDataCntAddClassCancel);
        TextView tvDataCntAddClassYes = inflate.findViewById(R.id.tvDataCntAddClassYes);
        bsdAddAlertClassify.setContentView(inflate);
        // Not hideable, so dragging down does not dismiss the sheet; only the two buttons close
        // it.
        View bottomSheet = bsdAddAlertClassify.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setHideable(false);
        }
        Window bsWindow = bsdAddAlertClassify.getWindow();
        if (bsWindow != null) {
            View container = bsWindow.findViewById(R.id.design_bottom_sheet);
            container.setBackgroundResource(android.R.color.transparent);
            /**
             * Bottom Sheet Dialog的弹出高度
             */
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bsWindow.findViewById(R.id.design_bottom_sheet));
            // Sets the peek height to the full screen height, so the sheet opens fully expanded
            // instead of partly collapsed.
            behavior.setPeekHeight((int) ((double) screenHeight * 1));
        }
        if (addAlertClassifyAdapter == null) {
            addAlertClassifyAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return tmpColorList.size();
                }

                @Override
                public DataCntColorItem getItem(int i) {
                    return tmpColorList.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View view2, ViewGroup viewGroup) {
                    // A new cell is inflated for each position and convertView is not reused. This
                    // keeps a finished animation or old background from carrying over.
                    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = mInflater.inflate(R.layout.datacnt_color_holder, null);
                    LinearLayout llDataCntColor = view.findViewById(R.id.llDataCntColor);
                    View vvDataCntColor = view.findViewById(R.id.vvDataCntColor);
                    if (tmpColorList.get(i).getIsSelected() == 1) {
                        // The selected cell shrinks to 90% and back around its centre: 80 ms,
                        // repeated once in reverse, 160 ms in all. For example, a cell 120 by 100
                        // pixels pulses around the point (60, 50).
                        Animation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.ABSOLUTE, viewWidth / 2f, Animation.ABSOLUTE, viewHeight / 2f);
                        scaleAnimation.setDuration(80);
                        scaleAnimation.setRepeatCount(1);
                        scaleAnimation.setRepeatMode(Animation.REVERSE);
                        view.startAnimation(scaleAnimation);
                        llDataCntColor.setBackground(getResources().getDrawable(R.drawable.datacnt_add_classify_item_shape));
                    } else
                        llDataCntColor.setBackgroundColor(getResources().getColor(R.color.colorTrans));

                    vvDataCntColor.setBackgroundColor(tmpColorList.get(i).getColor());

                    return view;
                }
            };
        }
        // The grid is bound before show() so it lays out with the current colours.
        gvDataCntBsd.setAdapter(addAlertClassifyAdapter);
        bsdAddAlertClassify.show();

        // Preselects the first free colour, so confirming without tapping a colour uses it.
        tmpColorList.get(0).setIsSelected(1);
        selectedPos = 0;
        gvDataCntBsd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //回去view的width,height
                viewWidth = view.getWidth();
                viewHeight = view.getHeight();
                // Marks only the tapped position. Every other free colour is unmarked, so exactly
                // one is selected.
                for (int k = 0; k < tmpColorList.size(); k++) {
                    if (k == i) {
                        tmpColorList.get(k).setIsSelected(1);
                        selectedPos = i;
                    } else {
                        tmpColorList.get(k).setIsSelected(0);
                        view.setBackground(null);
                    }
                }
                addAlertClassifyAdapter.notifyDataSetChanged();
            }
        });
        tvDataCntAddClassYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the isused flag of every colour, including the one just picked, once
                // the title has been accepted.
                String tit = etDataCntClass.getText().toString().trim();
                // Both a non-blank title and a picked colour are required; otherwise a toast names
                // the missing part.
                if (tit.length() > 0 && selectedPos > -1) {
                    updateColorUseStatus(colorList);
                    int colorId=tmpColorList.get(selectedPos).getColorId();
                    int alertClassId = addAlertClassify(tit, tmpColorList.get(selectedPos).getColorId());
                    DataCntAlertItem item = new DataCntAlertItem();
                    item.setAlertClassId(alertClassId);
                    item.setAlertClassify(tit);
                    item.setColorId(colorId);
                    item.setColor(tmpColorList.get(selectedPos).getColor());
                    // Inserts just before the last row, so the catch-all row stays last, as
                    // calculateAlertData and expCountData require.
                    dataCntAlertItemList.add(dataCntAlertItemList.size() - 1, item);
                    adapter.notifyDataSetChanged();
                    // Recounts every statistic so the new class gets its count and pie share.
                    refresh(false);
                    // Clears the pick so the next opening starts from a new free-colour list.
                    tmpColorList.clear();
                    selectedPos = -1;
                    bsdAddAlertClassify.dismiss();
                } else {
                    if (tit.length() == 0)
                        Toast.makeText(context, "请输入告警关键字！", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(context, "清选择颜色！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvDataCntAddClassCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unmarks the picked colour. These objects are shared with colorList, so without
                // this a later updateColorUseStatus would save the colour as used.
                for (DataCntColorItem item : tmpColorList) {
                    if (item.getIsSelected() == 1) {
                        item.setIsSelected(0);
                    }
                }
                addAlertClassifyAdapter.notifyDataSetChanged();
                tmpColorList.clear();
                selectedPos = -1;
                bsdAddAlertClassify.dismiss();
            }
        });
    }

    /**
     * Counts the alert records in [strBeg, strEnd] for each row except the last, then gives the
     * last row the records that contain none of the other rows' titles. The last row of both
     * lists is always the catch-all entry ("其他告警" / "其它告警"), so callers must keep it last.
     */
    private void calculateAlertData(List<DataCntAlertItem> dataAlertList, String strBeg, String strEnd) {
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(), "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // size() - 1 excludes the catch-all row. Its count is the records matched by no title,
        // counted below.
        for (int i = 0; i < dataAlertList.size() - 1; i++) {
            // The title is bound as a parameter and wrapped in % by SQL, so any record whose
            // content contains the title counts. % or _ inside a title act as LIKE wildcards, and
            // SQLite LIKE ignores case for ASCII. A record containing two titles is counted in
            // both rows.
            Cursor cursor = db.rawQuery("select count(*) from tb_alert_record where receive_date>=? and receive_date <=?  and content like '%'||?||'%'"
                    , new String[]{strBeg, strEnd, dataAlertList.get(i).getAlertClassify()});
            cursor.moveToFirst();
            dataAlertList.get(i).alertNum = cursor.getInt(0);
            cursor.close();
        }
        // Total records in the range. It is the denominator for every row's percent and angle.
        Cursor cursor = db.rawQuery("select count(*) as count from tb_alert_record where receive_date >= ? and receive_date <=?"
                , new String[]{strBeg, strEnd});
        cursor.moveToFirst();
        int alertSunCount = cursor.getInt(0);
        cursor.close();
        // Adds one NOT LIKE clause per title, so a record reaches the catch-all count only if it
        // contains none of them. ifnull turns null content into text, so such rows count here
        // instead of being dropped by a null comparison.
        StringBuilder noTitleSql = new StringBuilder("select count(*) from tb_alert_record where receive_date>=? and receive_date <=?");
        List<String> noTitleArgs = new ArrayList<>();
        noTitleArgs.add(strBeg);
        noTitleArgs.add(strEnd);
        for (int i = 0; i < dataAlertList.size() - 1; i++) {
            noTitleSql.append(" and ifnull(content,'') not like '%'||?||'%'");
            noTitleArgs.add(dataAlertList.get(i).getAlertClassify());
        }
        cursor = db.rawQuery(noTitleSql.toString(), noTitleArgs.toArray(new String[0]));
        cursor.moveToFirst();
        int noTitleCount = cursor.getInt(0);
        cursor.close();
        db.close();
        // The catch-all row is reset first so an empty range leaves zeros and not the previous
        // run's numbers.
        dataAlertList.get(dataAlertList.size() - 1).alertNum = 0;
        dataAlertList.get(dataAlertList.size() - 1).percenter = 0;
        dataAlertList.get(dataAlertList.size() - 1).angle=0f;
        if (alertSunCount != 0) {
            // For example, 30 records in range of which 21 contain a title gives 9 for the
            // catch-all row, also when some of the 21 contain two titles.
            dataAlertList.get(dataAlertList.size() - 1).alertNum = noTitleCount;
            for (int i = 0; i < dataAlertList.size(); i++) {
                // Integer division truncates both values. For example, 7 of 30 records gives
                // percenter 23 and angle 84. Rows can sum to less than 100 and 360, or more when
                // records share titles.
                dataAlertList.get(i).percenter = dataAlertList.get(i).alertNum * 100 / alertSunCount;
                dataAlertList.get(i).angle = dataAlertList.get(i).alertNum * 360 / alertSunCount;
            }
        } else {
            for (int i = 0; i < dataAlertList.size(); i++) {
                dataAlertList.get(i).percenter = 0;
                dataAlertList.get(i).angle=0f;
            }
        }
    }

    /**
     * Counts alert and order records in the range into alertCnt and orderCnt. receive_date is
     * compared as text, which orders correctly because stored dates use the "yyyy-MM-dd HH:mm:ss"
     * layout.
     */
    private void calculateAlertTotal(String strBeg, String strEnd) {
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(), "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from tb_alert_record where receive_date>=? and receive_date <=?", new String[]{strBeg, strEnd});
        cursor.moveToFirst();
        alertCnt = cursor.getInt(0);
        cursor.close();

        Cursor cursor2 = db.rawQuery("select count(*) from tb_order_record where receive_date>=? and receive_date <=?", new String[]{strBeg, strEnd});
        cursor2.moveToFirst();
        orderCnt = cursor2.getInt(0);

        cursor2.close();
        db.close();
    }

    /**
     * Refills dataCntList with the five most frequent values of column in the range, then a
     * remainder row for the rest of totalSum. It runs on a pool thread; the adapter only redraws
     * after the handler message.
     */
    private void calculateTopData(List<DataCntAlertItem> dataCntList, String strBeg, String strEnd, String tbNamwe, String column, int totalSum) {
        dataCntList.clear();
        SqliteDBHelper dbHelper = new SqliteDBHelper(context.getApplicationContext(), "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        /*给somecolume取短字段，小于8个*/
        String columeNameshort="dev_desc_short";

        String sql;
        if(column.equals("dev_desc")){
            // substr(x,0,n) in SQLite returns the first n-1 characters, so this keeps the text
            // before the first '/'. For example, "web01/eth0" gives "web01". Without a '/', instr
            // is 0 and the result is "", so the second branch keeps the first seven characters
            // instead. Null stays null through the first branch.
            sql = "SELECT CASE WHEN substr("+column+",0,instr("+column+",'/')) is null THEN substr("+column+",0,8)"
                    +" WHEN substr( "+column+" ,0,instr("+column+",'/'))=='' THEN  substr("+column+",0,8)"
                    +"  ELSE substr("+column+",0,instr("+column+",'/')) "
                    +" END AS "+columeNameshort+"  ,count(*) as count from " + tbNamwe + " where receive_date>=? and receive_date <=? group by  "+columeNameshort+" order by count desc limit 0,5";
        }else {
            // column is spliced into the SQL text, so "room,rack" selects and groups by both
            // columns. That yields one row per room and rack pair.
            sql = "select " + column + ",count(*) as count from " + tbNamwe + " where receive_date>=? and receive_date <=? group by  " + column + " order by count desc limit 0,5";
        }

        Cursor cursor = db.rawQuery(sql,new String[]{strBeg, strEnd});
        cursor.moveToFirst();
        int readTotal = 0;
        int i = 0;
        while (!cursor.isAfterLast()) {
            DataCntAlertItem item = new DataCntAlertItem();
            int columeIndex;

            // Picks the cursor column holding the label: the alias for dev_desc, rack for the room
            // and rack pair, or the column itself.
            switch (column) {
                case "dev_desc":
                    columeIndex = cursor.getColumnIndex(columeNameshort);
                    break;
                case "room,rack":
                    columeIndex = cursor.getColumnIndex("rack");
                    break;
                default:
                    columeIndex = cursor.getColumnIndex(column);
                    break;
            }
            String cntClassStr = cursor.getString(columeIndex);

            switch (column) {
                case "room,rack":
                    // Builds a label from room, then rack, then a fixed suffix.
                    cntClassStr = cursor.getString(cursor.getColumnIndex("room")) + cntClassStr + "机柜";
                    break;
                case "pool":
                    cntClassStr = "资源池 " + cntClassStr;
                    break;
            }
            // percenter divides by totalSum, the whole range count from calculateTopDataSum, so
            // top rows show their share of all alerts and not only of the five.
            item.alertNum = cursor.getInt(cursor.getColumnIndex("count"));
            item.percenter = item.alertNum * 100 / totalSum;
            item.setAlertClassify(cntClassStr);
            // limit 0,5 keeps i between 0 and 4, so row i takes colour resource id i and position
            // 5 is left for the remainder row.
            item.color = regularColorList.get(i);
            dataCntList.add(item);
            cursor.moveToNext();
            readTotal += item.alertNum;
            i++;
        }
        // Adds a remainder row only when there were alerts. For example, totalSum 50 with top
        // counts 20, 10, 5, 3 and 2 gives readTotal 40, so the remainder row shows 10 at 20%.
        if(totalSum>0) {
            DataCntAlertItem itemTmp = new DataCntAlertItem();
            itemTmp.setAlertClassify("其他");
            itemTmp.setAlertNum(totalSum - readTotal);
            itemTmp.color = regularColorList.get(5);
            itemTmp.setPercenter(itemTmp.alertNum * 100 / totalSum);
            dataCntList.add(itemTmp);
        }
        cursor.close();
        db.close();
    }

    /**
     * Counts alerts in the host and net views for the range. These become the totals that
     * calcuteTop divides by.
     */
    private void calculateTopDataSum(String strBeg, String strEnd) {
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(), "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursorTmp = db.rawQuery("select count(*) from v_alert_dev_host where  receive_date>=? and receive_date <=?", new String[]{strBeg, strEnd});
        cursorTmp.moveToFirst();
        totalAlertHostSum = cursorTmp.getInt(0);
        cursorTmp.close();
        Cursor cursorTmp2 = db.rawQuery("select count(*) from v_alert_dev_net where   receive_date>=? and receive_date <=?", new String[]{strBeg, strEnd});
        cursorTmp2.moveToFirst();
        totalAlertNetSum = cursorTmp2.getInt(0);
        cursorTmp2.close();
        db.close();
    }

    /**
     * Resolves the five column names for one table, then starts one pool task per top-five list.
     * Host lists divide by the fourth argument and net lists by the fifth. It runs on the main
     * thread from the handler; only the counting runs in the pool.
     */
    private void calcuteTop(String tableName, final String strBeg, final String strEnd, final int historyMax, final int realTimeMax) {
        if (tableName.equals("v_alert_dev_host")) {

            String countClumesStrTmp = SaveContent.read(context, SAVED_TOP_SELECT_ITEM_HOST);
            countColumesHost.clear();
            List<String> hostColumes = common.getTableColumeName(context, "tb_host_dev_info");
            // Falls back to the defaults unless the saved value has exactly five parts. Either
            // way, each number is a position in the column list from common.getTableColumeName.
            if (countClumesStrTmp == null || countClumesStrTmp.split(",").length != 5) {
                for (String str : TOP_CNT_DEF_ITEM_HOST) {
                    countColumesHost.add(hostColumes.get(Integer.valueOf(str)));
                }
            } else {
                for (String str : countClumesStrTmp.split(",")) {
                    countColumesHost.add(hostColumes.get(Integer.valueOf(str)));
                }
            }
            for (int i = 0; i < itemListListHost.size(); i++) {
                // Copies the loop index into a final local so each task refills its own list and
                // reports that index.
                final int a = i;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Sets the busy flag before counting. The handler clears it when
                        // REFRESH_TOP_HOST arrives with the same index.
                        isRunnableFinListHost.set(a, 1);
                        calculateTopData(itemListListHost.get(a), strBeg, strEnd, "v_alert_dev_host", countColumesHost.get(a), historyMax);
                        outHandlerRefresh.sendMessage(outHandlerRefresh.obtainMessage(REFRESH_TOP_HOST, a, -1));
                    }
                };
                cachedThreadPool.execute(runnable);
            }
        } else if (tableName.equals("v_alert_dev_net")) {

            String countClumesStrTmp = SaveContent.read(context, SAVED_TOP_SELECT_ITEM_NET);
            countColumesNet.clear();
            List<String> hostColumes = common.getTableColumeName(context, "tb_net_dev_info");
            // Same rule as the host branch: defaults unless exactly five saved positions.
            if (countClumesStrTmp == null || countClumesStrTmp.split(",").length != 5) {
                for (String str : TOP_CNT_DEF_ITEM_NET)
                    countColumesNet.add(hostColumes.get(Integer.valueOf(str)));
            } else {
                for (String str : countClumesStrTmp.split(",")) {
                    countColumesNet.add(hostColumes.get(Integer.valueOf(str)));
                }
            }
            for (int i = 0; i < itemListListNet.size(); i++) {
                final int a = i;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Same flag handshake as the host tasks, using the net flag list and
                        // REFRESH_TOP_NET.
                        isRunnableFinListNet.set(a, 1);
                        calculateTopData(itemListListNet.get(a), strBeg, strEnd, "v_alert_dev_net", countColumesNet.get(a), realTimeMax);
                        outHandlerRefresh.sendMessage(outHandlerRefresh.obtainMessage(REFRESH_TOP_NET, a, -1));
                    }
                };
                cachedThreadPool.execute(runnable);
            }
        }
    }

    /**
     * Deletes every alert and order record but leaves the class and colour tables alone.
     */
    private void delAllData() {
        SqliteDBHelper dbHelper = new SqliteDBHelper(context, "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from  tb_alert_record");
        db.execSQL("delete from  tb_order_record");
        db.close();
    }

    /**
     * Deletes one class row by id. The caller frees its colour separately through
     * updateColorUseStatus.
     */
    private void delDbClassItem(int classId) {
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(), "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from  tb_alert_class where id=?", new String[]{String.valueOf(classId)});
        db.close();
    }
    /**
     * Builds CSV text for the alerts in the range: first the host-view rows, then the net-view
     * rows, each section with its own header. It runs on a pool thread and its result goes to the
     * handler as EXP_COUNT_DATA_FIN.
     */
    private StringBuilder expCountData(List<DataCntAlertItem> dataList, String strBeg, String strEnd) {
        StringBuilder builderData = new StringBuilder();
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(), "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from v_alert_dev_host  where  receive_date>=? and receive_date <=? ;", new String[]{strBeg, strEnd});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            List<String> hostColumsTmp = common.getTableColumeNameAlias(context, "tb_host_dev_info");
            // The first alias is dropped, and the value loop below starts at column 1, so the
            // header and the values stay aligned.
            hostColumsTmp.remove(0);
            builderData.append("序号,状态,发信号码,IP地址,内容,分类,告警级别,接收时间,处理时间,清除时间,呼出号码,超时提醒状态,")
                    .append(common.listToString(hostColumsTmp, ",")).append("\n");
            while (!cursor.isAfterLast()) {
                WarnItem item = new WarnItem();
                item.setMessId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                item.setSender(cursor.getString(cursor.getColumnIndex("sender")));
                String ip=cursor.getString(cursor.getColumnIndex("ipaddr"));
                item.setTitle(cursor.getString(cursor.getColumnIndex("content")));
                item.setClassifyId(cursor.getInt(cursor.getColumnIndex("classifyid")));
                item.setWarn_level(cursor.getInt(cursor.getColumnIndex("warn_level")));
                item.setReceive_date(cursor.getString(cursor.getColumnIndex("receive_date")));
                item.setDeal_date(cursor.getString(cursor.getColumnIndex("deal_date")));
                item.setClear_date(cursor.getString(cursor.getColumnIndex("clear_date")));
                item.setCall_phone(cursor.getString(cursor.getColumnIndex("call_phone")));
                item.setOvertime_remind_status(cursor.getInt(cursor.getColumnIndex("remain_status")));
                String status = "收到告警";
                String classifyName=null;
                // Status codes 0 to 4 get text labels. Any other code keeps the default label set
                // just above.
                switch (item.getStatus()) {
                    case 0:
                        status = "未接单";
                        break;
                    case 1:
                        status = "已回接单短信";
                        break;
                    case 2:
                        status = "对方已接收接单短信";
                        break;
                    case 3:
                        status = "短信发送失败";
                        break;
                    case 4:
                        status = "记录已清除";
                        break;
                }
                // Levels 1 to 4 map to the configured level names. Any other level leaves
                // classifyName null, which StringBuilder writes as "null".
                switch (item.getWarn_level()) {
                    case 1:
                        classifyName=WARN_MARJOR_STR;
                        break;
                    case 2:
                        classifyName=WARN_HIGH_STR;
                        break;
                    case 3:
                        classifyName=WARN_MIDDLE_STR;
                        break;
                    case 4:
                        classifyName=WARN_LOW_STR;
                        break;
                }
                builderData.append(item.getMessId())
                        .append(",").append(status)
                        .append(",").append(item.getSender())
                        .append(",").append(ip)
                        .append(",").append(item.getTitle())
                        .append(",");
                // Every class title except the catch-all that appears in the content is written,
                // each followed by a comma. A record matching two titles therefore shifts its
                // later columns right by one. A record matching none gets the "other" label.
                Boolean cntIn = false;
                for (int i = 0; i < dataList.size() - 1; i++) {
                    String otherCntWarn = dataList.get(i).alertClassify;
                    if (item.getTitle().contains(otherCntWarn)) {
                        builderData.append(otherCntWarn).append(",");
                        cntIn = true;
                    }
                }
                if (!cntIn)
                    builderData.append("其他").append(",");
                builderData.append(classifyName)
                        .append(",").append(item.getReceive_date())
                        .append(",").append(item.getDeal_date())
                        .append(",").append(item.getClear_date())
                        .append(",").append(item.getCall_phone())
                        .append(",").append(item.getOvertime_remind_status())
                        .append(",");

                // Device values come after the fixed columns, in the order of the table's column
                // names, from position 1 onward.
                List<String> devColums = common.getTableColumeName(context, "tb_host_dev_info");
                for (int i = 1; i < devColums.size(); i++) {
                    builderData.append(cursor.getString(cursor.getColumnIndex(devColums.get(i)))).append(",");
                }
                builderData.append("\n");
                cursor.moveToNext();
            }
            // Two blank lines separate the host section from the net section.
            builderData.append("\n\n");
        }
        cursor.close();
        Cursor cursorNet = db.rawQuery("select * from v_alert_dev_net  where  receive_date>=? and receive_date <=? ;", new String[]{strBeg, strEnd});
        cursorNet.moveToFirst();
        // The net aliases are fetched whether or not rows exist. The header is written only when
        // the range has net rows, and with none the loop below never runs.
        List<String> hostColumsTmp = common.getTableColumeNameAlias(context, "tb_net_dev_info");
        hostColumsTmp.remove(0);
        if (cursorNet.getCount() > 0) {
            builderData.append("序号,状态,发信号码,IP地址,内容,分类,告警级别,接收时间,处理时间,清除时间,呼出号码,超时提醒状态,")
                    .append(common.listToString(hostColumsTmp, ",")).append("\n");
        }
        while (!cursorNet.isAfterLast()) {
            WarnItem item = new WarnItem();
            item.setMessId(cursorNet.getInt(cursorNet.getColumnIndex("id")));
            item.setStatus(cursorNet.getInt(cursorNet.getColumnIndex("status")));
            item.setSender(cursorNet.getString(cursorNet.getColumnIndex("sender")));
            String ip=cursorNet.getString(cursorNet.getColumnIndex("ipaddr"));
            item.setTitle(cursorNet.getString(cursorNet.getColumnIndex("content")));
            item.setClassifyId(cursorNet.getInt(cursorNet.getColumnIndex("classifyid")));
            item.setWarn_level(cursorNet.getInt(cursorNet.getColumnIndex("warn_level")));
            item.setReceive_date(cursorNet.getString(cursorNet.getColumnIndex("receive_date")));
            item.setDeal_date(cursorNet.getString(cursorNet.getColumnIndex("deal_date")));
            item.setClear_date(cursorNet.getString(cursorNet.getColumnIndex("clear_date")));
            item.setCall_phone(cursorNet.getString(cursorNet.getColumnIndex("call_phone")));
            item.setOvertime_remind_status(cursorNet.getInt(cursorNet.getColumnIndex("remain_status")));
            String status = "收到告警";
            String classifyName=null;
            switch (item.getStatus()) {
                case 0:
                    status = "未接单";
                    break;
                case 1:
                    status = "已回接单短信";
                    break;
                case 2:
                    status = "对方已接收接单短信";
                    break;
                case 3:
                    status = "短信发送失败";
                    break;
                case 4:
                    status = "记录已清除";
                    break;
            }
            switch (item.getWarn_level()) {
                case 1:
                    classifyName=WARN_MARJOR_STR;
                    break;
                case 2:
                    classifyName=WARN_HIGH_STR;
                    break;
                case 3:
                    classifyName=WARN_MIDDLE_STR;
                    break;
                case 4:
                    classifyName=WARN_LOW_STR;
                    break;
            }
            builderData.append(item.getMessId())
                    .append(",").append(status)
                    .append(",").append(item.getSender())
                    .append(",").append(ip)
                    .append(",").append(item.getTitle())
                    .append(",");
            // Same class-title matching as the host section, including the shift when a record
            // holds two titles.
            Boolean cntIn = false;
            for (int i = 0; i < dataList.size() - 1; i++) {
                String otherCntWarn = dataList.get(i).alertClassify;
                if (item.getTitle().contains(otherCntWarn)) {
                    builderData.append(otherCntWarn).append(",");
                    cntIn = true;
                }
            }
            if (!cntIn)
                builderData.append("其他").append(",");
            builderData.append(classifyName)
                    .append(",").append(item.getReceive_date())
                    .append(",").append(item.getDeal_date())
                    .append(",").append(item.getClear_date())
                    .append(",").append(item.getCall_phone())
                    .append(",").append(item.getOvertime_remind_status())
                    .append(",");

            List<String> devColums = common.getTableColumeName(context, "tb_net_dev_info");
            for (int i = 1; i < devColums.size(); i++) {
                builderData.append(cursorNet.getString(cursorNet.getColumnIndex(devColums.get(i)))).append(",");
            }
            builderData.append("\n");
            cursorNet.moveToNext();
        }

        cursorNet.close();
        db.close();
        return builderData;
    }

    /**
     * Returns every order record as CSV. The header is added only when at least one row exists, so
     * an empty table returns "", which the export click tests.
     */
    private String getAllOrderData() {
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(), "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder builder = new StringBuilder();
        Cursor cursor = db.rawQuery("select id,content,sender,receive_date,status from tb_order_record", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            builder.append(cursor.getInt(cursor.getColumnIndex("id")))
                    .append(",").append(cursor.getString(cursor.getColumnIndex("sender")))
                    .append(",").append(cursor.getString(cursor.getColumnIndex("content")))
                    .append(",").append(cursor.getString(cursor.getColumnIndex("receive_date")))
                    .append(",").append(cursor.getString(cursor.getColumnIndex("status")))
                    .append("\n");
            cursor.moveToNext();
        }
        StringBuilder builderInfo = new StringBuilder();
        if (builder.length() > 0)
            builderInfo.append("序号,发信号码,内容,接收时间,状态\n").append(builder);
        cursor.close();
        db.close();
        return builderInfo.toString();
    }

    /**
     * Returns every alert record as CSV, ignoring the time range. The header is added only when
     * rows exist, so an empty table gives "".
     */
    private String getAllWarnData() {
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(), "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tb_alert_record ", null);
        cursor.moveToFirst();
        StringBuilder builder = new StringBuilder();
        while (!cursor.isAfterLast()) {
            WarnItem item = new WarnItem();
            item.setMessId(cursor.getInt(cursor.getColumnIndex("id")));
            item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            item.setSender(cursor.getString(cursor.getColumnIndex("sender")));
            item.setTitle(cursor.getString(cursor.getColumnIndex("content")));
            // The IP column is taken again from the content with common.getIps, first match or "",
            // and not from the ipaddr column.
            String ip = common.getIps(item.getTitle(),true).size() > 0 ? common.getIps(item.getTitle(),true).get(0) : "";
            item.setClassifyId(cursor.getInt(cursor.getColumnIndex("classifyid")));
            item.setWarn_level(cursor.getInt(cursor.getColumnIndex("warn_level")));
            item.setReceive_date(cursor.getString(cursor.getColumnIndex("receive_date")));
            item.setDeal_date(cursor.getString(cursor.getColumnIndex("deal_date")));
            item.setClear_date(cursor.getString(cursor.getColumnIndex("clear_date")));
            item.setCall_phone(cursor.getString(cursor.getColumnIndex("call_phone")));
            item.setOvertime_remind_status(cursor.getInt(cursor.getColumnIndex("remain_status")));
            String status = "收到告警";
            String classifyName=null;
            switch (item.getStatus()) {
                case 0:
                    status = "未接单";
                    break;
                case 1:
                    status = "已回接单短信";
                    break;
                case 2:
                    status = "对方已接收接单短信";
                    break;
                case 3:
                    status = "短信发送失败";
                    break;
                case 4:
                    status = "记录已清除";
                    break;
            }
            switch (item.getWarn_level()) {
                case 1:
                    classifyName=WARN_MARJOR_STR;
                    break;
                case 2:
                    classifyName=WARN_HIGH_STR;
                    break;
                case 3:
                    classifyName=WARN_MIDDLE_STR;
                    break;
                case 4:
                    classifyName=WARN_LOW_STR;
                    break;
            }
            // Here the class column holds the numeric classifyid, while expCountData writes
            // matched class titles.
            builder.append(item.getMessId())
                    .append(",").append(status)
                    .append(",").append(item.getSender())
                    .append(",").append(ip)
                    .append(",").append(item.getTitle())
                    .append(",").append(item.getClassifyId())
                    .append(",").append(classifyName)
                    .append(",").append(item.getReceive_date())
                    .append(",").append(item.getDeal_date())
                    .append(",").append(item.getClear_date())
                    .append(",").append(item.getCall_phone())
                    .append(",").append(item.getOvertime_remind_status())
                    .append("\n");
            cursor.moveToNext();
        }
        StringBuilder builderInfo = new StringBuilder();
        if (builder.length() > 0)
            builderInfo.append("序号,状态,发信号码,ip地址,内容,分类,告警级别,接收时间,处理时间,清除时间,呼出号码,超时提醒状态\n").append(builder);
        cursor.close();
        db.close();
        return builderInfo.toString();
    }
    /**
     * Reads the SMS inbox newest first and appends CSV lines to sbAlert and sbOrder. Exceptions
     * are printed and swallowed, so the builders may hold only the lines read before a failure.
     */
    private void getWarnSms(String senderCheckStr, String senderOrderTakeStr, StringBuilder sbAlert, StringBuilder sbOrder) {
        try {
            Uri smsInboxUri = Uri.parse("content://sms/inbox");

            String[] reqCols = new String[]{"_id", "address", "person", "body", "date", "type", "thread_id"};
            ContentResolver cr = context.getContentResolver();
            String where = null;
            Cursor rs = cr.query(smsInboxUri, reqCols, where, null, "date desc");
            if (rs != null && rs.moveToFirst()) {
                do {
                    String sender = null;
                    String address = rs.getString(rs.getColumnIndex("address"));
                    // An alert number must contain the match string and be longer than it. With
                    // match "123", "123456" qualifies but "123" itself does not.
                    if (address.contains(senderCheckStr) && address.length() > senderCheckStr.length()) {
                        int id = rs.getInt(rs.getColumnIndex("_id"));
                        // Commas become full-width commas and newlines become full stops, so each
                        // message stays one CSV line with five columns.
                        String body = rs.getString(rs.getColumnIndex("body")).trim().replace(",", "，").replace("\n", "。");
                        String date = rs.getString(rs.getColumnIndex("date")).trim();
                        SimpleDateFormat sdfo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        date = sdfo.format(new Date(Long.parseLong(date)));
                        int type = rs.getInt(rs.getColumnIndex("type"));
                        // Type 1 is labelled received and 0 sent. Any other type leaves the label
                        // null.
                        if (type == 1) {
                            sender = "接收";
                        } else if (type == 0) {
                            sender = "发送";
                        }
                        sbAlert.append(id).append(",").append(address).append(",").append(body).append(",").append(date).append(",").append(sender).append("\n");
                    }
                    // Containing the string while having the same length means the address must
                    // equal the order-taking number exactly.
                    if (address.contains(senderOrderTakeStr) && address.length() == senderOrderTakeStr.length()) {
                        int id = rs.getInt(rs.getColumnIndex("_id"));
                        String body = rs.getString(rs.getColumnIndex("body")).trim().replace(",", "，").replace("\n", "。");
                        String date = rs.getString(rs.getColumnIndex("date")).trim();
                        SimpleDateFormat sdfo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        date = sdfo.format(new Date(Long.parseLong(date)));
                        int type = rs.getInt(rs.getColumnIndex("type"));
                        if (type == 1) {
                            sender = "接收";
                        } else if (type == 0) {
                            sender = "发送";
                        }
                        sbOrder.append(id).append(",").append(address).append(",").append(body).append(",").append(date).append(",").append(sender).append("\n");
                    }
                } while (rs.moveToNext());
            }
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Imports SMS into the database. Qualifying inbox messages become alert or order records, then
     * "Y" or "y" replies in the sent box mark that sender's alerts as handled. The counts shown
     * are locals and separate from the alertCnt and orderCnt fields.
     */
    private void impSmsData(String senderCheckStr, String senderOrderTakeStr) {
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(), "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int alertCnt=0;//接受的非接单短信的总数
        int orderCnt=0;//接受的接单短信总数
        try {
            Uri smsInboxUri = Uri.parse("content://sms/inbox");

            String[] reqCols = new String[]{"_id", "address", "person", "body", "date", "type", "thread_id"};
            ContentResolver cr = context.getContentResolver();
            String where = null;
            Cursor rs = cr.query(smsInboxUri, reqCols, where, null, "date desc");
            int type = 4;
            if (rs != null && rs.moveToFirst()) {
                do {
                    String address = rs.getString(rs.getColumnIndex("address"));
                    // Same address rule as getWarnSms: it must contain the match string and be
                    // longer than it.
                    if (address.contains(senderCheckStr) && address.length() > senderCheckStr.length()) {
                        // Commas are replaced so the content does not split columns in the later
                        // CSV exports.
                        String content = rs.getString(rs.getColumnIndex("body")).trim().replace(",", "，");
                        String date = rs.getString(rs.getColumnIndex("date")).trim();
                        SimpleDateFormat sdfo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        date = sdfo.format(new Date(Long.parseLong(date)));
                        // The level is the first configured level name found, in the order major,
                        // high, middle, low. Text with an order-taking string, or with no level
                        // name at all, gets level 0.
                        if (content.contains(WARN_MARJOR_STR)
                                || content.contains(WARN_HIGH_STR)
                                || content.contains(WARN_MIDDLE_STR)
                                || content.contains(WARN_LOW_STR)) {
                            if (content.contains(ORDER_TAKE_STR)||content.contains(ORDER_TAKE_SUCESS_STR)) {
                                type = 0;
                            }else {
                                if (content.contains(WARN_MARJOR_STR)) {
                                    type = 1;
                                } else if (content.contains(WARN_HIGH_STR)) {
                                    type = 2;
                                } else if (content.contains(WARN_MIDDLE_STR)) {
                                    type = 3;
                                } else if (content.contains(WARN_LOW_STR)) {
                                    type = 4;
                                }
                            }
                        } else {
                            type = 0;
                        }
                        // Imported alerts get status 4 and remain_status 0. The IP is the first
                        // one common.getIps finds in the content, or "".
                        db.execSQL("insert into tb_alert_record (content,sender,ipaddr,warn_level,classifyid,receive_date,deal_date,clear_date,status,call_phone,remain_status) values (?,?,?,?,?,?,?,?,?,?,?)"
                                , new String[]{
                                        content//content
                                        ,address//sender
                                        ,common.getIps(content,true).size()>0?common.getIps(content,true).get(0):""//ipaddr
                                        ,String.valueOf(type)//warn_level
                                        , null//classifyid
                                        ,date//receivie_date
                                        , null //deal_date
                                        , null //clear_date
                                        ,String.valueOf(4)//status
                                        ,null,String.valueOf(0)});
                        alertCnt++;
                    }
                    // Order records are stored with status 1 and need an exact address match.
                    if (address.contains(senderOrderTakeStr) && address.length() == senderOrderTakeStr.length()) {
                        String content = rs.getString(rs.getColumnIndex("body")).trim().replace(",", "，");
                        type = 1;
                        String date = rs.getString(rs.getColumnIndex("date")).trim();
                        SimpleDateFormat sdfo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        date = sdfo.format(new Date(Long.parseLong(date)));

                        db.execSQL("insert into tb_order_record (content,sender,status,receive_date) values (?,?,?,?)"
                                , new String[]{content
                                        , address
                                        , String.valueOf(type)
                                        , date});
                        orderCnt++;
                    }
                } while (rs.moveToNext());
            }
            if (rs != null) {
                rs.close();
            }

            Uri smsSendUri = Uri.parse("content://sms/sent");

            rs = cr.query(smsSendUri, reqCols, where, null, "date desc");
            if (rs != null && rs.moveToFirst()) {
                do {

                    String address = rs.getString(rs.getColumnIndex("address"));
                    String content = rs.getString(rs.getColumnIndex("body")).trim();
                    // A sent reply of exactly "Y" or "y" to an alert number marks all alerts from
                    // that number with status 1. Rows come newest first and each match overwrites
                    // deal_date, so the value left is the time of the oldest such reply.
                    if (address.contains(senderCheckStr) && address.length() > senderCheckStr.length()) {
                        if (!content.equals("Y") && !content.equals("y")) {
                        } else {
                            String date = rs.getString(rs.getColumnIndex("date")).trim();
                            SimpleDateFormat sdfo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            date = sdfo.format(new Date(Long.parseLong(date)));
                            db.execSQL("update tb_alert_record set status=?,deal_date=? where sender=?", new String[]{String.valueOf(1), date, address});
                        }
                    }

                } while (rs.moveToNext());
            }
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        Toast.makeText(context, "导入告警短信" + alertCnt + "条，接单短信" + orderCnt + "条。", Toast.LENGTH_SHORT).show();
    }


    /**
     * Appends every class joined with its colour value; rows whose color_id has no colour row are
     * left out by the join. It does not clear the list first, so the caller clears it.
     */
    private void qureyAlertClass(List<DataCntAlertItem> dataCntAlertItemList) {
        SqliteDBHelper dbHelper = new SqliteDBHelper(context, "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select a.id,a.alert_title,a.color_id,b.color from tb_alert_class a,tb_color_class b where a.color_id=b.id", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DataCntAlertItem item = new DataCntAlertItem();
            item.setAlertClassId(cursor.getInt(cursor.getColumnIndex("id")));
            item.setAlertClassify(cursor.getString(cursor.getColumnIndex("alert_title")));
            item.setColorId(cursor.getInt(cursor.getColumnIndex("color_id")));
            item.setColor(cursor.getInt(cursor.getColumnIndex("color")));
            dataCntAlertItemList.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
    }


    /**
     * Replaces the list with every colour row, copying isused into isSelected.
     */
    private void qureyClassColor(List<DataCntColorItem> dataColorItemList) {
        dataColorItemList.clear();
        SqliteDBHelper dbHelper = new SqliteDBHelper(context, "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select id,color,isused from tb_color_class", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DataCntColorItem item = new DataCntColorItem();
            item.setColorId(cursor.getInt(cursor.getColumnIndex("id")));
            item.setColor(cursor.getInt(cursor.getColumnIndex("color")));
            item.setIsSelected(cursor.getInt(cursor.getColumnIndex("isused")));
            dataColorItemList.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
    }

    /**
     * Updates the four range labels only in today mode (rb1): from the start of today to now. The
     * null checks matter because this can run from setUserVisibleHint before the views exist.
     */
    private void refreshCurCntTime() {
        if (rgCnt.getCheckedRadioButtonId() == R.id.rb1)
            if (tvAlertCntBegin != null && tvCntBeginTime != null && tvAlertCntEnd != null && tvCntEndTime != null) {
                String beginTimeStr = common.getTimeZeroStr();
                // substring(0, 10) and substring(11, 19) take the date and time parts of a
                // "yyyy-MM-dd HH:mm:ss" string.
                tvAlertCntBegin.setText(beginTimeStr.substring(0, 10));
                tvCntBeginTime.setText(beginTimeStr.substring(11, 19));

                String endTimStr = common.getCurentTimeStr();
                tvAlertCntEnd.setText(endTimStr.substring(0, 10));
                tvCntEndTime.setText(endTimStr.substring(11, 19));
            }
    }

    /**
     * Shows a date picker starting at today. Confirming writes the chosen date as zero-padded
     * "yyyy-MM-dd" into focusTextView.
     */
    private void selectDate() {
        if (bsdSelectDate == null) {
            bsdSelectDate = new BottomSheetDialog(context, R.style.BottomSheetEdit);
        }
        View inflate = View.inflate(context, R.layout.select_date_bsd, null);
        TextView tvCancle = inflate.findViewById(R.id.tvCancle);
        TextView selectDateConform = inflate.findViewById(R.id.selectDateConform);

        DatePicker datepicker = inflate.findViewById(R.id.dpSelectDate);

        // The dialog object is reused but gets a fresh layout each time, so the picker below
        // always starts from today.
        bsdSelectDate.setContentView(inflate);
        View bottomSheet = bsdSelectDate.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setHideable(false);
        }
        Window bsWindow = bsdSelectDate.getWindow();
        if (bsWindow != null) {
            View container = bsWindow.findViewById(R.id.design_bottom_sheet);
            container.setBackgroundResource(android.R.color.transparent);
        }
        bsdSelectDate.show();


        Calendar calendar = Calendar.getInstance();
        // 获取当前年月日
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        selectDateConform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 这是 月 必须加 +1
                String date = String.format(Locale.CHINA, "%d-%s-%s", datepicker.getYear(), timeFormat(datepicker.getMonth() + 1), timeFormat(datepicker.getDayOfMonth()));
                if (focusTextView != null)
                    focusTextView.setText(date);
                bsdSelectDate.dismiss();
            }
        });

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bsdSelectDate.dismiss();
            }
        });
        datepicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                // 年月日监听事件
            }
        });
    }

    /**
     * Shows a 24-hour time picker reset to 00:00. Confirming writes "HH:mm:00" into focusTextView,
     * so seconds are always 00.
     */
    private void selectTime() {
        if (bsdSelectTime == null) {
            bsdSelectTime = new BottomSheetDialog(context, R.style.BottomSheetEdit);
        }
        View inflate = View.inflate(context, R.layout.select_time_bsd, null);
        TextView tvCancle = inflate.findViewById(R.id.tvCancle);
        TextView selectTimeConform = inflate.findViewById(R.id.selectTimeConform);
        TimePicker timePicker = inflate.findViewById(R.id.tpSelectTime);
        bsdSelectTime.setContentView(inflate);
        View bottomSheet = bsdSelectTime.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setHideable(false);
        }
        Window bsWindow = bsdSelectTime.getWindow();
        if (bsWindow != null) {
            View container = bsWindow.findViewById(R.id.design_bottom_sheet);
            container.setBackgroundResource(android.R.color.transparent);
        }
        bsdSelectTime.show();
        selectTimeConform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (focusTextView != null)
                    focusTextView.setText(String.format("%s:%s", hourStr, minuteStr + ":00"));
                bsdSelectTime.dismiss();
            }
        });


        timePicker.setIs24HourView(true);
        // 时间监听事件
        hourStr = timeFormat(0);
        minuteStr = timeFormat(0);
        timePicker.setCurrentHour(0);
        timePicker.setCurrentMinute(0);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                hourStr = timeFormat(hour);
                minuteStr = timeFormat(minute);
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bsdSelectTime.dismiss();
            }
        });
    }

    /**
     * Lets the user tick exactly five columns for a table's top-five panels. The chosen positions
     * are saved under that table's key and the statistics are refreshed.
     */
    private void selectTopCntItemBsd(final String tabNam) {
        BottomSheetDialog bsdSelectTopCntItem = new BottomSheetDialog(context, R.style.BottomSheetEdit);
        View inflate = View.inflate(context, R.layout.data_cnt_top_select_bsd, null);
        RecyclerView rvDataCntTopSelect = inflate.findViewById(R.id.rvDataCntTopSelectBsd);
        TextView tvCancel = inflate.findViewById(R.id.tvCancel);
        TextView tvYes = inflate.findViewById(R.id.tvYes);
        bsdSelectTopCntItem.setContentView(inflate);
        View bottomSheet = bsdSelectTopCntItem.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setHideable(false);
        }
        Window bsWindow = bsdSelectTopCntItem.getWindow();
        if (bsWindow != null) {
            View container = bsWindow.findViewById(R.id.design_bottom_sheet);
            container.setBackgroundResource(android.R.color.transparent);
            /**
             * Bottom Sheet Dialog的弹出高度
             */
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bsWindow.findViewById(R.id.design_bottom_sheet));
            behavior.setPeekHeight((int) ((double) screenHeight * 1));
        }

        List<DataCntTopItemSelectBsdItem> itemList = new ArrayList<>();
        DataCntTopItemSelectAdapter adapter = new DataCntTopItemSelectAdapter(itemList);
        rvDataCntTopSelect.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rvDataCntTopSelect.setAdapter(adapter);
        bsdSelectTopCntItem.show();
        // Item i is the i-th column alias. calcuteTop later uses the same positions with
        // getTableColumeName, so both column lists must share one order.
        for (String colNam : common.getTableColumeNameAlias(context, tabNam)) {
            DataCntTopItemSelectBsdItem item = new DataCntTopItemSelectBsdItem(0, colNam);
            itemList.add(item);
        }
        // Only the two device tables set saveName; for any other table it keeps its previous
        // value.
        if (tabNam.equals("tb_host_dev_info"))
            saveName = SAVED_TOP_SELECT_ITEM_HOST;
        else if (tabNam.equals("tb_net_dev_info"))
            saveName = SAVED_TOP_SELECT_ITEM_NET;
        String str = SaveContent.read(context, saveName);

        // With nothing saved, the default positions are ticked. Otherwise each non-blank saved
        // position is ticked.
        if (str == null || str.trim().length() <= 0) {
            if (tabNam.equals("tb_host_dev_info")) {
                for (String def_str : TOP_CNT_DEF_ITEM_HOST) {
                    itemList.get(Integer.valueOf(def_str)).setSelected(1);
                }
            } else if (tabNam.equals("tb_net_dev_info")) {
                for (String def_str : TOP_CNT_DEF_ITEM_NET) {
                    itemList.get(Integer.valueOf(def_str)).setSelected(1);
                }
            }
        } else {
            String[] strArray = str.split(",", -1);
            for (String s : strArray) {
                if (s.trim().length() > 0) {
                    itemList.get(Integer.valueOf(s)).setSelected(1);
                }
            }
            adapter.notifyDataSetChanged();
        }

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuilder cntIndexStr = new StringBuilder();
                int selectedCnt = 0;
                // Saved positions are collected in ascending order. For example, ticking 4, 1, 9,
                // 2 and 7 saves "1,2,4,7,9".
                for (int i = 0; i < itemList.size(); i++) {
                    if (itemList.get(i).getSelected() == 1) {
                        selectedCnt++;
                        if (cntIndexStr.length() > 0)
                            cntIndexStr.append(",");
                        cntIndexStr.append(String.valueOf(i));
                    }
                }
                if (selectedCnt == 0) {
                    Toast.makeText(context, "未选择字段！", Toast.LENGTH_SHORT).show();
                } else if (selectedCnt == 5) {
                    SaveContent.save(context, saveName, cntIndexStr.toString());
                    refresh(false);
                    bsdSelectTopCntItem.dismiss();
                } else {
                    Toast.makeText(context, "需要选择5个字段！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bsdSelectTopCntItem.dismiss();
            }
        });
    }


    /**
     * Writes every colour's isSelected flag back as isused, one update per colour.
     */
    private void updateColorUseStatus(List<DataCntColorItem> dataColorItemList) {
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(), "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (DataCntColorItem item : dataColorItemList) {
            db.execSQL("update tb_color_class set isused=? where id=? ", new String[]{String.valueOf(item.getIsSelected()), String.valueOf(item.getColorId())});
        }
        db.close();
    }

    /**
     * Stores a renamed class title for the given id.
     */
    private void updateDbClassTitle(int classId, String title) {
        SqliteDBHelper dbHelper = new SqliteDBHelper(getContext(), "alert_db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update tb_alert_class set alert_title=? where id=? ", new String[]{title, String.valueOf(classId)});
        db.close();
    }

    /**
     * Loads the four level names and the two sender numbers from configuration. With false it also
     * runs refresh(true), which needs the five warn-level rows built in onCreateView. With true it
     * loads the order-taking strings instead and does not refresh.
     */
    public void loadConfig(boolean isRefresh) {
        WARN_HIGH_STR = common.getOtherConfig(context, "warn_high_name");
        WARN_LOW_STR = common.getOtherConfig(context, "warn_low_name");
        WARN_MARJOR_STR = common.getOtherConfig(context, "warn_marjor_name");
        WARN_MIDDLE_STR = common.getOtherConfig(context, "warn_middle_name");

        senderMatchStr = common.getSetupItem(context,0).getSetupItemValue();
        senderOrderTakeStr = common.getSetupItem(context,1).getSetupItemValue();
        if(!isRefresh)
            refresh(true);

        if (isRefresh) {
            ORDER_TAKE_STR = common.getOtherConfig(context, "order_take_str");
            ORDER_TAKE_SUCESS_STR = common.getOtherConfig(context, "order_take_sucess_str");
        }
    }

    /**
     * Runs the view updates for background tasks on the thread that created it, which is the main
     * thread because onCreateView creates it. It holds the fragment only weakly, so queued
     * messages do not keep it alive.
     */
    private static class OutHandler extends Handler {
        private final WeakReference<DataCntFragment> mTarget;

        OutHandler(DataCntFragment target) {
            mTarget = new WeakReference<DataCntFragment>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            DataCntFragment target = mTarget.get();
            String fileNam;
            switch (msg.what) {
                // Shows the totals and clears the flag set by refresh()'s first task.
                case REFRESH_ALERT_TOTAL:
                    target.tvAlertCnt.setText(String.valueOf(target.alertCnt));
                    target.tvOrderNotiCnt.setText(String.valueOf(target.orderCnt));
                    target.isRunnableFinList.set(REFRESH_ALERT_TOTAL, 0);
                    break;
                case REFRESH_ALERT_SUM:
                    // The task refilled dataSumAlertList in place. The adapter and the pie view
                    // are redrawn only here, on the main thread.
                    target.alertSumAdapter.notifyDataSetChanged();
                    target.pgvAlertCnt.setPieViewBeans(target.dataSumAlertList);
                    target.pgvAlertCnt.invalidate();
                    target.isRunnableFinList.set(REFRESH_ALERT_SUM, 0);
                    break;
                case REFRESH_ALERT_CLASSIFY:
                    target.adapter.notifyDataSetChanged();
                    target.pgvAlertClassCnt.setPieViewBeans(target.dataCntAlertItemList);
                    target.pgvAlertClassCnt.invalidate();
                    target.isRunnableFinList.set(REFRESH_ALERT_CLASSIFY, 0);
                    break;
                // Shows device counts and, when the host is MainActivity, passes the same counts
                // to it.
                case REFRESH_TOTAL_HOST_NUM:
                    target.tvHostDevNum.setText(String.valueOf(target.total_host_num));
                    target.tvHostNoIpNum.setText(String.valueOf(target.total_host_noip_num));
                    target.isRunnableFinList.set(REFRESH_TOTAL_HOST_NUM, 0);
                    if(target.getActivity()!=null&&target.getActivity() instanceof MainActivity){
                        ((MainActivity) target.getActivity()).setTotalHostNum(target.total_host_num);
                        ((MainActivity) target.getActivity()).setTotalHostNoIpNum(target.total_host_noip_num);
                    }
                    break;
                case REFRESH_TOTAL_NET_NUM:
                    target.tvNetDevNum.setText(String.valueOf(target.total_net_num));
                    target.tvNetNoIpNum.setText(String.valueOf(target.total_net_noip_num));
                    target.isRunnableFinList.set(REFRESH_TOTAL_NET_NUM, 0);
                    if(target.getActivity()!=null&&target.getActivity() instanceof MainActivity){
                        ((MainActivity) target.getActivity()).setTotalNetNum(target.total_net_num);
                        ((MainActivity) target.getActivity()).setTotalNetNoIpnum(target.total_net_noip_num);
                    }
                    break;
                case REFRESH_TOTAL_ALERT:
                    target.tvHostNum.setText(String.valueOf(target.totalAlertHostSum));
                    target.tvNetNum.setText(String.valueOf(target.totalAlertNetSum));
                    target.isRunnableFinList.set(REFRESH_TOTAL_ALERT, 0);


                    // The map carries the range used for the totals. The top-five counts start
                    // only now because they divide by totalAlertHostSum and totalAlertNetSum,
                    // which are ready at this point.
                    if (msg.obj instanceof Map) {
                        String strBeg = (String) ((Map) msg.obj).get("beginTime");
                        String strEnd = (String) ((Map) msg.obj).get("endTime");
                        target.calcuteTop("v_alert_dev_host", strBeg, strEnd, target.totalAlertHostSum, target.totalAlertNetSum);
                        target.calcuteTop("v_alert_dev_net", strBeg, strEnd, target.totalAlertHostSum, target.totalAlertNetSum);
                    }
                    break;
                case EXP_COUNT_DATA_FIN:
                     // Saves the CSV on the main thread, hands the file to Zip4jUtil with this
                     // handler, then re-enables the button disabled when the export started.
                     fileNam = common.saveDataToFile(target.context, (String) msg.obj, EXP_ALERT_FILE);
                    Zip4jUtil.zipInputPassDiag(target.context, fileNam, null, false, this);

                    target.tvCountDataExpT.setEnabled(true);
                    target.tvCountDataExpT.setClickable(true);
                    break;
                // Messages 5 and 7 carry a file path in obj. Both record it for sharing, show the
                // export time and path, and make the share button visible.
                case 5:
                    target.tvAlertExpDate.setText(common.getCurentTimeStr());
                    target.tvAlertDataExpFile.setText((String) msg.obj);
                    if (target.tvAlertShareData.getVisibility() != View.VISIBLE) {
                        target.tvAlertShareData.setVisibility(View.VISIBLE);
                        target.share_exp_file = (String) msg.obj;
                        Toast.makeText(target.context, "已导出！", Toast.LENGTH_SHORT).show();
                    }else {
                        target.share_exp_file = (String) msg.obj;
                        Toast.makeText(target.context, "已导出！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Message 6 only shows an error toast; share_exp_file stays as it was.
                case 6:
                    Toast.makeText(target.context, "加密出错！", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    target.tvAlertExpDate.setText(common.getCurentTimeStr());
                    target.tvAlertDataExpFile.setText((String) msg.obj);
                    if (target.tvAlertShareData.getVisibility() != View.VISIBLE) {
                        target.tvAlertShareData.setVisibility(View.VISIBLE);
                        target.share_exp_file = (String) msg.obj;
                        Toast.makeText(target.context, "已导出！", Toast.LENGTH_SHORT).show();
                    }else {
                        target.share_exp_file = (String) msg.obj;
                        Toast.makeText(target.context, "已导出！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // arg1 is the index of the refilled top-five list. Only that cell is redrawn and
                // only its flag is cleared.
                case REFRESH_TOP_HOST:
                    target.topAdapterHost.notifyItemChanged(msg.arg1);
                    target.isRunnableFinListHost.set(msg.arg1, 0);
                    break;
                case REFRESH_TOP_NET:
                    target.topAdapterNet.notifyItemChanged(msg.arg1);
                    target.isRunnableFinListNet.set(msg.arg1, 0);
                    break;
            }


        }
    }

    /**
     * Creates the shared lists once per fragment instance and only if null, so they survive the
     * view being destroyed and rebuilt. The flag lists start empty and onCreateView fills them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        context = getContext();

        if (dataCntAlertItemList == null)
            dataCntAlertItemList = new ArrayList<>();
        if (dataSumAlertList == null)
            dataSumAlertList = new ArrayList<>();
        if (dataTmpAlertList == null)
            dataTmpAlertList = new ArrayList<>();
        if (colorList == null) {
            colorList = new ArrayList<>();
        }

        if (regularColorList == null)
            regularColorList = new ArrayList<>();
        if (itemListListHost == null) {
            itemListListHost = new ArrayList<>();
            // One inner list per default column, giving five top-five lists per device type.
            for (int i = 0; i < TOP_CNT_DEF_ITEM_HOST.length; i++) {
                List<DataCntAlertItem> dataList = new ArrayList<>();
                itemListListHost.add(dataList);
            }
        }
        if (itemListListNet == null) {
            itemListListNet = new ArrayList<>();
            for (int i = 0; i < TOP_CNT_DEF_ITEM_NET.length; i++) {
                List<DataCntAlertItem> dataList = new ArrayList<>();
                itemListListNet.add(dataList);
            }
        }
        if (isRunnableFinList == null)
            isRunnableFinList = new ArrayList<>();
        if (isRunnableFinListHost == null)
            isRunnableFinListHost = new ArrayList<>();
        if (isRunnableFinListNet == null)
            isRunnableFinListNet = new ArrayList<>();
    }


    boolean isResume;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views, builds the class and warn-level rows, attaches adapters, fills the busy
        // flags, runs the first refresh and wires every button.
        View view = inflater.inflate(R.layout.data_cnt_fragment, container, false);
        tvBack = view.findViewById(R.id.tvBack);
        tvRefresh = view.findViewById(R.id.tvRefresh);
        tvAlertCnt = view.findViewById(R.id.tvAlertCnt);
        tvOrderNotiCnt = view.findViewById(R.id.tvOrderNotiCnt);
        rvAlertCnt = view.findViewById(R.id.rvAlertCnt);
        rvAlertSum = view.findViewById(R.id.rvAlertSum);
        pgvAlertCnt = view.findViewById(R.id.pgvAlertSum);
        pgvAlertClassCnt = view.findViewById(R.id.pgvAlertClassCnt);
        ivAlertClassEdit = view.findViewById(R.id.ivAlertClassEdit);
        ivAlertEditCancle = view.findViewById(R.id.ivAlertEditCancle);

        tvAlertDataExpT = view.findViewById(R.id.tvAlertDataExpT);
        tvSmsDataExpT = view.findViewById(R.id.tvSmsDataExpT);
        tvAlertDataExpFile = view.findViewById(R.id.tvAlertDataExpFile);
        tvAlertExpDate = view.findViewById(R.id.tvAlertExpDate);

        tvAlertCntBegin = view.findViewById(R.id.tvAlertCntBegin);
        tvAlertCntEnd = view.findViewById(R.id.tvAlertCntEnd);
        tvCntBeginTime = view.findViewById(R.id.tvCntBeginTime);
        tvCntEndTime = view.findViewById(R.id.tvCntEndTime);
        rgCnt = view.findViewById(R.id.rgCnt);

        ivAlertClassAdd = view.findViewById(R.id.ivAlertClassAdd);
        tvAlertShareData = view.findViewById(R.id.tvAlertShareData);
        tvCountDataExpT = view.findViewById(R.id.tvCountDataExpT);

        // Created here, on the main thread, so handleMessage runs where views may be changed.
        outHandlerRefresh = new OutHandler(this);
        // The adapter reports a delete tap by position. The row is only marked here and is removed
        // from the database when edits are saved.
        adapter = new DataAlertClassifyAdapter(dataCntAlertItemList, new OnInterWithAdaListener() {
            @Override
            public void callFrag(int pos) {
                dataCntAlertItemList.get(pos).setDelFlag(1);
                adapter.notifyItemChanged(pos);
            }
        });
        alertSumAdapter = new DataAlertClassifyAdapter(dataSumAlertList, null);
        isAlertEditing = false;
        // Both pie views are drawn with a software layer.
        pgvAlertCnt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        pgvAlertClassCnt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        // Called with true so the level names are loaded without starting a refresh before the
        // lists below are ready.
        loadConfig(true);

        // The lists are rebuilt, not appended to, when the view is created again.
        dataCntAlertItemList.clear();
        qureyAlertClass(dataCntAlertItemList);
        // The catch-all row goes last, with class id MAX_CLASS_ALERT_NUM + 1 (21) and the "other"
        // colour.
        dataCntAlertItemList.add(new DataCntAlertItem(MAX_CLASS_ALERT_NUM + 1, "其他告警", MAX_CLASS_ALERT_NUM + 1, getResources().getColor(R.color.colorAlertOther), 0, 0,0f, 0, null, 0));

        qureyClassColor(colorList);
        // Rebuilt on each view creation so it never holds more than the six resource ids.
        regularColorList.clear();
        regularColorList.add(R.color.colorAlertMajor);
        regularColorList.add(R.color.colorAlertHigh);
        regularColorList.add(R.color.colorAlertMiddle);
        regularColorList.add(R.color.colorAlertLow);
        regularColorList.add(R.color.colorAlertClass5);
        regularColorList.add(R.color.colorAlertOther);

        // Built only once per instance, in the order major, high, middle, low, then catch-all.
        // refresh(true) relabels positions 0 to 3 assuming this order.
        if (dataSumAlertList.size() == 0) {
            dataSumAlertList.add(new DataCntAlertItem(0, WARN_MARJOR_STR, 0, this.getResources().getColor(regularColorList.get(0)), 0, 0,0f, 0, null, 0));
            dataSumAlertList.add(new DataCntAlertItem(0, WARN_HIGH_STR, 0, this.getResources().getColor(regularColorList.get(1)), 0, 0,0f, 0, null, 0));
            dataSumAlertList.add(new DataCntAlertItem(0, WARN_MIDDLE_STR, 0, this.getResources().getColor(regularColorList.get(2)), 0, 0,0f, 0, null, 0));
            dataSumAlertList.add(new DataCntAlertItem(0, WARN_LOW_STR, 0, this.getResources().getColor(regularColorList.get(3)), 0, 0,0f, 0, null, 0));
            dataSumAlertList.add(new DataCntAlertItem(0, "其它告警", 0, this.getResources().getColor(regularColorList.get(5)), 0, 0,0f, 0, null, 0));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvAlertCnt.setLayoutManager(layoutManager);
        rvAlertCnt.setAdapter(adapter);

        LinearLayoutManager layoutManagerSum = new LinearLayoutManager(context);
        rvAlertSum.setLayoutManager(layoutManagerSum);
        rvAlertSum.setAdapter(alertSumAdapter);
        tvHostDevNum = view.findViewById(R.id.tvHostDevNum);
        tvNetDevNum = view.findViewById(R.id.tvNetDevNum);
        tvHostNoIpNum=view.findViewById(R.id.tvHostNoIpNum);
        tvNetNoIpNum=view.findViewById(R.id.tvNetNoIpNum);

        tvNetNum = view.findViewById(R.id.tvNetNum);
        tvHostNum = view.findViewById(R.id.tvHostNum);

        tvSetupNet = view.findViewById(R.id.tvSetupNet);
        tvSetupHost = view.findViewById(R.id.tvSetupHost);


        rvTopCntHost = view.findViewById(R.id.rvTopHost);
        rvTopCntNet = view.findViewById(R.id.rvTopNet);

        topAdapterHost = new DataCntTopAdapter(itemListListHost);
        topAdapterNet = new DataCntTopAdapter(itemListListNet);

        StaggeredGridLayoutManager staggeredGridLayoutManagerHost = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        StaggeredGridLayoutManager staggeredGridLayoutManagerNet = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        rvTopCntHost.setLayoutManager(staggeredGridLayoutManagerHost);
        rvTopCntNet.setLayoutManager(staggeredGridLayoutManagerNet);
        rvTopCntHost.setAdapter(topAdapterHost);
        rvTopCntNet.setAdapter(topAdapterNet);
        // Appends the zero slots that refresh() and the tasks index. Twenty slots cover the
        // largest message code used as an index, 12.
        for (int i = 0; i < MAX_CLASS_ALERT_NUM; i++) {
            isRunnableFinList.add(0);
        }
        for (String s : TOP_CNT_DEF_ITEM_HOST) {
            isRunnableFinListHost.add(0);
        }
        for (String s : TOP_CNT_DEF_ITEM_NET) {
            isRunnableFinListNet.add(0);
        }

        // First load of every statistic for the default range.
        refresh(false);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity()!=null) {
                    getActivity().onBackPressed();
                }
            }
        });


        // rb1 is today mode: the labels are refilled and drawn plain. rb2 is custom mode: the
        // labels get a darker background, and the click handlers below open pickers only in this
        // mode.
        rgCnt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb1:
                        refreshCurCntTime();
                        tvAlertCntBegin.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                        tvAlertCntEnd.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                        tvCntBeginTime.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                        tvCntEndTime.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                        break;
                    case R.id.rb2:
                        tvAlertCntBegin.setBackgroundColor(getResources().getColor(R.color.colorBlackHalfTrans));
                        tvAlertCntEnd.setBackgroundColor(getResources().getColor(R.color.colorBlackHalfTrans));
                        tvCntBeginTime.setBackgroundColor(getResources().getColor(R.color.colorBlackHalfTrans));
                        tvCntEndTime.setBackgroundColor(getResources().getColor(R.color.colorBlackHalfTrans));
                        break;
                }
            }
        });

        // focusTextView is set before the dialog opens so the confirm handler writes to the tapped
        // label.
        tvAlertCntBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rgCnt.getCheckedRadioButtonId() == R.id.rb2) {
                    focusTextView = tvAlertCntBegin;
                    selectDate();
                }
            }
        });
        tvCntBeginTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rgCnt.getCheckedRadioButtonId() == R.id.rb2) {
                    focusTextView = tvCntBeginTime;
                    selectTime();
                }
            }
        });
        tvAlertCntEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rgCnt.getCheckedRadioButtonId() == R.id.rb2) {
                    focusTextView = tvAlertCntEnd;
                    selectDate();
                }
            }
        });
        tvCntEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rgCnt.getCheckedRadioButtonId() == R.id.rb2) {
                    focusTextView = tvCntEndTime;
                    selectTime();
                }
            }
        });


        // Passes true so the warn-level rows pick up the current level names before recounting.
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh(true);
            }
        });


        tvSetupHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTopCntItemBsd("tb_host_dev_info");
            }
        });
        tvSetupNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTopCntItemBsd("tb_net_dev_info");
            }
        });
        // The first press enters edit mode for every row except the catch-all. The second press
        // saves: changed titles are written, marked rows are deleted and their colours freed, and
        // then the data is recounted.
        ivAlertClassEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAlertEditing) {

                    for (int i = 0; i < (dataCntAlertItemList.size() - 1); i++) {
                        dataCntAlertItemList.get(i).editFlag = 1;
                    }
                    adapter.notifyDataSetChanged();
                    ivAlertEditCancle.setVisibility(View.VISIBLE);
                    ivAlertClassEdit.setImageDrawable(getResources().getDrawable(R.mipmap.button_save));
                    isAlertEditing = true;
                } else {
                    for (int i = 0; i < dataCntAlertItemList.size(); i++) {
                        DataCntAlertItem item = dataCntAlertItemList.get(i);
                        item.setEditFlag(0);
                        if (item.getTmpEditStr() != null && item.getTmpEditStr().length() > 0) {
                            item.setAlertClassify(item.getTmpEditStr());
                            updateDbClassTitle(item.getAlertClassId(), item.getAlertClassify());
                            item.tmpEditStr=null;
                        }
                        if (item.delFlag == 1) {
                            int colorId = item.getColorId();
                            for (DataCntColorItem colorItem : colorList) {
                                if (colorItem.getColorId() == colorId) {
                                    colorItem.setIsSelected(0);
                                }
                            }
                            int classId = item.getAlertClassId();
                            delDbClassItem(classId);
                            updateColorUseStatus(colorList);
                            // Removing shifts the next row into position i, and i-- makes the loop
                            // check that position again. For example, deleting index 2 of 5 moves
                            // the old index 3 to 2.
                            dataCntAlertItemList.remove(item);
                            i--;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    ivAlertClassEdit.setImageDrawable(getResources().getDrawable(R.mipmap.button_edit));

                    ivAlertEditCancle.setVisibility(View.GONE);
                    isAlertEditing = false;
                    refresh(false);

                }

            }
        });
        // Discards pending titles and delete marks. Nothing is written to the database.
        ivAlertEditCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAlertEditing) {
                    for (int i = 0; i < dataCntAlertItemList.size(); i++) {
                        DataCntAlertItem item = dataCntAlertItemList.get(i);
                        item.setEditFlag(0);
                        item.tmpEditStr = null;
                        item.setDelFlag(0);
                    }
                    adapter.notifyDataSetChanged();
                    ivAlertClassEdit.setImageDrawable(getResources().getDrawable(R.mipmap.button_edit));

                    ivAlertEditCancle.setVisibility(View.GONE);
                    isAlertEditing = false;
                }
            }
        });
        ivAlertClassAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonUtils.isFastClick(2000);
                // The size includes the catch-all row, so adding stops at 19 user classes. Adding
                // is also refused while editing.
                if (dataCntAlertItemList.size() < MAX_CLASS_ALERT_NUM && !isAlertEditing) {
                    addAlertClassify();
                } else {
                    String msgStr;
                    if (isAlertEditing)
                        msgStr = "编辑数据保存后，再进行添加！";
                    else
                        msgStr = "最多只能增加到20个类型！";
                    Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Exports all alert and order records without a time range. Sections are separated by
        // blank lines, and when both are empty nothing is saved. The zipping step reports back to
        // outHandlerRefresh.
        tvAlertDataExpT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_exp_file = "";
                String allWarnData = getAllWarnData();
                String orderData = getAllOrderData();
                StringBuilder builder = new StringBuilder();

                if (allWarnData.length() == 0 && orderData.length() == 0) {
                    Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
                } else if (allWarnData.length() == 0) {
                    builder.append(orderData).append("\n");
                    Toast.makeText(context, "没有告警数据", Toast.LENGTH_SHORT).show();
                } else if (orderData.length() == 0) {
                    builder.append(allWarnData).append("\n");
                    Toast.makeText(context, "没有接单数据", Toast.LENGTH_SHORT).show();
                } else {
                    builder.append(allWarnData).append("\n\n\n").append(orderData).append("\n");
                }
                if (builder.length() > 0) {
                    String saveResult = common.saveDataToFile(context, builder.toString(), EXP_ALERT_FILE);
                    if(saveResult.length()>0) {
                        Zip4jUtil.zipInputPassDiag(context, saveResult, null, false, outHandlerRefresh);
                    }
                }
            }
        });
        tvCountDataExpT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_exp_file = "";
                final String strBeg,strEnd;
                // Same range rule as refresh(): today from midnight to now, or the four custom
                // labels joined as "date time".
                if(rgCnt.getCheckedRadioButtonId()==R.id.rb1) {
                    strBeg = common.getTimeZeroStr();
                    strEnd = common.getCurentTimeStr();
                }else {
                    strBeg = tvAlertCntBegin.getText().toString().trim()+" "+tvCntBeginTime.getText().toString().trim();
                    strEnd = tvAlertCntEnd.getText().toString().trim()+" "+tvCntEndTime.getText().toString().trim();
                }

                // The export goes ahead only if the host and net alert totals shown by the last
                // REFRESH_TOTAL_ALERT are above zero.
                int hostNum=Integer.valueOf(tvHostNum.getText().toString());
                int netNum=Integer.valueOf(tvNetNum.getText().toString());
                if(hostNum+netNum>0) {
                    // The button stays disabled until EXP_COUNT_DATA_FIN re-enables it, so one
                    // export runs at a time.
                    tvCountDataExpT.setClickable(false);
                    tvCountDataExpT.setEnabled(false);
                    Toast.makeText(context, "开始导出数据！", Toast.LENGTH_SHORT).show();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            StringBuilder builder = expCountData(dataCntAlertItemList,strBeg,strEnd);
                            outHandlerRefresh.sendMessage(outHandlerRefresh.obtainMessage(EXP_COUNT_DATA_FIN,builder.toString()));
                        }
                    };
                    cachedThreadPool.execute(runnable);
                }else{
                    Toast.makeText(context, "该时间段没有告警数据，或没有关联到设备！", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Reads the inbox on the main thread and exports alert and order messages under one shared
        // header. The order lines follow after three blank lines, and nothing is saved when both
        // are empty.
        tvSmsDataExpT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_exp_file = "";
                StringBuilder builderWarn = new StringBuilder();
                StringBuilder builderOrder = new StringBuilder();
                getWarnSms(senderMatchStr,senderOrderTakeStr,builderWarn,builderOrder);
                if (builderWarn.length() == 0 && builderOrder.length() == 0) {
                    Toast.makeText(context, "没有相关短信", Toast.LENGTH_SHORT).show();
                } else if (builderWarn.length() == 0) {
                    Toast.makeText(context, "没有告警短信", Toast.LENGTH_SHORT).show();
                } else if (builderOrder.length() == 0) {
                    Toast.makeText(context, "没有接单短信", Toast.LENGTH_SHORT).show();
                }

                if (builderOrder.length() > 0) {
                    builderWarn.append("\n\n\n").append(builderOrder);
                }
                if (builderWarn.length() > 0) {
                    StringBuilder builder=new StringBuilder();
                    builder.append("短信id,发信号码,短信内容,时间,类型\n").append(builderWarn);
                    String fullName = common.saveDataToFile(context, builder.toString(), EXP_ALERT_FILE);
                    if(fullName.length()>0) {
                        Zip4jUtil.zipInputPassDiag(context, fullName, null, false, outHandlerRefresh);
                    }
                }
            }
        });
        // Shares the last exported file through common.shareToWx.
        tvAlertShareData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.shareToWx(context, share_exp_file, null);
            }
        });


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDataCntFragListener) {
            mListener = (OnDataCntFragListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            refreshCurCntTime();
        }
        isResume = true;
    }


    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    /**
     * Covers the case where the page becomes visible while the fragment is already resumed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResume && getUserVisibleHint()) {

            refreshCurCntTime();
        }
    }

    /**
     * Starts a full recount unless any task flag is 1, in which case only a busy toast is shown.
     * isFromRefresh relabels the four level rows with the current configured names first.
     */
    public void refresh(boolean isFromRefresh) {
        boolean isRunable = false;
        for (int i = 0; i < isRunnableFinList.size(); i++) {
            if (isRunnableFinList.get(i) == 1) {
                isRunable = true;
                break;
            }
        }
        for (int i = 0; i < isRunnableFinListHost.size(); i++) {
            if (isRunnableFinListHost.get(i) == 1) {
                isRunable = true;
                break;
            }
        }
        for (int i = 0; i < isRunnableFinListNet.size(); i++) {
            if (isRunnableFinListNet.get(i) == 1) {
                isRunable = true;
                break;
            }
        }
        if (isRunable) {
            Toast.makeText(context, "正在刷新中！！", Toast.LENGTH_SHORT).show();
        } else {

            if (isFromRefresh) {
                dataSumAlertList.get(0).setAlertClassify(WARN_MARJOR_STR);
                dataSumAlertList.get(1).setAlertClassify(WARN_HIGH_STR);
                dataSumAlertList.get(2).setAlertClassify(WARN_MIDDLE_STR);
                dataSumAlertList.get(3).setAlertClassify(WARN_LOW_STR);
            }

            final String strBeg;
            final String strEnd;
            // Today mode also rewrites the four labels. Custom mode reads them, producing
            // "yyyy-MM-dd HH:mm:ss" strings that are compared as text with receive_date.
            if (rgCnt.getCheckedRadioButtonId() == R.id.rb1) {
                String beginTimeStr = common.getTimeZeroStr();
                tvAlertCntBegin.setText(beginTimeStr.substring(0, 10));
                tvCntBeginTime.setText(beginTimeStr.substring(11, 19));

                String endTimStr = common.getCurentTimeStr();
                tvAlertCntEnd.setText(endTimStr.substring(0, 10));
                tvCntEndTime.setText(endTimStr.substring(11, 19));

                strBeg = beginTimeStr;
                strEnd = endTimStr;
            } else {
                strBeg = tvAlertCntBegin.getText().toString().trim() + " " + tvCntBeginTime.getText().toString().trim();
                strEnd = tvAlertCntEnd.getText().toString().trim() + " " + tvCntEndTime.getText().toString().trim();
            }
            Runnable runnableCur = new Runnable() {
                @Override
                public void run() {
                    // Each task sets its flag on its pool thread, and OutHandler clears it after
                    // the matching message.
                    isRunnableFinList.set(REFRESH_ALERT_TOTAL, 1);
                    calculateAlertTotal(strBeg, strEnd);
                    outHandlerRefresh.sendEmptyMessage(REFRESH_ALERT_TOTAL);
                }
            };
            cachedThreadPool.execute(runnableCur);
            Runnable runnableHost = new Runnable() {
                @Override
                public void run() {
                    isRunnableFinList.set(REFRESH_TOTAL_HOST_NUM, 1);
                    // Host and net device counts come from common, and OutHandler forwards them to
                    // MainActivity.
                    total_host_num = common.getDevNum(context, "tb_host_dev_info");
                    total_host_noip_num=common.getNoIpDevNum(context, "tb_host_dev_info");
                    outHandlerRefresh.sendEmptyMessage(REFRESH_TOTAL_HOST_NUM);
                }
            };
            cachedThreadPool.execute(runnableHost);
            Runnable runnableNet = new Runnable() {
                @Override
                public void run() {
                    isRunnableFinList.set(REFRESH_TOTAL_NET_NUM, 1);
                    total_net_num = common.getDevNum(context, "tb_net_dev_info");
                    total_net_noip_num=common.getNoIpDevNum(context, "tb_net_dev_info");
                    outHandlerRefresh.sendEmptyMessage(REFRESH_TOTAL_NET_NUM);
                }
            };
            cachedThreadPool.execute(runnableNet);
            Runnable runnableSum = new Runnable() {
                @Override
                public void run() {
                    isRunnableFinList.set(REFRESH_ALERT_SUM, 1);
                    // The warn-level pie counts records whose content contains each level name. It
                    // does not use the warn_level column.
                    calculateAlertData(dataSumAlertList, strBeg, strEnd);
                    outHandlerRefresh.sendEmptyMessage(REFRESH_ALERT_SUM);
                }
            };
            cachedThreadPool.execute(runnableSum);
            Runnable runnableClassify = new Runnable() {
                @Override
                public void run() {
                    isRunnableFinList.set(REFRESH_ALERT_CLASSIFY, 1);
                    calculateAlertData(dataCntAlertItemList, strBeg, strEnd);
                    outHandlerRefresh.sendEmptyMessage(REFRESH_ALERT_CLASSIFY);
                }
            };
            cachedThreadPool.execute(runnableClassify);
            Runnable runnableTotalAlert = new Runnable() {
                @Override
                public void run() {
                    isRunnableFinList.set(REFRESH_TOTAL_ALERT, 1);
                    // Its message carries the range so the handler can start the top-five tasks
                    // with the new totals.
                    calculateTopDataSum(strBeg, strEnd);

                    Map map = new HashMap();
                    map.put("beginTime", strBeg);
                    map.put("endTime", strEnd);
                    outHandlerRefresh.sendMessage(outHandlerRefresh.obtainMessage(REFRESH_TOTAL_ALERT, map));
                }
            };
            cachedThreadPool.execute(runnableTotalAlert);
        }
    }

    /**
     * Pads one-digit values with a leading zero: 7 gives "07" and 12 stays "12".
     */
    public String timeFormat(int time) {
        String ret;
        if (time >= 10) {
            ret = "" + time;
        } else {
            ret = "0" + time;
        }
        return ret;
    }


    /**
     * The host activity must implement this for onAttach to succeed; onAttach keeps it as
     * mListener.
     */
    public interface OnDataCntFragListener {
        void onDataCntFragListener();
    }

    /**
     * DataAlertClassifyAdapter calls callFrag with the position of the row whose delete control
     * was tapped.
     */
    public interface OnInterWithAdaListener {
        public void callFrag(int pos);
    }

}
