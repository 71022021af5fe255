/*
 * Connects InvoiceViewModel to the InvoiceApi service. Each method passes its parameter map to the
 * matching service call. It then hands that stream and the caller's callback to the inherited
 * request helper and returns the resulting subscriber.
 */
package com.quanedex.xiaozhuo.ui.invoice

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.subscribers.ResourceSubscriber

class InvoiceModel : BaseModelImpl<InvoiceApi>() {

    override fun getService(): Class<InvoiceApi> {
        return InvoiceApi::class.java
    }

    fun getInvoiceDetail(params: Map<String, String>, callBack: ICallBack<ResponseBean<InvoiceData>>): ResourceSubscriber<ResponseBean<InvoiceData>> {
        val subscribeWith = mService.getInvoiceDetail(params)
        return this.request(subscribeWith, callBack)
    }

    /**
     * The body is typed Any? because callers read only the response message.
     */
    fun sendEmail(params: Map<String, String>, callBack: ICallBack<ResponseBean<Any?>>): ResourceSubscriber<ResponseBean<Any?>> {
        val subscribeWith = mService.sendEmail(params)
        return this.request(subscribeWith, callBack)
    }

}
