/*
 * Chat session identified only by id: the primary constructor takes just id, everything else is a
 * mutable property, and the secondary constructors chain from longer to shorter (thirteen
 * arguments to six to five to primary), so each one sets only its own extra fields. Because
 * equals, hashCode and toString are overridden, two sessions with the same id are equal and hash
 * alike even when name or unread count differ, and data-class copy carries only id.
 */
package com.quanedex.xiaozhuo.ui.im.session.bean

data class Session(val id: String) {
    var name: String? = null
    var time: String? = null
    var avatar: String? = null
    var unReadCount: Int = 0
    var company: String? = null
    var isOfficial: Boolean = false
    var isVip: Boolean = false
    var position: String? = null
    var location: String? = null
    var toId: Long? = null
    var personalLink: String? = null

    constructor(id: String, name: String?, time: String?, avatar: String?, unReadCount: Int) : this(id) {
        this.name = name
        this.time = time
        this.avatar = avatar
        this.unReadCount = unReadCount
    }

    constructor(id: String, name: String?, time: String?, avatar: String?, unReadCount: Int, content: String?) : this(id, name, time, avatar, unReadCount) {
        this.content = content
    }

    constructor(
        id: String,
        name: String?,
        toId: Long?,
        time: String?,
        unReadCount: Int,
        content: String?,
        company: String?,
        avatar: String?,
        isOfficial: Boolean,
        isVip: Boolean,
        position: String?,
        location: String?,
        personalLink: String?
    ) : this(id, name, time, avatar, unReadCount, content) {
        this.company = company
        this.isOfficial = isOfficial
        this.isVip = isVip
        this.position = position
        this.location = location
        this.toId = toId
        this.personalLink = personalLink
    }

    constructor(id: String, name: String, unReadCount: Int) : this(id) {
        this.name = name
        this.unReadCount = unReadCount
    }

    /**
     * This null initializer runs as part of the primary constructor, before any secondary
     * constructor body, so it never overwrites the content set by the six-argument constructor.
     */
    var content: String? = null
    override fun equals(other: Any?): Boolean {
        return this === other || other is Session && id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "Session(id=$id)"
    }

}
