/*
 * Holds one address record as mutable fields, nullable and null by default except isFinish, a
 * plain Boolean starting false.
 */
package com.quanedex.xiaozhuo.ui.address.bean

import java.io.Serializable

/**
 * Java Serializable means an AddressItem can be written as a byte stream, since its String, Int
 * and Boolean fields are serializable too.
 */
data class AddressItem(
    var account_id: String? = null,

    var isFinish: Boolean = false,

    var address_id: String? = null,

    var city: String? = null,

    var ctime: String? = null,

    var district: String? = null,

    var id: Int? = null,

    var is_default: Int? = null,

    var mobile: String? = null,

    var mtime: String? = null,

    var province: String? = null,

    var receiver: String? = null,

    var status: Int? = null,

    var street: String? = null,

    var room_number: String? = null,

    var title: String? = null,
    var longitude: String? = null,
    var latitude: String? = null,

    var support_delivery: String? = null,
    var support_delivery_text: String? = null
) : Serializable
