/*
 * Shows a list of audio files for picking an alarm sound. When its view is created it loads the
 * stored SetupItem list through common.loadSetupList and builds a SoundItemRvAdapter over the
 * audio list and those items. It then fills the audio list with a first "默认" entry that has an
 * empty path, followed by each external MediaStore track ordered by title key. The host activity
 * must implement OnListFragmentInteractionListener, which onAttach checks; that listener and the
 * warn level from the arguments go to the adapter. The back label calls the activity's back
 * handling.
 */
package com.lanrotro.alarmremind.setup;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.common.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class SoundItemFragment extends Fragment {
    private static final String TAG = "callOut";
    private RecyclerView rvSound;
    /**
     * Each entry maps "audioTitle" and "audioPath" to strings; the adapter is given this same
     * list, so getAudio refills it in place.
     */
    private List<HashMap<String, String>> audioInfoList;
    private OnListFragmentInteractionListener mListener;
    private SoundItemRvAdapter adapter;
    private Context context;
    /**
     * Read from the arguments in onCreate; it stays 0 when no arguments were set.
     */
    private int mWarn_level;
    private static final String WARN_LEVEL = "warn_leve";
    private List<SetupItem> setupItems;
    private TextView tvBack;

    private void loadConfig(boolean isInitial) {
        // Passes setupItems, created in onCreate, to common.loadSetupList together with the
        // fragment's context.
        common.loadSetupList(context, setupItems);
    }

    /**
     * The warn level goes into the argument bundle so it survives the framework recreating the
     * fragment through the empty constructor.
     */
    public static SoundItemFragment newInstance(int warn_level) {
        SoundItemFragment fragment = new SoundItemFragment();
        Bundle args = new Bundle();
        args.putInt(WARN_LEVEL, warn_level);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the list from scratch: clearing first stops repeat calls from duplicating entries,
     * and the "默认" entry always sits at index 0.
     */
    public void getAudio() {
        audioInfoList.clear();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("audioTitle", "默认");      //  第一项为默认铃声
        hashMap.put("audioPath", "");
        audioInfoList.add(hashMap);

        //查询音频文件
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Sorted by TITLE_KEY; a null cursor leaves only the default entry, and each row's path
        // and title are read from the "_data" and "title" columns.
        Cursor cursor = resolver.query(uri, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HashMap<String, String> tempHashMap = new HashMap<>();
                tempHashMap.put("audioPath", cursor.getString(cursor.getColumnIndex("_data")));  //路径
                tempHashMap.put("audioTitle", cursor.getString(cursor.getColumnIndex("title")));    //音乐标题
                audioInfoList.add(tempHashMap);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SoundItemFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here at attach means mListener is non-null from attach until onDetach.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWarn_level = getArguments().getInt(WARN_LEVEL);
        }
        context = getContext();
        // Created before onCreateView passes it to loadConfig and the adapter.
        setupItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_select_sound_frag, container, false);
        rvSound = view.findViewById(R.id.rvSound);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rvSound.setLayoutManager(linearLayoutManager);

        // Must exist before the adapter is built, since the adapter is handed this list.
        audioInfoList = new ArrayList<>();
        tvBack = view.findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }


            }
        });

        //  读取SetupList
        loadConfig(true);
        // The adapter is built over the still-empty audio list; getAudio fills that same list
        // afterwards, so notifyDataSetChanged is needed to show the entries.
        adapter = new SoundItemRvAdapter(audioInfoList, setupItems, context, mListener, mWarn_level);
        rvSound.setAdapter(adapter);
        getAudio();
        // Always true here, because getAudio adds the default entry before any query.
        if (audioInfoList.size() > 0) {
            adapter.notifyDataSetChanged();
        }


        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity once detached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(String audioTitle, int warn_level, String audioPath, String audioTitle2);


    }
}
