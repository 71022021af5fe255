/*
 * Callbacks marking the start and the end of a wheel's scrolling.
 */
package com.quanedex.xiaozhuo.utils.wheel;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
