/*
 * Sends address requests to AddressApi. getService tells BaseModelImpl which service class
 * mService is. Each method passes its parameter map to the AddressApi call of the same name and
 * returns the ResourceSubscriber that request(callback) gives back. AddressListViewModel passes
 * that subscriber to makeRequest.
 */
package com.quanedex.xiaozhuo.ui.address

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.xiaozhuo.ui.address.bean.AddressBean
import com.quanedex.xiaozhuo.ui.address.bean.CrerateAddressBean
import com.quanedex.xiaozhuo.ui.address.bean.DefaultAddressBean
import com.quanedex.xiaozhuo.ui.address.bean.UpdateAddressBean

import io.reactivex.subscribers.ResourceSubscriber

class AddressModel : BaseModelImpl<AddressApi>() {

    /**
     * This must be the same AddressApi type that is given to BaseModelImpl, because mService calls
     * the methods declared there.
     */
    override fun getService(): Class<AddressApi> = AddressApi::class.java

    fun getAddressList(
        params: Map<String, String>,
        callback: ICallBack<AddressBean>
    ): ResourceSubscriber<AddressBean> {
        return mService.getAddressList(params).request(callback)
    }

    fun getCrerateAddress(
        params: Map<String, String>,
        callback: ICallBack<CrerateAddressBean>
    ): ResourceSubscriber<CrerateAddressBean> {
        return mService.getCrerateAddress(params).request(callback)
    }

    fun getUpdateAddress(
        params: Map<String, String>,
        callback: ICallBack<UpdateAddressBean>
    ): ResourceSubscriber<UpdateAddressBean> {
        return mService.getUpdateAddress(params).request(callback)
    }

    /**
     * Deleting an address and setting the default address both reply with DefaultAddressBean.
     */
    fun getDeteteAddress(
        params: Map<String, String>,
        callback: ICallBack<DefaultAddressBean>
    ): ResourceSubscriber<DefaultAddressBean> {
        return mService.getDeteteAddress(params).request(callback)
    }

    fun getDefaultAddress(
        params: Map<String, String>,
        callback: ICallBack<DefaultAddressBean>
    ): ResourceSubscriber<DefaultAddressBean> {
        return mService.getDefaultAddress(params).request(callback)
    }
}
