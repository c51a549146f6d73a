/*
 * Shows the settings list in a RecyclerView plus four call-flag checkboxes bound to settings 3 to
 * 6, and reports changes to the hosting activity through OnSetupFragInterListener. onAttach must
 * find the listener on the host before onCreateView runs, because the view passes it to the
 * adapter and to every checkbox handler. setupItems is shared by reference with SetupRvAdapter, so
 * setSound edits a row in place and only has to tell the adapter which position changed.
 */
package com.lanrotro.alarmremind.setup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.common.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页面：列出全部设置项，可编辑、保存、清除，声音项可选择音频
 */
public class SetupFragment extends Fragment {
    private OnSetupFragInterListener mListener;
    private List<SetupItem> setupItems = new ArrayList<>();
    private SetupRvAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSetupFragInterListener) {
            mListener = (OnSetupFragInterListener) context;
        } else {
            // Failing here at attach time means every later mListener call can rely on the host
            // implementing the interface.
            throw new RuntimeException(context.toString() + " must implement OnSetupFragInterListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_fragment, container, false);
        RecyclerView rvSetup = view.findViewById(R.id.rvSetup);
        rvSetup.setLayoutManager(new LinearLayoutManager(getContext()));
        // Fills setupItems before the adapter and checkboxes read it; the checkbox loop below
        // reads indexes 3 to 6, so the loaded list must hold at least seven items.
        common.loadSetupList(getContext(), setupItems);
        adapter = new SetupRvAdapter(setupItems, mListener);
        rvSetup.setAdapter(adapter);
        //紧急、重要、次要、提示告警是否拨打电话，即设置项 3..6 的呼叫标志
        int[] cbIds = {R.id.cbCallFlag1, R.id.cbCallFlag2, R.id.cbCallFlag3, R.id.cbCallFlag4};
        for (int i = 0; i < cbIds.length; i++) {
            // Checkbox i maps to list index i + 3, e.g. cbCallFlag1 to index 3 and cbCallFlag4 to
            // index 6; the final copy gives each listener its own item.
            final SetupItem setupItem = setupItems.get(i + 3);
            CheckBox cbCallFlag = view.findViewById(cbIds[i]);
            // The stored state is set before the listener is attached, so restoring it neither
            // saves nor triggers a config refresh.
            cbCallFlag.setChecked(setupItem.getCallFlag() == 1);
            cbCallFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Each toggle is written to the database at once, and only then is the host
                    // asked to reload its configuration.
                    setupItem.setCallFlag(isChecked ? 1 : 0);
                    common.saveSetupItemToDb(getContext(), setupItem);
                    mListener.onRefreshConfig(true);
                }
            });
        }
        view.findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.callBack(true);
            }
        });
        return view;
    }

    /**
     * 选择声音后填入该设置项，保存后生效
     */
    public void setSound(int setupId, String audioTitle, String audioPath) {
        // Every item whose id matches is updated and only its row is redrawn; an unknown setupId
        // changes nothing.
        for (int i = 0; i < setupItems.size(); i++) {
            SetupItem setupItem = setupItems.get(i);
            if (setupItem.getSetupId() == setupId) {
                setupItem.setSetupItemValue(audioTitle);
                setupItem.setSetupItemValue2(audioPath);
                setupItem.setSaveStatus(1);
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnSetupFragInterListener {
        void callBack(boolean status);

        void onSetupFragInterListener(int setupId, String actionName, OnSetupFragInterListener listener);

        void refreshVolume(int audioMode);

        void onRefreshConfig(boolean callFlag);
    }
}
