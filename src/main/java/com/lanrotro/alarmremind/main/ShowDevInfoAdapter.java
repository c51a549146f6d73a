/*
 * Binds a list of string maps to rows that show each map's "data" text and a button that copies
 * that text through common.copyToWx. Each map's "flag" value decides whether the button appears.
 * onCreateViewHolder saves the parent's context in a field, and the click listeners later pass
 * that context to the copy call.
 */
package com.lanrotro.alarmremind.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.common.common;

import java.util.List;
import java.util.Map;

// 有复制手机信息到微信的功能
public class ShowDevInfoAdapter extends RecyclerView.Adapter<ShowDevInfoAdapter.ViewHolder> {

    private String TAG = getClass().toString();
    /**
     * Held by the reference passed in, so changes the caller makes to the list show up the next
     * time the rows are bound.
     */
    private List<Map<String, String>> itemList;

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvShowDevInfoContent;
        private TextView tvCopyToWX;

        ViewHolder(View view) {
            super(view);
            tvShowDevInfoContent = view.findViewById(R.id.tvShowDevInfoContent);
            tvCopyToWX = view.findViewById(R.id.tvCopyToWX);
        }
    }

    public ShowDevInfoAdapter(List<Map<String, String>> itemList) {
        this.itemList = itemList;

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // A map without a "data" key gives null, so the row shows no text.
        holder.tvShowDevInfoContent.setText(itemList.get(position).get("data"));

        // flag 为 "0" 时 "tvCopyToWX" 不显示
        String flag = itemList.get(position).get("flag");
        // Only the exact string "0" hides the button; a missing key or any other value, such as
        // "1", shows it.
        if (flag == null || !flag.equals("0")) {
            holder.tvCopyToWX.setVisibility(View.VISIBLE);
        } else {
            holder.tvCopyToWX.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, and it reads the text at click time, so a recycled
        // row copies what it currently shows.
        holder.tvCopyToWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                common.copyToWx(context, holder.tvShowDevInfoContent.getText().toString());
            }
        });
    }

    private Context context;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored here for the copy listeners; a holder is always created before it is bound, so
        // the field is set before any click can happen.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.show_dev_info_holder, parent, false);
        return new ViewHolder(view);
    }
}
