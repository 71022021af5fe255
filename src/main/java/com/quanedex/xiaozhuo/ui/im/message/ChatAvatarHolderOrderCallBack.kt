/*
 * Handles an order-info reply: with error_code 0 and at least one item, the first OrderData is
 * stored on message.ext and the adapter redraws every row.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean

// 订单消息获取信息
class ChatAvatarHolderOrderCallBack(private val holder: ChatAdapter.ChatAvatarHolder,private val message:Message):
    ICallBack.CallBackImpl<ResponseBean<List<OrderData>>>() {
    override fun onNext(t: ResponseBean<List<OrderData>>?) {
        t?.let {
            if(it.error_code==0){
                // Null or empty data skips the update, so the row keeps its earlier order data.
                if(it.data!=null&&it.data!!.isNotEmpty()) {
                    message.ext!!.orderData = it.data!![0]
                    holder.adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
