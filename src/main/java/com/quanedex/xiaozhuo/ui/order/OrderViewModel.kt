/*
 * Loads a paged order list, refreshes single orders and runs order actions (delete, cancel,
 * confirm receipt, fetch a payment link), posting each server result to its own LiveData. A list
 * load starts at requestOrderListForFirst, which resets the page counter p to 1 and calls
 * requestOrderList. That response copies its non-null page-level fields (titles, links,
 * empty-state data, invoice settings) into plain vars and appends the items to the list held by
 * orderListData. The order actions skip the paging state and go through mOrderDetailModel, posting
 * only non-null responses.
 */
package com.quanedex.xiaozhuo.ui.order

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.order.bean.EmptyImageInfo
import com.quanedex.xiaozhuo.ui.order.bean.HigoOrdetPayBean
import com.quanedex.xiaozhuo.ui.order.bean.OrderListBean
import com.quanedex.xiaozhuo.ui.order.bean.OrderListItem
import com.quanedex.xiaozhuo.ui.order.orderdetail.OrderDetailModel
import com.quanedex.xiaozhuo.ui.visitor.EmptyInfo
import com.quanedex.xiaozhuo.utils.params.PublicParams

class OrderViewModel(application: Application) : BaseViewModel(application) {
    private val mModel: OrderModel by lazy { ModelManager.getModel(OrderModel::class.java) }
    private val mOrderDetailModel: OrderDetailModel by lazy { ModelManager.getModel(OrderDetailModel::class.java) }

    val orderListData: MutableLiveData<MutableList<OrderListItem>> by lazy { MutableLiveData<MutableList<OrderListItem>>() }
    val orderItemData: MutableLiveData<OrderListBean> by lazy { MutableLiveData<OrderListBean>() }
    val deleteOrderData: MutableLiveData<ResponseBean<Int>> by lazy { MutableLiveData<ResponseBean<Int>>() }
    val cancelOrderData: MutableLiveData<ResponseBean<Boolean>> by lazy { MutableLiveData<ResponseBean<Boolean>>() }
    val receiveOrderData: MutableLiveData<ResponseBean<Int>> by lazy { MutableLiveData<ResponseBean<Int>>() }
    val orderPay: MutableLiveData<ResponseBean<HigoOrdetPayBean>> by lazy { MutableLiveData<ResponseBean<HigoOrdetPayBean>>() }
    /**
     * Next page to request; each successful list response increments it and
     * requestOrderListForFirst resets it to 1.
     */
    var p = 1
    var size = 20

    /*以下为订单列表取到的字段*/
    var goods_order_url = ""
    var goods_order_title = ""
    var gift_order_url = ""
    var gift_order_title = ""
    //当前空列表title
    var empty_list_title = ""
    var empty_list_logo: EmptyImageInfo? = null
    var empty_info: EmptyInfo? = null

    //是否展示开票入口
    var isShow = 0
    //发票页面链接
    var url = ""
    //发票文案
    var text = ""

    /**
     * Setting p to 1 first makes the response clear the existing list rather than append to it,
     * which is what a first load or pull-to-refresh needs.
     */
    fun requestOrderListForFirst(type: String, order_type: String, isGift: Int) {
        p = 1
        requestOrderList(type, order_type, isGift)
    }


