package com.quanedex.xiaozhuo.utils.share

import java.io.Serializable

//微信分享数据类
data class VOShareCard(
    val share_desc: String,//分享简介
    val share_icon: String,//分享图标
    val share_price: String,//分享礼包价格
    val share_tips: String,//分享信息提示
    val share_title: String,//分享标题
    val share_url: String,//分享链接
    val share_url_mini_program: String//小程序链接
): Serializable
