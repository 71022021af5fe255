package com.quanedex.framework.ui.floatingView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A view that follows the finger while dragged and, when let go, settles against the nearer side
 * of its parent. A touch that does not move is a click, reported to the MagnetViewListener.
 */
public class FloatingMagnetView extends FrameLayout {
    private MagnetViewListener mMagnetViewListener;
    private float mDownRawX, mDownRawY, mDownX, mDownY;
    private boolean mDragged;
    private final int mTouchSlop;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setMagnetViewListener(MagnetViewListener magnetViewListener) {
        mMagnetViewListener = magnetViewListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = getX();
                mDownY = getY();
                mDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX, dy = event.getRawY() - mDownRawY;
                if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) mDragged = true;
                if (mDragged) {
                    setX(mDownX + dx);
                    setY(mDownY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragged) {
                    moveToEdge();
                } else if (mMagnetViewListener != null) {
                    mMagnetViewListener.onClick(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Settles against the left or the right side of the parent, whichever is nearer. */
    public void moveToEdge() {
        View parent = (View) getParent();
        if (parent == null) return;
        boolean left = getX() + getWidth() / 2f < parent.getWidth() / 2f;
        animate().x(left ? 0 : parent.getWidth() - getWidth()).setDuration(200).start();
    }

    /** Takes the view off its parent and tells the listener. */
    public void onRemove() {
        if (mMagnetViewListener != null) mMagnetViewListener.onRemove(this);
    }
}
