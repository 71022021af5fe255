/*
 * Creates, updates and deletes delivery addresses and sets the default one, through AddressModel
 * requests run by makeRequest. Create and update build the same parameter map from an AddressItem
 * plus orderType. Create, update and delete first clear the loading dialog. On error_code 0 they
 * set mFinishFlag, with create and update also publishing the response; otherwise they toast any
 * server message. Setting a default only clears the loading dialog.
 */
package com.quanedex.xiaozhuo.ui.address

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.xiaozhuo.ui.address.bean.AddressItem
import com.quanedex.xiaozhuo.ui.address.bean.CrerateAddressBean
import com.quanedex.xiaozhuo.ui.address.bean.DefaultAddressBean
import com.quanedex.xiaozhuo.ui.address.bean.UpdateAddressBean
import com.quanedex.xiaozhuo.utils.params.PublicParams

class AddAddressViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Fetched from ModelManager on first use.
     */
    private val mModel: AddressModel by lazy {
        ModelManager.getModel(AddressModel::class.java)
    }
    val crerteAddressData: MutableLiveData<CrerateAddressBean> by lazy {
        MutableLiveData<CrerateAddressBean>()
    }
    val updateAddressData: MutableLiveData<UpdateAddressBean> by lazy {
        MutableLiveData<UpdateAddressBean>()
    }
    /**
     * Sent as the type parameter on create and update, so set it before calling those methods.
     */
    var orderType = 0
    fun requestCrerateAddress(address: AddressItem) {
        makeRequest(mModel.getCrerateAddress(
            updateAddressParams(address), object : ICallBack.CallBackImpl<CrerateAddressBean>() {
                override fun onNext(data: CrerateAddressBean?) {
                    update(mShowLoadingDialog, false)
                    // A null response gives a null error_code and falls to the else branch, where
                    // a null or empty message shows nothing.
                    when (data?.error_code) {
                        0 -> {
                            update(mFinishFlag, true)
                            update(crerteAddressData, data)
                        }
                        else -> {
                            if (!data?.message.isNullOrEmpty()) update(mToastString, data?.message!!)
                        }
                    }
                }
            }))
    }

    fun updateCrerateAddress(address: AddressItem, addressId: String) {
        // Same flow as create, but with address_id in the params and the result published on
        // updateAddressData.
        makeRequest(mModel.getUpdateAddress(
            updateAddressParams(address, addressId), object : ICallBack.CallBackImpl<UpdateAddressBean>() {
                override fun onNext(data: UpdateAddressBean?) {
                    update(mShowLoadingDialog, false)
                    when (data?.error_code) {
                        0 -> {
                            update(mFinishFlag, true)
                            update(updateAddressData, data)
                        }
                        else -> {
                            if (!data?.message.isNullOrEmpty()) update(mToastString, data?.message!!)
                        }
                    }
                }
            }))
    }

    // 创建/更新
    private fun updateAddressParams(address: AddressItem, addressId: String? = null): Map<String, String> {
        // Starts from the shared public parameters, and toString() on a null field yields the text
        // "null".
        val params = PublicParams.getParamsMap()
        params["mobile"] = address.mobile.toString()
        params["province"] = address.province.toString()
        params["receiver"] = address.receiver.toString()
        params["city"] = address.city.toString()
        params["district"] = address.district.toString()
        params["street"] = address.street.toString()

        // address_id is only present for update, since create calls this with the default null.
        if (addressId != null) params["address_id"] = addressId
        params["type"] = orderType.toString()

        // Location fields are sent only when latitude is set, and a null longitude or title is
        // then sent as an empty string.
        if (address.latitude != null) {
            params["latitude"] = address.latitude ?: ""
            params["longitude"] = address.longitude ?: ""
            params["title"] = address.title ?: ""
            params["room_number"] = address.room_number ?: ""
        }

        // room_number is written whatever latitude holds, so every create and update request
        // carries it, empty when null.
        params["room_number"] = address.room_number ?: ""

        return params
    }

    fun requestDeleteAddress(addressId: String, confirmType: Int) {
        makeRequest(mModel.getDeteteAddress(
            deleteAddressParams(addressId), object : ICallBack.CallBackImpl<DefaultAddressBean>() {
                override fun onNext(data: DefaultAddressBean?) {
                    update(mShowLoadingDialog, false)
                    // Only error_code 0 is treated as a successful delete.
                    if (data?.error_code == 0) {
                        // On success the toast is posted before mFinishFlag is set.
                        update(mToastString, "删除成功")
                        update(mFinishFlag, true)
                    }

                    else {
                        if (!data?.message.isNullOrEmpty()) update(mToastString, data?.message!!)
                    }
                }
            }))
    }

    private fun deleteAddressParams(addressId: String): Map<String, String> {
        val params = PublicParams.getParamsMap()
        params["address_id"] = addressId
        return params
    }

    fun requestDefaultAddress(addressId: String, actionType : Int) {
        // The response is not inspected: success and failure alike only clear the loading dialog.
        makeRequest(mModel.getDefaultAddress(
            defaultAddressParams(addressId, actionType), object : ICallBack.CallBackImpl<DefaultAddressBean>() {
                override fun onNext(data: DefaultAddressBean?) {
                    update(mShowLoadingDialog, false)
                }
            }))
    }

    private fun defaultAddressParams(addressId: String, actionType : Int): Map<String, String> {
        val params = PublicParams.getParamsMap()
        params["address_id"] = addressId
        // actionType is sent as its decimal string, e.g. 1 becomes "1".
        params["action_type"] = actionType.toString()
        return params
    }
}
