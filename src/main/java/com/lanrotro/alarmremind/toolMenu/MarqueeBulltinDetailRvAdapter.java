/*
 * Shows bulletin entries as cards in a RecyclerView, each with title, content, a publisher line
 * and a formatted timestamp. The caller supplies the list, the current device signature and a
 * listener. Cards whose stored signature matches get edit and delete icons, and their clicks
 * report the holder's current position back through the listener. The list is read directly, so
 * the caller must notify the adapter after changing it.
 */
package com.lanrotro.alarmremind.toolMenu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrotro.alarmremind.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MarqueeBulltinDetailRvAdapter extends RecyclerView.Adapter<MarqueeBulltinDetailRvAdapter.ViewHolder> {

    private String TAG = "callOut";

    private List<EntityBulletin> itemList;
    private OnBulltinDetailAdaInterListener listener;
    /**
     * Captured in onCreateViewHolder from the parent view, so it is set before any bind uses it
     * for colour lookups.
     */
    private Context context;

    private String devSign;

    MarqueeBulltinDetailRvAdapter(List<EntityBulletin> itemList, String devSign, OnBulltinDetailAdaInterListener listener) {
        this.itemList = itemList;
        this.listener = listener;
        this.devSign = devSign;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Uses the holder's current adapter position rather than the position argument.
        final EntityBulletin entity = itemList.get(holder.getAdapterPosition());

        holder.tvBulltinTitle.setText(entity.getTitle());
        // Colours are set in both branches because a recycled holder keeps the previous card's
        // colour.
        if (entity.getRole().equals("sys")) {
            holder.tvBulltinTitle.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
        } else {
            holder.tvBulltinTitle.setTextColor(context.getResources().getColor(R.color.colorBlack));
        }
        holder.tvBulltinDetailContent.setText(entity.getContent());
        holder.tvBulltinPublisher.setText(String.format("发布者：%s", entity.getPublisher()));

        // Renders 24-hour time with seconds, e.g. half past nine in the evening shows as 21:30:00
        // after the date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String timeStr = sdf.format(entity.getDate());      //格式化
        holder.tvBulltinDate.setText(timeStr);

        //检测签名，符合条件才给用编辑和删除权限
        if (devSign.equals(entity.getDevSign())) {
            holder.ivBulltinEdit.setVisibility(View.VISIBLE);
            holder.ivBulltinDel.setVisibility(View.VISIBLE);

            holder.ivBulltinDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time, so it reflects moves since binding.
                    listener.onItemDel(holder.getAdapterPosition());
                }
            });
            holder.ivBulltinEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemEdit(holder.getAdapterPosition());
                }
            });
        } else {
            // Hiding is needed on each non-matching bind, since a recycled holder may still show
            // icons from an editable card.
            holder.ivBulltinEdit.setVisibility(View.GONE);
            holder.ivBulltinDel.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.marquee_bulltin_detail_holder, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Implemented by the host; both callbacks receive a position indexing the same list.
     */
    interface OnBulltinDetailAdaInterListener {

        void onItemDel(int position);

        void onItemEdit(int position);
    }

    /**
     * Looks up each child view once per inflated card, so binding only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBulltinTitle;
        private TextView tvBulltinDetailContent;
        private TextView tvBulltinPublisher;
        private TextView tvBulltinDate;
        private ImageView ivBulltinDel;
        private ImageView ivBulltinEdit;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBulltinTitle = itemView.findViewById(R.id.tvBulltinTitle);
            tvBulltinDetailContent = itemView.findViewById(R.id.tvBulltinDetailContent);
            tvBulltinPublisher = itemView.findViewById(R.id.tvBulltinPublisher);
            tvBulltinDate = itemView.findViewById(R.id.tvBulltinDate);
            ivBulltinDel = itemView.findViewById(R.id.ivBulltinDel);
            ivBulltinEdit = itemView.findViewById(R.id.ivBulltinEdit);
        }
    }
}
