/*
 * Holds one topic entry; every field is nullable and defaults to null.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

data class TopicItem(
    var image_info: BgImage? = null,
    var comment_count: Int? = null,
    var gls_id: String? = null,
    var is_hot: Int? = null,
    var topic_abstract: String? = null,
    var topic_id: String? = null,
    var topic_title: String? = null,
    var topic_url: String? = null
)
