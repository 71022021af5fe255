package com.quanedex.xiaozhuo.ui.order.bean

/**
 * 运送方式信息
 */
data class ExpressTypeInfos(
        var title: String? = null,
        var list: List<ExpressItem>? = null//运送方式列表
)
