/*
 * Holds a list of DateItem entries; the list has no default, so callers must supply it.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

data class MineDateBean(
        var list: List<DateItem>
)
