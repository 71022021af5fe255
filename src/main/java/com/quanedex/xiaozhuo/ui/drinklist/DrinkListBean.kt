/*
 * Models the drink series response: goods items, top, bottom and image info, plus share data that
 * may be null.
 */
package com.quanedex.xiaozhuo.ui.drinklist

import com.quanedex.xiaozhuo.utils.share.ShareData

data class DrinkListBean(
        val bottom_info: BottomInfo,
        val list: List<GoodsItem>,
        val share_info: ShareData?,
        val image_info: ImageInfo,
        val top_info: TopInfo
)
