/*
 * Draws an adapter's items as a vertical wheel and turns it by touch. Its position is currentItem
 * plus scrollOffset, and scrollBy moves it by trading whole item heights of offset for steps of
 * currentItem and telling the listeners. A drag calls scrollBy directly, while a fling or a final
 * settle runs through the Scroller, whose positions computeScroll feeds back into scrollBy as
 * deltas. scrollMode tells computeScroll whether a fling, a settle or nothing is running.
 */
package com.quanedex.xiaozhuo.utils.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items (from its WheelAdapter) with the current item in the middle
 * between two lines. Dragging or flinging turns it; when it stops it settles on the nearest item.
 * Every change of the current item is reported to the changing listeners.
 */
public class WheelView extends View {
    private static final int MODE_NONE = 0;
    private static final int MODE_FLING = 1;
    private static final int MODE_JUSTIFY = 2;

    private WheelAdapter adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One row's height, 2.5 times the text size in px; it sets the row spacing, the two lines and
     * the measured height.
     */
    private final int itemHeight;
    /** How far the items are moved from their resting place, in px; positive is downwards. */
    private float scrollOffset;

    private final Scroller scroller;
    private int scrollMode = MODE_NONE;
    /**
     * Scroller position at the previous frame; each fling or settle starts the Scroller at 0, so
     * computeScroll passes on only the change since then.
     */
    private int lastScrollerY;
    private float lastTouchY;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        itemHeight = (int) (textSize * 2.5f);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setViewAdapter(WheelAdapter viewAdapter) {
        adapter = viewAdapter;
        scroller.forceFinished(true);
        scrollMode = MODE_NONE;
        scrollOffset = 0;
        int count = getItemsCount();
        // Clamps the current item into the new adapter's range without telling the listeners; with
        // no items it becomes 0.
        if (currentItem >= count) currentItem = Math.max(count - 1, 0);
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Makes index (kept within the items) the current item, without animation. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) return;
        // Example: with 10 items, index 15 becomes 9 and -2 becomes 0; listeners hear only if the
        // item really changes.
        index = Math.max(0, Math.min(index, count - 1));
        scroller.forceFinished(true);
        scrollMode = MODE_NONE;
        scrollOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        // Loops over a copy, so a listener that adds a listener during onChanged does not disturb
        // this loop.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for exactly visibleItems rows plus padding; e.g. itemHeight 80 and 5 visible items
        // give 400 px before padding.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int count = getItemsCount();
        // One extra row beyond the visible half is drawn on each side so that items moving in from
        // an edge show while partly visible: 5 visible items give half 3 and rows -3 to 3.
        int half = visibleItems / 2 + 1;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) continue;
            String text = adapter.getItem(index);
            if (text == null) continue;
            float y = centerY + i * itemHeight + scrollOffset;
            float distance = Math.abs(y - centerY) / itemHeight;
            textPaint.setColor(distance < 0.5f ? Color.BLACK : Color.GRAY);
            // Set after setColor, which also resets alpha. Fades with distance from the middle,
            // never below 20 %: with half 3, an item two rows away gets 1 - 2/4 = 0.5, about 127.
            textPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / (half + 1))));
            canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the gesture, so a disabled or empty wheel gets no further events
        // of it.
        if (!isEnabled() || getItemsCount() == 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag; a running fling or settle
                // stops so the finger takes control.
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                scrollMode = MODE_NONE;
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastTouchY);
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in px per second; below the system's minimum fling speed the wheel just
                // settles on the nearest item.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    lastScrollerY = 0;
                    scrollMode = MODE_FLING;
                    // Bounds of the whole list height each way; scrollBy still stops the wheel at
                    // the ends.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -itemHeight * getItemsCount(), itemHeight * getItemsCount());
                    postInvalidateOnAnimation();
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    /**
     * Moves the items by dy px; crossing half an item makes the neighbour current. At either end
     * the wheel stops half an item past the last item.
     */
    private void scrollBy(float dy) {
        scrollOffset += dy;
        int count = getItemsCount();
        int index = currentItem;
        // Example with itemHeight 40: offset 0 plus dy 50 gives 50, past 20, so it becomes 10 and
        // the item above becomes current.
        while (scrollOffset > itemHeight / 2f && index > 0) {
            scrollOffset -= itemHeight;
            index--;
        }
        while (scrollOffset < -itemHeight / 2f && index < count - 1) {
            scrollOffset += itemHeight;
            index++;
        }
        scrollOffset = Math.max(-itemHeight / 2f, Math.min(scrollOffset, itemHeight / 2f));
        changeCurrentItem(index);
        invalidate();
    }

    /** Settles the current item into the middle. */
    private void justify() {
        if (scrollOffset == 0) {
            scrollMode = MODE_NONE;
            return;
        }
        lastScrollerY = 0;
        scrollMode = MODE_JUSTIFY;
        // Scrolls the remaining offset away in 200 ms; rounding to whole px leaves a fraction that
        // computeScroll clears when the settle ends.
        scroller.startScroll(0, 0, 0, Math.round(-scrollOffset), 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scrollMode == MODE_NONE) return;
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollerY);
            lastScrollerY = y;
            postInvalidateOnAnimation();
        } else if (scrollMode == MODE_FLING) {
            justify();
        } else {
            // End of a settle: drops any fraction of a px left by rounding.
            scrollOffset = 0;
            scrollMode = MODE_NONE;
            invalidate();
        }
    }
}
