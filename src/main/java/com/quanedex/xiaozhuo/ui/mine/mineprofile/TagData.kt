/*
 * Pairs a numeric tag_id with its tag_name.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

data class TagData(
        var tag_id:Int,
        var tag_name:String
)
