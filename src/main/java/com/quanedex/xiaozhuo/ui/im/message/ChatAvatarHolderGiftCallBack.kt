/*
 * Handles the reply to a gift-info request for one message. When error_code is 0 and the list has
 * an item, the first GiftItemData is stored on the message's ext and every row is redrawn.
 */
package com.quanedex.xiaozhuo.ui.im.message

import androidx.appcompat.app.AppCompatActivity

import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.gift.GiftItemData

// 礼物消息获取信息
class ChatAvatarHolderGiftCallBack(private val holder: ChatAdapter.ChatAvatarHolder,private val message:Message):
    ICallBack.CallBackImpl<ResponseBean<List<GiftItemData>>>() {
    override fun onNext(t: ResponseBean<List<GiftItemData>>?) {
        t?.let {
            if(it.error_code==0){
                if (it.data!=null&&it.data!!.isNotEmpty()) {
                    // Stops before writing once the hosting activity is destroyed; the adapter's
                    // context must be an AppCompatActivity, or the cast throws.
                    if ((holder.adapter.context as AppCompatActivity).isDestroyed) return
                    message.ext!!.giftItemData = it.data!![0]
                    holder.adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
