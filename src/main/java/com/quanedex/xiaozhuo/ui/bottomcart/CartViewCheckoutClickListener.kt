/*
 * Turns the global cart list into an order payload and opens an order confirmation screen. When
 * the first cart item has a shop_id, items are grouped per shop, each shop holding one group of
 * SKUs. Otherwise a flat SKU list is sent, and the target screen depends on mGoodsType. Any item
 * with a count below 1 shows a toast and stops before any screen opens.
 */
package com.quanedex.xiaozhuo.ui.bottomcart

import android.content.Context
import android.util.Log
import android.view.View
import com.quanedex.framework.util.GsonUtils
import com.quanedex.framework.util.ToastUtil
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.juicemenu.HigoSkuOrderItem
import com.quanedex.xiaozhuo.ui.juicemenu.HigoSkuOrderItemSkus
import com.quanedex.xiaozhuo.ui.juicemenu.SkuOrderItem
import com.quanedex.xiaozhuo.ui.order.OrderConfirmActivity
import com.quanedex.xiaozhuo.ui.order.OrderConfirmDrinkActivity

/**
 * 购物车-结算
 */
class CartViewCheckoutClickListener(
    private val cartView: BottomCartView.CartView,
    private val context: Context
) : (View) -> Unit {
    /**
     * Only the first item's shop_id decides which branch every item follows.
     */
    override fun invoke(view: View) {
        // 按店铺分组下单
        if (XiaoZhuoApplication.cartSkuList.isNotEmpty() &&
            !XiaoZhuoApplication.cartSkuList[0].shop_id.isNullOrEmpty()
        ) {
            val skusItem = mutableListOf<HigoSkuOrderItem>()
            XiaoZhuoApplication.cartSkuList.forEach { skuInfo ->
                if (skuInfo.sku_count < 1) {
                    ToastUtil.show(context, "至少选择一件商品")
                    // This returns from invoke, not just from the lambda, so no screen opens even
                    // if earlier items were valid.
                    return
                }
                // Example: items A (shop 1), B (shop 2) and C (shop 1) produce two entries, with
                // shop 1 holding A and C.
                val oldSkusItem = skusItem.firstOrNull { it.shop_id == skuInfo.shop_id }
                if (oldSkusItem != null) {
                    // Every SKU of a shop goes into that shop's first and only group.
                    oldSkusItem.groups!![0].skus.add(SkuOrderItem(skuInfo.sku_count.toString(), skuInfo.sku_id))
                } else {
                    val groups = mutableListOf(HigoSkuOrderItemSkus(mutableListOf()))
                    skusItem.add(
                        HigoSkuOrderItem(skuInfo.shop_id!!,
                            groups
                        )
                    )
                    // groups is the same list already stored in the new item, so adding here fills
                    // that item.
                    groups[0].skus.add(SkuOrderItem(skuInfo.sku_count.toString(), skuInfo.sku_id))
                }

            }
            OrderConfirmActivity.open(context, 0, GsonUtils.toJson(skusItem), 2, 1)
            Log.d("XXXXXXXXXXXXXXXX", GsonUtils.toJson(skusItem))
        } else {
            // 无店铺信息
            val sku = mutableListOf<SkuOrderItem>()
            XiaoZhuoApplication.cartSkuList.forEach { skuInfo ->
                if (skuInfo.sku_count < 1) {
                    ToastUtil.show(context, "至少选择一件商品")
                    return
                }
                sku.add(SkuOrderItem(skuInfo.sku_count.toString(), skuInfo.sku_id))
            }
            // A mGoodsType of 2 opens the drink screen, 1 opens the general screen, and any other
            // value opens nothing.
            if (cartView.bottomCartView.mGoodsType == 2) {
                OrderConfirmDrinkActivity.open(
                    context,
                    GsonUtils.toJson(sku),
                    0
                )
            } else if (cartView.bottomCartView.mGoodsType == 1) {
                OrderConfirmActivity.open(context, 0, GsonUtils.toJson(sku), 2)
            }
        }
    }
}
