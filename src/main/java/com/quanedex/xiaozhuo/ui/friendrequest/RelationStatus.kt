/*
 * Holds button text and type after a relation change, plus an optional soul mate.
 */
package com.quanedex.xiaozhuo.ui.friendrequest

import java.io.Serializable

data class RelationStatus(
    var button_text: String? = null,
    var button_type: String? = null,
    var soul_mate: SoulMate? = null
):Serializable
