/*
 * Keeps the shopping-cart screen's state: it loads cart items, remembers a checked flag per SKU,
 * and publishes the items, empty-state info, a recheck signal and the order amount through
 * LiveData. Each reload copies the remembered flags onto the fresh items. It also drops flags
 * whose SKU is gone, out of stock or not status "1". Selection changes, successful quantity
 * changes and reloads with remembered flags all run calculateAmount. changeCart, cartValidCount
 * and getCartItem read cartItems.value with !!, so a list must be loaded before they run.
 */
package com.quanedex.xiaozhuo.ui.shoppingcart.vo

import android.app.Application

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.util.GsonUtils
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.visitor.EmptyInfo
import com.quanedex.xiaozhuo.utils.params.PublicParams

class ShoppingCartVOViewModel(application: Application): BaseViewModel(application) {

    private val mModel by lazy {
        ModelManager.getModel(ShoppingCartVOModel::class.java)
    }

    companion object {
        const val secretShopType = "1"
    }

    val cartItems by lazy {
        MutableLiveData<CartItemDataList>()
    }

    /**
     * Checked flags keyed by sku_id. The map outlives list reloads and can hold false entries;
     * onDestroy clears it.
     */
    private val checkedMap by lazy {
        mutableMapOf<String, Boolean>()
    }

    val calculateAmountData by lazy {
        MutableLiveData<CalculateAmountData?>()
    }

    val changeAllCheckStatus by lazy {
        MutableLiveData<Boolean>()
    }

    val mEmptyInfo: MutableLiveData<EmptyInfo> by lazy { MutableLiveData<EmptyInfo>() }

    fun getCartLisForFirst(){
        getCartList()
    }

    private fun getCartList() {
        val params = PublicParams.paramsMap
        params["type"] = "1"

        makeRequest(mModel.getCartList(params, object : ICallBack.CallBackImpl<ResponseBean<CartItemDataList>>()
        {
            override fun onNext(data: ResponseBean<CartItemDataList>?) {
                // The screen updates only on a success code with a data body; other replies are
                // ignored.
                if (data != null && data.error_code == 0 && data.data != null) {
                    //商品数据
                    update(mEmptyInfo, data.data!!.empty_info)
                    update(cartItems, data.data!!)
                    //选中状态
                    if (checkedMap.isNotEmpty()) {
                        val removeKeyList = ArrayList<String>()
                        for ((key, value) in checkedMap) {
                            val removeKey =
                                cartItems.value!!.list.find { it.sku_id == key }
                            // Missing, out-of-stock or inactive SKUs lose their flag; surviving
                            // ones have it copied onto the fresh item object.
                            if (removeKey == null ||
                                removeKey.sku_repertory <= 0 ||
                                removeKey.sku_status != "1"
                            ) {
                                // Keys are collected and removed afterwards, because removing from
                                // the map while iterating it would throw
                                // ConcurrentModificationException.
                                removeKeyList.add(key)
                            } else {
                                removeKey.isChecked = value
                            }
                        }
                        for (item in removeKeyList) {
                            checkedMap.remove(item)
                        }

                        // Signals the view to refresh its select-all state whenever remembered
                        // flags existed before the reload.
                        update(changeAllCheckStatus, true)

                        calculateAmount()
                    }
                }
            }
        }))
    }
    //删除商品
    fun deleteCartItem(skuId: String) {
        val params = PublicParams.paramsMap
        params["type"] = "1"
        params["sku_id"] = skuId

        makeRequest(mModel.deleteCartItem(params, object:ICallBack.CallBackImpl<ResponseBean<Map<String, String>>>(){
            override fun onNext(data: ResponseBean<Map<String, String>>?) {
                if (data != null) {
                    if (data.error_code == 0) {
                        // The toast reports the count returned in the "result" field.
                        data.data?.let { update(mToastString, "删除了" + it["result"] + "件商品") }
                        // After a delete, the list is reloaded and the global cart count is
                        // refreshed.
                        getCartLisForFirst()
                        XiaoZhuoApplication.updateCartCount()
                    }
                }
            }
        }))

    }

    //改变单个商品选中状态
    fun changeCheckStatus(checked: Boolean, position: Int, skuId: String) {
        // An unchecked SKU stays in the map as a false entry rather than being removed.
        checkedMap[skuId] = checked
        calculateAmount()
    }

    //selectorAll 全选
    fun checkAll() {
        if (cartItems.value == null) { return }
        for (i in 0 until cartItems.value!!.list.size) {
            // Only active, in-stock items are checked; flags for other SKUs are left as they were.
            if (cartItems.value!!.list[i].sku_status == "1" && cartItems.value!!.list[i].sku_repertory > 0) {
                checkedMap[cartItems.value!!.list[i].sku_id] = true
            }
        }
        calculateAmount()
    }

    //selectorAll 全不选
    fun unCheckAll() {
        // Only values are overwritten, so the key set stays the same and iteration is not
        // disturbed.
        for (key in checkedMap.keys) {
            checkedMap[key] = false
        }
        calculateAmount()
    }

