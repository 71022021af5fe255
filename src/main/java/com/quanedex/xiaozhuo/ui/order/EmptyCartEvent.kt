package com.quanedex.xiaozhuo.ui.order

/**
 * 功能: 清空购物车
 */
data class EmptyCartEvent(val boolean: Boolean)
