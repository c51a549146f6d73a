/*
 * Shows a menu of tappable text items and hands every tap to the host activity, which reacts by
 * checking the tapped view. onAttach requires the host to implement OnToolFragInterListener and
 * stores it. onCreateView inflates the layout, registers this fragment as the click listener on
 * each item, and prepares the marquee layout. onClick passes the clicked view to the stored
 * listener. onDetach releases the marquee layout and drops the listener reference.
 */
package com.lanrotro.alarmremind.toolMenu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrotro.alarmremind.R;

public class ToolMenuFrag extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments bundle in onCreate; they stay null when no arguments were set.
     */
    private String mParam1;
    private String mParam2;
    private TextView tvDelAlertSms,
            tvRecoverySysSmsApp,
            tvImpDevInfo,
            tvImpSmsData,
            tvQueryDevInfo,
            tvDelAppSms,
            tvFirstNote,
            tvConfig,
            tvQueryDevWarnHis,
            tvPrivacy,
            tvUserServiceAgreement,
            tvDownloadSound,
            tvFAQ,
            tvVersion,
            tvReg,
            tvQQ,
            tvFeedback,
            tvExit,
            tvGuardDownload,
            tvToRight;

    /**
     * Taken from getContext() in onCreate, so it is only set once the fragment has been created.
     */
    private Context context;
    MarqueeTextLayout marqueeTextLayout;

    /**
     * Holds the host activity cast in onAttach; it is non-null from attach until onDetach clears
     * it.
     */
    private OnToolFragInterListener mListener;

    /**
     * The framework recreates fragments through this no-argument constructor, so any values must
     * come through the arguments bundle instead of constructor parameters.
     */
    public ToolMenuFrag() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ToolMenuFrag.
     */
    public static ToolMenuFrag newInstance(String param1, String param2) {
        ToolMenuFrag fragment = new ToolMenuFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Values go into the arguments bundle, not fields, so they are still there when the
        // framework recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException, so later clicks never find a host that cannot receive them.
        if (context instanceof OnToolFragInterListener) {
            mListener = (OnToolFragInterListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        // The only branch is default, so every click is forwarded unchanged and the host tells the
        // items apart with view.getId().
        switch (view.getId()) {
            default:
            {
                mListener.onToolFragInterClick(view);
            }
        }//end switch
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null when the fragment was built with the bare constructor rather
        // than newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tool_menu_frag, container, false);
        // Each id must exist in tool_menu_frag; a missing one leaves a null field and the matching
        // setOnClickListener call below throws a NullPointerException.
        tvDelAlertSms = view.findViewById(R.id.tvDelAlertSms);
        tvRecoverySysSmsApp = view.findViewById(R.id.tvRecoverySysSmsApp);
        tvDelAppSms = view.findViewById(R.id.tvDelAppSms);
        tvImpDevInfo = view.findViewById(R.id.tvImpDevInfo);
        tvQueryDevWarnHis = view.findViewById(R.id.tvQueryDevWarnHis);
        tvImpSmsData = view.findViewById(R.id.tvImpSmsData);
        tvQueryDevInfo = view.findViewById(R.id.tvQueryDevInfo);
        tvFirstNote = view.findViewById(R.id.tvFirstNote);
        tvConfig = view.findViewById(R.id.tvConfig);
        tvPrivacy = view.findViewById(R.id.tvPrivacy);
        tvUserServiceAgreement = view.findViewById(R.id.tvUserServiceAgreement);
        tvDownloadSound = view.findViewById(R.id.tvDownloadSound);
        tvFAQ = view.findViewById(R.id.tvFAQ);
        tvVersion = view.findViewById(R.id.tvVersion);
        tvReg = view.findViewById(R.id.tvReg);
        tvQQ = view.findViewById(R.id.tvQQ);
        tvFeedback = view.findViewById(R.id.tvFeedback);
        tvExit = view.findViewById(R.id.tvExit);
        tvGuardDownload = view.findViewById(R.id.tvGuardDownload);
        tvToRight = view.findViewById(R.id.tvToRight);

        // All twenty items share this fragment as their listener, so every tap goes through
        // onClick.
        tvDelAlertSms.setOnClickListener(this);
        tvRecoverySysSmsApp.setOnClickListener(this);
        tvImpDevInfo.setOnClickListener(this);
        tvQueryDevWarnHis.setOnClickListener(this);
        tvQueryDevInfo.setOnClickListener(this);
        tvImpSmsData.setOnClickListener(this);
        tvDelAppSms.setOnClickListener(this);
        tvConfig.setOnClickListener(this);
        tvFirstNote.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvUserServiceAgreement.setOnClickListener(this);
        tvDownloadSound.setOnClickListener(this);
        tvFAQ.setOnClickListener(this);
        tvVersion.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        tvGuardDownload.setOnClickListener(this);
        tvQQ.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvReg.setOnClickListener(this);
        tvToRight.setOnClickListener(this);

        marqueeTextLayout =
                view.findViewById(R.id.marqueeTextLayout);

        // The activity is passed to the marquee layout before initBasicView is called on it.
        marqueeTextLayout.setActivity(getActivity());
        marqueeTextLayout.initBasicView();
        return view;
    }

    @Override
    public void onDetach() {
        // The marquee layout is released first, then the listener is nulled so the detached
        // fragment no longer keeps a reference to the activity.
        marqueeTextLayout.release();
        mListener = null;
        super.onDetach();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */

    public interface OnToolFragInterListener {
        /**
         * Receives the exact view that was tapped, so the host can switch on its id.
         */
        void onToolFragInterClick(View view);
    }
}
