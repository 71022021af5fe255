/*
 * Holds an optional title and description, both null by default.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class FlowerPreSell(
        var title:String? = null,
        var desc:String? = null
)
