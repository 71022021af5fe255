package com.quanedex.xiaozhuo.ui.vipenter.photo

/**
 * 故事模块
 */
data class Story(
    var example: StoryExample? = null,
    var limit_num: Int?= null, // 标签限制数量
    var limit_words: Int?= null,// 简介字数
    var list: List<StoryItem>? = null,
    var sub_title: String? = null, //信息列表副标题
    var title: String? = null
)
