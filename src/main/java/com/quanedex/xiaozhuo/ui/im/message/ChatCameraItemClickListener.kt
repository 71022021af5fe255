/*
 * Handles the camera entry in the chat's bottom panel. It stores a callback on the activity that
 * opens the camera, registers the storage and camera permissions, and then asks the activity to
 * request them.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.Manifest
import android.view.View
import com.huantansheng.easyphotos.EasyPhotos
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.AppUtil
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.im.message.chatexpand.BottomItemModel

class ChatCameraItemClickListener(val chatActivity: ChatActivity) : BottomItemModel.ClickListener {
    override fun onClick(view: View) {
        // The camera launch lives only in this callback, so it is assigned before
        // requestPermissions is called.
        chatActivity.permissionCallBack = object : BaseActivity.PermissionCallBack { override fun callBack() {
            EasyPhotos.createCamera(chatActivity).start(chatActivity.callback, 0)
        } }

        chatActivity.setPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, "请到设置中开启" + XiaoZhuoApplication.app_name + "存储权限"
        )
        chatActivity.setPermissions(
            Manifest.permission.CAMERA, "请到设置中开启" + AppUtil.getAppName(chatActivity) + "相机权限"
        )
        // This runs after both setPermissions calls, so both permissions are registered by then.
        chatActivity.requestPermissions()
    }

}
