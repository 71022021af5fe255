/*
 * On a tap on the introduction area, waits 100 ms, then scrolls the introduction block to the top
 * of the profile scroll view.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.view.View
import android.widget.EditText

import com.quanedex.xiaozhuo.R

class IntroduceClick(val activity: ProfileActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // The post goes to the introduce EditText, found by id, rather than to the clicked view.
        activity.findViewById<EditText>(R.id.et_profile_setting_introduce_content).postDelayed(
            IntroduceClickScroll(this), 100
        )
    }
}
