/*
 * Holds one talk topic entry, with its images, titles, abstract, link and update time.
 */
package com.quanedex.xiaozhuo.ui.talk

data class TalkItem(
    val content: String,
    val topic_abstract: String,     //摘要
    val topic_discuss_title: String,
    val topic_id: String,   //话题id
    val topic_image_list: List<TopicImage>,
    val topic_title: String,    //话题标题
    val topic_url: String,
    val ctime: String   //更新时间
)
