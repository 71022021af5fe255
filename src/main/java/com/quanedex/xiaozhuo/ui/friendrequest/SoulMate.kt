/*
 * A serializable soul-mate card with left and right avatars, backgrounds, logos and buttons.
 */
package com.quanedex.xiaozhuo.ui.friendrequest

import java.io.Serializable

/**
 * 灵魂伴侣model
 */

data class SoulMate(
    val desc: Description,
    val left_avatar: String,
    val left_avatar_bg: String,
    val left_button: RelationStatus,
    val left_logo: String,
    val right_avatar: String,
    val right_avatar_bg: String,
    val right_button: RelationStatus,
    val right_logo: String,
    val title: String?
) : Serializable {
    /**
     * Not set from the response; the view model fills it with the request's account id.
     */
    var accountId: String? = null
}
