/*
 * Click handler that closes the cart by calling dismissCart on the given CartView.
 */
package com.quanedex.xiaozhuo.ui.bottomcart

import android.view.View

class CartViewDismissClickListener(
    private val cartView: BottomCartView.CartView
) : (View) -> Unit {
    override fun invoke(view: View) {
        cartView.dismissCart()
    }
}
