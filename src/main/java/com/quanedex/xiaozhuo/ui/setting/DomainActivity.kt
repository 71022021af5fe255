/*
 * Lets the user override server addresses at runtime. On a tap, each non-empty field is saved to
 * CommonPreference and applied to the live configuration, and then the page closes. Empty fields
 * leave their setting unchanged.
 */
package com.quanedex.xiaozhuo.ui.setting

import android.view.View
import androidx.lifecycle.LifecycleObserver
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.config.NetConfig
import com.quanedex.framework.data.net.netclient.NetClient
import com.quanedex.framework.data.net.webscoket.WebSocketManager
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.config.CommonPreference
import kotlinx.android.synthetic.main.activity_domain.*

class DomainActivity : BaseActivity() {
    override fun getViewPage(): Int {
        return R.layout.activity_domain
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    override fun initPage() {
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener { finish() }
        tv_common_toolbar_title.text = "域名"
        tv_common_toolbar_subtitle.visibility = View.GONE
        tv_domain_button.clickDelay {
            if (et_huaserver.text.toString() != ""){
                CommonPreference.setStringValue("huaserver",et_huaserver.text.toString())
                // The stored base gets a fixed query string ending in xz_access_token=, so the
                // next line can append the current token directly.
                XiaoZhuoApplication.wsUrl = "${et_huaserver.text.toString()}?source=mob&channel_id=3&xz_access_token="
                NetClient.getInstance().netConfig.wsUrl = XiaoZhuoApplication.wsUrl+XiaoZhuoApplication.account?.token
                // Re-initialising after wsUrl changes lets the socket pick up the new address.
                WebSocketManager.getInstance().init()
            }
            if (et_service.text.toString() != ""){
                CommonPreference.setStringValue("im",et_service.text.toString())
                // Adding a pair builds a new map in which any old value for this key is replaced,
                // so an input of host becomes host/xz. The same holds for the "v" entry below.
                NetConfig.urlMap = NetConfig.urlMap + ("im" to "${et_service.text}/xz")
            }
            if (et_lehe.text.toString() != ""){
                CommonPreference.setStringValue("v",et_lehe.text.toString())
                NetConfig.urlMap = NetConfig.urlMap + ("v" to "${et_lehe.text}/xz")
            }
            finish()
        }
    }
}
