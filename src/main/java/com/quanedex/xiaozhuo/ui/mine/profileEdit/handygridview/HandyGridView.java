/*
 * onTouchEvent records the down point and, depending on the mode, starts the drag either from
 * mLongPressRunnable or on the first move beyond the touch slop. startDrag snapshots the pressed
 * child into a bitmap, cancels the grid's own touch handling and starts mScrollRunnable. While
 * mDragPosition is valid, onInterceptTouchEvent claims the events, moveTo shifts the held slot to
 * the position under the finger, dispatchDraw paints the bitmap at the finger and updateChildAlpha
 * hides the slot. stopDrag, run on up or cancel, ends all of this; onDetachedFromWindow removes
 * pending runnables.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.handygridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.quanedex.xiaozhuo.ui.mine.profileEdit.handygridview.scrollrunner.OnItemMovedListener;
import com.quanedex.xiaozhuo.ui.mine.profileEdit.handygridview.utils.ReflectUtil;
import com.quanedex.xiaozhuo.ui.mine.profileEdit.handygridview.utils.SdkVerUtils;

/**
 * A GridView whose items can be dragged to new positions. When the adapter is an
 * OnItemMovedListener it is told each move, asked which positions are fixed (those can neither be
 * dragged nor displaced) and told when the item is released. In LONG_PRESS mode a drag starts after
 * a long press, in TOUCH mode as soon as the finger moves, and NONE turns dragging off. While an
 * item is held near the top or bottom edge the grid scrolls by the scroll speed (px per second).
 */
public class HandyGridView extends GridView {

    public enum MODE {
        TOUCH, LONG_PRESS, NONE
    }

    /**
     * One scroll step runs per FRAME_MS. At the default speed of 750 px per second, each step is
     * 750*16/1000 = 12px with integer division.
     */
    private static final int FRAME_MS = 16;

