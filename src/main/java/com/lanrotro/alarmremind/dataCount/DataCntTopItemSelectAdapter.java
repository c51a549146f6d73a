/*
 * Shows statistics field names as a checkbox list and writes each check or uncheck straight back
 * into the matching item's selected value, 1 or 0. The caller keeps the item list and reads the
 * choices from it later.
 */
package com.lanrotro.alarmremind.dataCount;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

/**
 * 排行统计字段的多选列表
 */
class DataCntTopItemSelectAdapter extends RecyclerView.Adapter<DataCntTopItemSelectAdapter.ViewHolder> {
    private List<DataCntTopItemSelectBsdItem> itemList;

    DataCntTopItemSelectAdapter(List<DataCntTopItemSelectBsdItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        DataCntTopItemSelectBsdItem item = itemList.get(position);
        // The old listener is removed first; otherwise setChecked during a bind would fire it and
        // write this state into the item the recycled holder showed before.
        holder.cbItem.setOnCheckedChangeListener(null);
        holder.cbItem.setText(item.getName());
        holder.cbItem.setChecked(item.getSelected() == 1);
        holder.cbItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Looks the item up at change time, so the write goes to the row as it is now
                // placed.
                itemList.get(holder.getAdapterPosition()).setSelected(b ? 1 : 0);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new CheckBox(parent.getContext()));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox cbItem;

        ViewHolder(CheckBox view) {
            super(view);
            cbItem = view;
        }
    }
}
