/*
 * Permission callback that opens the activity's picker for the view clicked in
 * InitInfoPickerClick.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.view.View
import android.widget.EditText

import com.quanedex.framework.base.BaseActivity

class InitInfoPickerPermission(val owner :InitInfoPickerClick, val view :View?) : BaseActivity.PermissionCallBack{
    override fun callBack() {
        // Requires the clicked view to be a non-null EditText; otherwise the cast throws.
        owner.activity.showPicker(view as EditText)
    }
}
