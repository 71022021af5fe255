/*
 * Callback that paints onto a canvas given the drawing width and height.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.handygridview.listener;

import android.graphics.Canvas;

public interface IDrawer {

    void onDraw(Canvas canvas, int width, int height);

}
