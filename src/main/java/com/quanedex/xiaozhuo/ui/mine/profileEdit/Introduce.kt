/*
 * One entry in which field and limit_words are required and limit_words alone is read-only.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

data class Introduce(
    var field: String,
    var placeholder: String? = null,
    var switch: Int? = null,
    var title:String? = null,
    var value: String? = null,
    var image_url: String? = null,
    val limit_words: Int
)
