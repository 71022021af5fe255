/*
 * Handles a tap on the master row that leads to the author's personal page. A signed-in user gets
 * personal_link opened through SchemeUtil, as a web view or a scheme. A guest is sent to
 * PhoneLoginActivity.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.content.Intent
import android.view.View
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

class InspirationDetailMasterPersonalPageClickListener(
    private val holder: InspirationDetailAdapter.InspirationDetailMasterViewHolder,
    private val data: Any
) : (View) -> Unit {
    override fun invoke(view: View) {
        if (XiaoZhuoApplication.getAccount().isLogin()) {
            SchemeUtil.openWebViewOrScheme(holder.adapter.mContext,(data as InspirationDetailData).account_info.personal_link)
        } else {
            holder.adapter.mContext.startActivity(
                Intent(
                    holder.adapter.mContext,
                    PhoneLoginActivity::class.java
                )
            )
        }
    }
}
