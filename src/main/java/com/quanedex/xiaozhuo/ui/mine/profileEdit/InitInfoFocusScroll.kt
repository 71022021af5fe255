/*
 * Scrolls the profile scroll view 100 pixels further down.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.MyScrollView

class InitInfoFocusScroll(val owner: InitInfoFocusListener) : Runnable {
    override fun run() {
        owner.activity.findViewById<MyScrollView>(R.id.scroll_view_profile).apply {
            // The second lookup finds the same view as the apply receiver, so this adds 100 to its
            // own offset; for example, 250 becomes 350.
            scrollY = owner.activity.findViewById<MyScrollView>(R.id.scroll_view_profile).scrollY + 100
        }
    }
}
