/*
 * An extra entry made of an optional image and title.
 */
package com.quanedex.xiaozhuo.ui.myoranges

data class More(
    var image: Image? = null,
    var title: String? = null
)
