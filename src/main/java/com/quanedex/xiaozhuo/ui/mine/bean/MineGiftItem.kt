package com.quanedex.xiaozhuo.ui.mine.bean

//我的—我的礼物 实体类

data class MineGiftItem(

    /**
     * coupon_image_info : {"url":"","link":""}
     * expire_text : 2022-9-30 13:02前使用
     * receive_text : 收到赠送
     * sender :
     * send_text : 享折扣
     * coupon_name : 200日元优惠券
     * coupon_desc : 10月1日主题班硕士
     * use_type : 1 使用状态：0未使用，1已使用，-1已过期，-2开始时间前
     */
    var coupon_image_info: CouponImageInfo? = null,
    var expire_text: String? = null,
    var receive_text: String? = null,
    var sender: String? = null,
    var send_text: String? = null,
    var coupon_name: String? = null,
    var coupon_desc: String? = null,
    var use_type: Int? = null


)
