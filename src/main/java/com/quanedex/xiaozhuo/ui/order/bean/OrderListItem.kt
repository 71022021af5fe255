/*
 * Describes one order in a list: its OrderGoodsItem lines, button list, status text and colour,
 * payment id and amount, and quantity totals.
 */
package com.quanedex.xiaozhuo.ui.order.bean

/**
 * Every field defaults to null, so the class also gets a no-argument constructor.
 */
data class OrderListItem(
    public var item_list: List<OrderGoodsItem>? = null,
    public var order_button_list: List<OrderButton>? = null,
    public var order_date: String? = null,
    public var order_id: String? = null,
    public var order_from_type: Int? = null,
    public var order_status_text: String? = null,
    public var order_status_text_color: Int? = null,
    public var pay_id: String? = null,
    public var payable_amount: String? = null,
    public var order_detail_url: String? = null,
    public var total_quantity: Int? = null,
    public var total_quantity_text: String? = null
)
