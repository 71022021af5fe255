/*
 * Groups the order confirmation payload carried in OrderConfirmBean.data: address, amounts, goods,
 * delivery, shops and arrival details.
 */
package com.quanedex.xiaozhuo.ui.order.bean

/**
 * goods_sku_info and shop_list have no defaults and must be passed; every other field defaults to
 * null.
 */
data class OrderConfirmData(
    var address_info: AddressInfo? = null,
    var amount_info: AmountInfo? = null,
    var goods_sku_info: List<GoodsSkuInfo>,
    var order_text_list: List<OrderText>? = null,
    var page_config: PageConfig? = null,
    var self_pick_up_address: selfPickUpAddress? = null,
    var express_type_info: ExpressTypeInfo? = null,
    val shop_list: List<Shop>,
    var plan_arrive_time_info: PanArriveTimeInfo? = null,
    var is_gift: Int? = null,
    var type: Int? = null
)
