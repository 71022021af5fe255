package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.view.View

class TimePickerConfirmListener(val listener: TimePickerLayoutListener) : View.OnClickListener {
    override fun onClick(it: View?) {
        // returnData runs before dismiss so the picked time is delivered before the picker closes.
        listener.activity.pvTime!!.returnData()
        listener.activity.pvTime!!.dismiss()
    }
}
