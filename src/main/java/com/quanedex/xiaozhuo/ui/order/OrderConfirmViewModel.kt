/*
 * Builds request parameter maps for order confirmation and order creation, and hands each request
 * to makeRequest. Results are exposed through LiveData fields. Each public request method pairs an
 * OrderModel call with a private builder, where builders of the same name are told apart by
 * argument count. It also supplies a callback that writes into one LiveData field plus the
 * inherited failed and mFinishLoad flags. Confirm callbacks publish only non-null payloads, while
 * the two ordinary create callbacks pass the response through even when null. selfPickUpAddressId
 * is shared state read later by the Higo create builder.
 */
package com.quanedex.xiaozhuo.ui.order

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.order.bean.CreateHigoOrderBean
import com.quanedex.xiaozhuo.ui.order.bean.CreateOrderData
import com.quanedex.xiaozhuo.ui.order.bean.OrderConfirmBean
import com.quanedex.xiaozhuo.ui.order.bean.OrderDrinkConfirmBean
import com.quanedex.xiaozhuo.utils.params.PublicParams

class OrderConfirmViewModel(application: Application) : BaseViewModel(application) {

    /**
     * The model is fetched from ModelManager on first use, not when the view model is constructed.
     */
    private val mModel: OrderModel by lazy { ModelManager.getModel(OrderModel::class.java) }
    /**
     * Holds the whole ResponseBean, not just its data. Both requestOrderCreate and
     * requestOrderDrinkCreate write here, so this field alone does not tell an observer which call
     * produced a value.
     */
    val orderCreateData: MutableLiveData<ResponseBean<CreateOrderData>?> by lazy { MutableLiveData<ResponseBean<CreateOrderData>?>() }
    val orderHigoCreateData: MutableLiveData<ResponseBean<CreateHigoOrderBean>> by lazy { MutableLiveData<ResponseBean<CreateHigoOrderBean>>() }
    val orderConfirmData: MutableLiveData<OrderConfirmBean> by lazy { MutableLiveData<OrderConfirmBean>() }
    val orderDrinkConfirmData: MutableLiveData<OrderDrinkConfirmBean> by lazy { MutableLiveData<OrderDrinkConfirmBean>() }
    /**
     * Shares the OrderConfirmBean type with orderConfirmData but is fed only by
     * requestHigoOrderConfirm, which keeps the two confirm flows apart.
     */
    val orderHigoConfirmData: MutableLiveData<OrderConfirmBean> by lazy { MutableLiveData<OrderConfirmBean>() }
    /**
     * Read only by orderHIGOConfirmParams when expressType is 1, where it replaces the addressId
     * argument as addr_id, so it must be assigned before requestHigoOrderCreate is called with
     * that type.
     */
    var selfPickUpAddressId: String = ""

    /**
     * 确认订单接口
     */
    fun requestOrderConfirm(buyInfoList: String, expressType: Int) {
        makeRequest(
            mModel.getOrderConfirm(
                orderConfirmParams(buyInfoList, expressType),
                object : ICallBack.CallBackImpl<OrderConfirmBean>() {
                    override fun onNext(data: OrderConfirmBean?) {
                        // A null payload leaves orderConfirmData and failed untouched, yet
                        // mFinishLoad is still set below, so loading ends either way.
                        data?.let {
                            update(orderConfirmData, data)
                            update(failed, false)
                        }
                        update(mFinishLoad, true)
                    }

                    // mFinishLoad is set before failed, so every failure also ends the loading
                    // state.
                    override fun onError(e: String) {
                        super.onError(e)
                        update(mFinishLoad, true)
                        update(failed, true)
                    }
                })
        )
    }

    /**
     * 获取确认订单参数
     */
    private fun orderConfirmParams(buyInfoList: String, expressType: Int): MutableMap<String, String> {
        // Caller-specific keys are written on top of the common parameters, so any common key with
        // the same name is replaced.
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["buy_info_list"] = buyInfoList
        paramsMap["express_type"] = expressType.toString()
        return paramsMap
    }

