/*
 * Draws the items passed to setPieViewBeans as consecutive slices, starting at twelve o'clock and
 * going clockwise, inside a square of 90% of the view's shorter side centred in the view.
 * setPieViewBeans does not invalidate, so the caller must trigger the redraw.
 */
package com.lanrotro.alarmremind.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanrotro.alarmremind.dataCount.DataCntAlertItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图：每项按 g（角度）画一块，颜色为 d；没有数据时画一个灰色圆
 */
public class PieGraphView extends View {
    private List<DataCntAlertItem> pieViewBeans = new ArrayList<>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rectF = new RectF();

    public PieGraphView(Context context) {
        super(context);
    }

    public PieGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPieViewBeans(List<DataCntAlertItem> pieViewBeans) {
        this.pieViewBeans = pieViewBeans;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example a 400 by 300 view gives diameter 270, left 65 and top 15.
        float diameter = Math.min(getWidth(), getHeight()) * 0.9f;
        float left = (getWidth() - diameter) / 2;
        float top = (getHeight() - diameter) / 2;
        rectF.set(left, top, left + diameter, top + diameter);
        float startAngle = -90f;
        for (DataCntAlertItem item : pieViewBeans) {
            // Items with zero or negative angle are skipped, so they neither draw nor shift the
            // next slice.
            if (item.angle > 0) {
                paint.setColor(item.color);
                canvas.drawArc(rectF, startAngle, item.angle, true, paint);
                startAngle += item.angle;
            }
        }
        // startAngle moves only when a slice is drawn, so a value still at -90 means the list was
        // empty or no item had a positive angle, and a grey disc is drawn instead.
        if (startAngle == -90f) {
            paint.setColor(Color.LTGRAY);
            canvas.drawOval(rectF, paint);
        }
    }
}
