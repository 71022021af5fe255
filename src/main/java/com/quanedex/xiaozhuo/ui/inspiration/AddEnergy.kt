package com.quanedex.xiaozhuo.ui.inspiration

import java.io.Serializable

/**
 * Every field defaults to null, so a no-argument constructor exists and any field may be absent.
 */
data class AddEnergy (
    var avatar:String? = null,//头像地址
    var avatar_text:String? = null,//跳转至头像文章的文案
    var button_link:String? = null,//跳转链接
    var button_text:String? = null,//跳转文案
    var energy_num_text:String? = null,//灵光数量文案
    var know_no_image:String? = null,//不再提示图片
    var know_text:String? = null,//我知道了文本
    var know_yes_image:String? = null,//我知道了图片
    var orange_image:String? = null,//橙色灯泡图片
    var publish_desc:String? = null,//内容描述
    var publish_title:String? = null//文本标题
): Serializable {
    
}
