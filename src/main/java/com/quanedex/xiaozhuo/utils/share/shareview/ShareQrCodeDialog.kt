/*
 * Shows a full-screen dialog with a background loaded from bgPath and passed through
 * BitmapUtil.getGs, and a card showing bitmapQr with its aspect ratio kept. The WeChat, moments
 * and download buttons only call the caller's callbacks and leave the dialog open; only cancel
 * dismisses it.
 */
package com.quanedex.xiaozhuo.utils.share.shareview

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.RoundImageView

class ShareQrCodeDialog(
    context: Context,
    val clickWeChat: () -> Unit,
    val clickComments: () -> Unit,
    val clickDownload: () -> Unit,
    val bgPath: String?,
    val screenWidth: Int,
    val screenHeight: Int,
    val bitmapQr: Bitmap
) : Dialog(context, R.style.dialog_share_fullscreen) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_share_qr)
        // The background is set inside the callback, so it shows only once ImageUtil delivers the
        // bitmap.
        ImageUtil.getBitmap(context, bgPath) {
            findViewById<ImageView>(R.id.iv_bg_share).setImageBitmap(BitmapUtil.getGs(it, context))
        }
        val bitmapQrHeight = bitmapQr.height
        val bitmapQrWidth = bitmapQr.width
        // Height-to-width ratio of the QR bitmap, for example 900 / 600 = 1.5.
        val heightPercent = bitmapQrHeight * 1f / (bitmapQrWidth * 1f)
        //适配商品卡片比例
        findViewById<RoundImageView>(R.id.iv_share_card).apply {
            layoutParams.apply {
                // Width is taken as the screen width minus 50dp. With screenWidth 1080 and 50dp as
                // 150px, the height is 930 * 1.5 = 1395px.
                height = ((screenWidth - DensityUtil.dip2px(this@ShareQrCodeDialog.context, 50)) * heightPercent).toInt()
            }
        }
        //设置卡片内容
        findViewById<RoundImageView>(R.id.iv_share_card).setImageBitmap(bitmapQr)
        //分享到微信
        findViewById<ImageView>(R.id.iv_share_qr_wechat).clickDelay {
            clickWeChat()
        }
        //分享到朋友圈
        findViewById<ImageView>(R.id.iv_share_qr_moments).clickDelay {
            clickComments()
        }
        //下载到本地
        findViewById<ImageView>(R.id.iv_share_qr_download).clickDelay {
           clickDownload()
        }
        //取消
        findViewById<TextView>(R.id.tv_share_qr_cancel).clickDelay {
           dismiss()
        }
        // The attributes are assigned back to the window so the full-screen size takes effect.
        window!!.attributes = window!!.attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
        }
    }

}
