/*
 * Groups PhotographItem entries, an Example, titles and tip fields; tips_detail and
 * tips_detail_bold default to an empty string, while every other property defaults to null.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

data class Photograph(
    var example: Example? = null,
    var list: List<PhotographItem>? = null,
    var sub_title: String? = null,
    var title: String? = null,
    var tips_image_url: String? = null,
    var tips_title: String? = null,
    var tips_detail:String? = "",
    var tips_detail_bold: String? = ""
)
