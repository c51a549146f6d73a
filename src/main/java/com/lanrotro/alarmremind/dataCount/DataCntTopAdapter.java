/*
 * Shows the alarm ranking as a list of cells, one per outer list, where each cell stacks one
 * coloured text line per statistics item it contains. Cell views are built in code instead of
 * being inflated from a layout, and each bind rebuilds the cell's lines from scratch.
 */
package com.lanrotro.alarmremind.dataCount;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 告警排行：每格一个统计字段，逐行显示前五名及"其他"。d 为颜色资源 id
 */
class DataCntTopAdapter extends RecyclerView.Adapter<DataCntTopAdapter.ViewHolder> {
    private List<List<DataCntAlertItem>> itemListList;

    DataCntTopAdapter(List<List<DataCntAlertItem>> itemListList) {
        this.itemListList = itemListList;
    }

    @Override
    public int getItemCount() {
        return itemListList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Recycled cells still hold the previous lines, so they are cleared before new ones are
        // added.
        holder.llTop.removeAllViews();
        for (DataCntAlertItem item : itemListList.get(position)) {
            TextView textView = new TextView(holder.llTop.getContext());
            // Two spaces separate name, count and percent, e.g. disk  12  30%.
            textView.setText(String.format("%s  %d  %d%%", item.getAlertClassify(), item.alertNum, item.percenter));
            // item.color is resolved as a colour resource id through getColor here.
            textView.setTextColor(holder.llTop.getResources().getColor(item.color));
            holder.llTop.addView(textView);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout llTop = new LinearLayout(parent.getContext());
        llTop.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels.
        llTop.setPadding(16, 16, 16, 16);
        llTop.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(llTop);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llTop;

        ViewHolder(LinearLayout view) {
            super(view);
            llTop = view;
        }
    }
}
