/*
 * Shares a web page's share_info payload at once rather than opening a share view. The payload is
 * parsed into ShareData. Card fields route it to WebViewFragment card sharing. Otherwise
 * share_type 4 or 5 sends the title, description, icon bitmap and link through ShareUtil to a
 * WeChat friend or to WeChat Moments.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.framework.util.GsonUtils
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.scheme.WebViewFragment
import com.quanedex.xiaozhuo.utils.share.ShareData
import com.quanedex.xiaozhuo.utils.share.ShareUtil

import org.json.JSONObject

class WebViewShareDirectFilter : ISchemeFilter {
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        // No paramObj, no share_info key or a JSON null value ends the call silently.
        if (paramObj == null || paramObj.isNull(SHARE_INFO)) {
            return
        }
        //把json对象转成json字符串
        paramObj.getJSONObject(SHARE_INFO)
        var shareData = paramObj.getString(SHARE_INFO)

        val shareVoData = GsonUtils.fromJson(shareData, ShareData::class.java)

        // Any card field means card sharing and an early return, even if no branch runs:
        // share_card null, share_card_orange set and type null shares nothing.
        if (shareVoData.share_card != null || shareVoData.share_card_orange != null) {
            // Type "3" picks the orange card even when share_card_orange is null, and fragment
            // must be a WebViewFragment or the cast throws.
            if (shareVoData.share_card != null && (shareVoData.share_card_type == "0" || shareVoData.share_card_type == null)) {
                (fragment as WebViewFragment).shareCard(shareVoData.share_card, shareVoData.share_type)
            } else if (shareVoData.share_card_type == "3") {
                (fragment as WebViewFragment).shareCardOrange(shareVoData)
            }
            return
        }

        var share = ShareUtil()
        //分享类型 4：分享给微信好友 5：分享到朋友圈
        when (shareVoData.share_type) {
            "4" -> {
                // Without the WeChat app only a toast appears, and context must then be a
                // BaseActivity.
                if (!XiaoZhuoApplication.wxapi.isWXAppInstalled) {
                    (context as BaseActivity).showToast("请安装微信客户端")
                } else {
                    // The share runs in the callback, after the icon bitmap is delivered.
                    ImageUtil.getBitmap(context, shareVoData.share_icon) { bitmap ->
                        share.shareToWechatFriend(shareVoData.share_title, shareVoData.share_desc, bitmap, shareVoData.share_url)
                    }
                }
            }
            "5" -> {
                if (!XiaoZhuoApplication.wxapi.isWXAppInstalled) {
                    (context as BaseActivity).showToast("请安装微信客户端")
                } else {
                    ImageUtil.getBitmap(context, shareVoData.share_icon) { bitmap ->
                        share.shareToWechatCircle(shareVoData.share_title, shareVoData.share_desc, bitmap, shareVoData.share_url)
                    }
                }
            }
        }
    }

    companion object {
        private const val SHARE_INFO = "share_info"
    }
}
