/*
 * Holds an optional pop_image, which is null by default.
 */
package com.quanedex.xiaozhuo.utils

data class Data(
    var pop_image: PopImage? = null
)
