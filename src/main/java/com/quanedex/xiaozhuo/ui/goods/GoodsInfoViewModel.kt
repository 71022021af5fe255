/*
 * Fetches goods details and drink SKU data, and publishes each response on its own LiveData field
 * for observers. Each request builds a parameter map from PublicParams plus goods_id and
 * store_type, and passes a callback to makeRequest. The callback reports that loading has ended
 * through mFinishLoad, and reports the outcome through failed or mToastString. The two requests
 * are independent and need no call order.
 */
package com.quanedex.xiaozhuo.ui.goods

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceMenuModel
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceSkuData
import com.quanedex.xiaozhuo.utils.params.PublicParams

class GoodsInfoViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Created once on first use, so every goods-info request goes through the same GoodsInfoModel
     * instance.
     */
    private val mModel: GoodsInfoModel by lazy {
        ModelManager.getModel(GoodsInfoModel::class.java)
    }

    val goodsInfoData: MutableLiveData<ResponseBean<GoodsInfoBean>> by lazy { MutableLiveData<ResponseBean<GoodsInfoBean>>() }

    val juiceSkuData: MutableLiveData<ResponseBean<JuiceSkuData>> by lazy { MutableLiveData<ResponseBean<JuiceSkuData>>() }


    fun requestGoodsInfo(goodsId: String, storeType: String) {
        makeRequest(mModel.getGoodsInfoData(headBannerParams(goodsId, storeType), object : ICallBack.CallBackImpl<ResponseBean<GoodsInfoBean>>() {
            override fun onNext(data: ResponseBean<GoodsInfoBean>?) {
                // A null response counts as a failure: goodsInfoData keeps its previous value, and
                // mFinishLoad and failed are both set true.
                when {
                    data == null -> {
                        update(mFinishLoad, true)
                        update(failed, true)
                    }
                    else -> {
                        update(goodsInfoData, data)
                        update(mFinishLoad, true)
                        update(failed, false)
                    }
                }
            }

            // An error ends the load the same way a null response does, after the base handling in
            // super.onError.
            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                update(failed, true)
            }

        }))
    }

    /**
     * Builds the goods-info request parameters: the map from PublicParams.getParamsMap with
     * goods_id and store_type added to it.
     */
    private fun headBannerParams(goodsId: String, storeType: String): Map<String, String> {
        val params = PublicParams.getParamsMap()
        params["goods_id"] = goodsId
        params["store_type"] = storeType
        return params
    }

    fun getBuyDrink(goodsId: String, btnTitle: String, goodsType: Int, actionType: Int) {

        val params = PublicParams.getParamsMap()
        params["goods_id"] = goodsId
        // store_type is sent as the decimal text of goodsType; for example, goodsType 2 becomes
        // "2".
        params["store_type"] = goodsType.toString()
        makeRequest(ModelManager.getModel(JuiceMenuModel::class.java).getJuiceSku(params, object : ICallBack.CallBackImpl<ResponseBean<JuiceSkuData>>() {
            override fun onNext(data: ResponseBean<JuiceSkuData>?) {

                // Success needs a non-null response, error_code 0 and a non-null sku_info. Only
                // then is juiceSkuData updated, and the return skips the mFinishLoad update below.
                if (data != null && data.error_code == 0 && data.data?.sku_info != null) {
                    update(juiceSkuData, data)
                    return
                } else if (data != null && data.error_code == 4161222
                            || data != null && data.error_code == 4190027
                            || data != null && data.error_code == 4133205
                            || data != null && data.error_code == 4161241
                            || data != null && data.error_code == 4161240) {
                    // these error codes show no toast
                } else {

                    // Any other non-null response that has a message shows it as a toast. A null
                    // response shows nothing.
                    data?.message?.let { update(mToastString, it) }
                }
                // Every non-success path reaches this line, including the silent error codes, so
                // loading ends without juiceSkuData changing.
                update(mFinishLoad, true)
            }

        }))
    }
}
