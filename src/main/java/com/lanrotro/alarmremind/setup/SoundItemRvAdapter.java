/*
 * Lists the available sounds, one row per map read through its "audioTitle" and "audioPath" keys,
 * and colors blue the row whose title equals the current value of the settings item at index
 * warn_level. A click passes the row's title and path, the level, and the title that was current
 * at bind time to the fragment's listener, which decides what to do with the choice.
 */
package com.lanrotro.alarmremind.setup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrotro.alarmremind.R;

import java.util.HashMap;
import java.util.List;

/**
 * 可选声音列表，当前设置的声音显示为蓝色，点击后交给宿主填入设置项
 */
class SoundItemRvAdapter extends RecyclerView.Adapter<SoundItemRvAdapter.ViewHolder> {
    private List<HashMap<String, String>> audioInfoList;
    private List<SetupItem> setupItems;
    private Context context;
    private SoundItemFragment.OnListFragmentInteractionListener listener;
    private int warn_level;

    SoundItemRvAdapter(List<HashMap<String, String>> audioInfoList, List<SetupItem> setupItems, Context context,
                       SoundItemFragment.OnListFragmentInteractionListener listener, int warn_level) {
        this.audioInfoList = audioInfoList;
        this.setupItems = setupItems;
        this.context = context;
        this.listener = listener;
        this.warn_level = warn_level;
    }

    @Override
    public int getItemCount() {
        return audioInfoList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final HashMap<String, String> audioInfo = audioInfoList.get(position);
        holder.tvSound.setText(audioInfo.get("audioTitle"));
        // warn_level is used directly as an index into setupItems; when it is past the end,
        // curTitle is null and no row is highlighted, since equals(null) is false.
        final String curTitle = warn_level < setupItems.size() ? setupItems.get(warn_level).getSetupItemValue() : null;
        boolean isCurrent = audioInfo.get("audioTitle").equals(curTitle);
        // Both colors are set on every bind because rows are recycled; setting only the blue one
        // would leave a reused row blue.
        holder.tvSound.setTextColor(context.getResources().getColor(isCurrent ? R.color.colorBlue : R.color.textColor));
        holder.tvSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onListFragmentInteraction(audioInfo.get("audioTitle"), warn_level, audioInfo.get("audioPath"), curTitle);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The platform's one-line list layout supplies the TextView with id android.R.id.text1
        // that ViewHolder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSound;

        ViewHolder(View view) {
            super(view);
            tvSound = view.findViewById(android.R.id.text1);
        }
    }
}
