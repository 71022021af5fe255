/*
 * Loads the address list one page at a time and collects the rows in addressListData.
 * requestAddressListForFirst sets p back to 1 before fetching. When p is 1, each reply first
 * clears the rows and then advances p, so later calls to requestAddressList fetch the next page
 * and append it.
 */
package com.quanedex.xiaozhuo.ui.address

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.xiaozhuo.ui.address.bean.AddressBean
import com.quanedex.xiaozhuo.ui.address.bean.AddressItem
import com.quanedex.xiaozhuo.utils.params.PublicParams

class AddressListViewModel(application: Application) : BaseViewModel(application) {

    private val mModel: AddressModel by lazy { ModelManager.getModel(AddressModel::class.java) }
    var p: Int = 1   ////分页页码
    var size: Int = 20  ////分页 size
    var orderType: Int = 0 //请求参数 type

    // 列表
    val addressListData by lazy { MutableLiveData<MutableList<AddressItem>>().apply { value = mutableListOf() } }
    fun requestAddressListForFirst() {
        p = 1
        requestAddressList()
    }
    fun requestAddressList() {
        makeRequest(mModel.getAddressList(addressListParams(p),
            object : ICallBack.CallBackImpl<AddressBean>() {
                override fun onNext(data: AddressBean?) {
                    val datas = addressListData.value

                    if (p == 1) {
                        datas!!.clear()
                    }
                    // p goes up on every reply, even an empty one. After the first reply p is 2,
                    // so the next call asks for page 2.
                    p++

                    data?.data?.list?.let {
                        // An empty page sends true to mCloseLoadMore. A reply with no list posts
                        // its message, if any, to mToastString instead.
                        if (data.data!!.list.isEmpty()) {
                            update(mCloseLoadMore, true)
                        }
                        datas!!.addAll(data.data!!.list)
                        update(addressListData, datas)
                    } ?: kotlin.run {
                        data?.message?.let { update(mToastString, it) }
                    }
                }
            }))
    }

    /**
     * Adds the page number and orderType as strings to the parameter map that PublicParams gives
     * back.
     */
    private fun addressListParams(p: Int):Map<String,String>{
        val map = PublicParams.getParamsMap()
        map["p"] = "$p"
        map["size"] = "20"
        map["type"] = "${orderType}"
        return map
    }
}