    private MODE mMode = MODE.LONG_PRESS;
    private int mScrollSpeed = 750;
    private OnItemMovedListener mItemMovedListener;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    /**
     * mDownPosition is the grid position under the finger at ACTION_DOWN. mDragPosition is where
     * the held item currently sits, and it is INVALID_POSITION when no drag is running.
     */
    private int mDownPosition = INVALID_POSITION;
    private int mDragPosition = INVALID_POSITION;
    private Bitmap mDragBitmap;
    /**
     * These hold the touch point's offset inside the held child, so the bitmap stays under the
     * finger at the spot where it was grabbed.
     */
    private float mBitmapOffsetX;
    private float mBitmapOffsetY;

    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            startDrag(mDownPosition);
        }
    };

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDragging()) return;
            // The top and bottom sixths of the grid are the scroll zones: on a 600px grid, a
            // finger above y=100 scrolls up and one below y=500 scrolls down.
            int edge = getHeight() / 6;
            int step = mScrollSpeed * FRAME_MS / 1000;
            int dy = 0;
            if (mLastY < edge) {
                dy = -step;
            } else if (mLastY > getHeight() - edge) {
                dy = step;
            }
            if (dy != 0) {
                scrollGridBy(dy);
                // After scrolling, a different item may lie under the unchanged finger, so the
                // move is checked again.
                moveTo(mLastX, mLastY);
            }
            // The runnable reposts itself every frame while a drag runs; stopDrag removes it, and
            // the isDragging check ends any run that is already queued.
            postDelayed(this, FRAME_MS);
        }
    };

    public HandyGridView(Context context) {
        this(context, null);
    }

    public HandyGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public HandyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMode(MODE mode) {
        mMode = mode;
    }

    public void setScrollSpeed(int scrollSpeed) {
        mScrollSpeed = scrollSpeed;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // With any other adapter the listener is null: dragging still moves the bitmap and the
        // hidden slot, but no position is fixed and no move or release is reported.
        mItemMovedListener = adapter instanceof OnItemMovedListener ? (OnItemMovedListener) adapter : null;
    }

    private boolean isDragging() {
        return mDragPosition != INVALID_POSITION;
    }

    private boolean isFixed(int position) {
        return mItemMovedListener != null && mItemMovedListener.isFixed(position);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                if (mMode == MODE.LONG_PRESS && mDownPosition != INVALID_POSITION) {
                    // Only a press on an item arms the long press. Moving beyond the slop, or
                    // lifting the finger before the timeout, removes it.
                    postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mLastX = ev.getX();
                mLastY = ev.getY();
                boolean moved = Math.abs(mLastX - mDownX) > mTouchSlop || Math.abs(mLastY - mDownY) > mTouchSlop;
                if (!isDragging() && moved) {
                    removeCallbacks(mLongPressRunnable);
                    if (mMode == MODE.TOUCH) {
                        startDrag(mDownPosition);
                    }
                }
                if (isDragging()) {
                    moveTo(mLastX, mLastY);
                    // Returning true keeps the moves away from GridView's own scrolling while an
                    // item is held.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPressRunnable);
                if (isDragging()) {
                    stopDrag();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag(int position) {
        if (mMode == MODE.NONE || position == INVALID_POSITION || isFixed(position)) return;
        View child = getChildAt(position - getFirstVisiblePosition());
        // A child that is not laid out yet has no size to snapshot, and Bitmap.createBitmap
        // rejects a zero width or height.
        if (child == null || child.getWidth() == 0 || child.getHeight() == 0) return;
        mDragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(mDragBitmap));
        mBitmapOffsetX = mDownX - child.getLeft();
        mBitmapOffsetY = mDownY - child.getTop();
        mDragPosition = position;
        // The press and click of the grid end here; from now on the touch only moves the item.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, mLastX, mLastY, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        updateChildAlpha();
        post(mScrollRunnable);
        invalidate();
    }

    private void moveTo(float x, float y) {
        int target = pointToPosition((int) x, (int) y);
        // Moves into empty space, onto fixed positions or onto the current slot are ignored. Each
        // accepted step reports one move from the slot held so far, so one drag can report several
        // moves, each starting where the previous one ended.
        if (target != INVALID_POSITION && target != mDragPosition && !isFixed(target)) {
            if (mItemMovedListener != null) {
                mItemMovedListener.onItemMoved(mDragPosition, target);
            }
            mDragPosition = target;
            // invalidateViews requests a layout, and layoutChildren then hides the new slot
            // through updateChildAlpha.
            invalidateViews();
        }
        invalidate();
    }

    private void stopDrag() {
        removeCallbacks(mScrollRunnable);
        // The position is cleared before updateChildAlpha so that every child is shown again.
        mDragPosition = INVALID_POSITION;
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        updateChildAlpha();
        if (mItemMovedListener != null) {
            mItemMovedListener.onItemRelease();
        }
        invalidate();
    }

    private void scrollGridBy(int dy) {
        if (SdkVerUtils.isAbove19()) {
            scrollListBy(dy);
        } else {
            // scrollListBy only exists from API 19, so below that trackMotionScroll is reached
            // through ReflectUtil with the negated distance.
            ReflectUtil.invokeMethod(this, "trackMotionScroll", new Object[]{-dy, -dy}, new Class[]{int.class, int.class});
        }
    }

    /**
     * The slot of the held item stays empty while the item follows the finger.
     */
    private void updateChildAlpha() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(getFirstVisiblePosition() + i == mDragPosition ? 0f : 1f);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Recycled children can land on the held position after any layout, so their alpha is set
        // again each time.
        updateChildAlpha();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isDragging() && mDragBitmap != null) {
            // The bitmap is drawn after the children, so it floats above them.
            canvas.drawBitmap(mDragBitmap, mLastX - mBitmapOffsetX, mLastY - mBitmapOffsetY, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mLongPressRunnable);
        removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }
}
