/* Stand-in for the SwipeBackLayout library (me.imid.swipebacklayout.lib), which no registry serves:
 * only the members this app calls. Written for this project. */
package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/** An AppCompatActivity whose window content sits in a SwipeBackLayout: swipe from the edge to finish. */
public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) swipeBackLayout = new SwipeBackLayout(this);
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSwipeBackLayout().attachToActivity(this);
    }
}
