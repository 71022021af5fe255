/*
 * Holds one address record. Every field is nullable and defaults to null, so an instance can be
 * built with no arguments. Serializable lets it pass through Java serialization.
 */
package com.quanedex.xiaozhuo.ui.address

import java.io.Serializable

data class DefaultAddressData(
    var account_id: String? = null,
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
    var street: String? = null
) : Serializable {

}
