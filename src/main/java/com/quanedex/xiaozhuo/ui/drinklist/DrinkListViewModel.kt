/*
 * Backs the drink list screens: each request method builds a parameter map from PublicParams and
 * passes it, with a callback, to DrinkListModel or JuiceMenuModel through makeRequest. The
 * callback then pushes results into the LiveData fields the screen observes. Successful list
 * responses that carry share_info are also turned into a ShareModel on shareModelLiveData. The
 * base class values failed, mFinishLoad and mToastString report status, and most callbacks set
 * mFinishLoad whether or not the request succeeds. The VO goods list is paged through voP, voSize,
 * extendType and seriesType, which are public so they can be set before requestVOList is called.
 */
package com.quanedex.xiaozhuo.ui.drinklist

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceMenuModel
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceSkuData
import com.quanedex.xiaozhuo.ui.volist.HotListBean
import com.quanedex.xiaozhuo.ui.volist.VOGoodsListBean
import com.quanedex.xiaozhuo.ui.volist.VOIndexBean
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel

class DrinkListViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Models are fetched lazily from ModelManager on first use; mModel serves the drink list,
     * banner, hot list and VO requests, and juiceModel serves only the SKU request.
     */
    private val mModel by lazy { ModelManager.getModel(DrinkListModel::class.java) }

    private val juiceModel by lazy { ModelManager.getModel(JuiceMenuModel::class.java) }

    val drinkBannerData: MutableLiveData<ResponseBean<DrinkBannerBean>> by lazy { MutableLiveData<ResponseBean<DrinkBannerBean>>() }
    val drinkListData: MutableLiveData<ResponseBean<DrinkListBean>> by lazy { MutableLiveData<ResponseBean<DrinkListBean>>() }
    /**
     * requestDrinkListDatas writes here when updateListData is false, leaving drinkListData
     * untouched.
     */
    val drinkList: MutableLiveData<ResponseBean<DrinkListBean>> by lazy { MutableLiveData<ResponseBean<DrinkListBean>>() }
    val juiceSku: MutableLiveData<JuiceSkuData> by lazy { MutableLiveData<JuiceSkuData>() }
    val shareModelLiveData: MutableLiveData<ShareModel> by lazy { MutableLiveData<ShareModel>() }
    val hotListData: MutableLiveData<ResponseBean<HotListBean>> by lazy { MutableLiveData<ResponseBean<HotListBean>>() }

    val VOGoodsListData by lazy { MutableLiveData<VOGoodsListBean>() }
    val VOIndexData by lazy { MutableLiveData<VOIndexBean>() }
    /**
     * Holds goods accumulated across pages; requestVOList mutates the current list in place and
     * then sets it again.
     */
    val VOList by lazy { MutableLiveData<MutableList<Goods>>() }
    /**
     * Next page to request; it starts at 1, is reset to 1 by requestVOList(true) and is raised by
     * one after each successful page.
     */
    var voP = 1
    /**
     * Sent as size and not changed anywhere in this class.
     */
    var voSize = 20
    /**
     * Sent as extend_type, with null sent as an empty string.
     */
    var extendType: String? = ""
    var seriesType: Int = 0

    /**
     * 请求饮品列表数据
     */
    fun requestDrinkListData(type: Int, higo_goods: Int) {
        // higo_goods is forwarded as given, while requestDrinkListDatas always sends 0.
        makeRequest(mModel.getDrinkListData(productParams(type, higo_goods), object : ICallBack.CallBackImpl<ResponseBean<DrinkListBean>>() {
            override fun onNext(data: ResponseBean<DrinkListBean>?) {
                if (data != null && data.error_code == 0) {
                    update(drinkListData, data)
                    update(failed, false)
                    // The ShareModel is built only when share_url is present, and it is published
                    // only when that URL is also non-empty, so a null or empty URL leaves
                    // shareModelLiveData holding its previous value.
                    if (data.data!!.share_info != null && data.data!!.share_info!!.share_url != null) {
                        val shareInfo = data.data!!.share_info
                        val model = ShareModel()
                        model.shareUrl = shareInfo?.share_url
                        model.shareTitle = shareInfo?.share_title
                        model.shareDesc = shareInfo?.share_desc
                        model.shareImage = shareInfo?.share_icon
                        model.shareUrlForMiniProgram = shareInfo?.share_url_mini_program
                        model.viewTitle = shareInfo?.top_title
                        model.shareImageCard = shareInfo?.share_image_url

                        if (shareInfo?.share_url != null && !TextUtils.isEmpty(shareInfo.share_url)) {
                            update(shareModelLiveData, model)
                        }
                    }
                } else {
                    // A non-success response shows its message as a toast, unless the message is
                    // exactly empty.
                    if (!data?.message.equals("")) {
                        update(mToastString, data?.message.orEmpty())
                    }
                }
                // Runs after both branches, so loading ends on any delivered response.
                update(mFinishLoad, true)
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                // Raises failed, which the success branch resets to false.
                update(failed, true)
            }

        }))
    }

    /**
     * 请求饮品列表数据
     */
    fun requestDrinkListDatas(type: Int, updateListData: Boolean) {
        makeRequest(mModel.getDrinkListData(productParams(type, 0), object : ICallBack.CallBackImpl<ResponseBean<DrinkListBean>>() {
            override fun onNext(data: ResponseBean<DrinkListBean>?) {
                if (data != null && data.error_code == 0) {
                    if (updateListData)
                        update(drinkListData, data)
                    else
                        update(drinkList, data)
                    update(failed, false)
                    // Unlike requestDrinkListData, the ShareModel is built whenever share_info
                    // exists; the non-empty share_url check below still decides whether it is
                    // published.
                    if (data.data!!.share_info != null) {
                        val shareInfo = data.data!!.share_info
                        val model = ShareModel()
                        model.shareUrl = shareInfo?.share_url
                        model.shareTitle = shareInfo?.share_title
                        model.shareDesc = shareInfo?.share_desc
                        model.shareImage = shareInfo?.share_icon
                        model.shareUrlForMiniProgram = shareInfo?.share_url_mini_program
                        model.viewTitle = shareInfo?.top_title
                        model.shareImageCard = shareInfo?.share_image_url

                        if (shareInfo?.share_url != null && !TextUtils.isEmpty(shareInfo.share_url)) {
                            update(shareModelLiveData, model)
                        }
                    }
                } else {
                    if (!data?.message.equals("")) {
                        update(mToastString, data?.message.orEmpty())
                    }
                }
                // Only onNext is overridden here, so a failed request is handled by CallBackImpl's
                // default onError and does not set failed or mFinishLoad in this class.
                update(mFinishLoad, true)

            }
        }))
    }

    /**
     * Adds both values as decimal strings to the base parameters; for example, type 3 and
     * higo_goods 0 are sent as "3" and "0".
     */
    private fun productParams(type: Int, higo_goods: Int): MutableMap<String, String> {
        val params = PublicParams.getParamsMap()
        params["type"] = "$type"
        params["higo_goods"] = "$higo_goods"
        return params
    }

    /**
     * 请求头部banner
     */
    fun requestDrinkBanner(bannerType: Int) {
        makeRequest(mModel.getDrinkHeadBanner(headBannerParams(bannerType), object : ICallBack.CallBackImpl<ResponseBean<DrinkBannerBean>>() {
            override fun onNext(data: ResponseBean<DrinkBannerBean>?) {
                // Any non-null response is published whatever its error_code, so observers must
                // check it themselves. This path never sets mFinishLoad.
                if (data != null) {
                    update(drinkBannerData, data)
                } else {
                    if (!data?.message.equals("")) {
                        update(mToastString, data?.message.orEmpty())
                    }
                }

            }
        }))
    }

    private fun headBannerParams(bannerType: Int): MutableMap<String, String> {
        val requestNetBean = PublicParams.getParamsMap()
        requestNetBean["banner_type"] = "$bannerType"
        return requestNetBean
    }

    /**
     * 商品选购依赖的数据
     * @param orderFromType 商品来源
     */
    fun requestSkuData(type: String, id: String, orderFromType: Int = 1) {
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["goods_id"] = id
        paramsMap["store_type"] = type
        // orderFromType is passed to getJuiceSku as a separate argument rather than in the map,
        // and it defaults to 1.
        makeRequest(juiceModel.getJuiceSku(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<JuiceSkuData>>() {
            override fun onNext(data: ResponseBean<JuiceSkuData>?) {
                // mFinishLoad is set first, before the response is examined.
                update(mFinishLoad, true)
                if (data != null && data.error_code == 0) {
                    // 库存超过99的按99显示
                    for (index in data.data?.sku_info?.indices!!) {
                        if (data.data?.sku_info?.get(index)?.sku_repertory!! > 99) {
                            data.data?.sku_info?.get(index)?.sku_repertory = 99
                        }
                    }

                    update(juiceSku, data.data!!)
                } else {
                    // Errors carrying one of the listed codes are not shown; any other error
                    // response is shown as a toast, and a null response shows nothing.
                    if (data != null && (data.error_code != 4161222)
                            && data.error_code != 4190027
                            && data.error_code != 4133205
                            && data.error_code != 4133205
                            && data.error_code != 4161241
                            && data.error_code != 4161240) {
                        update(mToastString, data.message)
                    }
                }
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
            }

        },orderFromType))
    }


    /**
     * 请求热门列表数据
     */
    fun requestHotListData(type : String,higo_goods : String){
        // The higo_goods argument is sent under the store_type key.
        val params = PublicParams.getParamsMap()
        params["type"] = type
        params["store_type"] = higo_goods
        makeRequest(mModel.getHotListData(params, object : ICallBack.CallBackImpl<ResponseBean<HotListBean>>() {
            override fun onNext(data: ResponseBean<HotListBean>?) {
                update(mFinishLoad, true)
                // Success here is judged by code rather than error_code, and any other response is
                // dropped without a message.
                if (data != null && data.code == 0) {
                    update(hotListData,data)
                }
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
            }

        }))
    }

    fun requestVOIndex() {
        makeRequest(mModel.getVOIndex(PublicParams.getParamsMap(), object : ICallBack.CallBackImpl<ResponseBean<VOIndexBean>>() {
            override fun onNext(data: ResponseBean<VOIndexBean>?) {
                update(mFinishLoad, true)
                // failed is cleared on any delivered response, but VOIndexData is set only when
                // code is 0 and data is non-null.
                update(failed, false)
                if (data != null && data.code == 0) {
                    if (data.data != null) {
                        update(VOIndexData, data.data!!)
                    }
                }
            }

            override fun onError(e: String) {
                super.onError(e)
                update(failed, true)
                update(mFinishLoad, true)
            }
        }))
    }

    fun requestVOList(isFirst: Boolean) {
        // isFirst restarts paging; otherwise the stored voP continues from the last successful
        // page.
        if (isFirst) {
            voP = 1
        }
        val params = PublicParams.getParamsMap()
        // For example, after two successful pages voP is 3, so the next call sends p=3 and
        // size=20.
        params["p"] = voP.toString()
        params["size"] = voSize.toString()
        params["extend_type"] = extendType ?: ""
        params["series_type"] = seriesType.toString()

        makeRequest(mModel.getVOListBySeries(params, object : ICallBack.CallBackImpl<ResponseBean<VOGoodsListBean>>() {
            override fun onNext(data: ResponseBean<VOGoodsListBean>?) {
                if (data != null && data.error_code == 0) {
                    var list = VOList.value
                    if (list == null) {
                        list = ArrayList()
                    }
                    // voP still holds the page just requested, so a value of 1 means a first page:
                    // old items are cleared and mCloseLoadMoreRefresh is reset to false.
                    if (voP == 1) {
                        list.clear()
                        update(mCloseLoadMoreRefresh, false)
                    }
                    // From here voP names the page the next call will request, and a next of 0 in
                    // the response sets mCloseLoadMoreRefresh to true.
                    voP++
                    if (data.data!!.next == 0) {
                        update(mCloseLoadMoreRefresh, true)
                    }

                    // The same list instance is appended to and set again, so observers receive
                    // the whole accumulated list, not only the new page.
                    list.addAll(data.data!!.goods_list)
                    update(VOList, list)
                    update(VOGoodsListData, data.data!!)
                    update(failed, false)
                    // This ShareModel sets no viewTitle or shareImageCard, unlike the drink list
                    // ones.
                    if (data.data!!.share_info != null) {
                        val shareInfo = data.data!!.share_info
                        val model = ShareModel()
                        model.shareUrl = shareInfo?.share_url
                        model.shareTitle = shareInfo?.share_title
                        model.shareDesc = shareInfo?.share_desc
                        model.shareImage = shareInfo?.share_icon
                        model.shareUrlForMiniProgram = shareInfo?.share_url_mini_program

                        if (shareInfo?.share_url != null && !TextUtils.isEmpty(shareInfo.share_url)) {
                            update(shareModelLiveData, model)
                        }
                    }
                }
                // Checked apart from the success branch; outside a first page, this is the only
                // place that sets mCloseLoadMoreRefresh back to false.
                if (data!= null && data.error_code == 2010004){
                    update(mCloseLoadMoreRefresh, false)
                }
                // every answer ends the refresh or load-more
                update(mFinishLoad, true)
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                // voP is not advanced on error, so a later call without isFirst requests the same
                // page again.
                update(failed, true)
            }
        }))
    }
}
