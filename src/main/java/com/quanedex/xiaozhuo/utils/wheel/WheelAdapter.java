/*
 * Supplies a wheel's item count and item text, plus a maximum length.
 */
package com.quanedex.xiaozhuo.utils.wheel;

public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
