/*
 * One page of topic items, with optional paging numbers.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

data class TopicParticipateData(
    var list: List<TopicParticipateItem>,
    var p: Int? = null,
    var size: Int? = null,
    var total: Int? = null
)
