/*
 * Connects the product screen's data request to ProductApi: getService tells BaseModelImpl which
 * API interface to use, and getProductData returns the subscriber created by the inherited request
 * helper.
 */
package com.quanedex.xiaozhuo.ui.product

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import io.reactivex.subscribers.ResourceSubscriber

class ProductModel : BaseModelImpl<ProductApi>() {
    override fun getService(): Class<ProductApi> {
        return ProductApi::class.java
    }

    /**
     * Passes params unchanged to ProductApi through the base request helper, with the callback.
     */
    fun getProductData(params: Map<String, String>, callback: ICallBack<ResponseBean<ProductBean>>): ResourceSubscriber<ResponseBean<ProductBean>> {
        return request(mService.getProductData(params), callback)
    }
}
