package com.quanedex.xiaozhuo.ui.mine.bean

//我的—我的管家
data class MineItem(
    var appointment_time: String? = null,
    var empty_text: String? = null,
    var is_appointment: Int? = null,
    var is_show: Int? = null,
    var link: String? = null,
    var link_text: String? = null,
    var title: String? = null,
    var type: String? = null
)
