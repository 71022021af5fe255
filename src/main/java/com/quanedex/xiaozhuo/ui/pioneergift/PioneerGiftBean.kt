package com.quanedex.xiaozhuo.ui.pioneergift

import com.quanedex.xiaozhuo.utils.share.ShareData

// 拓荒礼包数据
data class PioneerGiftBean(
    val bottom_info: BottomInfo,
    val list: List<PioneerGiftItem>,
    val share_info: ShareData?,
    val top_info: TopInfo
)
