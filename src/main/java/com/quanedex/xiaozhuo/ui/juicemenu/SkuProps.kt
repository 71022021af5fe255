/*
 * Holds one name and value pair from a SKU's property list.
 */
package com.quanedex.xiaozhuo.ui.juicemenu

data class SkuProps(val name: String, val value:String)
