/*
 * Click handler for the activity's update dialog: it closes that dialog, then requests storage
 * write permission with a settings prompt and leaves the follow-up to
 * ConfigDialogPermissionCallBack.
 */
package com.quanedex.xiaozhuo.ui.main

import android.Manifest
import android.view.View
import com.quanedex.framework.util.AppUtil

internal class ConfigDialogListener(val activity: Main2Activity, val configData: Data?) : View.OnClickListener {
    override fun onClick(it: View) {
        activity.updateImageDialog?.dismiss()
        // The callback is set before requestPermissions so it is already in place when the request
        // completes.
        activity.permissionCallBack = ConfigDialogPermissionCallBack(this)
        activity.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, "请到设置中开启${AppUtil.getAppName(activity)}存储权限")
        activity.requestPermissions()
    }
    

}
