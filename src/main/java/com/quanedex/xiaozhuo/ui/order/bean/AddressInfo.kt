/*
 * Holds one address record: receiver, region parts, contact, identity-card and coordinate fields,
 * stored as nullable strings except the Int support_delivery.
 */
package com.quanedex.xiaozhuo.ui.order.bean

/**
 * All eighteen properties default to null, so an empty instance is valid.
 */
data class AddressInfo(
    var address_id: String? = null,
    var buyer_id: String? = null,
    var city: String? = null,
    var district: String? = null,
    var identity_card_negative: String? = null,
    var identity_card_number: String? = null,
    var identity_card_positive: String? = null,
    var mobile: String? = null,
    var province: String? = null,
    var receiver: String? = null,
    var street: String? = null,
    var title: String? = null,
    var room_number: String? = null,
    var zipcode: String? = null,
    var longitude: String? = null,
    var latitude: String? = null,
    var support_delivery: Int? = null,
    var support_delivery_text: String? = null
)
