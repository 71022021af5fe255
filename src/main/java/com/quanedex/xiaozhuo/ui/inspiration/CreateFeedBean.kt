/*
 * Serializable result of createFeed, holding the popup type, success text, id and the reward and
 * no-reward structures.
 */
package com.quanedex.xiaozhuo.ui.inspiration

import java.io.Serializable

data class CreateFeedBean (
    var add_energy:AddEnergy? = null,// 创作奖励
    var id:Int? = null,
    var no_add_energy:NoAddEnergy? = null,// 无奖励结构体
    var pop_type:String? = null,// 弹窗类型
    var success_info:String? = null// 成功文案
): Serializable
