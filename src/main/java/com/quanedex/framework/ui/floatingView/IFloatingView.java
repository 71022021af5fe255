/*
 * Defines how a floating view is added, removed, attached to or detached from an activity or a
 * FrameLayout, and set up with an icon, layout params and a listener. Each of these methods
 * returns a FloatingView.
 */
package com.quanedex.framework.ui.floatingView;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public interface IFloatingView {
    FloatingView remove();

    FloatingView add();

    FloatingView attach(Activity activity);

    FloatingView attach(FrameLayout container);

    FloatingView detach(Activity activity);

    FloatingView detach(FrameLayout container);

    EnFloatingView getView();

    FloatingView icon(int resId);

    FloatingView layoutParams(ViewGroup.LayoutParams params);

    FloatingView listener(MagnetViewListener magnetViewListener);
}
