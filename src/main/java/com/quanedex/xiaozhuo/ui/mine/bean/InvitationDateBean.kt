/*
 * Holds a selectable date entry with nullable strings; being Serializable, instances can pass
 * through Java serialization.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

import java.io.Serializable

data class InvitationDateBean(
        var isSelect: Boolean = false,
        var date: String? = null,
        var d: String? = null,
        var inviteDate: String? = null
) : Serializable
