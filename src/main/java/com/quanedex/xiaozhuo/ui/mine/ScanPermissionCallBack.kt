/*
 * When the permission callback fires, passes a result listener to QRCodeActivity.q; each result
 * string it receives becomes the image URL of a gif image dialog kept on the fragment.
 */
package com.quanedex.xiaozhuo.ui.mine

import com.quanedex.framework.base.BaseFragment
import com.quanedex.xiaozhuo.qrcode.QRCodeActivity
import com.quanedex.xiaozhuo.ui.dialog.GifImageDialog

class ScanPermissionCallBack(private val handler: SetAdapterCallBack) : BaseFragment.FPermissionCallBack {
    override fun callBack() {
        QRCodeActivity.q(handler.fragment.activity, object : QRCodeActivity.QRResultListener {
            override fun qrResult(data: String) {
                handler.fragment.gifImageDialog = GifImageDialog.Builder(handler.fragment.context!!)
                        .imgUrl(data)
                        .build()
                // The dialog is not cancelable, so the back key and outside touches do not close
                // it.
                handler.fragment.gifImageDialog!!.setCancelable(false)
                handler.fragment.gifImageDialog!!.show()
            }

        })
    }

}
