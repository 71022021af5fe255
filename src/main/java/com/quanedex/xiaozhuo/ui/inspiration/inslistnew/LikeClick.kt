/*
 * Routes a like tap on a feed item to the adapter's onLikeClick callback for logged-in users;
 * logged-out users are sent to phone login and the callback is not called.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.content.Intent
import android.view.View
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedItem
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

internal class LikeClick(private val holder: InsListNewAdapter.InsListViewHolder, private val feed: InspirationFeedItem): Function1<View, Unit> {
    override fun invoke(it: View) {
        if(XiaoZhuoApplication.account.isLogin()){
            holder.adapter.onLikeClick?.invoke(feed)
        } else {
            holder.adapter.context.startActivity(Intent(holder.adapter.context, PhoneLoginActivity::class.java))
        }
    }

}
