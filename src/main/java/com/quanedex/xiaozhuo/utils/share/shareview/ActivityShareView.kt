/*
 * Shows a bottom share panel whose buttons come from an int array of flags and a serialized
 * ShareModel, both passed in the launching intent by open. initPage sizes and fills a slot array
 * of ShareViewItemModel from the flags and the application-wide extra lists, then hands it to
 * BottomShare inside the container. It loads the share bitmaps before sliding the panel in.
 * Buttons route to WeChat friend or Moments sharing through ShareUtil, to a QR-code dialog, or to
 * a report link. Dismissing plays the slide-out animation, whose end finishes the activity;
 * EventBus is registered in initPage and unregistered in onDestroy so that outside events can also
 * close the panel.
 */
package com.quanedex.xiaozhuo.utils.share.shareview

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.bi.BIUtil
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.AppUtil
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.StringUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.inspiration.DeleteInsSuccessEvent
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.share.EventFinish
import com.quanedex.xiaozhuo.utils.share.ShareUtil

import java.io.ByteArrayOutputStream

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ActivityShareView : BaseActivity() {

    /**
     * Assigned only when the intent carries the flag extra, which open always supplies;
     * createModelsArray and createShareView both read it.
     */
    private lateinit var mShowFlags: IntArray
    internal lateinit var mShareModel: ShareModel
    private var moveInAni: TranslateAnimation? = null
    private var moveOutAni: TranslateAnimation? = null
    private var mMarginHorizon: Int = 0
    private var mMarginVertical: Int = 0
    private var mShareView: ConstraintLayout? = null
    private var mTvTitle: TextView? = null
    private var mContainer: FrameLayout? = null


    /**
     * Link thumbnail, used for plain link and mini-program shares.
     */
    internal var shareBmp: Bitmap? = null
    /**
     * Card image, sent alone when sharing as a card and shown in the QR dialog.
     */
    internal var shareBmpQr: Bitmap? = null

    /**
     * Set once the slide-out starts, so a second back press falls through to the default handling
     * instead of restarting the animation.
     */
    private var onDismiss: Boolean = false
    /**
     * Throttles taps above the panel to one dismissal per 1500 ms.
     */
    private var lastTouchTime: Long = 0
    /**
     * Created by arrayOfNulls, so a slot whose flag has no matching branch stays null.
     */
    private var mShareViewItemModels: Array<ShareViewItemModel?>? = null
    private var mShareUtil: ShareUtil? = null


    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    override fun getViewPage(): Int {
        return R.layout.share_view
    }

    override fun initPage() {
        mShareView = findViewById<View>(R.id.view_share) as ConstraintLayout
        mContainer = findViewById<View>(R.id.frame_layout_share_container) as FrameLayout
        mTvTitle = findViewById<View>(R.id.tv_share_title) as TextView
        val ivClose = findViewById<View>(R.id.iv_share_close) as ImageView

        if (intent.getIntArrayExtra(EXTRA_SHOW_FLAG) != null) {
            mShowFlags = intent.getIntArrayExtra(EXTRA_SHOW_FLAG)
        }
        mShareModel = intent.getSerializableExtra(EXTRA_SHARE_MODEL) as ShareModel

        // Converts the dp margins to pixels; they surround the BottomShare view on all four sides.
        mMarginHorizon = BottomShare.dip2px(this, 33f)
        mMarginVertical = BottomShare.dip2px(this, 28f)
        mShareUtil = ShareUtil()
        // The order matters: the animations must exist before show can run, and the slot array
        // must be filled before setShareView hands it to BottomShare.
        createAnimation()
        createShareView()
        setShareView()
        ivClose.clickDelay {
            dismiss()
        }
        EventBus.getDefault().register(this)
        if (!mShareModel.viewTitle.isNullOrEmpty()) {
            mTvTitle?.text = mShareModel.viewTitle
        }
        // With a remote image, both loads finish before show is called: the card image is fetched
        // only inside the first callback, so the panel appears once, after every bitmap it may
        // share is ready.
        if (mShareModel.shareImage != null) {
            showLoadingDialog()
            ImageUtil.getBitmap(this, mShareModel.shareImage) {
                shareBmp = it
                if (!mShareModel.shareImageCard.isNullOrEmpty()) {
                    ImageUtil.getBitmap(this, StringUtil.decodeString(mShareModel.shareImageCard)) {
                        shareBmpQr = it
                        show()
                        dismissLoadingDialog()
                    }
                } else {
                    show()
                    dismissLoadingDialog()
                }

            }
        } else {
            // A local resource decodes synchronously; when neither an image nor a resource is set,
            // show is not called here.
            if (mShareModel.shareRes != 0) {
                shareBmp = BitmapFactory.decodeResource(resources, mShareModel.shareRes)
                show()
            }
        }
        // This runs before the asynchronous callbacks above, so a card image loaded there replaces
        // this application-wide bitmap.
        if (XiaoZhuoApplication.shareBitmap != null) {
            shareBmpQr = XiaoZhuoApplication.shareBitmap
        }
    }


    private fun setShareView() {
        val share = BottomShare(this, mShareViewItemModels)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(mMarginHorizon, mMarginVertical, mMarginHorizon, mMarginVertical)
        params.gravity = Gravity.CENTER
        mContainer?.addView(share, params)
    }

    private fun createAnimation() {
        // Slides in from one own-height below (Y delta 1) up to its place (0); moveOutAni is the
        // reverse.
        moveInAni = TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1f,
                Animation.RELATIVE_TO_SELF,
                0f)
        moveInAni?.duration = K_ANI_DURATION.toLong()

        moveOutAni = TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1f)
        moveOutAni?.duration = K_ANI_DURATION.toLong()

        moveOutAni?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            // Finishing with transition 0,0 keeps the system activity animation from playing after
            // the slide-out.
            override fun onAnimationEnd(animation: Animation) {
                mShareView!!.visibility = View.INVISIBLE
                finish()
                overridePendingTransition(0, 0)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }

    private fun createShareView() {
        if (mShareViewItemModels == null) {
            createModelsArray()
        }

        // Starts at -1 and is pre-incremented, so i is the current flag's slot. The EXTRA and
        // REPORT branches then push i forward. Example: flags [WX_FRIEND, EXTRA, QR] with two
        // extra items give 4 slots. WX_FRIEND takes 0. EXTRA fills 1 and 2, leaving i at 3, then
        // the decrement brings it back to 2. QR increments to 3.
        var i = -1
        for (flag in mShowFlags) {
            i++
            if (flag and WX_FRIEND == WX_FRIEND) {
                mShareViewItemModels?.set(i, ShareViewItemModel(R.drawable.icon_share_wechat, getString(R.string.wechat), object : ShareViewItemModel.ClickListener {
                    override fun onClick(view: View) {
                        shareToWxFriend(false)
                        dismiss()
                        // The shared parameter map is set before each tracking event; events fire
                        // only for the "ins" share type, with pos matching the button.
                        BIUtil.setMap(PublicParams.paramsMap)
                        if (mShareModel.shareType == "ins") {
                            BIUtil().setAction("click")
                                    .setPage("A_Inspiration_share")
                                    .setSpm("A_Inspiration_share:module=share:pos=0:frame=-1")
                                    .execute()
                        }
                    }
                }))
            } else if (flag and WX_CIRCLE == WX_CIRCLE) {
                mShareViewItemModels?.set(i, ShareViewItemModel(R.drawable.icon_share_moments, getString(R.string.friend_circle), object : ShareViewItemModel.ClickListener {
                    override fun onClick(view: View) {
                        shareToWxCircle(false)
                        dismiss()
                        BIUtil.setMap(PublicParams.paramsMap)
                        if (mShareModel.shareType == "ins") {
                            BIUtil().setAction("click")
                                    .setPage("A_Inspiration_share")
                                    .setSpm("A_Inspiration_share:module=share:pos=1:frame=-1")
                                    .execute()
                        }
                    }
                }))
            } else if (flag and QR == QR) {
                mShareViewItemModels?.set(i, ShareViewItemModel(R.drawable.icon_share_pic, getString(R.string.qr_code), object : ShareViewItemModel.ClickListener {
                    override fun onClick(view: View) {
                        // Unlike the other buttons, this one keeps the panel open; the dialog's
                        // cancel listener dismisses it later.
                        shareToQr()
                        BIUtil.setMap(PublicParams.paramsMap)
                        if (mShareModel.shareType == "ins") {
                            BIUtil().setAction("click")
                                    .setPage("A_Inspiration_share")
                                    .setSpm("A_Inspiration_share:module=share:pos=2:frame=-1")
                                    .execute()
                        }
                    }
                }))
            } else if (flag and REPORT == REPORT) {
                mShareViewItemModels?.set(i, ShareViewItemModel(R.drawable.icon_share_report, getString(R.string.report), object : ShareViewItemModel.ClickListener {
                    override fun onClick(view: View) {
                        dismiss()
                        // Without login, the login screen opens instead; the panel is dismissed
                        // either way.
                        if (XiaoZhuoApplication.account.isLogin) {
                            SchemeUtil.openWebViewOrScheme(this@ActivityShareView, mShareModel.reportLink, null, 1)
                            BIUtil.setMap(PublicParams.paramsMap)
                            if (mShareModel.shareType == "ins") {
                                BIUtil().setAction("click")
                                        .setPage("A_Inspiration_share")
                                        .setSpm("A_Inspiration_share:module=share:pos=3:frame=-1")
                                        .execute()
                            }
                        } else {
                            val intent = Intent(this@ActivityShareView, PhoneLoginActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }))
                // Report extras fill the slots right after the report button, matching the count
                // createModelsArray added for REPORT.
                for (modelReport in XiaoZhuoApplication.shareReportExtra) {
                    i++
                    mShareViewItemModels?.set(i, modelReport)
                }
            } else if (flag and EXTRA == EXTRA) {
                // the first extra item takes the slot of the EXTRA flag itself
                for (modelExtra in XiaoZhuoApplication.shareExtra) {
                    mShareViewItemModels?.set(i, modelExtra)
                    i++
                }
                i--
            }
        }
    }

    private fun shareToQr() {
        showShareQRCodeView()
    }


    private fun showShareQRCodeView() {
        // The application-wide QR bitmap takes precedence over the one loaded here, and one of
        // them must be non-null. The dialog shows it and the save button stores it.
        val qrBitmap = XiaoZhuoApplication.shareBitmapQr ?: shareBmpQr!!
        // Passing true makes shareToWxFriend send the card image when the model is a card.
        val savePicFunction = {
            dismiss()
            shareToWxFriend(true)
            BIUtil.setMap(PublicParams.paramsMap)
            if (mShareModel.shareType == "ins") {
                BIUtil().setAction("click")
                        .setPage("A_Inspiration_picture")
                        .setSpm("A_Inspiration_picture:module=picture:pos=0:frame=-1")
                        .execute()
            }
        }
        val circleFunction = {
            dismiss()
            shareToWxCircle(true)
            BIUtil.setMap(PublicParams.paramsMap)
            if (mShareModel.shareType == "ins") {
                BIUtil().setAction("click")
                        .setPage("A_Inspiration_picture")
                        .setSpm("A_Inspiration_picture:module=picture:pos=1:frame=-1")
                        .execute()
            }
        }
        val saveImgFunction = {
            permissionCallBack = object : BaseActivity.PermissionCallBack {
                override fun callBack() {
                    dismiss()
                    BitmapUtil.saveToGallery(this@ActivityShareView, qrBitmap)
                    showToast("图片保存成功")
                    BIUtil.setMap(PublicParams.paramsMap)
                    if (mShareModel.shareType == "ins") {
                        BIUtil().setAction("click")
                                .setPage("A_Inspiration_picture")
                                .setSpm("A_Inspiration_picture:module=picture:pos=2:frame=-1")
                                .execute()
                    }

                }
            }
            setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, "请到设置中开启" + AppUtil.getAppName(this@ActivityShareView) + "存储权限")
            requestPermissions()
        }

        val backgroundRes = mShareModel.background

        // The screen size and the model's background go to the dialog along with the three actions
        // and the bitmap.
        val dialog = ShareQrCodeDialog(this, savePicFunction, circleFunction, saveImgFunction, backgroundRes, getScreenWidth(), getScreenHeight(), qrBitmap)

        // Cancelling the dialog also slides the panel out and so finishes the activity.
        dialog.setOnCancelListener { dismiss() }
        dialog.show()
    }

    private fun shareToWxCircle(isCard: Boolean) {
        // Nothing is sent when WeChat is not installed.
        if (XiaoZhuoApplication.wxapi.isWXAppInstalled) {
            // Sends the card image alone when both the model and the caller ask for a card, or
            // whenever the share type is "vo"; otherwise it sends a link with title, description
            // and thumbnail.
            if (mShareModel.isCard && isCard || mShareModel.shareType == "vo") {
                mShareUtil?.shareToWechatCircle(shareBmpQr)
                return
            }
            val shareTitle = mShareModel.shareTitle
            val shareDesc = mShareModel.shareDesc
            mShareUtil?.shareToWechatCircle(shareTitle, shareDesc, shareBmp, mShareModel.shareUrl)
        }
    }

    private fun shareToWxFriend(isCard: Boolean) {
        if (XiaoZhuoApplication.wxapi.isWXAppInstalled) {
            // Priority: a mini-program share when its URL is set, the thumbnail is loaded and not
            // recycled, and this is not a card share. Next comes the card image when both flags
            // ask for a card. Otherwise it falls back to a plain link.
            if (!TextUtils.isEmpty(mShareModel.shareUrlForMiniProgram) && shareBmp != null && !shareBmp!!.isRecycled) {
                if (!isCard) {
                    mShareUtil?.shareMiniProgramToWechatFriend(mShareModel.shareTitle, mShareModel.shareDesc, shareBmp, mShareModel.shareUrl, mShareModel.shareUrlForMiniProgram)
                    return
                }
            }
            if (isCard && mShareModel.isCard) {
                mShareUtil?.shareToWechatFriend(shareBmpQr)
                return
            }
            mShareUtil?.shareToWechatFriend(mShareModel.shareTitle, mShareModel.shareDesc, shareBmp, mShareModel.shareUrl)
        }
    }


    /**
     * Sizes the slot array from the flags. Each flag takes one slot. EXTRA adds its extra items
     * minus one, because the first extra item reuses the EXTRA slot. REPORT adds every
     * report extra item after its own slot. Example: flags [WX_FRIEND, QR, EXTRA] with three extra
     * items give 3 + (3 - 1) = 5 slots. The check is `contains`, so it matches only an element
     * exactly equal to the constant, not a combined mask.
     */
    private fun createModelsArray() {
        var length = mShowFlags.size
        val i: Int

        i = (if (mShowFlags.contains(EXTRA)) {
            // With EXTRA but no extra items this adds -1. Example: flags [EXTRA] give 0 slots, and
            // createShareView ends at i = -1 without writing.
            XiaoZhuoApplication.shareExtra.size - 1
        } else {
            0
        }) + (if (mShowFlags.contains(REPORT)) {
            XiaoZhuoApplication.shareReportExtra.size
        } else {
            0
        })
        length += i

        mShareViewItemModels = arrayOfNulls(length)
    }


    internal fun show() {
        // Made visible first so the slide-in animation is drawn.
        mShareView!!.visibility = View.VISIBLE
        mShareView!!.startAnimation(moveInAni)
    }

    fun dismiss() {
        // Not guarded, so each call, whether from a button, an event or an outside tap, restarts
        // the slide-out.
        onDismiss = true
        mShareView!!.startAnimation(moveOutAni)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A touch above the panel's top edge counts as outside. The event is still dispatched
        // normally afterwards.
        if (ev.y < mShareView!!.top) {
            if (System.currentTimeMillis() - lastTouchTime > 1500) {
                lastTouchTime = System.currentTimeMillis()
                dismiss()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        // The first back press while the panel is showing animates it out instead of closing at
        // once.
        if (mShareView!!.visibility == View.VISIBLE && !onDismiss) {
            dismiss()
            return
        }
        super.onBackPressed()
    }

    private fun byte2Bitmap(data: ByteArray): Bitmap {
        // Decodes the whole array from offset 0.
        return BitmapFactory.decodeByteArray(data, 0, data.size)
    }

    @Subscribe
    fun onShareFinished(eventFinish: EventFinish) {
        // Other finish events are ignored.
        if (eventFinish.event == EventFinish.Event.SHARE_FINISH) {
            dismiss()
        }
    }

    @Subscribe
    fun onDeleteInsSuccess(deleteInsSuccessEvent: DeleteInsSuccessEvent) {
        // Any successful delete event closes the panel, whatever it was showing.
        dismiss()
    }

    override fun onDestroy() {
        // Balances the register call in initPage, so no subscriber stays registered after the
        // activity is destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    companion object {

        private const val EXTRA_SHOW_FLAG = "extraFlag"
        private const val EXTRA_SHARE_MODEL = "extraModel"

        /**
         * Milliseconds, shared by both slide animations.
         */
        private const val K_ANI_DURATION = 300
        const val QQ = 1
        const val WEI_BO = 2
        /**
         * Flags are single bits, so a mask can combine them, but createModelsArray only recognises
         * EXTRA and REPORT as whole elements.
         */
        const val WX_FRIEND = 1 shl 5
        const val WX_CIRCLE = 1 shl 6
        const val QR = 1 shl 3
        const val QQ_ZONE = 1 shl 4
        const val REPORT = 1 shl 7
        const val EXTRA = 1 shl 8


        /**
         * The context must be an Activity for the cast below. The default transition is suppressed
         * because the panel animates itself.
         */
        fun open(context: Context, shareModel: ShareModel?, showFlags: IntArray) {
            val intent = Intent(context, ActivityShareView::class.java)
            intent.putExtra(EXTRA_SHARE_MODEL, shareModel)
            intent.putExtra(EXTRA_SHOW_FLAG, showFlags)
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(0, 0)
        }

        fun bitmap2Bytes(bitmap: Bitmap): ByteArray {
            val baos = ByteArrayOutputStream()
            // JPEG at quality 100 keeps the most detail JPEG allows but drops any alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            return baos.toByteArray()
        }
    }
}
