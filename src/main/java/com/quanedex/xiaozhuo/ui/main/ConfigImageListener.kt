/*
 * Handles a click in the activity's image dialog in the same way: it dismisses the dialog,
 * registers ConfigImagePermissionCallBack and requests storage write permission with a settings
 * prompt.
 */
package com.quanedex.xiaozhuo.ui.main

import android.Manifest
import android.view.View
import com.quanedex.framework.util.AppUtil

internal class ConfigImageListener(val activity: Main2Activity, val configData: Data?) : View.OnClickListener {
        override fun onClick(it: View) {
            activity.imageDialog?.dismiss()
            activity.permissionCallBack = ConfigImagePermissionCallBack(this)
            activity.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, "请到设置中开启${AppUtil.getAppName(activity)}存储权限")
            activity.requestPermissions()
        }


    }
