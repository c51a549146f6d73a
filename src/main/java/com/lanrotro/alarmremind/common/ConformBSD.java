/*
 * Bottom sheet built from delete_conform_bsd with a title and two buttons; each button dismisses
 * the sheet first and then, if a listener is set, calls conform or cancle. setTitleText changes
 * the title after construction.
 */
package com.lanrotro.alarmremind.common;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.TextView;

import com.lanrotro.alarmremind.R;

/**
 * 底部确认窗口
 */
public class ConformBSD extends BottomSheetDialog {
    private TextView tvTitle;
    private OnClickListener listener;

    public ConformBSD(Context context, int theme, String titleText) {
        super(context, theme);
        View contentView = View.inflate(context, R.layout.delete_conform_bsd, null);
        tvTitle = contentView.findViewById(R.id.tvBsdTitleMydetail);
        tvTitle.setText(titleText);
        setContentView(contentView);
        contentView.findViewById(R.id.tvBsdOkMydetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so a listener set after construction
                // is still called; dismissal always happens before the callback.
                dismiss();
                if (listener != null) listener.conform();
            }
        });
        contentView.findViewById(R.id.tvBsdNoMydetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) listener.cancle();
            }
        });
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String text) {
        tvTitle.setText(text);
    }

    public interface OnClickListener {
        void conform();

        void cancle();
    }
}
