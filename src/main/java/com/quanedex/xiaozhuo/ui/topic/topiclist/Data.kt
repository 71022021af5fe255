/*
 * Holds a page of TopicItem entries with nullable paging counters next, p, size and total.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

data class Data(var list: List<TopicItem>, var next: Int? = null, var p: Int? = null, var size: Int? = null, var total: Int? = null)
