/*
 * Holds one goods line of an order; quantity and final price are kept as strings, so callers must
 * parse them before arithmetic.
 */
package com.quanedex.xiaozhuo.ui.order.bean

/**
 * Every field defaults to null, giving a no-argument constructor.
 */
data class OrderGoodsItem(
    public var item_id: String? = null,
    public var goods_id: String? = null,
    public var goods_name: String? = null,
    public var shopping_quantity: String? = null,
    public var sku_final_price: String? = null,
    public var sku_id: String? = null,
    public var sku_image_info: SkuImageInfo? = null,
    public var sku_props_list: List<String>? = null
)
