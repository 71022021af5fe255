/*
 * Fetches a paged juice list and per-item SKU data through JuiceMenuModel and publishes the
 * results to LiveData that the UI observes. requestJuices keeps the page counter p between calls:
 * it clears the list on page 1, adds each new page to the end, and stops load-more when the server
 * reports no next page. Both requests post mFinishLoad on every response or error. Some non-zero
 * error codes are ignored, and any other code shows the server message as a toast.
 */
package com.quanedex.xiaozhuo.ui.juicemenu

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel

class JuiceMenuViewModel(application: Application) : BaseViewModel(application) {


    val juices by lazy { MutableLiveData<List<JuiceItem>>() }

    val juiceSku by lazy { MutableLiveData<JuiceSkuData>() }

    private val juiceModel by lazy {
        ModelManager.getModel(JuiceMenuModel::class.java)
    }

    val shareModelLiveData by lazy { MutableLiveData<ShareModel>() }

    /**
     * Next page to request. It resets to 1 on requestJuices(true) and advances only after a
     * response with error_code 0, so a failed load-more retries the same page.
     */
    var p=1

    var size=50

    /**
     * isFirst true reloads from page 1. False continues from the current p for load-more.
     */
    fun requestJuices(isFirst:Boolean){
        if (isFirst){
            p=1
        }
        val paramsMap  = PublicParams.getParamsMap()
        paramsMap["p"] = p.toString()
        paramsMap["size"] = size.toString()
        makeRequest(juiceModel.getJuiceList(paramsMap, object :ICallBack.CallBackImpl<ResponseBean<JuiceMenuData>>(){
            override fun onNext(data: ResponseBean<JuiceMenuData>?) {
                update(mFinishLoad,true)
                when {
                    data?.error_code == 0 -> {
                        val value: MutableList<JuiceItem>
                                = (juices.value ?: mutableListOf()) as MutableList<JuiceItem>
                        // Example: a refresh with p=1 clears the old items and p becomes 2. The
                        // next load-more sends p=2 and adds the new items to the end of the list.
                        if (p==1) value.clear()
                        p++
                        if (data.data!!.next==0){
                            update(mCloseLoadMore,true)
                        }
                        value.addAll(data.data!!.list)
                        update(juices, value)
                        if (data.data!!.share_info!=null){
                            val share_info = data.data!!.share_info
                            val shareModel = ShareModel()
                            shareModel.shareUrl = share_info?.share_url
                            shareModel.shareTitle = share_info?.share_title
                            shareModel.shareDesc = share_info?.share_desc
                            shareModel.shareImage = share_info?.share_icon
                            shareModel.shareUrlForMiniProgram = share_info?.share_url_mini_program
                            shareModel.viewTitle = share_info?.top_title
                            shareModel.shareImageCard = share_info?.share_image_url
                            // The share data is posted only when share_url is non-empty. Otherwise
                            // the shareModel built above is dropped.
                            if (share_info?.share_url != null && !TextUtils.isEmpty(share_info.share_url)) {
                                update(shareModelLiveData,shareModel)
                            }
                        }
                    }
                    // These listed codes end the request with no toast and no data update.
                    data?.error_code == 4161222 -> {}
                    data?.error_code == 4190027 -> {}
                    data?.error_code == 4133205 -> {}
                    data?.error_code == 4161240 -> {}
                    data?.error_code == 4161241 -> {}
                    else -> {
                        if (data!=null)
                            update(mToastString, data.message)
                    }
                }
                // Posted after every response, including error codes. Only onError sets failed to
                // true.
                update(failed,false)
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad,true)
                update(failed,true)
            }
        }))
    }

    fun requestSkuData(id:String){
        val paramsMap  = PublicParams.getParamsMap()
        paramsMap["goods_id"] = id
        paramsMap["store_type"] = "2"
        makeRequest(juiceModel.getJuiceSku(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<JuiceSkuData>>(){
            override fun onNext(data: ResponseBean<JuiceSkuData>?) {
                update(mFinishLoad,true)
                when {
                    data?.error_code == 0 -> {
                        // stock shown is capped at 99
                        for (index in data.data?.sku_info?.indices!!) {
                            // Example: a sku_repertory of 150 is set to 99 and a value of 30 is
                            // left as is. The response object is changed in place before it is
                            // posted to juiceSku.
                            if (data.data?.sku_info?.get(index)?.sku_repertory!! > 99) {
                                data.data?.sku_info?.get(index)?.sku_repertory = 99
                            }
                        }
                        update(juiceSku,data.data!!)
                    }

                    data?.error_code == 4161222 -> {}
                    data?.error_code == 4190027 -> {}
                    data?.error_code == 4133205 -> {}
                    data?.error_code == 4161241 -> {}
                    data?.error_code == 4161240 -> {}
                    else -> {
                        if (data!=null)
                            update(mToastString, data.message)
                    }
                }
            }

            override fun onError(e: String) {
                super.onError(e)
                // Unlike requestJuices, an error here does not post the failed flag.
                update(mFinishLoad,true)
            }
        }))
    }


}
