/*
 * Carries a popup alert's text, image and link; every field is nullable and defaults to null, so
 * missing values still construct.
 */
package com.quanedex.xiaozhuo.ui.main

import java.io.Serializable

data class AlertInfo(
    var alert_desc: String? = null,//弹窗描述
    var alert_id: String? = null,//弹窗id
    var alert_title: String? = null,//弹窗标题
    var alert_type: Int? = null,
    var button_text: String? = null,//跳转按钮文案
    var image_info: ImageInfo? = null,
    var link_type: Int? = null,
    var link_value: String? = null,//链接地址
) : Serializable
