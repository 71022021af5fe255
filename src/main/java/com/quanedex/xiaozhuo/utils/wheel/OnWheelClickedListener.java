/*
 * Callback reporting which item index of a wheel was clicked.
 */
package com.quanedex.xiaozhuo.utils.wheel;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
