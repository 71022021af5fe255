/*
 * Builds a share card from a ShareModel, waits for its asynchronous image and QR loads, then
 * either captures the card as bitmaps and opens ActivityShareView or shares straight to WeChat.
 * open starts the screen with the model, the expected load count and the card type. initPage fills
 * the views for the model's shareType and starts loads through showImage and showQr. Each finished
 * load increments readyFlag and calls checkAndShowShare, which acts only once readyFlag equals
 * alreadyFlag. getShowShareBitmap stores the captured bitmaps on XiaoZhuoApplication, and
 * openShareView closes this screen after launching the next one.
 */
package com.quanedex.xiaozhuo.utils.share.shareview

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.utils.QRCodeUtils
import com.quanedex.xiaozhuo.utils.RoundImageView
import com.quanedex.xiaozhuo.utils.share.ShareUtil

/**
 * 页面功能描述：分享中间页
 */
class ActivityShareCardView : BaseActivity() {
    /**
     * Set from the intent in initPage; every later use dereferences it with !!, so it must be set
     * before any load callback runs.
     */
    var mShareModel: ShareModel? = null
    /**
     * Picks which layout getShowShareBitmap captures, and gates the orange, ins and juice
     * branches; the vo branch does not check it.
     */
    var mCardType: String = ""

    /**
     * readyFlag 准备标识
     */
    var readyFlag: Int = 0;
    /**
     * Number of counted load callbacks the caller expects, read from EXTRA_ALREADY_FLAG with -1 if
     * absent. checkAndShowShare tests readyFlag for equality with it, so a wrong count means the
     * share never fires or fires before all images are in; a vo card, for example, makes two
     * counted loads (icon and QR), so 2 is the matching value. It is set to 0 after a hand-off, so
     * later increments from a positive readyFlag cannot match again.
     */
    var alreadyFlag: Int = 0;

    /**
     * Intent extra keys, plus the card type values that select a layout in getShowShareBitmap.
     */
    companion object {
        private const val EXTRA_SHARE_MODEL = "extraModel"
        private const val EXTRA_ALREADY_FLAG = "extraAlready"
        private const val EXTRA_CARD_TYPE = "cardType"

        const val ORANGE_CARD = "orange_card"
        const val INS_CARD = "ins_card"
        const val JUICE_CARD = "juice_card"
        const val VO_CARD = "vo_card"
        /**
         * Starts the screen with no transition animation. The context must be a BaseActivity, or
         * the cast after startActivity throws ClassCastException. initPage reads the model back
         * with getSerializableExtra.
         */
        fun open(context: Context, shareModel: ShareModel, alreadyFlag: Int, cardType: String) {
            val intent = Intent(context, ActivityShareCardView::class.java)
            intent.putExtra(EXTRA_SHARE_MODEL, shareModel)
            intent.putExtra(EXTRA_ALREADY_FLAG, alreadyFlag)
            intent.putExtra(EXTRA_CARD_TYPE, cardType)
            context.startActivity(intent)
            (context as BaseActivity).overridePendingTransition(0, 0)
        }
    }

    override fun getViewPage(): Int {
        return R.layout.share_card_activity
    }

