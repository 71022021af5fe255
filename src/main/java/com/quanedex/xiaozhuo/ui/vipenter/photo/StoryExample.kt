/*
 * Holds a story example: a title with a list of sample strings.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

data class StoryExample(
    var list: List<String>? = null,
    var title: String? = null
)
