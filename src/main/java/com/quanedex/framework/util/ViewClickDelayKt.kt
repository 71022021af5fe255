/*
 * Wraps a view's click listener so repeat clicks on it within SPACE_TIME milliseconds are dropped,
 * using the single shared ViewClickDelay state.
 */
@file:JvmName("ViewClickDelayKt")

package com.quanedex.framework.util

import android.view.View

/**
 * 添加 View 点击延时效果
 * @param clickAction 实际点击事件
 */
fun View.clickDelay(clickAction: View.() -> Unit) {
    setOnClickListener { //给控件加一个点击事件的代理方法
        // Only one hash is tracked, so a click on a different view always runs at once; the same
        // view clicked at 0 and 300 ms runs once.
        if (hashCode() != ViewClickDelay.hash) {
            ViewClickDelay.hash = hashCode()
            ViewClickDelay.lastClickTime = System.currentTimeMillis()
            clickAction(it)
        } else if (System.currentTimeMillis() - ViewClickDelay.lastClickTime > ViewClickDelay.SPACE_TIME) { //判断间隔时间
            ViewClickDelay.lastClickTime = System.currentTimeMillis()
            clickAction(it)
        }
    }
}
