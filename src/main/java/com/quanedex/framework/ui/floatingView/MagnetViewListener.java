/*
 * Callbacks for a floating magnet view on click and on removal.
 */
package com.quanedex.framework.ui.floatingView;

/**
 *  磁性悬浮窗监听器
 */
public interface MagnetViewListener {
    void onRemove(FloatingMagnetView magnetView);

    void onClick(FloatingMagnetView magnetView);
}
