/* Stand-in for the SwipeBackLayout library (me.imid.swipebacklayout.lib), which no registry serves:
 * only the members this app calls. Written for this project. */
package me.imid.swipebacklayout.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's window content. A drag that starts within edgeSize pixels of a tracked edge
 * (only EDGE_LEFT here) moves the content with the finger; let go past a third of the width and
 * the activity finishes, otherwise the content slides back. setEnableGesture(false) turns it off.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;

    private static final float FINISH_FRACTION = 1f / 3;

    private int edgeFlags = EDGE_LEFT;
    private int edgeSize;
    private boolean enableGesture = true;
    private Activity activity;
    private View content;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean tracking; // touch started at a tracked edge
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    /** Which edges start a swipe (EDGE_LEFT). */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    /** How far from the edge, in pixels, a swipe may start. */
    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public int getEdgeTrackingEnabled() {
        return edgeFlags;
    }

    public int getEdgeSize() {
        return edgeSize;
    }

    public boolean isEnableGesture() {
        return enableGesture;
    }

    /** Moves the activity's window content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (getParent() != null || decor.getChildCount() == 0) return;
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || content == null || (edgeFlags & EDGE_LEFT) == 0) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = downX <= edgeSize;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (tracking && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) dragging = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // No child took the touch: this view gets it directly and has to spot the drag itself.
            onInterceptTouchEvent(ev);
            if (!dragging) return tracking;
        }
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                tracking = false;
                boolean finish = ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() * FINISH_FRACTION;
                if (finish) {
                    content.animate().translationX(getWidth()).setDuration(150)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    content.animate().setListener(null);
                                    if (activity != null && !activity.isFinishing()) {
                                        activity.finish();
                                        activity.overridePendingTransition(0, 0);
                                    }
                                }
                            }).start();
                } else {
                    content.animate().translationX(0).setDuration(150).setListener(null).start();
                }
                return true;
            default:
                return true;
        }
    }
}
