/*
 * Holds one small-class phase detail as delivered to SmallClassModel.getSmallClassDetailData:
 * lessons, titles, images, series, sharing and bottom info.
 */
package com.quanedex.xiaozhuo.ui.smallclass

import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.ShareInfo

/**
 * The snake_case property names match the response fields one to one.
 */
data class SmallClassDetailBean(
	val bottom_info: BottomInfo,
	val share_info: ShareInfo,
	val class_list: List<ClassDetailItem>,
	val class_num: Int,
	val id: Int,
	val main_image_info: MainImageInfoX,
	val page_title: String,
	val phase_desc: String,
	val phase_no: String,
	val phase_subtitle: String,
	val phase_title: String,
	val series_info: SeriesInfo,
	val title: String
)
