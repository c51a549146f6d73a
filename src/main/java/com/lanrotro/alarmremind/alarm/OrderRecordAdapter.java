/*
 * Binds a list of OrderItem to a RecyclerView using the platform two-line list row: line one shows
 * sender and receive time, line two the content. The constructor keeps the caller's list
 * reference, so after changing that list the owner must call the adapter's notify methods.
 */
package com.lanrotro.alarmremind.alarm;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 接单记录列表：第一行发信号码及时间，第二行短信内容
 */
class OrderRecordAdapter extends RecyclerView.Adapter<OrderRecordAdapter.ViewHolder> {
    private List<OrderItem> itemList;

    OrderRecordAdapter(List<OrderItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderItem orderItem = itemList.get(position);
        // Sender and time are joined by two spaces; a null field is printed as the text "null" by
        // String.format.
        holder.tvSender.setText(String.format("%s  %s", orderItem.getSender(), orderItem.getReceive_date()));
        holder.tvMess.setText(orderItem.getContent());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSender, tvMess;

        ViewHolder(View view) {
            super(view);
            tvSender = view.findViewById(android.R.id.text1);
            tvMess = view.findViewById(android.R.id.text2);
        }
    }
}
