/*
 * Immutable holder of an energy entry's texts, coin id and image, where only the title may be
 * null.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class EnergyInfo(
    val button_text: String,
    val coin_id: String,
    val desc: String,
    val image_info: DrinkOrderImageInfo,
    val title: String?
)