    /**
     * HIGO的确认订单接口
     */
    fun requestHigoOrderConfirm(buyInfoList: String, expressType: Int) {
        makeRequest(
            mModel.getHigoOrderConfirm(
                orderHigoConfirmParams(buyInfoList, expressType),
                object : ICallBack.CallBackImpl<OrderConfirmBean>() {
                    override fun onNext(data: OrderConfirmBean?) {
                        data?.let {
                            update(orderHigoConfirmData, data)
                            update(failed, false)
                        }
                        update(mFinishLoad, true)
                    }

                    override fun onError(e: String) {
                        super.onError(e)
                        update(mFinishLoad, true)
                        update(failed, true)
                    }
                })
        )
    }

    /**
     * 获取确认订单参数
     */
    private fun orderHigoConfirmParams(
        buyInfoList: String,
        expressType: Int
    ): MutableMap<String, String> {
        val paramsMap = PublicParams.getParamsMap()
        // Sends the caller's string under the key shopping, where the ordinary confirm uses
        // buy_info_list.
        paramsMap["shopping"] = buyInfoList
        paramsMap["express_type"] = expressType.toString()
        return paramsMap
    }

    /**
     * 订单创建接口
     */
    fun requestOrderCreate(
        buyInfoList: String,
        addressId: String,
        isOfflineStore: Int,
        expressType: Int,
        timeId: String
    ) {
        // Resolves to the five-argument orderConfirmParams overload below, not the two-argument
        // confirm builder above.
        makeRequest(
            mModel.getOrderCreate(
                orderConfirmParams(buyInfoList, addressId, isOfflineStore, expressType, timeId),
                object : ICallBack.CallBackImpl<ResponseBean<CreateOrderData>>() {
                    // Only onNext is overridden here, so failed and mFinishLoad are never set by
                    // this callback and a null response is published as is.
                    override fun onNext(data: ResponseBean<CreateOrderData>?) {
                        update(orderCreateData, data)
                    }
                })
        )
    }

    /**
     * 获取创建订单参数
     */
    private fun orderConfirmParams(
        buyInfoList: String,
        addressId: String,
        isOfflineStore: Int,
        expressType: Int,
        timeId: String
    ): MutableMap<String, String> {
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["buy_info_list"] = buyInfoList
        paramsMap["plan_arrive_time_id"] = timeId
        // address_id is added only for express type 2. For example, expressType 1 yields a map
        // without address_id and the addressId argument is not sent.
        if (expressType == 2) {
            paramsMap["address_id"] = addressId
        }
        paramsMap["is_offline_store"] = isOfflineStore.toString()
        paramsMap["order_via"] = "android"
        // order_type is fixed at 1 here and at 2 in the drink builder, one of the constant values
        // that differ between the two requests sharing getOrderCreate.
        paramsMap["order_type"] = "1"
        paramsMap["express_type"] = expressType.toString()
        return paramsMap
    }

    /**
     * 饮品的订单创建接口
     */
    fun requestOrderDrinkCreate(
        isGive: Boolean,
        buyInfoList: String,
        need_packing: String,
        plan_arrive_time_id: Int,
        isOfflineStore: String,
        express_type: String,
        payable_amount: String,
        address_id: String
    ) {
        // Calls the eight-argument orderDrinkConfirmParams overload, which adds eat_type,
        // order_via and order_type on top of the purchase data.
        makeRequest(
            mModel.getOrderCreate(
                orderDrinkConfirmParams(
                    isGive,
                    buyInfoList,
                    need_packing,
                    plan_arrive_time_id,
                    isOfflineStore,
                    express_type,
                    payable_amount,
                    address_id
                ),
                object : ICallBack.CallBackImpl<ResponseBean<CreateOrderData>>() {
                    override fun onNext(data: ResponseBean<CreateOrderData>?) {
                        update(orderCreateData, data)
                    }
                })
        )
    }

