/*
 * Binds a list of alarm categories to rows that show a colour swatch, title, count and percentage,
 * and lets those rows be edited in place. Each item's editFlag and delFlag set its row's look: a
 * row marked deleted gets a struck-through title and no editor, while an item being edited shows
 * an EditText and, if a listener was given, a delete icon. Typed titles are written back into the
 * shared items as tmpEditStr, and delete taps are passed to the listener with the row position.
 */
package com.lanrotro.alarmremind.dataCount;

import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrotro.alarmremind.R;

import java.util.List;

/**
 * 告警级别及告警分类的统计列表。编辑时（h 为 1）标题可改（存入 i），可标记删除（j 为 1）
 */
class DataAlertClassifyAdapter extends RecyclerView.Adapter<DataAlertClassifyAdapter.ViewHolder> {
    /**
     * Held by reference, so pending title edits land in the same items the caller owns.
     */
    private List<DataCntAlertItem> itemList;
    private DataCntFragment.OnInterWithAdaListener listener;

    DataAlertClassifyAdapter(List<DataCntAlertItem> itemList, DataCntFragment.OnInterWithAdaListener listener) {
        this.itemList = itemList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        DataCntAlertItem item = itemList.get(position);
        holder.vvAlertColor.setBackgroundColor(item.color);
        holder.tvAlertTitle.setText(item.getAlertClassify());
        holder.tvAlertNum.setText(String.valueOf(item.alertNum));
        // Whole-number percent with a literal sign, e.g. percenter 25 shows as 25%.
        holder.tvAlertPercent.setText(String.format("%d%%", item.percenter));
        // Strike-through is set or cleared on every bind because holders are recycled; without the
        // else branch a reused row would keep a previous item's strike.
        if (item.delFlag == 1) {
            holder.tvAlertTitle.setPaintFlags(holder.tvAlertTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.tvAlertTitle.setPaintFlags(holder.tvAlertTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // A row marked deleted never shows the editor, even while editing is on.
        boolean isEditing = item.editFlag == 1 && item.delFlag != 1;
        // The watcher is detached while the text is filled in, so filling it does not run
        // afterTextChanged and overwrite the item's pending edit; it is attached again right
        // after.
        holder.etAlertTitle.removeTextChangedListener(holder.watcher);
        // A pending edit wins over the stored title, so scrolling away and back keeps what was
        // typed.
        holder.etAlertTitle.setText(item.getTmpEditStr() != null ? item.getTmpEditStr() : item.getAlertClassify());
        holder.etAlertTitle.addTextChangedListener(holder.watcher);
        holder.etAlertTitle.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        holder.tvAlertTitle.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        // The delete icon appears only while editing and only when a listener exists to receive
        // the tap.
        holder.ivAlertDel.setVisibility(isEditing && listener != null ? View.VISIBLE : View.GONE);
        holder.ivAlertDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at bind time, so it stays
                // correct after rows move.
                listener.callFrag(holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.datacnt_alert_item_holder, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View vvAlertColor;
        private TextView tvAlertTitle, tvAlertNum, tvAlertPercent;
        private EditText etAlertTitle;
        private ImageView ivAlertDel;
        /**
         * One watcher per holder, reused across binds. It stores the trimmed text, or null when
         * that text equals the original title, so null means no change: with title CPU, typing "
         * CPU " stores null and typing CPU2 stores CPU2.
         */
        private TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                DataCntAlertItem item = itemList.get(getAdapterPosition());
                String str = s.toString().trim();
                item.setTmpEditStr(str.equals(item.getAlertClassify()) ? null : str);
            }
        };

        ViewHolder(View view) {
            super(view);
            vvAlertColor = view.findViewById(R.id.vvAlertColor);
            tvAlertTitle = view.findViewById(R.id.tvAlertTitle);
            etAlertTitle = view.findViewById(R.id.etAlertTitle);
            tvAlertNum = view.findViewById(R.id.tvAlertNum);
            tvAlertPercent = view.findViewById(R.id.tvAlertPercent);
            ivAlertDel = view.findViewById(R.id.ivAlertDel);
        }
    }
}
