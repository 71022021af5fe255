/*
 * Nullable image id and URL that both default to null, so the class can be built with no
 * arguments.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

data class PhotographItem(
     var image_id:String? = null,
     var image_url:String? = null
)
