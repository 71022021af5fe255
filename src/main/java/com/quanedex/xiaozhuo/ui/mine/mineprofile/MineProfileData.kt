/*
 * Groups the values of one profile record into a single data class, holding photos as ImageBean
 * items and tags as TagData items.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

import com.quanedex.xiaozhuo.ui.mine.profileEdit.ImageBean

/**
 * As a data class, its equals, hashCode and copy cover every constructor property. Only the two
 * inspiration counts are var, so they can be changed in place. Only vip_icon, ambassador_info and
 * icon_list may be null.
 */
data class MineProfileData(
    val account_id: String,
    val add_icon_url: String,
    val avatar: String,
    val follow_image: String,
    val follow_status: String,
    val greet_image: String,
    val introduction: String,
    val is_me: Int,
    val nick_name: String,
    val no_inspiration_text: String,
    val photograph: List<ImageBean>,
    val send_gift_image: String,
    val white_edit_icon_url: String,
    val gray_edit_icon_url: String,
    val tag_list: List<TagData>,
    val inspiration_title: String,
    val like_inspiration_title: String,
    var inspiration_num: Int,
    var like_inspiration_num: Int,
    val is_pick_orange: Int,
    val pick_orange_text: String,
    val energy_icon_url: String,
    val energy_num: String,
    val energy_num_type: Int,
    val vip_icon: String?,
    val energy_url: String,
    val report_link: String,
    val report_blacklist_alert: String,
    val report_blacklist_status: Int,
    val ambassador_info: AmbassadorInfo?,
    val icon_list: List<AmbassadorInfo>?,
)
