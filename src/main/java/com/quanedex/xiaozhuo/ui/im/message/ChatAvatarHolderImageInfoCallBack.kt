/*
 * Handles an image-info reply: with error_code 0 and at least one ImageInfo, the first one is
 * stored on message.ext and the adapter redraws every row.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.util.iconutils.ImageInfo

// 图片消息获取信息
class ChatAvatarHolderImageInfoCallBack(private val holder: ChatAdapter.ChatAvatarHolder,private val message:Message):
    ICallBack.CallBackImpl<ResponseBean<List<ImageInfo>>>() {
    override fun onNext(t: ResponseBean<List<ImageInfo>>?) {
        t?.let {
            // A null reply, a nonzero code or an empty list leaves the message untouched.
            if(it.error_code==0 && !it.data.isNullOrEmpty()){
                message.ext!!.imageInfo = it.data!![0]
                holder.adapter.notifyDataSetChanged()
            }
        }
    }
}
