/*
 * Loads an invoice's detail and asks the server to email it, both for the invoice named by
 * invoiceId. Each call starts from PublicParams.getParamsMap(), adds its own keys and passes a
 * callback to InvoiceModel. The subscriber goes to makeRequest. Detail results fill invoice, and
 * email results fill mToastString.
 */
package com.quanedex.xiaozhuo.ui.invoice

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.utils.params.PublicParams

class InvoiceViewModel(application: Application): BaseViewModel(application) {

    val invoice by lazy { MutableLiveData<InvoiceData>() }

    private val mInVoiceModel by lazy {
        ModelManager.getModel(InvoiceModel::class.java)
    }
    /**
     * Set this before calling either method, because reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var invoiceId: String

    fun getInvoiceDetail() {
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["invoice_id"] = invoiceId
        val subscriber = mInVoiceModel.getInvoiceDetail(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<InvoiceData>>() {
            override fun onNext(data: ResponseBean<InvoiceData>?) {
                data?.let {
                    // Only error_code 0 updates invoice. If data is null, the !! assertion throws
                    // here.
                    if (it.error_code == 0)
                        update(invoice, it.data!!)
                }
            }
        })
        makeRequest(subscriber)
    }

    fun sendEmail(emailAddress: String) {
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["buyer_email"] = emailAddress
        paramsMap["invoice_id"] = invoiceId
        val subscriber = mInVoiceModel.sendEmail(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<Any?>>() {
            override fun onNext(data: ResponseBean<Any?>?) {
                data?.let {
                    // The server message is posted whatever the error_code, so both success and
                    // failure texts reach mToastString.
                    update(mToastString, it.message)
                }
            }
        })
        makeRequest(subscriber)
    }

}
