/*
 * Holds two nullable text fields, both null by default, and is Serializable.
 */
package com.quanedex.xiaozhuo.ui.inspiration

import java.io.Serializable

data class NoAddEnergy(
    var button_text: String? = null,
    var publish_desc: String? = null
) : Serializable
