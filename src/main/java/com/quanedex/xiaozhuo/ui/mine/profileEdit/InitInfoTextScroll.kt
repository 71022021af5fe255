/*
 * Scrolls the profile scroll view 100 pixels down after a tap on an info field.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.MyScrollView

class InitInfoTextScroll(val owner :InitInfoTextClick) :Runnable{
    override fun run() {
        owner.activity.findViewById<MyScrollView>(R.id.scroll_view_profile).apply {
            // This reads the current offset from the same view and adds 100; for example, 0
            // becomes 100.
            scrollY = owner.activity.findViewById<MyScrollView>(R.id.scroll_view_profile).scrollY + 100
        }
    }
}
