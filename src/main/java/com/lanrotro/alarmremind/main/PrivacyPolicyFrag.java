/*
 * Shows one web page inside a fragment under a title bar with a back control. newInstance packs a
 * URL and a page kind into the argument bundle, and onCreate reads them back into fields.
 * onCreateView inflates the layout, picks the title from the page kind, configures the WebView and
 * loads the URL. The back control hands off to the host activity's own back handling, so leaving
 * the page depends on how the activity manages its fragments.
 */
package com.lanrotro.alarmremind.main;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanrotro.alarmremind.R;

/**
 * 隐私说明，用户协议，权限说明，常见问题
 */
public class PrivacyPolicyFrag extends Fragment {
    /**
     * Keys under which newInstance stores the two arguments and onCreate reads them back; both
     * sides must use the same keys.
     */
    private static final String ARG_PARAM1 = "netAddressUri";
    private static final String ARG_PARAM2 = "upClassName";

    /**
     * URL that the WebView loads; it is also the title unless the page kind is one of the four
     * known values.
     */
    private String mNetAddressUri;
    private String mUpClassName;

    private ConstraintLayout rlClassifyDetailWeb;
    private WebView wvClassifyDetail;
    private Context context;

    /**
     * Android recreates fragments through this no-argument constructor, so values must travel in
     * the argument bundle, as newInstance does, rather than through constructor parameters.
     */
    public PrivacyPolicyFrag() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PrivacyPolicyFrag.
     */
    public static PrivacyPolicyFrag newInstance(String param1, String param2) {
        // param1 is the URL to load and param2 the page kind tested in onCreateView; putting them
        // in the arguments lets them survive the fragment being recreated.
        PrivacyPolicyFrag fragment = new PrivacyPolicyFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, for example after the bare constructor, both fields stay null and
        // none of the page-kind titles is applied.
        if (getArguments() != null) {
            mNetAddressUri = getArguments().getString(ARG_PARAM1);
            mUpClassName = getArguments().getString(ARG_PARAM2);
        }
        context = getContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.privacy_policy_frag, container, false);

        rlClassifyDetailWeb = view.findViewById(R.id.rlClassifyDetailWeb);
        TextView tvClassifyDetailWebBack = view.findViewById(R.id.tvClassifyDetailWebBack);
        TextView tvClassifyDetailWebTitle = view.findViewById(R.id.tvClassifyDetailWebTitle);
        // The title defaults to the URL text; the checks below replace it only for a known kind,
        // so "FAQ" shows 常见问题 while an unknown kind keeps the URL as the title.
        tvClassifyDetailWebTitle.setText(mNetAddressUri);
        wvClassifyDetail = view.findViewById(R.id.wvClassifyDetail);

        // 隐私策略、 用户服务协议、权限说明、常见问题
        if (mUpClassName != null) {
            // Matching is exact and case-sensitive, so "faq" falls through to the defaults; the
            // four checks are separate ifs, but the values differ, so at most one runs. Every
            // known kind also switches off caching so the page is fetched fresh each time.
            if (mUpClassName.equals("privacyPolicy")) {
                tvClassifyDetailWebTitle.setText("隐私政策");
                tvClassifyDetailWebTitle.setTextSize(16);
                WebSettings settings = wvClassifyDetail.getSettings();
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式
            }
            if (mUpClassName.equals("userServiceAgreement")) {
                tvClassifyDetailWebTitle.setText("用户服务协议");
                tvClassifyDetailWebTitle.setTextSize(16);
                WebSettings settings = wvClassifyDetail.getSettings();
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式
            }
            if (mUpClassName.equals("authority")) {
                tvClassifyDetailWebTitle.setText("权限说明");
                tvClassifyDetailWebTitle.setTextSize(16);
                WebSettings settings = wvClassifyDetail.getSettings();
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式
            }
            if (mUpClassName.equals("FAQ")) {
                tvClassifyDetailWebTitle.setText("常见问题");
                tvClassifyDetailWebTitle.setTextSize(16);
                WebSettings settings = wvClassifyDetail.getSettings();
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式
            }
        }

        // These settings apply to every page kind and come after any kind-specific cache mode, so
        // they add to it rather than replace it.
        WebSettings webSettings = wvClassifyDetail.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);// 让WebView支持 < meta name = "viewport" content = "width=device-width">标签
        webSettings.setAllowFileAccessFromFileURLs(true);//允许 file URL 中的 JS 访问其他 file URL

        // Setting a plain WebViewClient keeps followed links inside this WebView instead of
        // handing them to an external browser.
        wvClassifyDetail.setWebViewClient(new WebViewClient());
        wvClassifyDetail.loadUrl(mNetAddressUri);

        tvClassifyDetailWebBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity returns null once the fragment is detached, and in that case the tap
                // does nothing.
                if (getActivity() != null) {
                    getActivity().onBackPressed();// 调用父类返回键响应
                }
            }
        });

        return view;
    }


}
