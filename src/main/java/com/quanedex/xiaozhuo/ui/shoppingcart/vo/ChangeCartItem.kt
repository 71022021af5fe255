/*
 * The changeCart payload: a SKU id and its quantity as the server returns them.
 */
package com.quanedex.xiaozhuo.ui.shoppingcart.vo

data class ChangeCartItem(val shopping_quantity: Int, val sku_id: String)
