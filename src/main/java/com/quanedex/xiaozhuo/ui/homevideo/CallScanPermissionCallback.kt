/*
 * Runs after the camera permission flow succeeds: it opens the QR scanner, and once a code is read
 * it shows a GIF dialog that loads the scanned text as its image URL.
 */
package com.quanedex.xiaozhuo.ui.homevideo

import com.quanedex.framework.base.BaseFragment
import com.quanedex.xiaozhuo.qrcode.QRCodeActivity
import com.quanedex.xiaozhuo.ui.dialog.GifImageDialog

class CallScanPermissionCallback(
    private val owner: HomeVideoCallBackImpl
) : BaseFragment.FPermissionCallBack {
    override fun callBack() {
        QRCodeActivity.q(owner.fragment.activity, object : QRCodeActivity.QRResultListener {
            override fun qrResult(result: String) {
                owner.fragment.apply {
                    // The dialog is stored on the owner's fragment, replacing any earlier one, and
                    // cannot be dismissed by the back key.
                    gifImageDialog = GifImageDialog.Builder(context!!).imgUrl(result).build()
                    gifImageDialog.setCancelable(false)
                    gifImageDialog.show()
                }
            }
        })
    }
}
