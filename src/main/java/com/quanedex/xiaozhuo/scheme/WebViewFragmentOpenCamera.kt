/*
 * Runs once the fragment's permission request succeeds. For type 2 it shows a loading dialog and
 * requests example images through VipEnterModel.getBadImg with the shared request parameters.
 * WebViewFragmentOpenCameraCallBack then opens the picker dialog. Any other type opens the picker
 * dialog at once with no images.
 */
package com.quanedex.xiaozhuo.scheme

import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.xiaozhuo.ui.vipenter.photo.VipEnterModel
import com.quanedex.xiaozhuo.utils.params.PublicParams

class WebViewFragmentOpenCamera(internal val fragment: WebViewFragment, private val type: Int, internal val title: String) : BaseFragment.FPermissionCallBack {

    override fun callBack() {
        // Only type 2 fetches images; fragment and title stay internal so the response callback
        // can reach them.
        if (type == 2) {
            fragment.showLoadingDialog()
            fragment.makeRequest(ModelManager.getModel(VipEnterModel::class.java).getBadImg(PublicParams.getParamsMap(),
                WebViewFragmentOpenCameraCallBack(this)))
        } else {
            fragment.showDialog(null, title)
        }
    }


}