    override fun initPage() {
        // The dialog stays up until a hand-off, a WeChat share or a QR error dismisses it.
        showLoadingDialog()
        // The cast has no null check, and every branch below dereferences the model.
        mShareModel = intent.getSerializableExtra(EXTRA_SHARE_MODEL) as ShareModel
        if (intent.getStringExtra(EXTRA_CARD_TYPE) != null) mCardType = intent.getStringExtra(
            EXTRA_CARD_TYPE
        )!!
        else this.finish()
        alreadyFlag = intent.getIntExtra(EXTRA_ALREADY_FLAG, -1)
        // 有图片,非卡片直接分享
        if (!mShareModel!!.shareImageCard.isNullOrEmpty()) {
            // A ready-made image needs no loads, so readyFlag is forced to the expected count and
            // checkAndShowShare passes its equality test at once, even when the extra was missing
            // and both are -1.
            readyFlag = alreadyFlag
            checkAndShowShare(mShareModel!!)
            return
        }
        // 生成橙子卡片
        if (mShareModel!!.shareCardOrange != null && mCardType == ORANGE_CARD) {
            if (mShareModel!!.shareType == "orange") {
                // Without a link no QR can be drawn, so the card is skipped and the share sheet
                // opens with only the two WeChat entries.
                if (mShareModel!!.shareCardOrange.share_url == null) {
                    openShareView(mShareModel!!,false, false, false)
                    return
                }
                else{
                    // Text fields are set synchronously; only the QR and the three images below
                    // are counted loads, so four callbacks are needed for this card.
                    findViewById<TextView>(R.id.tv_orange_share_name).text =
                        mShareModel!!.shareCardOrange.nick_name
                    findViewById<TextView>(R.id.tv_orange_share_job).text =
                        mShareModel!!.shareCardOrange.job
                    val themeString = mShareModel!!.shareCardOrange.card_desc
                    val themeSpan = SpannableString(themeString)
                    // Bold-italic covers only the last character: for card_desc "abc" the span
                    // runs from 2 to 3 and styles "c".
                    themeSpan.setSpan(
                        StyleSpan(Typeface.BOLD_ITALIC),
                        themeString.length - 1,
                        themeString.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    findViewById<TextView>(R.id.tv_orange_share_theme).text = themeSpan
                    findViewById<TextView>(R.id.tv_orange_share_xz_des).text = mShareModel!!.shareCardOrange.xz_desc
                    findViewById<TextView>(R.id.tv_orange_share_xz_location).text = mShareModel!!.shareCardOrange.xz_location
                    findViewById<TextView>(R.id.tv_orange_share_qr_des).text = mShareModel!!.shareCardOrange.qr_desc


                    // QR-CODE


                    showQr(mShareModel!!.shareCardOrange.share_url!!, findViewById<ImageView>(R.id.iv_orange_share_qr) )
                    // AVATAR
                    showImage(mShareModel!!.shareCardOrange.avatar, findViewById<RoundImageView>(R.id.iv_orange_share_avatar))

                    // SHARE_MAIN
                    showImage(mShareModel!!.shareCardOrange.image_url, findViewById<ImageView>(R.id.iv_orange_share_main))

                    // CARD_DESC_LOGO
                    showImage(mShareModel!!.shareCardOrange.card_desc_icon, findViewById<ImageView>(R.id.iv_orange_share_theme_flag))
                }

            }
        }
        // 生成ins卡片
        if (mShareModel!!.shareType == "ins") {
            // The card route needs both shareCardIns and the ins card type; otherwise the else
            // branch handles only the direct WeChat routes.
            if (mShareModel!!.shareCardIns != null && mCardType == INS_CARD) {
                // 如果只能生产 图片的从此处进行判断
                if (mShareModel!!.shareRouteType == 0) {
                    // Three counted loads follow: the QR, the avatar and the main image.
                    if (mShareModel!!.isCard) {
                        // 数据填充,开始联网
                        findViewById<TextView>(R.id.tv_ins_detail_share_card_name).text =
                            mShareModel!!.shareCardIns?.nick_name
                        findViewById<TextView>(R.id.tv_ins_detail_share_card_time).text =
                            mShareModel!!.shareCardIns?.ctime
                        findViewById<TextView>(R.id.tv_ins_detail_share_card_content).text =
                            mShareModel!!.shareCardIns?.share_desc
                        findViewById<TextView>(R.id.tv_ins_detail_share_card_qr_des).text =
                            mShareModel!!.shareCardIns?.mark
                        //  qr-code
                        showQr(mShareModel!!.shareCardIns.share_url, findViewById<ImageView>(R.id.iv_ins_detail_share_card_qr) )
                        // avatar
                        showImage(mShareModel!!.shareCardIns.avatar, findViewById<RoundImageView>(R.id.iv_ins_detail_share_card_avatar))
                        // ins_main
                        ImageUtil.getDrawable(this, mShareModel!!.shareCardIns.image_url) {
                            findViewById<ImageView>(R.id.iv_ins_detail_share_card_main)
                                .setImageDrawable(it)
                            // The include's background becomes BitmapUtil.getGs of the loaded
                            // picture: the bitmap of a BitmapDrawable, the first frame of a GIF,
                            // or null for any other drawable type.
                            findViewById<View>(R.id.include_ins_card).background =
                                BitmapDrawable(
                                    resources, BitmapUtil.getGs(
                                        when (it) {
                                            is BitmapDrawable -> it.bitmap
                                            is GifDrawable -> it.firstFrame
                                            else -> null
                                        }, this
                                    )
                                )
                            // This load is counted only after both the main image and the
                            // background are set, so a capture triggered here sees both.
                            readyFlag++
                            checkAndShowShare(mShareModel!!)
                        }
                    } else {
                        // Non-card ins shares skip capture: no QR entry, report unless
                        // isOfficeEvent is set, and the extra entry when isMe is set.
                        openShareView(
                            mShareModel!!,
                            false,
                            !mShareModel!!.isOfficeEvent,
                            mShareModel!!.isMe
                        )
                    }
                } else {
                    val shareUtil = ShareUtil()
                    // Route 4 goes to a WeChat chat, route 5 to Moments; only these two values are
                    // handled here.
                    when (mShareModel!!.shareRouteType) {
                        4 -> {
                            // Without WeChat a toast is shown and initPage returns, with the
                            // screen and loading dialog still up.
                            if (!XiaoZhuoApplication.wxapi.isWXAppInstalled) {
                                showToast("请安装微信客户端")
                                return
                            }
                            ImageUtil.getBitmap(
                                this,
                                mShareModel!!.shareImage
                            ) {
                                shareUtil.shareToWechatFriend(
                                    mShareModel!!.shareTitle,
                                    mShareModel!!.shareDesc,
                                    it,
                                    mShareModel!!.shareUrl
                                )
                                // Dismiss and finish run inside the callback, after the bitmap has
                                // arrived and the share call is made.
                                dismissLoadingDialog()
                                finish()
                            }
                        }
                        5 -> {
                            if (!XiaoZhuoApplication.wxapi.isWXAppInstalled) {
                                showToast("请安装微信客户端")
                                return
                            }
                            ImageUtil.getBitmap(
                                this,
                                mShareModel!!.shareImage
                            ) {
                                shareUtil.shareToWechatCircle(
                                    mShareModel!!.shareTitle,
                                    mShareModel!!.shareDesc,
                                    it,
                                    mShareModel!!.shareUrl
                                )
                                dismissLoadingDialog()
                                finish()
                            }
                        }
                    }
                }
            } else {
                // Same WeChat routing as above, for ins models without a matching ins card.
                val shareUtil = ShareUtil()
                when (mShareModel!!.shareRouteType) {
                    4 -> {
                        if (!XiaoZhuoApplication.wxapi.isWXAppInstalled) {
                            showToast("请安装微信客户端")
                            return
                        }
                        ImageUtil.getBitmap(
                            this,
                            mShareModel!!.shareImage
                        ) {
                            shareUtil.shareToWechatFriend(
                                mShareModel!!.shareTitle,
                                mShareModel!!.shareDesc,
                                it,
                                mShareModel!!.shareUrl
                            )
                            dismissLoadingDialog()
                            finish()
                        }
                    }
                    5 -> {
                        if (!XiaoZhuoApplication.wxapi.isWXAppInstalled) {
                            showToast("请安装微信客户端")
                            return
                        }
                        ImageUtil.getBitmap(
                            this,
                            mShareModel!!.shareImage
                        ) {
                            shareUtil.shareToWechatCircle(
                                mShareModel!!.shareTitle,
                                mShareModel!!.shareDesc,
                                it,
                                mShareModel!!.shareUrl
                            )
                            dismissLoadingDialog()
                            finish()
                        }
                    }
                }
            }
        }

        // 绘制橙汁原味卡片
        if (mShareModel!!.shareType == "juice") {
            // Four counted loads: the QR and three images. The juice card is not captured by
            // getShowShareBitmap; checkAndShowShare draws include_juice_card itself.
            if (mShareModel!!.shareCardJuice != null && mCardType == JUICE_CARD) {
                findViewById<TextView>(R.id.tv_juice_share_card_name).text =
                    mShareModel!!.shareCardJuice.nick_name

                // Top and bottom descriptions are joined on two lines.
                findViewById<TextView>(R.id.tv_juice_share_card_desc).text =
                    mShareModel!!.shareCardJuice.desc_top + "\n" +
                            mShareModel!!.shareCardJuice.desc_bottom
                findViewById<TextView>(R.id.tv_juice_share_card_qr_desc).text =
                    mShareModel!!.shareCardJuice.qr_text
                // qr_code
                showQr(mShareModel!!.shareCardJuice.qr_code, findViewById<ImageView>(R.id.iv_juice_share_card_qr))
                // avatar
                showImage(mShareModel!!.shareCardJuice.avatar, findViewById<RoundImageView>(R.id.iv_juice_share_card_avatar))
                // juice-main
                showImage(mShareModel!!.shareCardJuice.juice_image, findViewById<ImageView>(R.id.iv_juice_share_card_main))
                // qr_logo
                showImage(mShareModel!!.shareCardJuice.xz_logo, findViewById<ImageView>(R.id.iv_juice_share_card_qr_logo))
            }
        }
        // 绘制vo卡片
        if (mShareModel!!.shareType == "vo") {
            // Two counted loads follow: the main icon and the QR.
            if (mShareModel!!.voShareCard != null) {
                findViewById<TextView>(R.id.tv_vo_share_card_title).text = mShareModel!!.voShareCard?.share_title
                findViewById<TextView>(R.id.tv_vo_share_card_name).text = mShareModel!!.voShareCard?.share_desc
                // share_price is formatted through the R.string.amount pattern.
                findViewById<TextView>(R.id.tv_vo_share_card_price).text =
                    String.format(getString(R.string.amount), mShareModel!!.voShareCard?.share_price)
                findViewById<TextView>(R.id.tv_vo_share_card_qr_des).text = mShareModel!!.voShareCard?.share_tips
                // vo-main
                showImage(mShareModel!!.voShareCard?.share_icon, findViewById<ImageView>(R.id.iv_vo_share_card_main))
                // qr-code
                showQr(mShareModel!!.voShareCard.share_url, findViewById<ImageView>(R.id.iv_vo_share_card_qr))
            }
        }
    }

    /**
     * WX_FRIEND and WX_CIRCLE are always in the list. QR, EXTRA and REPORT are added, in that
     * order. This activity finishes right after starting ActivityShareView.
     */
    private fun openShareView(
        shareModel: ShareModel,
        hasQr: Boolean,
        hasReport: Boolean,
        hasExtra: Boolean
    ) {
        val list = mutableListOf<Int>()
        list.add(ActivityShareView.WX_FRIEND)
        list.add(ActivityShareView.WX_CIRCLE)
        if (hasQr) list.add(ActivityShareView.QR)
        if (hasExtra) list.add(ActivityShareView.EXTRA)
        if (hasReport) list.add(ActivityShareView.REPORT)
        // The int array tells ActivityShareView which entries to show, in the order they were
        // added above.
        ActivityShareView.open(this, shareModel, list.toIntArray())
        dismissLoadingDialog()
        finish()
    }


    private fun checkAndShowShare(shareModel: ShareModel) {
        // Called after every counted load; it does nothing until the count matches.
        if (readyFlag == alreadyFlag) {
            // Juice shares the drawn card bitmap straight to WeChat instead of opening
            // ActivityShareView; a route other than 4 or 5 just closes the screen.
            if ("juice" == shareModel.shareType) {

                when (shareModel.shareRouteType) {
                    4 -> {
                        if (!XiaoZhuoApplication.wxapi.isWXAppInstalled) {
                            showToast("请安装微信客户端")
                            return
                        }
                        ShareUtil().shareToWechatFriend(
                            BitmapUtil.getBitmapByCanvas(findViewById<View>(R.id.include_juice_card))
                        )
                       readyFlag = 0
                    }
                    5 -> {
                        if (!XiaoZhuoApplication.wxapi.isWXAppInstalled) {
                            showToast("请安装微信客户端")
                            return
                        }
                        ShareUtil().shareToWechatCircle(
                            BitmapUtil.getBitmapByCanvas(findViewById<View>(R.id.include_juice_card))
                        )
                        readyFlag = 0
                    }
                }
                dismissLoadingDialog()
                finish()
             return
            }
            // Capture runs only for built cards; with a ready-made image the shared bitmaps on the
            // application object are cleared instead.
            if (shareModel.shareImageCard.isNullOrEmpty())
                getShowShareBitmap()
            else {
                XiaoZhuoApplication.shareBitmap = null
                XiaoZhuoApplication.shareBitmapQr = null
            }
            // A shareType not listed here opens nothing, and alreadyFlag is still reset below.
            when (shareModel.shareType) {
                "orange" -> {
                    openShareView(shareModel,true,false,false)
                }
                "ins" -> {
                    // 找到保存的图片
                    shareModel.background = shareModel.shareCardIns.image_url
                    // Report shows only when neither isOfficeEvent nor isMe is set, while the
                    // non-card ins path in initPage checks only isOfficeEvent.
                    openShareView(
                        shareModel,
                        true,
                        !mShareModel!!.isOfficeEvent && !mShareModel!!.isMe,
                        mShareModel!!.isMe
                    )
                }
                "vo" -> {
                    openShareView(shareModel,true,false,false)
                }
            }
            // 标记置0
            alreadyFlag = 0
        }
    }

    /**
     * Draws two views of the current card type into bitmaps: backLayout into shareBitmap and
     * shareLayout into shareBitmapQr, each passed through BitmapUtil.rotateAndScale with 0 and
     * 1600F. JUICE_CARD and unknown types match no branch, so it returns and leaves both fields as
     * they were. It reads whatever the views show at call time, so it must run only after all
     * loads finish.
     */
    private fun getShowShareBitmap() {
        var backLayout: View? = null
        var shareLayout: View? = null
        when (mCardType) {
            ORANGE_CARD -> {
                backLayout = findViewById<View>(R.id.include_orange_card)
                shareLayout = findViewById<ConstraintLayout>(R.id.cl_orange_orange_share)
            }
            INS_CARD -> {
                backLayout = findViewById<View>(R.id.include_ins_card)
                shareLayout = findViewById<ConstraintLayout>(R.id.cl_ins_detail_share_card)
            }
            VO_CARD -> {
                backLayout = findViewById<View>(R.id.include_vo_card)
                // The vo card uses the same include for both bitmaps.
                shareLayout = findViewById<View>(R.id.include_vo_card)
            }
        }
        if (null == backLayout || null == shareLayout)
            return
        val gsBit = BitmapUtil.getBitmapByCanvas(backLayout)
        XiaoZhuoApplication.shareBitmap = BitmapUtil.rotateAndScale(gsBit, 0, 1600F, false)
        val shareBit = BitmapUtil.getBitmapByCanvas(shareLayout)
        XiaoZhuoApplication.shareBitmapQr = BitmapUtil.rotateAndScale(shareBit, 0, 1600F, false)
    }

    /**
     * Each finished image load counts one toward alreadyFlag. The url is passed to ImageUtil as
     * is, even when null.
     */
    private fun showImage(url: String?, iv: ImageView) {
        ImageUtil.getBitmap(this, url) {
            iv.setImageBitmap(it)
            readyFlag++
            checkAndShowShare(mShareModel!!)
        }
    }
    /**
     * Renders url as a QR into iv; onSuccess counts one load, the same way showImage does.
     */
    private fun showQr(url : String, iv : ImageView){
        QRCodeUtils.setQRCodeToTarget(
            url,
            iv,
            object : QRCodeUtils.QRCodeListener {
                override fun onSuccess() {
                    readyFlag++
                    checkAndShowShare(mShareModel!!)
                }

                // An error never counts toward the threshold, so the screen closes instead.
                override fun onError() {
                    showToast("二维码生成错误")
                    dismissLoadingDialog()
                    finish()
                }
            })
    }

    /**
     * Supplies no lifecycle observer to BaseActivity.
     */
    override fun getLifecycleObserver(): LifecycleObserver? = null

}
