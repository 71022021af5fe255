/*
 * When the info field gains focus, schedules InitInfoFocusScroll to nudge the profile scroll view
 * down 100 ms later.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.view.View
import android.widget.EditText

class InitInfoFocusListener(val activity: ProfileActivity, private val mEtInfoItemContent: EditText) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // Posting on the field runs the scroll after focus handling; losing focus does
            // nothing.
            mEtInfoItemContent.postDelayed(InitInfoFocusScroll(this), 100)
        }
    }
}
