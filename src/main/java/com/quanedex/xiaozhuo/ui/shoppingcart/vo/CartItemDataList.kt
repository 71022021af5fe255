/*
 * The getCartList payload: the cart lines, a count and the info shown for an empty cart.
 */
package com.quanedex.xiaozhuo.ui.shoppingcart.vo

import com.quanedex.xiaozhuo.ui.visitor.EmptyInfo

data class CartItemDataList(
    val list: List<CartItemData>,
    val count: Int,
    var empty_info: EmptyInfo
)
