/*
 * Holds the header data found in a talk response's top_info: display texts and four images, each
 * described by a WeatherInfo.
 */
package com.quanedex.xiaozhuo.ui.talk

data class TopInfo(val area_text: String,
                   val day_text: String,
                   val month_text: String,
                   val people_text: String,
                   val search_placeholder: String,
                   val weather_info: WeatherInfo,
                   val logo_info: WeatherInfo,
                   val banner_info: WeatherInfo,
                   val search_icon: WeatherInfo)
