/*
 * Models one chat message as a mutable record identified by id. Each secondary constructor
 * delegates to the id-only primary constructor, which runs the property initializers, then
 * overwrites a subset of fields; any field it skips keeps its initializer default. showType holds
 * a MessageType ordinal, kept apart from the type tag and the send status.
 */
package com.quanedex.xiaozhuo.ui.im.message

/**
 * Only id is in the primary constructor, so the generated equals, hashCode, copy and toString use
 * id alone; two messages with the same id but different content compare equal.
 */
data class Message(var id: String) {
    /**
     * Ordinals are what showType stores: for example DEFAULT is 14 and FOOTER 15, so inserting or
     * reordering entries changes what stored values mean.
     */
    enum class MessageType() {
        TEXT_MINE, TEXT_OTHER, REMIND,ORDER_MINE, ORDER_OTHER, GOODS_MINE,
        GOODS_OTHER, IMAGE_MINE, IMAGE_OTHER, GIFT_MINE, GIFT_OTHER,
        HIFIVE_MINE, HIFIVE_OTHER,FOLD, DEFAULT,FOOTER
    }

    enum class MessageStatus() {
        SENDING, FAILD, SUCCESS, DEFAULT
    }

    companion object {
        const val message_limit = "999"
    }

    /**
     * timeText has no default, so every caller of this constructor must supply it.
     */
    constructor(
        id: String,
        avatar: String? = null,
        time: Long? = null,
        content: String = "",
        chatFrom: String? = "",
        chatTo: String? = "",
        showType: Int = MessageType.DEFAULT.ordinal,
        type: String = "",
        ext:Ext? = null,
        isShowTime: Boolean = false,
        status: MessageStatus = MessageStatus.DEFAULT,
        timeText:String
    ) : this(id) {
        this.timeText = timeText
        this.avatar = avatar
        this.content = content
        this.chatFrom = chatFrom
        this.chatTo = chatTo
        this.showType = showType
        this.ext = ext
        this.type = type
        this.showTime = isShowTime
        this.status = status
        this.time = time
    }

    constructor(
            id: String,
            content: String = "",
            time: Long?,
            showType: Int
    ) : this(id) {
        this.content = content
        this.time = time
        this.showType = showType
    }

    constructor(
            id: String,
            content: String = "",
            chatFrom: String = "",
            type:String,
            ext: Ext? = null,
            showType: Int
    ) : this(id) {
        this.content = content
        this.chatFrom = chatFrom
        this.ext = ext
        this.type = type
        this.showType = showType
    }

    constructor(
        id: String,
        chatFrom: String = "",
        type:String,
        ext: Ext? = null,
        showType: Int
    ) : this(id) {
        this.chatFrom = chatFrom
        this.ext = ext
        this.type = type
        this.showType = showType
    }

    var personalLink:String? = null
    var content: String = ""
    var chatFrom: String? = ""
    var chatTo: String? = ""
    var showType: Int = MessageType.DEFAULT.ordinal
    var type: String = ""
    var status = MessageStatus.DEFAULT
    var time: Long? = null
    var timeText: String? = null
    var avatar:String? = null
    var ext: Ext? = null
    var showTime: Boolean = false
}
