/*
 * Loads a gift page's data, a header banner and product SKU options, and publishes each result to
 * LiveData for the UI to observe. Each request builds a parameter map from PublicParams, calls a
 * model method with a callback, and passes the returned disposable to makeRequest. The gift and
 * item-list responses go through the same success path: on error_code 0 they set pioneerGiftData,
 * clear failed and may build a ShareModel from share_info. Otherwise a non-empty server message
 * goes to mToastString. The gift, item-list and SKU requests set mFinishLoad on both success and
 * error, but the banner request never touches it.
 */
package com.quanedex.xiaozhuo.ui.pioneergift

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.drinklist.DrinkBannerBean
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceMenuModel
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceSkuData
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel

class PioneerGiftViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Fetched from ModelManager on first access; the gift, item-list and banner requests all use
     * it.
     */
    private val mModel: PioneerGiftModel by lazy {
        ModelManager.getModel(PioneerGiftModel::class.java)
    }

    /**
     * Used only by requestSkuData.
     */
    private val juiceModel: JuiceMenuModel by lazy {
        ModelManager.getModel(JuiceMenuModel::class.java)
    }

    /**
     * Holds the whole response, including a non-zero error_code, because the banner callback
     * publishes any non-null response without checking it.
     */
    val bannerData: MutableLiveData<ResponseBean<DrinkBannerBean>> by lazy {
        MutableLiveData<ResponseBean<DrinkBannerBean>>()
    }

    val pioneerGiftData: MutableLiveData<ResponseBean<PioneerGiftBean>> by lazy {
        MutableLiveData<ResponseBean<PioneerGiftBean>>()
    }

    /**
     * Receives the unwrapped SKU data after every stock count has been capped at 99.
     */
    val juiceSku: MutableLiveData<JuiceSkuData> by lazy {
        MutableLiveData<JuiceSkuData>()
    }

    /**
     * Set only when the gift data's share_info has a non-empty share_url.
     */
    val shareModelLiveData: MutableLiveData<ShareModel> by lazy {
        MutableLiveData<ShareModel>()
    }

    /**
     * Success and failure both end by setting mFinishLoad to true, so the UI can always end its
     * loading state.
     */
    fun requestPioneerGiftData() {
        val disposable = mModel.getPionnerGiftData(productParams(),
            object : ICallBack.CallBackImpl<ResponseBean<PioneerGiftBean>>() {
                override fun onNext(data: ResponseBean<PioneerGiftBean>?) {
                    // Only error_code 0 counts as success; data.data is then dereferenced with !!,
                    // so a success response must carry a body.
                    if (null != data && data.error_code == 0) {
                        update(pioneerGiftData, data)

                        // Clears any earlier failure flag once valid data has arrived.
                        update(failed, false)

                        //设置分享试数据
                        if (data.data!!.share_info != null && data.data!!.share_info!!.share_url != null) {
                            val shareData = data.data!!.share_info

                            // Maps the share_info fields one to one onto the ShareModel that the
                            // share view reads.
                            val data = ShareModel()
                            data.shareUrl = shareData!!.share_url
                            data.shareTitle = shareData.share_title
                            data.shareDesc = shareData.share_desc
                            data.shareImage = shareData.share_icon
                            data.shareUrlForMiniProgram = shareData.share_url_mini_program
                            data.viewTitle = shareData.top_title
                            data.shareImageCard = shareData.share_image_url
                            // share_url is already known to be non-null, so this check only keeps
                            // an empty URL from being published.
                            if (shareData.share_url != null && !TextUtils.isEmpty(shareData.share_url)) {
                                update(shareModelLiveData, data)
                            }
                        }

                    } else if (!data?.message.isNullOrEmpty()) {
                        // Reached for a null or non-zero response whose message is not empty; a
                        // null response with no message shows nothing.
                        update(mToastString, data?.message!!)
                    }

                    // Runs after either branch, so loading ends even when nothing new was
                    // published.
                    update(mFinishLoad, true)
                }

                // The inherited handler runs first, and then loading is marked finished.
                override fun onError(e: String) {
                    super.onError(e)
                    update(mFinishLoad, true)
                }
            })

        makeRequest(disposable)
    }

    /**
     * Handles its result the same way as requestPioneerGiftData but calls getHigoItemListData;
     * both write the same LiveData, so the response that arrives last replaces the other.
     */
    fun requesHigoItemListData(){
        val disposable = mModel.getHigoItemListData(productParams(),
                object : ICallBack.CallBackImpl<ResponseBean<PioneerGiftBean>>() {
                    override fun onNext(data: ResponseBean<PioneerGiftBean>?) {
                        if (null != data && data.error_code == 0) {
                            update(pioneerGiftData, data)

                            update(failed, false)

                            //设置分享试数据
                            if (data.data!!.share_info != null && data.data!!.share_info!!.share_url != null) {
                                val shareData = data.data!!.share_info

                                val data = ShareModel()
                                data.shareUrl = shareData!!.share_url
                                data.shareTitle = shareData.share_title
                                data.shareDesc = shareData.share_desc
                                data.shareImage = shareData.share_icon
                                data.shareUrlForMiniProgram = shareData.share_url_mini_program
                                data.viewTitle = shareData.top_title
                                data.shareImageCard = shareData.share_image_url
                                if (shareData.share_url != null && !TextUtils.isEmpty(shareData.share_url)) {
                                    update(shareModelLiveData, data)
                                }
                            }

                        } else if (!data?.message.isNullOrEmpty()) {
                            update(mToastString, data?.message!!)
                        }

                        update(mFinishLoad, true)
                    }

                    override fun onError(e: String) {
                        super.onError(e)
                        update(mFinishLoad, true)
                    }
                })

        makeRequest(disposable)
    }

    /**
     * Returns the shared public parameters with no page-specific keys added.
     */
    private fun productParams(): MutableMap<String, String> {
        return PublicParams.getParamsMap()
    }

    /**
     * 请求头部banner
     */
    fun requestPioneerGiftBanner(bannerType: Int) {
        // This callback does not check error_code, set mFinishLoad or clear failed, and it leaves
        // onError to the inherited handler.
        val disposable = mModel.getHeadBanner(
            headBannerParams(bannerType),
            object : ICallBack.CallBackImpl<ResponseBean<DrinkBannerBean>>() {
                override fun onNext(data: ResponseBean<DrinkBannerBean>?) {
                    if (null != data) {
                        update(bannerData, data)
                    } else if (data?.message != "") {
                        update(mToastString, data?.message.orEmpty())
                    }
                }
            }
        )

        makeRequest(disposable)
    }

    /**
     * Adds banner_type as a string; for example, bannerType 3 gives banner_type = "3".
     */
    private fun headBannerParams(bannerType: Int): MutableMap<String, String> {
        val params = PublicParams.getParamsMap()
        params["banner_type"] = bannerType.toString()
        return params
    }

    /**
     * goods_id and store_type are added to the public parameters, and the JuiceMenuModel performs
     * the fetch.
     */
    fun requestSkuData(type: String, id: String) {
        val params = PublicParams.getParamsMap()
        params["goods_id"] = id
        params["store_type"] = type
        val disposable = juiceModel.getJuiceSku(params,
            object : ICallBack.CallBackImpl<ResponseBean<JuiceSkuData>>() {
                override fun onNext(data: ResponseBean<JuiceSkuData>?) {
                    // Set before the result is examined, so loading ends whether or not the data
                    // is usable.
                    update(mFinishLoad, true)
                    if (data != null && data.error_code == 0) {
                        //限制库存数量最多99
                        for (i in data.data?.sku_info?.indices!!) {
                            if (data.data?.sku_info?.get(i)?.sku_repertory!! > 99) {
                                data.data?.sku_info?.get(i)?.sku_repertory = 99
                            }
                        }

                        // Publishes the inner data object, not the ResponseBean wrapper.
                        update(juiceSku, data.data!!)
                    } else if (data != null && data.error_code != 4161222 && data.error_code != 4190027 && data.error_code != 4133205 && data.error_code != 4161240 && data.error_code != 4161241) {
                        update(mToastString, data.message)
                    }
                }

                override fun onError(e: String) {
                    super.onError(e)
                    update(mFinishLoad, true)
                }
            })

        makeRequest(disposable)
    }
}
