/*
 * Function-typed click handler that passes redirect_url and the adapter's context, with null as
 * the last argument, to SchemeUtil.openWebViewOrScheme.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.view.View

import com.quanedex.framework.scheme.SchemeUtil

//订单点击
class ChatAvatarHolderOrderClick(private val holder: ChatAdapter.ChatAvatarHolder,private val orderData:OrderData):(View)->Unit{
    override fun invoke(it: View) {
        SchemeUtil.openWebViewOrScheme(
            holder.adapter.context,
            orderData.redirect_url,
            null
        )
    }
}
