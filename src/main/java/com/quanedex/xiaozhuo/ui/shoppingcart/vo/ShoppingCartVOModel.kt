/*
 * Wraps the shopping-cart service calls. Each method passes its string params map to the matching
 * ShoppingCartVOApi method. It then hands that call and the callback to the inherited request and
 * returns the ResourceSubscriber that request produces. The methods keep no state of their own
 * beyond the inherited mService.
 */
package com.quanedex.xiaozhuo.ui.shoppingcart.vo

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.subscribers.ResourceSubscriber

/**
 * 描述: vo订单接口
 */
class ShoppingCartVOModel : BaseModelImpl<ShoppingCartVOApi>() {


    /**
     * Tells the inherited base which API interface to use, given as the ShoppingCartVOApi class
     * object.
     */
    override fun getService(): Class<ShoppingCartVOApi>
    {
        return ShoppingCartVOApi::class.java
    }

    fun calculateAmount(params: Map<String, String>, callback: ICallBack<ResponseBean<CalculateAmountData>>): ResourceSubscriber<ResponseBean<CalculateAmountData>>
    {
        return request(mService.calculateAmount(params), callback)
    }

    fun getCartList(params: Map<String, String>, callback: ICallBack<ResponseBean<CartItemDataList>>): ResourceSubscriber<ResponseBean<CartItemDataList>>
    {
        return request(mService.getCartList(params), callback)
    }

    fun changeCartInfo(params: Map<String, String>, callback: ICallBack<ResponseBean<ChangeCartItem>>): ResourceSubscriber<ResponseBean<ChangeCartItem>>
    {
        return request(mService.changeCart(params), callback)
    }

    /**
     * The delete and count responses are typed as plain string maps rather than dedicated data
     * classes.
     */
    fun deleteCartItem(params: Map<String, String>, callback: ICallBack<ResponseBean<Map<String, String>>>): ResourceSubscriber<ResponseBean<Map<String, String>>>
    {
        return request(mService.deleteCartItem(params), callback)
    }

    fun getCartCount(params: Map<String, String>, callback: ICallBack<ResponseBean<Map<String, String>>>): ResourceSubscriber<ResponseBean<Map<String, String>>>
    {
        return request(mService.getCartConut(params), callback)
    }

}
