/*
 * Draws a ring of coloured arcs, one for each CycleItem in list order, starting at twelve o'clock
 * and going clockwise; each arc sweeps its percent of 360 degrees, so percents that add up to less
 * than 100 leave a gap.
 */
package com.quanedex.framework.ui.floatingView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring of slices, drawn clockwise from the top, each sweeping its percent of the circle.
 */
public class MainCycleView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private List<CycleItem> mData = new ArrayList<>();

    public MainCycleView(Context context) {
        this(context, null);
    }

    public MainCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setData(List<CycleItem> data) {
        // A null list is replaced by an empty one, so onDraw draws nothing.
        mData = data == null ? new ArrayList<CycleItem>() : data;
    }

    public List<CycleItem> getData() {
        return mData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side, and the oval is inset by half a stroke so the
        // line stays inside: a 200×200 view gets a stroke of 20 and an oval from 10 to 190.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mPaint.setStrokeWidth(stroke);
        mOval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        float start = -90;
        for (CycleItem item : mData) {
            // For example, 25 percent sweeps 90 degrees.
            float sweep = item.percent * 360 / 100;
            mPaint.setColor(item.color);
            canvas.drawArc(mOval, start, sweep, false, mPaint);
            start += sweep;
        }
    }
}
