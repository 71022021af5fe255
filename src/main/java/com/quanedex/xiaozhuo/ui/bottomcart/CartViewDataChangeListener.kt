/*
 * Forwards the cart adapter's data-change callback to CartView.onCartDataChange.
 */
package com.quanedex.xiaozhuo.ui.bottomcart

import com.quanedex.xiaozhuo.ui.juicemenu.widget.JuiceCartAdapter

class CartViewDataChangeListener(
    private val cartView: BottomCartView.CartView
) : JuiceCartAdapter.OnDataChangeListener {
    override fun onDataChange() {
        cartView.onCartDataChange()
    }
}
