/*
 * Opens a comment author's profile on click: a logged-in user gets the comment's personal_link
 * opened through SchemeUtil in the adapter's context.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.content.Intent
import android.view.View

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

internal class CommentProfileClick(val holder: InspirationDetailAdapter.InspirationDetailCommentViewHolder, val data: Any) :
    Function1<View, Unit> {
    override fun invoke(it: View) {
        if (XiaoZhuoApplication.account.isLogin()) {
            SchemeUtil.openWebViewOrScheme(
                holder.adapter.mContext,
                (data as CommentItem).personal_link
            )
        } else {
            // Not logged in: the profile link is not opened and the phone login screen starts
            // instead.
            holder.adapter.mContext.startActivity(Intent(holder.adapter.mContext, PhoneLoginActivity::class.java))
        }
    }

}
