/*
 * Shows the account-and-security page: the toolbar back button finishes the activity, and initPage
 * reads the WeChat binding state and mobile number once from XiaoZhuoApplication.account. Tapping
 * the cancellation row passes XiaoZhuoApplication.logout_url to SchemeUtil, which opens it as a
 * web page or scheme.
 */
package com.quanedex.xiaozhuo.ui.setting

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.LifecycleObserver
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import kotlinx.android.synthetic.main.activity_account.*

class AccountActivity : BaseActivity() {
    override fun getViewPage(): Int {
        return R.layout.activity_account
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    override fun initPage() {
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener { finish() }
        tv_common_toolbar_title.text = "账号与安全"
        tv_common_toolbar_subtitle.visibility = View.GONE
        // A null account makes toString give "null", so only a literal "1" is shown as bound.
        if (XiaoZhuoApplication.account?.bindWechat.toString() == "1"){
            tv_account_wx.text="已绑定"
        }else{
            tv_account_wx.text="未绑定"
        }
        if (!TextUtils.isEmpty(XiaoZhuoApplication.account?.mobile.toString())){
            var mobile = XiaoZhuoApplication.account?.mobile ?:null.toString()
            // Mask the middle four digits of an 11-digit mobile number
            if (mobile.length == 11){
                // For 13812345678, indexes 0..2 and 7..10 give 138****5678.
                tv_account_mobile.text="${mobile.substring(0,3)}****${mobile.substring(7,mobile.length)}"
            }
        }
        rl_account_cancellation.clickDelay {
            SchemeUtil.openWebViewOrScheme(this@AccountActivity, XiaoZhuoApplication.logout_url, null)
        }
    }



}
