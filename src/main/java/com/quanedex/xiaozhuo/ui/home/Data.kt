/*
 * Holds the home screen's display data: text fields, three Logo icons, an ImageInfo card list and
 * a background string, all as nullable mutable properties.
 */
package com.quanedex.xiaozhuo.ui.home

/**
 * Every property defaults to null, so Data() builds with no arguments and fields can be set later;
 * readers must null-check each one.
 */
data class Data(
    var app_area: String? = null,
    var app_title: String? = null,
    var week_text: String? = null,
    var day_text: String? = null,
    var area_weather_text: String? = null,
    var area:String?=null,
    var date:String?=null,
    var weather:String?=null,
    var search_placeholder: String? = null,
    var logo_icon: com.quanedex.xiaozhuo.ui.home.Logo? = null,
    var scan_qrcode_icon: com.quanedex.xiaozhuo.ui.home.Logo? = null,
    var search_icon: com.quanedex.xiaozhuo.ui.home.Logo? = null,
    var card_list: List<ImageInfo>? = null,
    var background: String? = null
)
