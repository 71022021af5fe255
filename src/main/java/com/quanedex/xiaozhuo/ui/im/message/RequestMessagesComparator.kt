/*
 * Compares elements as Message by time, earliest first; other types fail the cast.
 */
package com.quanedex.xiaozhuo.ui.im.message

class RequestMessagesComparator<T> :Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Message).time, (o2 as Message).time)
    }
}
