/*
 * Holds one page of order-list data: empty_info, invoice, empty_list_logo and the mutable list
 * must be passed to the constructor, while titles, URLs and paging values default to null.
 */
package com.quanedex.xiaozhuo.ui.order.bean

import com.quanedex.xiaozhuo.ui.visitor.EmptyInfo

/**
 * total is a nullable String while next, p and size are nullable Ints, so counts need converting
 * before arithmetic.
 */
data class Data(
    var empty_info: EmptyInfo,
    var invoice: Invoice,
    var empty_list_logo: EmptyImageInfo,
    var enter_goods_title:String ? = null,    //    进货
    var enter_goods_url:String ? = null,      //    进货
    var empty_list_title:String ? = null,
    var goods_order_title:String ? = null,        //    进货说明
    var goods_order_url:String ? = null,          //    进货说明
    var gift_order_title:String ? = null,         //    赠品说明
    var gift_order_url:String ? = null,           //    赠品说明
    var goods_order_list_type: List<GoodsOrderType> ?= null,
    var list: MutableList<OrderListItem>,
    var next:Int ? = null,
    var p:Int ? = null,
    var size:Int ? = null,
    var total:String ? = null

)
