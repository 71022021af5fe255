/*
 * Sends a follow tap for a feed's author to the adapter's onFollowClick callback when logged in;
 * otherwise it starts phone login, and this handler does not call the callback.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.content.Intent
import android.view.View
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedItem
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

internal class FollowClick(private val holder: InsListNewAdapter.InsListViewHolder,private val feed: InspirationFeedItem): Function1<View, Unit> {
    override fun invoke(view: View) {
        if(XiaoZhuoApplication.account.isLogin()){
            holder.adapter.onFollowClick?.invoke(feed)
        } else {
            holder.adapter.context.startActivity(Intent(holder.adapter.context, PhoneLoginActivity::class.java))
        }
    }

}
