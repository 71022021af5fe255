package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.listener.CustomListener
import com.quanedex.xiaozhuo.R

class TimePickerLayoutListener(val activity: ProfileActivity) : CustomListener {
    /**
     * view is asserted non-null, and both tv_confirm and tv_cancel must exist in the custom
     * layout.
     */
    override fun customLayout(view: View?) {

        //确定
        view!!.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(TimePickerConfirmListener(this))

        //取消
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(TimePickerCancelListener(this))
    }
}
