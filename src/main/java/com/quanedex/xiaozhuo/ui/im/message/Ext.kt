/*
 * Holds the extra data attached to a chat message: mostly nullable strings plus one flag, and
 * parsed image, goods, gift and order objects. The secondary constructor fills only the fields
 * that match the given type and leaves the rest at their defaults.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.util.iconutils.ImageInfo
import com.quanedex.xiaozhuo.ui.gift.GiftItemData

data class Ext(var type: String?) {

    var goods_id: String? = null
    var higo_goods: String? = null
    var image_path: String? = null

    // 订单类型消息
    var item_id: String? = null
    var item_type: String? = null
    var pay_id: String? = null


    var can_five_back: Boolean = false
    var cancel: String? = null
    var chat_list_text: String? = null
    var confirm: String? = null
    var confirm_url: String? = null
    var desc: String? = null
    var extra_tips: String? = null
    var from_text: String? = null
    var gift_id: String? = null
    var hifive_type: String? = null
    var icon: String? = null
    var icon_desc: String? = null
    var image_id: String? = null
    var to_text: String? = null

    var imageInfo: ImageInfo?=null
    var goodsData: GoodsData?=null
    var giftItemData: GiftItemData?=null
    var orderData: OrderData?=null

    /**
     * For "goods", content goes to goods_id and higo to higo_goods. For "image_path", content goes
     * to image_path. For "order", content, higo and payId go to item_id, item_type and pay_id. Any
     * other type sets only type.
     */
    constructor(type: String, content: String, higo: String? = null, payId: String? = null):this(type){
        when (this.type) {
            "goods" -> {
                goods_id = content
                higo_goods = higo
            }
            "image_path" -> {
                image_path = content
            }
            "order" -> {
                item_id = content
                item_type = higo
                pay_id = payId
            }
        }

    }

    companion object
}
