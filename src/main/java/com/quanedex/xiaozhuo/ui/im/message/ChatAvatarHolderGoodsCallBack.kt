/*
 * Handles a goods-info reply: with error_code 0 and at least one item, the first GoodsData goes
 * onto message.ext and the adapter redraws all rows.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean

// 商品消息获取信息
class ChatAvatarHolderGoodsCallBack(private val holder: ChatAdapter.ChatAvatarHolder,private val message:Message):
    ICallBack.CallBackImpl<ResponseBean<List<GoodsData>>>() {
    override fun onNext(t: ResponseBean<List<GoodsData>>?) {
        t?.let {
            if(it.error_code==0){
                // Null or empty data returns here, leaving the message unchanged.
                val goods = it.data?.firstOrNull() ?: return
                message.ext!!.goodsData = goods
                holder.adapter.notifyDataSetChanged()
            }
        }
    }
}
