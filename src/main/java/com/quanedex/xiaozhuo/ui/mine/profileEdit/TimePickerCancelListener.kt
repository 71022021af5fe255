/*
 * Closes the activity's time picker without returning a date when cancel is tapped.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.view.View

class TimePickerCancelListener(val listener: TimePickerLayoutListener) : View.OnClickListener {
    override fun onClick(it: View?) {
        listener.activity.pvTime!!.dismiss()
    }
}
