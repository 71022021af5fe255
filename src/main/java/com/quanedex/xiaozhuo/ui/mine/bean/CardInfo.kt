/*
 * Holds card fields in one mutable value type; every property is nullable and defaults to null, so
 * readers must handle absence.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

/**
 * The generated equals, hashCode and copy cover all thirteen properties.
 */
data class CardInfo(
		var card_num: String? = null,
		var member_range_time_text: String? = null,
		var card_background: String? = null,
		var card_background_info: CardImageInfo? = null,
		var member_end_time_text: String? = null,
		var card_text: String? = null,
		var member_card_link: String? = null,
		var xz_vo_image_url: CardImageInfo? = null,
		var card_desc: String? = null,
		var card_small_desc: String? = null,
		var card_desc_url: String? = null,
		var icon_more_url: String? = null,
		var recharge_status: Int? = null
)
