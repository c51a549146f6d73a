/*
 * Binds a list of SetupItem rows into a RecyclerView; each row has a title, a value, and save and
 * clear labels whose colors signal state. Rows of type "sound" show a tappable TextView that asks
 * the listener to open sound selection, and every other row shows an EditText whose TextWatcher
 * turns the save label blue once the text really changes. Tapping save copies the shown value into
 * the SetupItem, resets its save status to 0, writes it with common.saveSetupItemToDb and calls
 * onRefreshConfig(false). Clear empties only the shown value and leaves storing it to a later
 * save. The context used by binding is captured in onCreateViewHolder.
 */
package com.lanrotro.alarmremind.setup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.common.common;

import java.util.List;

class SetupRvAdapter extends RecyclerView.Adapter<SetupRvAdapter.ViewHolder> {
    private String TAG = "callOut";
    /**
     * The adapter changes these SetupItem objects in place, so saving a row alters the element
     * held in this list.
     */
    private List<SetupItem> itemList;
    /**
     * Taken from the parent in onCreateViewHolder and then used for colors, toasts and saving in
     * every bound row.
     */
    private Context context;
    /**
     * Receives the "selectSound" request from sound rows and onRefreshConfig(false) after each
     * save.
     */
    private SetupFragment.OnSetupFragInterListener listener;

