/*
 * Plain nullable profile fields of an account, each defaulting to null, used in topic notification
 * data.
 */
package com.quanedex.xiaozhuo.ui.topicnotify

data class TriggerAccountInfo(
    var account_id: String? = null,
    var avatar: String? = null,
    var is_show_company: Int? = null,
    var is_show_job: Int? = null,
    var nick_name: String? = null,
    var company: String? = null,
    var job: String? = null
)
