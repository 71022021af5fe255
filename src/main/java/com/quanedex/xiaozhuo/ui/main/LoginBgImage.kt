/*
 * Serializable holder of an image URL, height and weight, all nullable strings.
 */
package com.quanedex.xiaozhuo.ui.main

data class LoginBgImage(
    var height: String? = null,
    var image_url: String? = null,
    var weight: String? = null
) : java.io.Serializable
