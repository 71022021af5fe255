package com.quanedex.framework.ui.floatingView;

/**
 * One slice of a MainCycleView: its colour and its share in percent.
 */
public class CycleItem {
    public final int color;
    public final float percent;

    public CycleItem(int color, float percent) {
        this.color = color;
        this.percent = percent;
    }
}
