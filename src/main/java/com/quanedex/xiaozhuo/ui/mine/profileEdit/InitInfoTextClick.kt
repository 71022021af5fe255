/*
 * On a tap on the info field, waits 100 ms, then scrolls the profile view down through
 * InitInfoTextScroll.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.view.View
import android.widget.EditText

class InitInfoTextClick(val activity: ProfileActivity, private val mEtInfoItemContent: EditText) : (View) -> Unit {
    override fun invoke(it: View) {
        mEtInfoItemContent.postDelayed(InitInfoTextScroll(this), 100)
    }
}
