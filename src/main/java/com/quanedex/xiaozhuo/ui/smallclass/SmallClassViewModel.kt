/*
 * Loads the small-class list and the detail of one class phase through SmallClassModel, and
 * publishes the results as LiveData for the screen to observe. Each request builds its parameters
 * from PublicParams, wraps a callback and passes the call to makeRequest. A response with
 * error_code 0 goes to its LiveData and sets failed to false. Otherwise any non-empty server
 * message goes to mToastString. In every outcome mFinishLoad is set to true, and a detail response
 * may also publish share info as a ShareModel.
 */
package com.quanedex.xiaozhuo.ui.smallclass

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.ShareInfo
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceMenuModel
import com.quanedex.xiaozhuo.ui.order.orderdetail.PayModeData
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel

class SmallClassViewModel  constructor(application: Application) : BaseViewModel(application) {

    private val mModel by lazy {
        ModelManager.getModel(SmallClassModel::class.java)
    }

    private val juiceModel by lazy {
        ModelManager.getModel(JuiceMenuModel::class.java)
    }

    val classData by lazy {
       MutableLiveData<ResponseBean<ClassListBean>>()
    }

    val classDetailData by lazy {
        MutableLiveData<ResponseBean<SmallClassDetailBean>>()
    }

    val shareModelLiveData by lazy { MutableLiveData<ShareModel>() }

    val payModeData by lazy {
        MutableLiveData<PayModeData>()
    }

    fun requestSmallClassData(){
        makeRequest(mModel.getSmallClassData(productParams(), object : ICallBack.CallBackImpl<ResponseBean<ClassListBean>>() {
            override fun onNext(data: ResponseBean<ClassListBean>?) {

                // Success needs both a non-null response and error_code 0. Any other code falls to
                // the message branch, where a null or empty message shows nothing.
                if (data != null && data.error_code == 0){
                    update(classData,data)
                    update(failed,false)
                }else{
                    if (!data?.message.isNullOrEmpty()) update(mToastString, data?.message!!)

                }
                // This runs after both branches, so loading ends even when the server rejects the
                // request.
                update(mFinishLoad, true)
            }

            override fun onError(e: String) {
                super.onError(e)
                // Transport errors also end loading, after the base handling in super.onError.
                update(mFinishLoad, true)
            }
        }))
    }

    private fun productParams(): MutableMap<String, String> {

        // The list request sends only the public parameters and adds no fields of its own.
        return PublicParams.getParamsMap()
    }


    fun getSmallClassDetailData(phaseId:String){
        makeRequest(mModel.getSmallClassDetailData(detailParams(phaseId), object : ICallBack.CallBackImpl<ResponseBean<SmallClassDetailBean>>() {
            override fun onNext(data: ResponseBean<SmallClassDetailBean>?) {

                if (data != null && data.error_code == 0){
                    update(classDetailData,data)
                    update(failed,false)

                    // Publish share info only when the response carries a share link
                    if (data!!.data!!.share_info != null &&data!!.data!!.share_info!!.share_url != null) {
                        val shareInfo: ShareInfo? = data!!.data!!.share_info
                        // The field names do not match one to one: share_icon fills shareImage,
                        // share_image_url fills shareImageCard and top_title fills viewTitle.
                        var shareModel= ShareModel()
                        shareModel.shareUrl= shareInfo?.share_url
                        shareModel.shareTitle= shareInfo?.share_title
                        shareModel.shareDesc= shareInfo?.share_desc
                        shareModel.shareImage=shareInfo?.share_icon
                        shareModel.viewTitle=shareInfo?.top_title
                        shareModel.shareImageCard=shareInfo?.share_image_url
                        // The link is checked again for emptiness. A non-null but empty share_url
                        // builds the ShareModel but never publishes it.
                        if (shareInfo?.share_url != null && !TextUtils.isEmpty(shareInfo.share_url))
                            update(shareModelLiveData, shareModel)
                    }
                }else{
                    if (!data?.message.isNullOrEmpty()) update(mToastString, data?.message!!)

                }
                update(mFinishLoad, true)
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
            }
        }))
    }

    private fun detailParams(phaseId:String): MutableMap<String, String> {

        val map = PublicParams.getParamsMap()
        // The phase id is added on top of the public parameters. For example, phaseId "12" sends
        // the public map plus phase_id=12.
        map["phase_id"] = phaseId
        return map
    }


}