    //增减购物车
    fun changeCart(position: Int, quantity: Int) {
        val params = PublicParams.paramsMap

        // The position indexes the current list and fails if no list is loaded.
        val cartItemData: CartItemData = cartItems.value!!.list[position]
        params["goods_id"] = cartItemData.goods_id
        params["sku_id"] = cartItemData.sku_id
        params["type"] = "1"
        params["shopping_quantity"] = quantity.toString()
        params["op"] = "change"

        makeRequest(mModel.changeCartInfo(params, object:ICallBack.CallBackImpl<ResponseBean<ChangeCartItem>>(){
            override fun onNext(data: ResponseBean<ChangeCartItem>?) {
                // The cart count refreshes whatever the outcome.
                XiaoZhuoApplication.updateCartCount()
                if (data != null) {
                    when(data.error_code){
                        0 ->{
                            // The item is found by the SKU echoed in the response, not by the
                            // position that was sent.
                            val index = cartItems.value!!.list.indexOfFirst { it.sku_id == data.data!!.sku_id }
                            cartItems.value!!.list[index].shopping_quantity = data.data!!.shopping_quantity
                            calculateAmount()
                        }
                        // Both codes mean insufficient stock; the list is reloaded to show the
                        // server's quantities.
                        4120554, 4120555->{
                            update(mToastString, "商品库存不足")
                            getCartLisForFirst()
                        }
                    }
                }
            }
        }))
    }

    /**
     * 提交前计算金额
     */
    private fun calculateAmount() {
        //选择数据判空
        var isEmpty = true
        // isEmpty stays true only if every flag is false, so {a:false, b:true} gives false.
        for (value in checkedMap.values) {
            if (value || !isEmpty){
                isEmpty = false
            }
        }
        // With nothing checked, the amount is cleared to null and no request is made.
        if (isEmpty || checkedMap.isEmpty()) {
            update(calculateAmountData, null)
            return
        }
        //本地计算
        var mTotalFloat = 0f
        for (i in 0 until cartItems.value!!.list.size) {
            val item = cartItems.value!!.list[i]
            // For example, price "12.50" × 2 plus "3.00" × 1 gives 28.0, posted as "28.00".
            if (checkedMap.keys.contains(item.sku_id) && checkedMap[item.sku_id]!!) {
                mTotalFloat += item.sku_price.toFloat() * item.shopping_quantity
            }
        }
        // A local estimate is posted first so the total shows before the server replies.
        update(calculateAmountData, CalculateAmountData("", String.format("%.2f", mTotalFloat), "合计："))

        //请求数据
        val params = PublicParams.paramsMap

        // A JSON list of the checked SKUs with their current quantities.
        params["buy_info_list"] = getBuyInfoJson()
        params["order_type"] = "1"

        makeRequest(mModel.calculateAmount(params, object:ICallBack.CallBackImpl<ResponseBean<CalculateAmountData>>(){
            override fun onNext(data: ResponseBean<CalculateAmountData>?) {
                if (data != null) {
                    when (data.error_code) {
                        0 -> {
                            // The server's figure replaces the local estimate; failures leave the
                            // estimate in place.
                            update(calculateAmountData, data.data!!)
                        }
                    }
                }
            }
        }))
    }

    fun cartCheckedIsEmpty(): Boolean {
        var isEmpty = true
        for (value in checkedMap.values) {
            if (value || !isEmpty){
                isEmpty = false
            }
        }
        // This uses the same emptiness test as calculateAmount, so both agree on when nothing is
        // selected.
        return isEmpty || checkedMap.isEmpty()
    }

    /**
     * 获取选中的商品数量
     * @return
     */
    fun cartCheckedCount(): Int {
        return checkedMap.count { it.value }
    }

    /**
     * 获取有效商品数量
     * @return
     */
    fun cartValidCount(): Int {
        // Valid means status "1" and stock not zero. Unlike checkAll's > 0 test, a negative stock
        // counts here.
        return cartItems.value!!.list.count { it.sku_status == "1" && it.sku_repertory != 0 }
    }

    data class BuyInfo(val sku_id: String, val quantity: Int)

    /**
     * 提交的订单 列表
     */
    fun getBuyInfoJson(): String {
        val buyItems = ArrayList<BuyInfo>()
        /**
         * For {"A": true, "B": false} with A at quantity 3, this gives
         * [{"sku_id":"A","quantity":3}]. A checked SKU that is not in the current list is skipped.
         */
        for ((key, value) in checkedMap) {
            if (value) {
                getCartItem(key)?.let {
                    buyItems.add(BuyInfo(sku_id = it.sku_id, quantity = it.shopping_quantity))
                }
            }
        }
        return GsonUtils.toJson(buyItems)
    }

    /**
     * A linear search over the loaded list; it returns null when no item has that SKU.
     */
    private fun getCartItem(skuid: String): CartItemData? {
        for (item in cartItems.value!!.list) {
            if (item.sku_id == skuid) {
                return item
            }
        }
        return null
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Selections are cleared when the owner is destroyed, so they do not carry over to a new
        // screen.
        checkedMap.clear()
    }
}
