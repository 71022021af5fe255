/*
 * Holds version, integer close_type and force_upgrade codes, link_type and link_value, and an
 * ImageInfoX; every field defaults to null when absent.
 */
package com.quanedex.xiaozhuo.ui.main

import java.io.Serializable

data class UpgradeInfo(
        var close_type: Int? = null,
        var force_upgrade: Int? = null,
        var image_info: ImageInfoX? = null,
        var link_type: Int? = null,
        var link_value: String? = null,
        var version: String? = null
) : Serializable
