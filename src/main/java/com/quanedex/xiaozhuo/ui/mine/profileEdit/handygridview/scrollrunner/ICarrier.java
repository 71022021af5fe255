/*
 * Host that supplies a context, posts and removes runnables, and is told of each move and of
 * completion.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.handygridview.scrollrunner;

import android.content.Context;

public interface ICarrier {

    Context getContext();

    void onDone();

    void onMove(int dx, int dy, int ex, int ey);

    boolean post(Runnable pRunnable);

    boolean removeCallbacks(Runnable pRunnable);

}
