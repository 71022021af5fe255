package com.quanedex.xiaozhuo.ui.homevideo.bean

/**
 * 文章列表节点
 */
data class ArticleItem(
    var id: String? = null,
    var title: String? = null,
    var url: String? = null
)
