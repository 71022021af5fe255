/*
 * Wraps each MineApi endpoint in a method that passes the caller's parameter map to the service
 * call and hands that call, with the callback, to the inherited request helper. getService tells
 * the base class which API interface to use for mService. Every method returns the
 * ResourceSubscriber from request, which callers can keep in order to dispose of the pending call.
 * The methods are independent and share no state besides the service.
 */
package com.quanedex.xiaozhuo.ui.mine

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.mine.bean.ClickInBean
import com.quanedex.xiaozhuo.ui.mine.bean.MineBean
import com.quanedex.xiaozhuo.ui.mine.bean.MineDateBean
import com.quanedex.xiaozhuo.ui.mine.bean.MineGiftBean
import com.quanedex.xiaozhuo.ui.mine.bean.SmallClassOrderBean
import com.quanedex.xiaozhuo.ui.order.bean.OrderListBean
import io.reactivex.subscribers.ResourceSubscriber

class MineModel : BaseModelImpl<MineApi>() {
    /**
     * Names the API interface to BaseModelImpl, matching its MineApi type argument.
     */
    override fun getService(): Class<MineApi> = MineApi::class.java

    /**
     * This method and getMineData deliver the bean directly, while the others deliver it wrapped
     * in ResponseBean.
     */
    fun getOrderList(params: Map<String, String>, callback: ICallBack<OrderListBean>): ResourceSubscriber<OrderListBean> {
        return request(mService.getOrderList(params), callback)
    }

    fun getMineData(params: Map<String, String>, callback: ICallBack<MineBean>): ResourceSubscriber<MineBean> {
        return request(mService.getMineData(params), callback)
    }

    fun getDateData(params: Map<String, String>, callback: ICallBack<ResponseBean<MineDateBean>>): ResourceSubscriber<ResponseBean<MineDateBean>> {
        return request(mService.getDateData(params), callback)
    }

    fun getAppointmentData(params: Map<String, String>, callback: ICallBack<ResponseBean<Int>>): ResourceSubscriber<ResponseBean<Int>> {
        return request(mService.getAppointmentData(params), callback)
    }

    /**
     * The payload is typed Any, so callers get no typed body from this call.
     */
    fun getInviteData(params: Map<String, String>, callback: ICallBack<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.getInviteData(params), callback)
    }


    fun getGiftData(params: Map<String, String>, callback: ICallBack<ResponseBean<MineGiftBean>>): ResourceSubscriber<ResponseBean<MineGiftBean>> {
        return request(mService.getGiftData(params), callback)
    }

    fun getClickIn(params: Map<String, String>, callback: ICallBack<ResponseBean<ClickInBean>>): ResourceSubscriber<ResponseBean<ClickInBean>> {
        return request(mService.getClickIn(params), callback)
    }

    fun getSmallClassOrderData(params: Map<String, String>, callback: ICallBack<ResponseBean<SmallClassOrderBean>>): ResourceSubscriber<ResponseBean<SmallClassOrderBean>> {
        return request(mService.getSmallClassOrderData(params), callback)
    }
}
