package com.quanedex.xiaozhuo.ui.homevideo.bean

/**
 * 文章列表（分页）
 */
data class Data(
    var list: List<ArticleItem>? = null,
    var next: Int? = null,
    var p: Int? = null,
    var size: Int? = null,
    var total: Int? = null
)