    SetupRvAdapter(List<SetupItem> itemList, SetupFragment.OnSetupFragInterListener listener) {
        this.itemList = itemList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Caches the row's views plus copies of the bound item's id, values and type, which the click
     * handlers read when tapped; binding overwrites these copies each time the holder is reused.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSetupItem;
        private TextView tvSetupValue;
        private EditText etSetupValue;
        private TextView tvSetupSave;
        private TextView tvSetupClear;

        private int setupId;
        private String itemValue;
        private String itemValue2;
        private String itemType;
        private TextWatcher watcher;//当前绑定所加的监听，重新绑定时先移除


        public ViewHolder(View itemView) {
            super(itemView);
            tvSetupItem = itemView.findViewById(R.id.tvSetupItem);
            tvSetupValue = itemView.findViewById(R.id.tvSetupValue);
            etSetupValue = itemView.findViewById(R.id.etSetupValue);
            tvSetupSave = itemView.findViewById(R.id.tvSetupSave);
            tvSetupClear = itemView.findViewById(R.id.tvSetupClear);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.setup_item_holder, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The item is final so the save handler below can write into this same object when it is
        // tapped later.
        final SetupItem setupItem = itemList.get(position);
        holder.setupId = setupItem.getSetupId();
        holder.tvSetupItem.setText(setupItem.getSetupItemTitle());
        holder.itemValue = setupItem.getSetupItemValue();
        holder.itemValue2 = setupItem.getSetupItemValue2();
        holder.itemType = setupItem.getSetupItemType();
        // Status 0 means saved, so the save label is gray; any other status paints it blue.
        if (setupItem.getSaveStatus() == 0) {
            holder.tvSetupSave.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
        } else {
            holder.tvSetupSave.setTextColor(context.getResources().getColor(R.color.colorBlue));
        }
        // The clear label is blue only when the stored value has non-whitespace text; for example
        // "  " counts as empty and leaves it gray.
        if (setupItem.getSetupItemValue() != null && setupItem.getSetupItemValue().trim().length() > 0) {
            holder.tvSetupClear.setTextColor(context.getResources().getColor(R.color.colorBlue));
        } else {
            holder.tvSetupClear.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
        }
        if (holder.itemType != null && holder.itemType.equals("sound")) {                           //  显示选择音乐的列表
            holder.etSetupValue.setVisibility(View.INVISIBLE);
            holder.tvSetupValue.setVisibility(View.VISIBLE);
            holder.tvSetupValue.setTextColor(context.getResources().getColor(R.color.colorBlue));
            holder.tvSetupValue.setText(setupItem.getSetupItemValue());
            // A new listener replaces the old one on each bind, and it reads holder.setupId when
            // tapped, so a reused holder asks for the id bound last.
            holder.tvSetupValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback handed along has empty bodies, so nothing in this adapter
                    // reacts to what the sound selection returns.
                    listener.onSetupFragInterListener(holder.setupId, "selectSound", new SetupFragment.OnSetupFragInterListener() {
                        @Override
                        public void callBack(boolean status) {

                        }

                        @Override
                        public void onSetupFragInterListener(int setupId, String actionName, SetupFragment.OnSetupFragInterListener listener) {

                        }

                        @Override
                        public void refreshVolume(int audioMode) {

                        }

                        @Override
                        public void onRefreshConfig(boolean callFlag) {

                        }

                    });
                }
            });
        } else {        // 显示EditText
            holder.etSetupValue.setVisibility(View.VISIBLE);
            holder.tvSetupValue.setVisibility(View.INVISIBLE);
            holder.tvSetupItem.setTextColor(context.getResources().getColor(R.color.colorDarkGray));
            // The watcher of the earlier binding is removed before the text is set, so setting the
            // bound value marks nothing unsaved and a recycled EditText keeps a single watcher.
            if (holder.watcher != null)
                holder.etSetupValue.removeTextChangedListener(holder.watcher);
            holder.etSetupValue.setText(setupItem.getSetupItemValue());
            // The watcher compares the whole text before and after each edit; only a real change
            // paints save blue, and paints clear blue when text remains or dark gray when emptied.
            holder.watcher = new TextWatcher() {
                String valueAfter;
                String valueBefor;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Read from the EditText itself, which still holds the old text during
                    // beforeTextChanged.
                    valueBefor = holder.etSetupValue.getText().toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    valueAfter = holder.etSetupValue.getText().toString();
                    // Example: replacing "5" with "5" leaves valueAfter equal to valueBefor, so
                    // neither label changes color.
                    if (!valueAfter.equals(valueBefor)) {
                        holder.tvSetupSave.setTextColor(context.getResources().getColor(R.color.colorBlue));
                        if (valueAfter.length() > 0) {
                            holder.tvSetupClear.setTextColor(context.getResources().getColor(R.color.colorBlue));
                        } else {
                            holder.tvSetupClear.setTextColor(context.getResources().getColor(R.color.colorDarkGray));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            holder.etSetupValue.addTextChangedListener(holder.watcher);
        }

        // Set for both row kinds and again on every bind, so it always saves the item bound last
        // to this holder.
        holder.tvSetupSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String setupItemValue;

                if (holder.itemType != null && holder.itemType.equals("sound")) {                           //  选择音乐
                    // For sound rows the value saved is the shown title; a blank title or "默认"
                    // clears the secondary value, and any other title keeps the one read at bind
                    // time.
                    setupItemValue = holder.tvSetupValue.getText().toString().trim();
                    if (setupItemValue.length() > 0 && !setupItemValue.equals("默认")) {
                        setupItem.setSetupItemValue2(holder.itemValue2);
                    } else {
                        setupItem.setSetupItemValue2("");
                    }
                } else {
                    // Typed text is trimmed, so " 30 " is stored as "30".
                    setupItemValue = holder.etSetupValue.getText().toString().trim();
                }
                setupItem.setSetupItemValue(setupItemValue);
                // Status 0 matches the gray save label set right after the write.
                setupItem.setSaveStatus(0);

                common.saveSetupItemToDb(context, setupItem);
                holder.tvSetupSave.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                listener.onRefreshConfig(false);
                Toast.makeText(context, "已保存！", Toast.LENGTH_SHORT).show();
            }
        });
        // Clearing changes only the view and marks save blue; the SetupItem keeps its old value
        // until save is tapped.
        holder.tvSetupClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.itemType != null && holder.itemType.equals("sound")) {                           //  选择音乐
                    // Nothing happens when the shown value is already empty, so repeated taps show
                    // no toast.
                    if (holder.tvSetupValue.getText().toString().length() > 0) {
                        holder.tvSetupValue.setText("");
                        holder.tvSetupClear.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                        holder.tvSetupSave.setTextColor(context.getResources().getColor(R.color.colorBlue));
                        Toast.makeText(context, "已清除，并未保存！", Toast.LENGTH_SHORT).show();
                        holder.etSetupValue.requestFocus();
                    }
                } else {        //      设置EditText
                    if (holder.etSetupValue.getText().toString().length() > 0) {
                        // setText("") fires the watcher, which paints clear with colorDarkGray;
                        // the next line then overrides that with darker_gray.
                        holder.etSetupValue.setText("");
                        holder.tvSetupClear.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                        holder.tvSetupSave.setTextColor(context.getResources().getColor(R.color.colorBlue));
                        holder.etSetupValue.requestFocus();
                        Toast.makeText(context, "已清除，并未保存！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

}
