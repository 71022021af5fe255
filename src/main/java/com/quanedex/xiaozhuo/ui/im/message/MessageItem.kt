/*
 * Describes one chat message as read from JSON: sender and receiver ids, text, type, and read and
 * delete flags kept as strings, plus both members' statuses as integers.
 */
package com.quanedex.xiaozhuo.ui.im.message

data class MessageItem(
    var channel_id: String? = null,
    var ctime: Long? = null,
    var ext: Ext? = null,
    var from_id: String,
    var is_read: String,
    var msg: String,
    var msg_id: String,
    var msg_sharding_date: String? = null,
    var mtime: String? = null,
    var source: String? = null,
    var status: String? = null,
    var to_id: String,
    var type: String,
    var is_del: String,
    var account_id: String,
    var time_text: String,
    var from_member_status: Int,
    var to_member_status: Int
)
