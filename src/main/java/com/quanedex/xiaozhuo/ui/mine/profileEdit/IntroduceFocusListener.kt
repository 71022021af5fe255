/*
 * When the introduction field gains focus, waits 100 ms, then runs IntroduceFocusScroll to bring
 * the introduction block into view.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.view.View
import android.widget.EditText

import com.quanedex.xiaozhuo.R

class IntroduceFocusListener(val activity: ProfileActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // Only gaining focus schedules the scroll; losing focus does nothing.
            activity.findViewById<EditText>(R.id.et_profile_setting_introduce_content).postDelayed(IntroduceFocusScroll(this), 100)
        }
    }
}
