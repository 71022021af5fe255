/*
 * Click handler that opens or closes the cart panel only when bottomCartView.type is 1. Clicks
 * with any other type are ignored.
 */
package com.quanedex.xiaozhuo.ui.bottomcart

import android.view.View
import com.quanedex.xiaozhuo.R

/**
 * 购物车-按钮点击
 */
class CartViewToggleClickListener(
    private val cartView: BottomCartView.CartView
) : (View) -> Unit {
    override fun invoke(view: View) {
        if (cartView.bottomCartView.type == 1) {
            val bgView = cartView.findViewById<View>(R.id.view_bg_juice_cart)
            // The background's visibility serves as the open state, so visible means the cart is
            // open and the click closes it.
            if (bgView.visibility == View.VISIBLE) {
                cartView.dismissCart()
            } else {
                cartView.showCart()
            }
        }
    }
}
