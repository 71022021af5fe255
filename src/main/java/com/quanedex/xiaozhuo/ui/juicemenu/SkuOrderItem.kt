/*
 * Pairs a SKU id with the quantity ordered, both kept as strings.
 */
package com.quanedex.xiaozhuo.ui.juicemenu

data class SkuOrderItem(val quantity: String, val sku_id: String)
