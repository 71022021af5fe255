/*
 * Fetches product data through ProductModel and exposes it to the screen as LiveData.
 * requestProductData takes the common parameter map, passes it with a callback to the model, and
 * hands the resulting call to makeRequest. The callback then updates productData, failed,
 * mToastString and mFinishLoad.
 */
package com.quanedex.xiaozhuo.ui.product

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.utils.params.PublicParams

class ProductViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Created on first access and obtained from ModelManager.
     */
    private val mModel: ProductModel by lazy { ModelManager.getModel(ProductModel::class.java) }

    val productData: MutableLiveData<ResponseBean<ProductBean>> by lazy { MutableLiveData<ResponseBean<ProductBean>>() }

    //获取信息
    fun requestProductData() {
        makeRequest(mModel.getProductData(productParams(), object : ICallBack.CallBackImpl<ResponseBean<ProductBean>>() {
            override fun onNext(data: ResponseBean<ProductBean>?) {
                // A null response also fails this check, so it goes to the else branch, where the
                // null message means no toast.
                if (data?.error_code == 0) {
                    update(productData, data)
                    update(failed, false)
                } else {
                    if (!data?.message.isNullOrEmpty()) update(mToastString, data?.message!!)
                }
                // Runs on both success and non-zero error_code, so loading always ends.
                update(mFinishLoad, true)
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                update(failed, true)
            }
        }))
    }

    //获取request
    private fun productParams(): Map<String, String> {
        return PublicParams.getParamsMap()
    }
}
