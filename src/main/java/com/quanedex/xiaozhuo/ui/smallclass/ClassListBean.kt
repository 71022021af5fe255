/*
 * Holds one small-class page's data: titles and description, class and series lists, an image,
 * bottom info and optional share info.
 */
package com.quanedex.xiaozhuo.ui.smallclass

import com.quanedex.xiaozhuo.ui.goods.ShareInfo

/**
 * Only offset is mutable, defaulting to 0; only share_info may be null.
 */
data class ClassListBean(
        val bottom_info: BottomInfo,
        val class_list: List<Class>,
        val class_series_list: List<ClassSeries>,
        val page_title: String,
        val small_class_desc: String,
        val small_class_title: String,
        val small_class_image_info: ImageInfo,
        var offset: Int = 0,
        val top_title: String,
        val share_info: ShareInfo?
)
