package com.quanedex.framework.base

import androidx.appcompat.app.AppCompatActivity

/**
 * 全局Application类需要实现接口，利用这个接口来管理当前的Activity
 */
interface IActivityManager {
    /**
     * 获取/设置当前最上层的Activity
     */
    var currentActivity: AppCompatActivity?

    /**
     * 公共埋点参数
     */
    val publicParams: Map<String, String>
}
