/*
 * Groups the order confirmation details into nested objects and lists, and every property except
 * the SKU list is nullable with a null default.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class OrderDrinkConfirmData(
    var amount_info: AmountDrinkInfo ?= null,
    var can_create_delivery_order: Int ?= null,
    var type: Int ?= null,
    var eat_type_list: List<EatType> ?= null,
    var goods_sku_info: List<GoodsDrinkSkuInfo>,
    var packing_info: PackingDrinkInfo ?= null,
    var page_config: PageDrinkConfig ?= null,
    var plan_arrive_time_info: PlanArriveTimeInfo ?= null,
    var delivery_help_info: DeliveryHelpInfo ?= null,
    var delivery_alert_info: DeliveryAlertInfo ?= null,
    var address_info: AddressInfo ?= null,
    var flower_pre_sell: FlowerPreSell ?= null,
    var express_type_info: ExpressTypeInfos ?= null,
    var order_text_list: List<OrderText>? = null
)
