/*
 * Holds the detail data for one goods item. GoodsInfoModel's detail request wraps it in
 * ResponseBean. Most values are plain strings or Int codes, and the images, delivery,
 * customer-service, gls and sharing data sit in nested bean types.
 */
package com.quanedex.xiaozhuo.ui.goods

/**
 * Only share_info is nullable, so code reading it must handle null. gls_link is the one var, and
 * slide_image is a MutableList, so holders can change both after construction.
 */
data class GoodsInfoBean(
    val add_bag_text: String,
    val bag_image_info: BagImageInfo,
    val sold_out_image: BagImageInfo,
    val bottom_info: BottomInfo,
    val brand_name: String,
    val buy_text: String,
    val delivery_text: String,
    val shopping_cart_type: Int,
    val delivery: Int,
    val delivery_alert_info: DeliveryAlertInfo,
    val customer_service_image_info: CustomerServiceImageInfo,
    val customer_service_link: String,
    val gls_info: GlsInfo,
    var gls_link: String,
    val goods_id: String,
    val goods_image: List<GoodsImage>,
    val goods_name: String,
    val goods_name_en: String,
    val goods_price: String,
    val goods_price_desc: String,
    val original_price: String,
    val goods_repertory: String,
    val alert_text: String,
    val in_sale_time: Int,
    val gls_padding: Int,
    val main_image: SlideImage,
    val remark: String,
    val sale_time_desc: String,
    val slide_image: MutableList<SlideImage>,
    val sold_out_type: Int,
    val share_info: ShareInfo?)
