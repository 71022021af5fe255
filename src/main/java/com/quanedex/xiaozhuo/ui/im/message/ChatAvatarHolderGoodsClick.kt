/*
 * Function-typed click handler that passes goods_link and the adapter's context, with null as the
 * last argument, to SchemeUtil.openWebViewOrScheme.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.view.View

import com.quanedex.framework.scheme.SchemeUtil

//商品点击
class ChatAvatarHolderGoodsClick(private val holder: ChatAdapter.ChatAvatarHolder,private val goodsData:GoodsData):(View)->Unit{
    override fun invoke(it: View) {
        SchemeUtil.openWebViewOrScheme(
            holder.adapter.context,
            goodsData.goods_link,
            null
        )
    }
}