    /**
     * 获取创建订单参数
     */
    private fun orderDrinkConfirmParams(
        isGive: Boolean,
        buyInfoList: String,
        need_packing: String,
        plan_arrive_time_id: Int,
        isOfflineStore: String,
        express_type: String,
        payable_amount: String,
        address_id: String
    ): MutableMap<String, String> {
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["buy_info_list"] = buyInfoList
        paramsMap["need_packing"] = need_packing

        paramsMap["is_offline_store"] = isOfflineStore
        // A value of -1 omits the key entirely. For example, -1 sends no plan_arrive_time_id,
        // while 5 sends "5".
        if (plan_arrive_time_id != -1) {
            paramsMap["plan_arrive_time_id"] = plan_arrive_time_id.toString()
        }
        // address_id and payable_amount are sent only when isGive is true; otherwise both
        // arguments are dropped and the remaining keys are still sent.
        if (isGive) {
            paramsMap["address_id"] = address_id
            paramsMap["payable_amount"] = payable_amount
        }
        paramsMap["express_type"] = express_type
        paramsMap["eat_type"] = "2"
        paramsMap["order_via"] = "android"
        paramsMap["order_type"] = "2"
        return paramsMap
    }

    /**
     * 饮品的确认订单接口
     */
    fun requestOrderDrinkConfirm(
        buyInfoList: String,
        address_id: String,
        express_type: String,
        need_packing: String
    ) {
        // Resolves to the four-argument orderDrinkConfirmParams overload, which, unlike the create
        // builder, sends address_id unconditionally.
        makeRequest(
            mModel.getOrderDrinkConfirm(
                orderDrinkConfirmParams(buyInfoList, address_id, express_type, need_packing),
                object : ICallBack.CallBackImpl<OrderDrinkConfirmBean>() {
                    // Success here sets orderDrinkConfirmData and failed but not mFinishLoad,
                    // which only onError sets in this request.
                    override fun onNext(data: OrderDrinkConfirmBean?) {
                        data?.let {
                            update(orderDrinkConfirmData, data)
                            update(failed, false)
                        }
                    }

                    override fun onError(e: String) {
                        super.onError(e)
                        update(mFinishLoad, true)
                        update(failed, true)
                    }
                })
        )
    }

    /**
     * 获取确认订单参数
     */
    private fun orderDrinkConfirmParams(
        buyInfoList: String,
        address_id: String,
        express_type: String,
        need_packing: String
    ): MutableMap<String, String> {
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["buy_info_list"] = buyInfoList
        paramsMap["address_id"] = address_id
        paramsMap["express_type"] = express_type
        paramsMap["need_packing"] = need_packing
        return paramsMap
    }

    /**
     * HIGO的订单创建接口
     */
    fun requestHigoOrderCreate(
        skuItems: String,
        addressId: String,
        expressType: Int,
        timeId: String
    ) {
        makeRequest(
            mModel.getHigoOrderCreate(
                orderHIGOConfirmParams(skuItems, addressId, expressType, timeId),
                object : ICallBack.CallBackImpl<ResponseBean<CreateHigoOrderBean>>() {
                    override fun onNext(data: ResponseBean<CreateHigoOrderBean>?) {
                        // A null response leaves orderHigoCreateData unchanged, unlike
                        // requestOrderCreate, which publishes null.
                        data?.let {
                            update(orderHigoCreateData, data)
                            update(failed, false)
                        }
                    }

                    override fun onError(e: String) {
                        super.onError(e)
                        update(mFinishLoad, true)
                        update(failed, true)
                    }
                })
        )
    }

    /**
     * 获取创建订单参数
     */
    private fun orderHIGOConfirmParams(
        skuItems: String,
        addressId: String,
        expressType: Int,
        timeId: String
    ): MutableMap<String, String> {
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["shopping"] = skuItems
        // order_src, mls_flag and coupon_id are constant strings sent on every call of this
        // builder, independent of the arguments.
        paramsMap["order_src"] = "3"
        paramsMap["mls_flag"] = "20"
        paramsMap["coupon_id"] = "-1"
        paramsMap["express_type"] = expressType.toString()
        // Picks addr_id by express type: 2 sends addressId, 1 sends selfPickUpAddressId, and any
        // other value sends no addr_id while express_type is still included.
        when (expressType) {
            2 -> {
                paramsMap["addr_id"] = addressId
            }
            1 -> {
                paramsMap["addr_id"] = selfPickUpAddressId
            }
        }
        // timeId is sent for every express type, whereas the drink builder omits its time slot
        // when given -1.
        paramsMap["plan_arrive_time_id"] = timeId
        return paramsMap
    }
}
