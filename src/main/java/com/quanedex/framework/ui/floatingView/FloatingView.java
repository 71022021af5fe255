/*
 * Keeps a single floating EnFloatingView alive across screens and moves it between their content
 * containers. mContainer is the container that holds the view, or will hold it: attach() sets it
 * and moves an existing view there, and detach() clears it when that screen leaves. add() creates
 * the view only once a container is known, and remove() drops it. Icon, listener and layout params
 * are stored, so a view that add() builds later receives them, and they are applied at once to a
 * view that already exists.
 */
package com.quanedex.framework.ui.floatingView;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.quanedex.framework.util.DensityUtil;

/**
 * The one floating icon of the app (an EnFloatingView showing an upload's picture and percent),
 * kept across pages: add() creates it, attach() puts it on the page being shown, detach() takes it
 * off a page that goes away, remove() drops it.
 */
public class FloatingView implements IFloatingView {
    /**
     * volatile for the double-checked locking in get().
     */
    private static volatile FloatingView sInstance;
    private EnFloatingView mEnFloatingView;
    private FrameLayout mContainer;
    private ViewGroup.LayoutParams mLayoutParams;
    private int mIconRes;
    private String mIconPath;
    private MagnetViewListener mListener;

    private FloatingView() {
    }

    /**
     * The first caller creates the instance; every later call returns that same object.
     */
    public static FloatingView get() {
        if (sInstance == null) {
            synchronized (FloatingView.class) {
                if (sInstance == null) sInstance = new FloatingView();
            }
        }
        return sInstance;
    }

    @Override
    public FloatingView remove() {
        if (mEnFloatingView != null) {
            // The view is taken out of mContainer only while it is attached to a window; onRemove
            // then tells the listener in either case.
            if (mContainer != null && ViewCompat.isAttachedToWindow(mEnFloatingView)) {
                mContainer.removeView(mEnFloatingView);
            }
            mEnFloatingView.onRemove();
        }
        // A later add() builds a fresh view, which receives the stored icon, params and listener
        // again.
        mEnFloatingView = null;
        return this;
    }

    @Override
    public FloatingView add() {
        // Nothing is created before a container is attached, and a second add() while a view
        // exists does nothing.
        if (mEnFloatingView == null && mContainer != null) {
            // Built on the application context, so the view holds no reference to the screen it
            // first appears on.
            mEnFloatingView = new EnFloatingView(mContainer.getContext().getApplicationContext());
            mEnFloatingView.setLayoutParams(mLayoutParams != null ? mLayoutParams : defaultParams());
            if (mIconRes != 0) mEnFloatingView.setIconImage(mIconRes);
            if (mIconPath != null) mEnFloatingView.setIconPath(mIconPath);
            mEnFloatingView.setMagnetViewListener(mListener);
            mContainer.addView(mEnFloatingView);
        }
        return this;
    }

    private FrameLayout.LayoutParams defaultParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Default placement is the bottom-end corner, with 20 dp margins and five times that
        // below: at density 3 that is 60 px on three sides and 300 px at the bottom.
        params.gravity = Gravity.BOTTOM | Gravity.END;
        int margin = DensityUtil.INSTANCE.dip2px(mContainer.getContext(), 20);
        params.setMargins(margin, margin, margin, margin * 5);
        return params;
    }

    @Override
    public FloatingView attach(Activity activity) {
        // The activity's android.R.id.content view, cast to a FrameLayout.
        return attach((FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    @Override
    public FloatingView attach(FrameLayout container) {
        // A null container, or the one already in use, changes nothing.
        if (container == null || container == mContainer) return this;
        if (mEnFloatingView != null) {
            // The view is taken from the previous container only if that container still holds it;
            // a view that was detached is simply added to the new one.
            if (mEnFloatingView.getParent() == mContainer && mContainer != null) {
                mContainer.removeView(mEnFloatingView);
            }
            container.addView(mEnFloatingView);
        }
        mContainer = container;
        return this;
    }

    @Override
    public FloatingView detach(Activity activity) {
        return detach((FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    @Override
    public FloatingView detach(FrameLayout container) {
        if (mEnFloatingView != null && container != null && mEnFloatingView.getParent() == container) {
            container.removeView(mEnFloatingView);
        }
        // Only the current container clears mContainer; detaching another screen's container
        // leaves the current one in place.
        if (mContainer == container) mContainer = null;
        return this;
    }

    @Override
    public EnFloatingView getView() {
        return mEnFloatingView;
    }

    @Override
    public FloatingView icon(int resId) {
        mIconRes = resId;
        if (mEnFloatingView != null) mEnFloatingView.setIconImage(resId);
        return this;
    }

    /** Shows the picture at this path (a file or URL) as the icon. */
    public FloatingView icon(String path) {
        mIconPath = path;
        if (mEnFloatingView != null) mEnFloatingView.setIconPath(path);
        return this;
    }

    /** Shows a percent (0–100) as text and ring. */
    public FloatingView text(int percent) {
        // With no view, the percent is dropped rather than stored, unlike the icon.
        if (mEnFloatingView != null) mEnFloatingView.setText(percent);
        return this;
    }

    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        mLayoutParams = params;
        if (mEnFloatingView != null) mEnFloatingView.setLayoutParams(params);
        return this;
    }

    @Override
    public FloatingView listener(MagnetViewListener magnetViewListener) {
        // Stored so that a view built later by add() reports to the same listener.
        mListener = magnetViewListener;
        if (mEnFloatingView != null) mEnFloatingView.setMagnetViewListener(magnetViewListener);
        return this;
    }
}
