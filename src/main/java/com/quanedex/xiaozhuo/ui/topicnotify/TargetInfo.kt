package com.quanedex.xiaozhuo.ui.topicnotify

//"target_info": {                //目标信息
//    "target_content": "",       //目标文本内容
//    "target_link": "",          //目标链接
//    "target_type": 1            //目标类型
//},
data class TargetInfo(
    val target_content: String, val target_link: String, val target_type: Int
)