    /**
     * Requests page p; after the first load p is 2, so the next call fetches page 2, appends it
     * and leaves p at 3.
     */
    fun requestOrderList(type: String, order_type: String, isGift: Int) {
        makeRequest(mModel.getOrderList(orderListParams(p, type, order_type, isGift), object : ICallBack.CallBackImpl<OrderListBean>() {
            override fun onNext(data: OrderListBean?) {
                if (data?.data?.goods_order_url != null) {
                    goods_order_url = data.data!!.goods_order_url!!
                }
                if (data?.data?.empty_list_title != null) {
                    empty_list_title = data.data!!.empty_list_title!!
                }

                if (data?.data?.goods_order_title != null) {
                    goods_order_title = data.data!!.goods_order_title!!
                }

                if (data?.data?.gift_order_title != null) {
                    gift_order_title = data.data!!.gift_order_title!!
                }
                if (data?.data?.gift_order_url != null) {
                    gift_order_url = data.data!!.gift_order_url!!
                }
                if (data?.data?.empty_list_logo != null) {
                    empty_list_logo = data.data!!.empty_list_logo!!
                }
                if (data?.data?.empty_info != null) {
                    empty_info = data.data!!.empty_info!!
                }

                if (data?.data?.invoice != null) {
                    if (data.data?.invoice?.is_show != null) {
                        isShow = data.data?.invoice?.is_show!!
                    }
                    if (data.data?.invoice?.text != null) {
                        text = data.data?.invoice?.text!!
                    }
                    if (data.data?.invoice?.url != null) {
                        url = data.data?.invoice?.url!!
                    }

                }
                // A next value of exactly 0 sets mCloseLoadMore; a null or any other value leaves
                // it unchanged.
                if (data?.data?.next != null && data.data?.next == 0) {
                    update(mCloseLoadMore, true)
                }
                // Reuses the list object already inside orderListData, so new items are added to
                // that same instance; only the very first response builds a new list.
                val list = if (orderListData.value != null) orderListData.value as MutableList<OrderListItem> else mutableListOf()
                // Must run before p++ so that a page-1 response replaces the old items instead of
                // following them.
                if (p == 1) list.clear()
                // Advances on every successful response, including one whose list is null.
                p++
                if (data?.data?.list != null) {
                    // orderListData is posted and failed cleared only when the response has a
                    // list.
                    list.addAll(data.data!!.list!!)
                    update(orderListData, list)
                    update(failed, false)
                } else {
                    // With no list, orderListData and failed stay as they were, and the message is
                    // shown if the server sent one.
                    data?.message?.let { update(mToastString, it) }
                }
                // Set on the success path and in onError, so loading ends on either outcome.
                update(mFinishLoad, true)
            }

            // Runs the base error handling first, then ends loading and sets failed; p and the
            // list stay unchanged.
            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                update(failed, true)
            }
        }))
    }

    /**
     * Builds the list query from the public params; for p 3 and an empty list type it yields size
     * 20, order_type, p 3 and is_gift, with order_list_type left out.
     */
    private fun orderListParams(p: Int, orderListType: String, orderType: String, isGift: Int): Map<String, String> {
        val params = PublicParams.getParamsMap()
        params["size"] = "20"
        if (!TextUtils.isEmpty(orderListType)) {
            params["order_list_type"] = orderListType
        }
        params["order_type"] = orderType
        params["p"] = p.toString()
        params["is_gift"] = isGift.toString()
        return params
    }

    /**
     * Fetches one order's data and posts it to orderItemData, so the paged list and p are not
     * touched; a null response is ignored.
     */
    fun requestOrderItem(orderId: String, orderListType: String, orderType: String, is_gift: String) {
        makeRequest(mModel.getOrderItem(orderItemParams(orderId, orderListType, orderType, is_gift), object : ICallBack.CallBackImpl<OrderListBean>() {
            override fun onNext(data: OrderListBean?) {
                if (data != null) {
                    update(orderItemData, data)
                }
            }
        }))
    }

    /**
     * Always sends page 1 with size 20; is_gift and order_list_type are left out when empty.
     */
    private fun orderItemParams(orderId: String, orderListType: String, orderType: String, is_gift: String): Map<String, String> {
        val params = PublicParams.getParamsMap()
        params["order_id"] = orderId
        if (!TextUtils.isEmpty(is_gift)) {
            params["is_gift"] = is_gift
        }
        if (!TextUtils.isEmpty(orderListType)) {
            params["order_list_type"] = orderListType
        }
        params["order_type"] = orderType
        params["p"] = "1"
        params["size"] = "20"
        return params
    }

    /*订单删除*/
    fun requestDeleteOrder(orderId: String, orderFromType: Int) {
        // Unlike the list calls this is not wrapped in makeRequest; orderFromType goes to the
        // model with the params, and a non-null result is posted to deleteOrderData.
        val params = PublicParams.getParamsMap()
        params["order_id"] = orderId
        mOrderDetailModel.deleteOrder(orderFromType, params, object : ICallBack.CallBackImpl<ResponseBean<Int>>() {
            override fun onNext(data: ResponseBean<Int>?) {
                if (data != null) {
                    update(deleteOrderData, data)
                }
            }
        })
    }

    /*取消订单*/
    fun cancelOrder(orderId: String, orderFromType: Int) {
        val params = PublicParams.getParamsMap()
        params["order_id"] = orderId
        // cancel_type is added only for an orderFromType of 0; other types send order_id alone.
        if (orderFromType == 0) {
            params["cancel_type"] = "1"
        }
        mOrderDetailModel.cancelOrder(orderFromType, params, object : ICallBack.CallBackImpl<ResponseBean<Boolean>>() {
            override fun onNext(data: ResponseBean<Boolean>?) {
                if (data != null) {
                    update(cancelOrderData, data)
                }
            }
        })
    }

    /**
     * Public params plus order_id only.
     */
    private fun cancleOrderParams(orderId: String): Map<String, String> {
        val params = PublicParams.getParamsMap()
        params["order_id"] = orderId
        return params
    }

    /*确认收货*/
    fun confirmReceive(orderId: String, orderFromType: Int) {
        // Posts a non-null confirm-receipt result to receiveOrderData for the observer to react
        // to.
        val params = PublicParams.getParamsMap()
        params["order_id"] = orderId
        mOrderDetailModel.confirmReceive(orderFromType, params, object : ICallBack.CallBackImpl<ResponseBean<Int>>() {
            override fun onNext(data: ResponseBean<Int>?) {
                if (data != null) {
                    update(receiveOrderData, data)
                }
            }
        })
    }

    /**
     * Public params plus order_id only.
     */
    private fun receiveOrderParams(orderId: String): Map<String, String> {
        val params = PublicParams.getParamsMap()
        params["order_id"] = orderId
        return params
    }

    /**
     * 获取higo付款连接
     */
    fun getHigoOrderNo(orderId: String) {
        // Sends order_id with a fixed mls_flag of "20"; a non-null response goes to orderPay.
        val params = PublicParams.getParamsMap()
        params["order_id"] = orderId
        params["mls_flag"] = "20"
        mOrderDetailModel.getHigoOrderNo(params, object : ICallBack.CallBackImpl<ResponseBean<HigoOrdetPayBean>>() {
            override fun onNext(data: ResponseBean<HigoOrdetPayBean>?) {
                if (data != null) {
                    update(orderPay, data)
                }
            }
        })
    }


}
