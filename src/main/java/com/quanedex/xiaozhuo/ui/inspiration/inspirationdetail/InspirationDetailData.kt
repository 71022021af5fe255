package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

/**
    灵感详情
 */
data class InspirationDetailData(
    val account_info: AccountInfo,
    val ctime: String,
    val description: String,
    val feed_type: Int,
    val gls_info: GlsInfo,
    val gls_url: String?,
    val id: String,
    val image_title: String,
    val item_list: List<Item>,
    val jump_type: Int,
    val jump_url: String,
    val title: String,
    val report_link:String,
    var like_num: Int,
    var like_num_text: String,
    var like_status: String,
    var shield_text: String,
    val share_info: ShareInfo
)
