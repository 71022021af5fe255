/*
 * Notified with the view and its position when an item is captured, then released.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.handygridview.listener;

import android.view.View;

public interface OnItemCapturedListener {

    void onItemCaptured(View view, int position);

    void onItemReleased(View view, int position);
}
