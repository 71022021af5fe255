/*
 * Opens the gift list dialog activity for the feed author's account_id when logged in; logged-out
 * taps open phone login instead. Both paths pass the adapter's context.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.content.Intent
import android.view.View
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.gift.GiftListDialogActivity
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedItem
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

internal class GiftClick(private val holder: InsListNewAdapter.InsListViewHolder, private val feed: InspirationFeedItem): Function1<View, Unit> {
    override fun invoke(it: View) {
        if(XiaoZhuoApplication.account.isLogin()){
            GiftListDialogActivity.open(holder.adapter.context,feed.account_info.account_id)
        } else {
            holder.adapter.context.startActivity(Intent(holder.adapter.context, PhoneLoginActivity::class.java))
        }
    }

}
