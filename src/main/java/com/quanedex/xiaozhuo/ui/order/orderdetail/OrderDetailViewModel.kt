/*
 * Loads one order's detail and runs cancel, confirm-receipt, delete and Higo pay-number requests
 * through OrderDetailModel, publishing results to LiveData. Callers must set orderId before
 * calling any request method. orderFromType goes to every model call except getHigoOrderNo. Cancel
 * and confirm-receipt reload the detail with getOrderDetail and post an OrderStatusEvent on
 * EventBus. Delete posts the event and sets mFinishFlag only when error_code is 0.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.order.OrderStatusEvent
import com.quanedex.xiaozhuo.ui.order.bean.HigoOrdetPayBean
import com.quanedex.xiaozhuo.utils.params.PublicParams

import org.greenrobot.eventbus.EventBus

class OrderDetailViewModel(application: Application) : BaseViewModel(application) {

    private val mOrderDetailModel: OrderDetailModel by lazy { ModelManager.getModel(OrderDetailModel::class.java) }

    /**
     * Every request method reads this, so calling one before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var orderId: String
    var payId: String = ""
    /**
     * When this is 0, detail requests also send pay_id and cancellations also send cancel_type
     * "1".
     */
    var orderFromType: Int = 0
    var orderStatusEvent: OrderStatusEvent? = null

    val mOrderDetail: MutableLiveData<OrderDetailData> by lazy { MutableLiveData<OrderDetailData>()
    }
    val orderPay: MutableLiveData<ResponseBean<HigoOrdetPayBean>> by lazy { MutableLiveData<ResponseBean<HigoOrdetPayBean>>() }

    /**
     * The detail and failed = false are published only for a non-null response with error_code 0
     * and non-null data. mFinishLoad is set true in every onNext, so loading ends even when
     * nothing is published.
     */
    fun getOrderDetail() {
        val mTempMap = PublicParams.getParamsMap()
        mTempMap["order_id"] = orderId
        if (orderFromType == 0) {
            mTempMap["pay_id"] = payId
        }
        mOrderDetailModel.getOrderDetail(orderFromType, mTempMap, object : ICallBack.CallBackImpl<ResponseBean<OrderDetailData>>() {
            override fun onNext(data: ResponseBean<OrderDetailData>?) {
                if (data != null && data.error_code == 0 && data.data != null) {
                    update(mOrderDetail, data.data!!)
                    update(failed, false)
                }
                update(mFinishLoad, true)
            }

            // A failed request sets both mFinishLoad and failed, so the screen can stop loading
            // and show its error state.
            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                update(failed, true)
            }
        })
    }

    fun cancelOrder() {
        val mTempMap = PublicParams.getParamsMap()
        mTempMap["order_id"] = orderId
        if (orderFromType == 0) {
            mTempMap["cancel_type"] = "1"
        }
        mOrderDetailModel.cancelOrder(orderFromType, mTempMap, object : ICallBack.CallBackImpl<ResponseBean<Boolean>>() {
            // Any non-null response shows its message, reloads the detail and posts the event,
            // whatever its error_code.
            override fun onNext(data: ResponseBean<Boolean>?) {
                if (data != null) {
                    update(mToastString, data.message)
                    getOrderDetail()
                    EventBus.getDefault().post(OrderStatusEvent())
                }
            }
        })
    }

    fun confirmReceive() {
        val mTempMap = PublicParams.getParamsMap()
        mTempMap["order_id"] = orderId
        mOrderDetailModel.confirmReceive(orderFromType,mTempMap, object : ICallBack.CallBackImpl<ResponseBean<Int>>() {
            override fun onNext(data: ResponseBean<Int>?) {
                if (data != null) {
                    update(mToastString, data.message)
                    getOrderDetail()
                    EventBus.getDefault().post(OrderStatusEvent())
                }
            }
        })
    }

    fun deleteOrder() {
        val mTempMap = PublicParams.getParamsMap()
        mTempMap["order_id"] = orderId
        mOrderDetailModel.deleteOrder(orderFromType,mTempMap, object : ICallBack.CallBackImpl<ResponseBean<Int>>() {
            override fun onNext(data: ResponseBean<Int>?) {
                if (data != null) {
                    update(mToastString, data.message)
                    // The screen is finished and listeners are told only on success. On failure,
                    // only the message is shown.
                    if (data.error_code == 0) {
                        update(mFinishFlag, true)
                        EventBus.getDefault().post(OrderStatusEvent())
                    }
                }
            }
        })
    }

    /**
     *  Higo 订单使用
     */
    fun getHigoOrderNo() {
        val mTempMap = PublicParams.getParamsMap()
        mTempMap["order_id"] = orderId
        // Unlike the other requests, this one ignores orderFromType.
        mTempMap["mls_flag"] = "20"
        mOrderDetailModel.getHigoOrderNo(mTempMap, object : ICallBack.CallBackImpl<ResponseBean<HigoOrdetPayBean>>() {
            override fun onNext(data: ResponseBean<HigoOrdetPayBean>?) {
                // The whole response is published, including ones with a nonzero error_code, so
                // observers must check it themselves.
                if (data!=null){
                    update(orderPay,data)
                }
            }
        })
    }
}
