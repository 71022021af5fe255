/*
 * Handles the getBadImg response: it hides the loading dialog and opens the picker dialog with the
 * returned images and the stored title. A null response only closes the loading dialog.
 */
package com.quanedex.xiaozhuo.scheme

import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.vipenter.photo.BadImgData

class WebViewFragmentOpenCameraCallBack(private val openCamera: WebViewFragmentOpenCamera) : ICallBack.CallBackImpl<ResponseBean<BadImgData>>() {

    override fun onNext(data: ResponseBean<BadImgData>?) {
        openCamera.fragment.dismissLoadingDialog()
        if (data != null) {
            openCamera.fragment.showDialog(data.data, openCamera.title)
        }
    }
}
