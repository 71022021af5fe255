package com.quanedex.xiaozhuo.ui.topicnotify

//"reply_account_info": {             //回复方信息
//    "nick_name": "",                //昵称
//    "reply_account_id": ""          //回复方账号ID
//},
data class ReplyAccountInfo(
    var nick_name: String? = null,
    var reply_account_id: String? = null
)
