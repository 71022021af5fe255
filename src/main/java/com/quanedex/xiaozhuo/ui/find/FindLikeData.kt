/*
 * Carries a single nullable Long id, which stays null unless set.
 */
package com.quanedex.xiaozhuo.ui.find

data class FindLikeData(
        var id: Long? = null
)
