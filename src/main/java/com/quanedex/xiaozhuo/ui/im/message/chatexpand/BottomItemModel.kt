/*
 * Holds one grid item's image, label and click callback. Each constructor sets exactly one image
 * source, leaving imgId at 0 or imgUrl null, and the grid view uses that to choose between a
 * resource and a URL.
 */
package com.quanedex.xiaozhuo.ui.im.message.chatexpand

import android.view.View

class BottomItemModel {
    var imgId: Int = 0 //图片资源id(若没有用image控件即为0)
    var imgUrl: String? = null //图片链接(若没有用image控件即为null)
    var text: String? = null
    var listener: ClickListener? = null

    constructor(imgId: Int, text: String, listener: ClickListener){
        this.imgId = imgId
        this.text = text
        this.listener = listener
    }

    constructor(imgUrl: String, text: String, listener: ClickListener){
        this.imgUrl = imgUrl
        this.text = text
        this.listener = listener
    }

    /**
     * Receives the clicked item view.
     */
    interface ClickListener{
        fun onClick(view: View)
    }
}
