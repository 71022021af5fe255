/*
 * Hosts a DragFrameLayout from the drag_activity layout and registers itself as its listener. It
 * allows every drag and every exchange, ignores image clicks, and when the layout reports its
 * images, it fills only the first one with a sample image and hint.
 */
package com.quanedex.xiaozhuo.utils.widget.dragphoto

import androidx.lifecycle.LifecycleObserver
import com.quanedex.framework.base.BaseActivity
import com.quanedex.xiaozhuo.R

class dragtest : BaseActivity(), DragFrameLayout.OnDragLayoutListener {
    override fun onImageClick(image: DragImageView) {
    }

    override fun allowExchange(dragImage: DragImageView, exchangeImage: DragImageView): Boolean {
        return true
    }

    override fun onFinish(images: MutableList<DragImageView>) {
        for (i in images.indices) {
            // Only index 0 gets content; an empty list passes through the loop without setting
            // anything.
            if (i == 0) {
                images[i].setImage("https://images.example/portrait/sample.jpg", 1)
                images[i].setHint("hahahaha")
            }
        }
    }

    override fun allowDrag(image: DragImageView): Boolean {
        return true
    }

    override fun getViewPage(): Int {
        return R.layout.drag_activity
    }

    override fun initPage() {
        val draglayout = findViewById(R.id.profile_setting_photo) as DragFrameLayout
        draglayout.setListener(this)
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }
}
