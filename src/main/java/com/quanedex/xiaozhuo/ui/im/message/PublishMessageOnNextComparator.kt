/*
 * Sorts Message items by ascending time.
 */
package com.quanedex.xiaozhuo.ui.im.message

import kotlin.comparisons.compareValues

/**
 * @des     排序
 */
class PublishMessageOnNextComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // The casts throw ClassCastException for any element that is not a Message.
        return compareValues((o1 as Message).time, (o2 as Message).time)
    }

}
