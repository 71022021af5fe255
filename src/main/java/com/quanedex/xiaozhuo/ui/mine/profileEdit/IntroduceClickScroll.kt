/*
 * Scrolls the profile view so the top edge of the introduction block sits at the top of the
 * visible area.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import androidx.constraintlayout.widget.ConstraintLayout

import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.MyScrollView

class IntroduceClickScroll(val owner:IntroduceClick):Runnable{
    override fun run() {
        // x stays 0, and the block's top, measured within its parent, becomes scrollY; for
        // example, top 600 gives scrollY 600.
        owner.activity.findViewById<MyScrollView>(R.id.scroll_view_profile).scrollTo(
            0, owner.activity.findViewById<ConstraintLayout>(R.id.cl_profile_setting_introduce).top
        )
    }
}
