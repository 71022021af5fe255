package com.quanedex.xiaozhuo.ui.mine.profileEdit.tag

// 自定义标签占位提示语
data class ConfigInfo(
    var custom_tag_hint: String? = null,
    var limit_tag_num: Int,
    var limit_tag_words: Int
)
