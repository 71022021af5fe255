/*
 * Callback reporting a wheel's selected index changing from oldValue to newValue.
 */
package com.quanedex.xiaozhuo.utils.wheel;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
