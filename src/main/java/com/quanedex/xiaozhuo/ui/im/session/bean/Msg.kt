/*
 * Chat message record whose fields are all nullable with null defaults, including an Ext payload;
 * is_read and status are kept as Strings, and data-class equality compares every field.
 */
package com.quanedex.xiaozhuo.ui.im.session.bean

import com.quanedex.xiaozhuo.ui.im.message.Ext

data class Msg(
    var channel_id: String? = null,
    var ctime: Long? = null,
    var ext: Ext? = null,
    var from_id: String? = null,
    var is_read: String? = null,
    var msg: String? = null,
    var msg_id: String? = null,
    var status: String? = null,
    var to_id: String? = null,
    var type: String? = null,
    var time: String? = null,
    var time_text: String? = null
)
