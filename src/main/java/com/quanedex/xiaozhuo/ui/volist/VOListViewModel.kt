/*
 * Loads a drink list by type and SKU data for one goods, publishing results through LiveData
 * fields that the screen observes. Each request starts from the public parameter map, adds its own
 * keys, hands the model's subscriber to makeRequest and handles the reply in a callback. Both
 * callbacks post mFinishLoad on success, error code and failure alike, so loading can end in every
 * case.
 */
package com.quanedex.xiaozhuo.ui.volist

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.drinklist.DrinkBannerBean
import com.quanedex.xiaozhuo.ui.drinklist.DrinkListBean
import com.quanedex.xiaozhuo.ui.drinklist.DrinkListModel
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceMenuModel
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceSkuData
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel

class VOListViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Fetched from ModelManager on first use, not when the view model is built.
     */
    private val mModel: DrinkListModel by lazy { ModelManager.getModel(DrinkListModel::class.java) }

    private val juiceModel: JuiceMenuModel by lazy { ModelManager.getModel(JuiceMenuModel::class.java) }

    val drinkBannerData by lazy { MutableLiveData<ResponseBean<DrinkBannerBean>>() }

    val voListData by lazy { MutableLiveData<ResponseBean<DrinkListBean>>() }

    val juiceSku by lazy { MutableLiveData<JuiceSkuData>() }

    /**
     * Posted only when the list response carries share info with a non-empty share URL.
     */
    val shareModelLiveData by lazy { MutableLiveData<ShareModel>() }

    fun requestVOListData(type: Int) {
        makeRequest(
            mModel.getDrinkListData(productParams(type), object :
                ICallBack.CallBackImpl<ResponseBean<DrinkListBean>>() {
                override fun onNext(data: ResponseBean<DrinkListBean>?) {
                    // Error code 0 marks success: the list is posted and the failed flag reset to
                    // false.
                    if (data?.error_code == 0) {
                        update(voListData, data)
                        update(failed,false)
                        // A successful response is taken to carry data; the !! throws if it does
                        // not.
                        val l_data = data?.data!!
                        if (l_data.share_info != null) {
                            val share_info = l_data.share_info
                            // Share fields are copied one by one from the server's share info into
                            // a new ShareModel.
                            val shareModel = ShareModel()
                            shareModel.shareUrl = share_info?.share_url
                            shareModel.shareTitle = share_info?.share_title
                            shareModel.shareDesc = share_info?.share_desc
                            shareModel.shareImage = share_info?.share_icon
                            shareModel.shareUrlForMiniProgram = share_info?.share_url_mini_program
                            shareModel.viewTitle = share_info?.top_title
                            shareModel.shareImageCard = share_info?.share_image_url
                            // For example, an empty share_url leaves shareModelLiveData at its
                            // previous value even though the other fields were filled.
                            if (share_info?.share_url != null && !TextUtils.isEmpty(share_info.share_url)) {
                                update(shareModelLiveData, shareModel)
                            }
                        }
                    } else {
                        // On a non-zero code the server message is toasted only if non-empty, and
                        // voListData keeps its previous value.
                        if (!data?.message.isNullOrEmpty()) {
                            update(mToastString, data?.message!!)
                        }
                    }
                    update(mFinishLoad, true)

                }

                // Transport failures skip the list update and set the failed flag to true after
                // the base handling.
                override fun onError(emsg: String) {
                    super.onError(emsg)
                    update(mFinishLoad, true)
                    update(failed,true)
                }
            })
        )
    }

    /**
     * Adds type as a string to the public parameter map, e.g. type 2 gives type="2".
     */
    private fun productParams(type: Int): MutableMap<String, String> {
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["type"] = type.toString()

        return paramsMap
    }

    /**
     * Requests SKU data for one goods id with store_type fixed to "2"; a successful result goes to
     * juiceSku.
     */
    fun requestSkuData(id: String) {
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["goods_id"] = id
        paramsMap["store_type"] = "2"
        makeRequest(juiceModel.getJuiceSku(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<JuiceSkuData>>() {
            override fun onNext(data: ResponseBean<JuiceSkuData>?) {
                // Posted before any parsing, so loading ends even if the later !! checks throw.
                update(mFinishLoad, true)
                if (data?.error_code == 0) {
                    // stock shown to the user is capped at 99
                    for (skuInfo in data.data?.sku_info?.indices!!) {
                        // For example, a repertory of 150 becomes 99 while 42 stays; the data is
                        // changed in place before posting, and a null sku_info or repertory
                        // throws.
                        if (data.data?.sku_info!!.get(skuInfo).sku_repertory!! > 99) {
                            data.data?.sku_info?.get(skuInfo)?.sku_repertory = 99
                        }
                    }
                    update(juiceSku,data.data!!)
                } else {
                    val code = data?.error_code
                    // Codes in this list are not toasted; any other error code shows the server
                    // message, and juiceSku is not updated for any error.
                    if (data != null && code != 4161222 && code != 4190027 && code != 4133205 && code != 4161240 && code != 4161241) {
                        update(mToastString,data.message)
                    }
                }
            }

            // Failure only ends loading here; unlike the list request, no failed flag is set.
            override fun onError(emsg: String) {
                super.onError(emsg)
                update(mFinishLoad, true)
            }

        }))
    }
}
