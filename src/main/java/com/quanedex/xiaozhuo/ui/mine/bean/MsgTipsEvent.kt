package com.quanedex.xiaozhuo.ui.mine.bean

//我的—桌媒体服务端消息是否红点显示
data class MsgTipsEvent constructor(
    val isShow: Boolean,
)
