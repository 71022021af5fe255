/* Stand-in for the SwipeMenuLayout library (com.android.db.swipemenulayout), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.android.db.swipemenulayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A row whose first child is the content, as wide as the row, and whose other children are menu
 * buttons laid out after it, off the right edge. Swiping left reveals the menu (it snaps open past
 * half its width, else closed); a tap on the content while open closes it.
 */
public class SwipeMenuLayout extends ViewGroup {
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downScroll;
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            if (i == 0) contentWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The content gets exactly the row's width; children matching the parent's height get the row's height.
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE || (i > 0 && lp.height != LayoutParams.MATCH_PARENT)) continue;
            int childWidth = i == 0
                    ? width - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin
                    : child.getMeasuredWidth();
            int childHeight = lp.height == LayoutParams.MATCH_PARENT
                    ? innerHeight - lp.topMargin - lp.bottomMargin : child.getMeasuredHeight();
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            int childTop = getPaddingTop() + lp.topMargin;
            int childWidth = child.getMeasuredWidth();
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + child.getMeasuredHeight());
            left = childLeft + childWidth + lp.rightMargin;
        }
    }

    /** Total width of the menu children. */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            width += child.getWidth() + lp.leftMargin + lp.rightMargin;
        }
        return width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScroll = getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && menuWidth() > 0) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the content of an open row closes it instead of clicking.
                if (getScrollX() > 0 && getChildCount() > 0 && ev.getX() + getScrollX() < getChildAt(0).getRight()) {
                    close();
                    return true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) onInterceptTouchEvent(ev);
                if (dragging) {
                    int x = (int) (downScroll - (ev.getX() - downX));
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (getScrollX() > menuWidth() / 2) open();
                    else close();
                }
                return true;
            default:
                return true;
        }
    }

    private void open() {
        scrollTo(menuWidth(), 0);
    }

    private void close() {
        scrollTo(0, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
