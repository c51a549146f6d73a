/*
 * Cycles bulletin titles through a ViewFlipper, one single-line text per bulletin, each sliding in
 * from the bottom and out at the top. The constructors inflate the flipper and start it.
 * setTextArraysAndClickListener rebuilds the flipper's children from a list and reports the tapped
 * bulletin's id to the listener. releaseResources stops flipping and drops the views, after which
 * rebuilding does nothing.
 */
package com.lanrotro.alarmremind.toolMenu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanrotro.alarmremind.R;

import java.util.List;

public class MarqueeTextView extends LinearLayout{

    private View marqueeTextView;
    private ViewFlipper viewFlipper;
    private Context mContext;
    private MarqueeTextViewClickLisnter marqueeTextViewClickListener;
    private List<EntityBulletin> bulletins;

    public MarqueeTextView(Context context){
        super(context);
        mContext = context;
        // Both constructors start flipping at once, so the flipper is already running before any
        // titles are added.
        initBasicView();
    }

    public MarqueeTextView(Context context, AttributeSet attrs){
        super(context,attrs);
        mContext = context;
        initBasicView();
    }

    public void initBasicView(){

        marqueeTextView = LayoutInflater.from(mContext).inflate(R.layout.marquee_textview_layout,null);

        //为控件指定父布局

        final LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        addView(marqueeTextView, params);
        //设置视图切换的效果
        viewFlipper = marqueeTextView.findViewById(R.id.viewFlipper);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,R.anim.slide_in_bottom));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,R.anim.slide_out_top));
        //连续播放
        viewFlipper.startFlipping();
    }

    public void initMarqueeTextView(final List<EntityBulletin> bulletins,
                                    final MarqueeTextViewClickLisnter marqueeTextViewClickLisnter) {

        // An empty list returns before removeAllViews, so the previous titles stay on screen.
        // After releaseResources, viewFlipper is null and the whole call does nothing.
        if (bulletins.size() == 0 || viewFlipper == null) return;
        viewFlipper.removeAllViews();

        for (int i = 0; i < bulletins.size(); i++) {

            final TextView text = new TextView(mContext);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setTextSize(12);
            text.setSingleLine();
            // Bulletins with the role "sys" get a prefix and the blue color; every other role is
            // shown plainly.
            if (bulletins.get(i).getRole().equals("sys")){   //系统公告
                text.setText(String.format("系统公告： %s",bulletins.get(i).getTitle()));
                text.setTextColor(getResources().getColor(R.color.colorBlue));
            } else {
                text.setText(bulletins.get(i).getTitle());
                text.setTextColor(getResources().getColor(R.color.textColor));
            }

            // The index is copied for each item, so each listener reports its own bulletin; the id
            // is read from the list at click time.
            final int position = i;
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    marqueeTextViewClickLisnter.onClick(bulletins.get(position).getId());
                }
            });
            final LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            //将其添加到viewFlipper容器中
            viewFlipper.addView(text, lp);
        }
    }

    public  void releaseResources(){
        if (marqueeTextView!= null){
            if (viewFlipper != null){
                viewFlipper.stopFlipping();
                viewFlipper.removeAllViews();
                // Nulling the flipper makes any later initMarqueeTextView call return early.
                viewFlipper = null;
            }
            marqueeTextView = null;
        }
    }

    public void setTextArraysAndClickListener(List<EntityBulletin> bulletins, MarqueeTextViewClickLisnter listener){
        this.bulletins = bulletins;
        this.marqueeTextViewClickListener = listener;
        initMarqueeTextView(bulletins,listener);
    }

    public interface MarqueeTextViewClickLisnter{
        void onClick(int bulletinId);
    }
}
