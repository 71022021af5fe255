/*
 * Opens the feed author's personal_link through SchemeUtil when the user is logged in, or the
 * phone login screen when not; its body matches AccountLinkClick's.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.content.Intent
import android.view.View
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedItem
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

internal class HeaderAccountClick(private val holder: InsListNewAdapter.InsListViewHolder, private val feed: InspirationFeedItem): Function1<View, Unit> {
    override fun invoke(it: View) {
        if(XiaoZhuoApplication.account.isLogin()){
            SchemeUtil.openWebViewOrScheme(holder.adapter.context,feed.account_info.personal_link)
        } else {
            holder.adapter.context.startActivity(Intent(holder.adapter.context, PhoneLoginActivity::class.java))
        }
    }

}
