/*
 * Before opening the picker, asks for storage permission. The callback stored on the activity
 * keeps the clicked view and opens the picker for it.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.Manifest
import android.view.View

import com.quanedex.xiaozhuo.XiaoZhuoApplication

class InitInfoPickerClick(val activity: ProfileActivity) : View.OnClickListener {

    override fun onClick(it: View?) {
        // The callback is set before the request below so that the request finds it.
        activity.permissionCallBack = InitInfoPickerPermission(this, it)
        activity.setPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "请到设置中开启${XiaoZhuoApplication.app_name}存储权限"
        )
        // Runs after setPermissions has named the storage permission and its settings hint.
        activity.requestPermissions()
    }
}
