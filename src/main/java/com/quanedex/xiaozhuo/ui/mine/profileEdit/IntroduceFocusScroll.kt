/*
 * Scrolls the profile view to the introduction block's top after the introduction field gains
 * focus.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import androidx.constraintlayout.widget.ConstraintLayout

import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.MyScrollView

class IntroduceFocusScroll(val owner: IntroduceFocusListener) : Runnable {
    override fun run() {
        // Sets x to 0 and sets y to the block's top within its parent; for example, top 480 gives
        // scrollY 480.
        owner.activity.findViewById<MyScrollView>(R.id.scroll_view_profile).scrollTo(
            0, owner.activity.findViewById<ConstraintLayout>(R.id.cl_profile_setting_introduce).top
        )
    }
}
