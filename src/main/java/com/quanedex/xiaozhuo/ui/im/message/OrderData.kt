package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.xiaozhuo.ui.order.orderdetail.SkuImageInfo

// 订单消息
data class OrderData(
        // 商品描述
        val goods_name: String,
        // 订单日期
        val order_date: String,
        // 订单id
        val order_id: String,
        // 订单状态
        val order_status_text: String,
        // 商品数量
        val shopping_quantity: Int,
        // 商品价格
        val sku_final_price: String,
        // 商品图片信息
        val sku_image_info: SkuImageInfo,
        // 商品属性
        val sku_props_list: List<String>,
        // 跳转链接
        val redirect_url:String
)
