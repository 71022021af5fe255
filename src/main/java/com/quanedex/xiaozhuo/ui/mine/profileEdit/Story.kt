package com.quanedex.xiaozhuo.ui.mine.profileEdit

import java.io.Serializable

/**
 * 我的故事
 */
data class Story(
    var is_show: Int? = null,
    var add_dialog_example: String? = null,
    var add_dialog_placeholder: String? = null,
    var add_dialog_title: String? = null,
    var append_text: String? = null,
    var limit_words: Int,
    var list: List<Label>,
    var title:String? = null
):Serializable
