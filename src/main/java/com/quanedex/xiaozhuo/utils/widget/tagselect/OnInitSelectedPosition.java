package com.quanedex.xiaozhuo.utils.widget.tagselect;

/**
 * Implemented by a FlowTagLayout adapter that says which tags start out selected.
 */
public interface OnInitSelectedPosition {
    boolean isSelectedPosition(int position);
}
