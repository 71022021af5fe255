/*
 * Handles the image entry in the chat's bottom panel. It stores a callback that opens the gallery
 * screen for a result, registers only the storage permission, and then triggers the permission
 * request.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.Manifest
import android.content.Intent
import android.view.View
import com.quanedex.framework.base.BaseActivity
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.im.message.chatexpand.BottomItemModel
import com.quanedex.xiaozhuo.ui.photogallery.PhotoJustGalleryActivity

class ChatImageItemClickListener(val chatActivity: ChatActivity) : BottomItemModel.ClickListener {
    override fun onClick(view: View) {
        chatActivity.permissionCallBack = object : BaseActivity.PermissionCallBack { override fun callBack() {
            // The picked image comes back through the activity's onActivityResult under
            // PHOTO_REQUEST, not through an EasyPhotos callback as the camera path does.
            chatActivity.startActivityForResult(
                Intent(
                    chatActivity,
                    PhotoJustGalleryActivity::class.java
                ), ChatActivity.PHOTO_REQUEST
            )
        } }

        chatActivity.setPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, "请到设置中开启" + XiaoZhuoApplication.app_name + "存储权限"
        )
        chatActivity.requestPermissions()
    }

}
