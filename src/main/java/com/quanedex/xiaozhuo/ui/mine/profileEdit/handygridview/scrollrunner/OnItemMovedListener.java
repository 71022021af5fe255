/*
 * Reports an item moved between positions, asks whether a position is fixed, and signals release.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.handygridview.scrollrunner;

public interface OnItemMovedListener {
	void onItemMoved(int from, int to);

	boolean isFixed( int position );

	void onItemRelease();
}
