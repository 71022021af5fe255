/*
 * One topic row; the adapter shows its title, comment count and image, and opens topic_url when
 * tapped.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

data class TopicParticipateItem(
    var image_info: TopicParticipateBgImage? = null,
    var comment_count: Int? = null,
    var topic_abstract: String? = null,
    var topic_discuss_title: String? = null,
    var topic_id: String? = null,
    var topic_title: String? = null,
    var topic_url: String? = null
)
