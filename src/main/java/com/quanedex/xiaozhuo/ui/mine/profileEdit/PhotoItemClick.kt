/*
 * On a tap on a photo item, registers storage and camera permissions on the activity and requests
 * them. PhotoPermissionCallback then opens the activity's photo dialog. The tapped position and
 * view are not passed on.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.Manifest
import android.view.View
import android.widget.AdapterView

import com.quanedex.xiaozhuo.XiaoZhuoApplication

class PhotoItemClick(val activity: ProfileActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The callback is stored before the request so that the request can reach it.
        activity.permissionCallBack = PhotoPermissionCallback(this)
        activity.setPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "请到设置中开启${XiaoZhuoApplication.app_name}存储权限"
        )
        // A second setPermissions call adds the camera permission with its own settings hint; both
        // calls come before the request.
        activity.setPermissions(
            Manifest.permission.CAMERA,
            "请到设置中开启${XiaoZhuoApplication.app_name}相机权限"
        )
        //打开权限
        activity.requestPermissions()
    }
}
