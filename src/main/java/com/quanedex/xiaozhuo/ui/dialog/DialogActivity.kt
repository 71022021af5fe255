/*
 * Hosts a single dialog chosen by the integer "code" extra of the launching intent, and closes
 * itself once that dialog goes away. initPage reads every extra first and registers a membership
 * observer. It then takes one branch of a when on the code, which builds an ImageDialog, a
 * CreateFeedDialog or a CommonDialog. In the branches that build a dialog, its buttons and its
 * dismiss listener call finish, so the activity lives only as long as its dialog. The gift branch
 * loads its data through ChatModel and keeps XiaoZhuoApplication's gift lists up to date, then
 * relaunches this activity for the next queued gift. For code 4161107 the back key is ignored.
 */
package com.quanedex.xiaozhuo.ui.dialog

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.gift.GiftItemData
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.im.message.ChatModel
import com.quanedex.xiaozhuo.ui.inspiration.CreateFeedBean
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.ui.main.AlertInfo
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.ui.main.MainViewModel
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog.PayDialogActivity
import com.quanedex.xiaozhuo.utils.MembershipBean
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import com.quanedex.xiaozhuo.utils.params.PublicParams
import org.greenrobot.eventbus.EventBus

/**
 * Shows the dialog selected by the "code" intent extra.
 */
class DialogActivity : BaseActivity() {

    /**
     * Obtained with this activity as the ViewModelProvider owner, so it lives only as long as this
     * activity. It serves both the membership request and the alert reporting.
     */
    private lateinit var mViewModel: MainViewModel
    /**
     * Assigned either in the code 0 image path or in the membership observer. The click listeners
     * read this property when they run, so they act on whichever ImageDialog was assigned last.
     */
    lateinit var imageDialog: ImageDialog
    /**
     * Kept as a field rather than a local because onBackPressed reads it after initPage has
     * returned.
     */
    private var code = 0

    /**
     * Stays empty unless the intent carries a "mobile" extra. It is appended to the member apply
     * URL in codes 4161216 and 4161220.
     */
    private var mobile = ""
    /**
     * Only the 100001 branch assigns it; it stays null for every other code.
     */
    private var createFeedDialog: CreateFeedDialog? = null
    /**
     * All extras are read before the when on code runs. Each branch then builds its own dialog,
     * and each dialog closes the activity through its buttons or its dismiss listener.
     */
    override fun initPage() {
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(MainViewModel::class.java)
        // Defaults to 0 when the extra is missing, which selects the alert branch driven by
        // alertInfo.
        code = intent.getIntExtra("code", 0)
        // The meaning of this text depends on the branch: the coupon id for GIFT_CODE, the dialog
        // title for codes 4161107 to 4161240, and the body text for the renewal codes.
        val message = intent.getStringExtra("message")
        if (intent.getStringExtra("mobile") != null) {
            // The extra is read a second time here; the null check just above is what makes the !!
            // hold.
            mobile = intent.getStringExtra("mobile")!!
        }
        // Both casts yield null when the extra is absent. Branches 100001 and 100002 force-unwrap
        // create_feed, so they need it to be present.
        val create_feed: CreateFeedBean? = intent.getSerializableExtra("create_feed") as CreateFeedBean?
        val alertInfo: AlertInfo? = intent.getSerializableExtra("alertInfo") as AlertInfo?
        mViewModel.membershipData.observe(this, object : Observer<MembershipBean> {
            override fun onChanged(t: MembershipBean?) {
                val pop_image = t?.data?.pop_image
                if (pop_image != null) {
                    val data = t?.data
                    // The image URL, width, height and redirect URL are all force-unwrapped, and
                    // the width and height are converted with toInt before they size the dialog.
                    imageDialog = ImageDialog.Builder(this@DialogActivity)
                        .setForce(false)//用户是否可以直接关闭弹窗
                        .imgUrl(pop_image.image_url!!)
                        .setWidth(pop_image.image_width!!.toInt())
                        .setHeight(pop_image.image_height!!.toInt())
                        .imgBtn(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // Tapping the image opens redirect_url as a web page or scheme.
                                // The dialog is then dismissed and the activity finished.
                                SchemeUtil.openWebViewOrScheme(
                                    this@DialogActivity,
                                    data?.pop_image?.redirect_url!!,
                                    null
                                )
                                // dismiss also fires the listener set just below, which calls
                                // finish again and resets the preference.
                                imageDialog.dismiss()
                                finish()
                            }
                        }).closeBtn(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                imageDialog.dismiss()
                                finish()
                            }

                        }).build()
                    imageDialog.show()
                    // The listener is attached after show. It still runs on any later dismissal,
                    // whether from a button or from the user closing the dialog.
                    imageDialog.setOnDismissListener {
                        finish()
                        // Writes 0 through PreferenceUtils.setconfigShowDialog every time this
                        // membership image dialog is dismissed.
                        PreferenceUtils.setconfigShowDialog(0)
                    }
                }
            }

        })
        // Typed Any because it holds either the string extra or the Int 0 when the extra is
        // absent. In the gift requests it is sent through toString, so a missing id goes out as
        // "0".
        val msg_id: Any = intent.getStringExtra("msg_id") ?: 0
        // Picks exactly one dialog per launch. For example, code 4190027 shares its branch with
        // 4161222 and shows the renewal reminder.
        when (code) {
            0 -> {
                // An alert with image_middle gets the image variant. Any other alert gets a
                // two-button text dialog built from alert_title, alert_desc and button_text.
                if (alertInfo != null) {
                    if (alertInfo?.image_info?.image_middle != null) {
                        // Size and image come from alertInfo.image_info, with the width and height
                        // force-unwrapped and converted to Int. A tap opens link_value.
                        imageDialog = ImageDialog.Builder(this)
                            .setForce(false)//用户是否可以直接关闭弹窗
                            .imgUrl(alertInfo?.image_info?.image_middle!!)
                            .setWidth(alertInfo?.image_info?.image_width!!.toInt())
                            .setHeight(alertInfo?.image_info?.image_height!!.toInt())
                            .imgBtn(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    SchemeUtil.openWebViewOrScheme(
                                        this@DialogActivity,
                                        alertInfo?.link_value!!,
                                        null
                                    )
                                    imageDialog.dismiss()
                                    finish()
                                }
                            }).closeBtn(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    imageDialog.dismiss()
                                    finish()
                                }

                            }).build()
                        imageDialog.show()
                        // Reports the alert on dismissal, so the report is sent whether the user
                        // tapped the image, tapped close, or dismissed the dialog some other way.
                        imageDialog.setOnDismissListener {
                            //增加埋点
                            if (!TextUtils.isEmpty(alertInfo?.alert_type?.toString()) && !TextUtils.isEmpty(alertInfo?.alert_id?.toString())) {
                                // A ViewModelProvider with the same owner and class returns the
                                // instance that already exists, so this is the same object as
                                // mViewModel.
                                val mainViewModel = ViewModelProvider(
                                    this@DialogActivity,
                                    ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                                ).get(MainViewModel::class.java)
                                mainViewModel.alertReport(
                                    alertInfo?.alert_type!!.toString(),
                                    alertInfo?.alert_id!!
                                )
                            }

                            finish()
                            PreferenceUtils.setconfigShowDialog(0)
                        }
                    } else {
                        // Text alert: the left button only acknowledges and closes. The right
                        // button, labelled with button_text, opens PayDialogActivity before
                        // finishing.
                        commonDialog = CommonDialog.Builder(this)
                            .title(
                                alertInfo?.alert_title!!,
                                resources.getColor(R.color.common_333333),
                                true
                            )
                            .content(
                                alertInfo?.alert_desc,
                                resources.getColor(R.color.common_333333)
                            )
                            .leftBtn("知道了", resources.getColor(R.color.common_666666),
                                resources.getColor(R.color.white),
                                object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        commonDialog.dismiss();finish()
                                    }
                                })
                            .rightBtn(
                                alertInfo?.button_text!!,
                                resources.getColor(R.color.main_color),
                                resources.getColor(R.color.white),
                                object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        commonDialog.dismiss()
                                        PayDialogActivity.open(this@DialogActivity)
                                        finish()
                                    }
                                }).build()
                        commonDialog.show()
                        // finish only schedules the activity's destruction, so the report below
                        // still runs within this listener.
                        commonDialog.setOnDismissListener {
                            finish()
                            //增加埋点
                            if (!TextUtils.isEmpty(alertInfo?.alert_type?.toString()) && !TextUtils.isEmpty(alertInfo?.alert_id?.toString())) {
                                // Unlike the image path, alert_id is passed through toString here.
                                val mainViewModel = mViewModel
                                mainViewModel.alertReport(
                                    alertInfo?.alert_type.toString(),
                                    alertInfo?.alert_id.toString()
                                )
                            }

                        }
                    }
                }
            }
            100001 -> {
                // The close button only dismisses the dialog; the finish comes from the dismiss
                // listener set afterwards.
                createFeedDialog = CreateFeedDialog.Builder(this)
                    .closeBtn(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            createFeedDialog?.dismiss()
                        }
                    })
                    .setData(create_feed!!)
                    .build()
                // The listener is set before show, so every way of closing the feed dialog ends
                // the activity.
                createFeedDialog?.setOnDismissListener { finish() }
                createFeedDialog?.show()
            }
            100002 -> {
                // Single-button notice whose title and button label come from
                // create_feed.no_add_energy. Both fields are force-unwrapped.
                commonDialog = CommonDialog.Builder(this)
                    .title(
                        create_feed?.no_add_energy?.publish_desc!!,
                        resources.getColor(R.color.common_333333),
                        true
                    )
                    .leftBtn(
                        create_feed?.no_add_energy?.button_text!!,
                        resources.getColor(R.color.main_color),
                        resources.getColor(R.color.white),
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                commonDialog.dismiss()
                                finish()
                            }
                        })
                    .build()
                commonDialog.show()
                commonDialog.setOnDismissListener {
                    finish()
                }
            }
            4133205 -> {
                // Only starts the membership request. The dialog, if any, appears when the
                // observer registered above receives a MembershipBean carrying a pop_image.
                mViewModel.requesMembership()
            }
            GIFT_CODE -> {
                // Inflated with no parent. It is filled in and handed to the CommonDialog only
                // after the gift request succeeds.
                val giftView = LayoutInflater.from(this).inflate(R.layout.dialog_gift, null)
                val params = PublicParams.paramsMap
                // The coupon id arrives in the "message" extra and is sent as coupon_id.
                params.put("coupon_id", message)
                ModelManager.getModel(ChatModel::class.java).getGiftsByIds(
                    params,
                    object : ICallBack.CallBackImpl<ResponseBean<List<GiftItemData>>>() {
                        override fun onNext(t: ResponseBean<List<GiftItemData>>?) {
                            // Requires a response with error_code 0 and a non-empty data list. Any
                            // other response finishes the activity without showing anything.
                            if (t != null && t.error_code == 0 && !t.data.isNullOrEmpty()) {
                                // Only the first returned gift is displayed, even when the request
                                // returns several.
                                val giftData = t.data!!.get(0)
                                val context = this@DialogActivity
                                val avatar = giftView.findViewById<ImageView>(R.id.iv_dialog_gift_avatar)
                                ImageUtil.showCircleImage(context, avatar, giftData.present_avatar)

                                val name = giftView.findViewById<TextView>(R.id.tv_dialog_gift_name_user)
                                name.text = giftData.present_name

                                val behavior =
                                    giftView.findViewById<TextView>(R.id.tv_dialog_gift_behavior)
                                behavior.text = giftData.gift_text

                                val endText = giftView.findViewById<TextView>(R.id.tv_dialog_gift_end_text)
                                endText.text = giftData.end_date_text

                                val giftName = giftView.findViewById<TextView>(R.id.tv_dialog_gift_name)
                                giftName.text = giftData.coupon_name

                                val giftImage = giftView.findViewById<ImageView>(R.id.iv_dialog_gift)
                                ImageUtil.showImageView(
                                    context,
                                    giftImage,
                                    giftData.coupon_image_info.image_middle
                                )

                                // Uses the inflated gift view as custom content, on a transparent
                                // background with zero top margins for both the buttons and the
                                // content.
                                commonDialog = CommonDialog.Builder(this@DialogActivity)
                                    .contentView(giftView)
                                    .leftBtn(
                                        giftData.alert_button_left,
                                        this@DialogActivity.resources.getColor(R.color.common_666666),
                                        this@DialogActivity.resources.getColor(R.color.white),
                                        object : View.OnClickListener {
                                            // Left button: marks the gift opened on the server,
                                            // ignoring the result. It then drops this message from
                                            // the queues and, if gifts remain, relaunches for the
                                            // next one before finishing.
                                            override fun onClick(view: View) {
                                                commonDialog.dismiss()
                                                val params = PublicParams.paramsMap
                                                params.put("msg_id", msg_id.toString())
                                                params.put("gift_id", message)
                                                ModelManager.getModel(ChatModel::class.java).updateGiftOpen(
                                                    params,
                                                    null
                                                )
                                                // Removes every queued gift whose msg_id equals this
                                                // one, then removes the coupon id held in message
                                                // from the shown list.
                                                XiaoZhuoApplication.listGift.removeAll { it.msg_id == msg_id }
                                                XiaoZhuoApplication.listGiftShown.remove(message)
                                                // Chains the queue. For example, with three queued
                                                // gifts where this one was just removed, two remain,
                                                // so a new DialogActivity opens for the gift at
                                                // index 0 with its coupon id and msg_id. This one
                                                // then finishes.
                                                if (XiaoZhuoApplication.listGift.size > 0) {
                                                    val intent =
                                                        Intent(this@DialogActivity, DialogActivity::class.java)
                                                    intent.putExtra("code", GIFT_CODE)
                                                    intent.putExtra(
                                                        "message",
                                                        XiaoZhuoApplication.listGift.get(0).gift_info.coupon_id
                                                    )
                                                    intent.putExtra(
                                                        "msg_id",
                                                        XiaoZhuoApplication.listGift.get(0).msg_id
                                                    )
                                                    startActivity(intent)
                                                    // A zero transition on both sides makes the swap to
                                                    // the next gift dialog happen without animation.
                                                    overridePendingTransition(0, 0)
                                                }
                                                finish()
                                            }
                                        })
                                    .rightBtn(
                                        giftData.alert_button_right,
                                        this@DialogActivity.resources.getColor(R.color.main_color),
                                        this@DialogActivity.resources.getColor(R.color.white),
                                        object : View.OnClickListener {
                                            // Right button: the same open-report and queue
                                            // handling as the left button, and it also opens a
                                            // chat with the gift's present_account_id.
                                            override fun onClick(view: View) {
                                                commonDialog.dismiss()
                                                val params = PublicParams.paramsMap
                                                params.put("msg_id", msg_id.toString())
                                                params.put("gift_id", message)
                                                ModelManager.getModel(ChatModel::class.java).updateGiftOpen(
                                                    params,
                                                    null
                                                )
                                                XiaoZhuoApplication.listGift.removeAll { it.msg_id == msg_id }
                                                XiaoZhuoApplication.listGiftShown.remove(message)
                                                if (XiaoZhuoApplication.listGift.size > 0) {
                                                    val intent =
                                                        Intent(this@DialogActivity, DialogActivity::class.java)
                                                    intent.putExtra("code", GIFT_CODE)
                                                    intent.putExtra(
                                                        "message",
                                                        XiaoZhuoApplication.listGift.get(0).gift_info.coupon_id
                                                    )
                                                    intent.putExtra(
                                                        "msg_id",
                                                        XiaoZhuoApplication.listGift.get(0).msg_id
                                                    )
                                                    startActivity(intent)
                                                    overridePendingTransition(0, 0)
                                                }
                                                ChatActivity.open(
                                                    this@DialogActivity,
                                                    giftData.present_account_id
                                                )
                                                finish()
                                            }
                                        })

                                    .backgroundColor(
                                        this@DialogActivity.resources.getColor(
                                            R.color.transparent
                                        )
                                    )
                                    .btnMarginTop(0)
                                    .contentViewMarginTop(0)
                                    .build()
                                // Not cancelable, so the back key cannot dismiss it; the buttons
                                // are the way out.
                                commonDialog.setCancelable(false)
                                commonDialog.setOnDismissListener {
                                    finish()
                                }
                                // Shows each message at most once by recording msg_id in
                                // listGiftShown before showing. An id that is already recorded
                                // finishes the activity without displaying the dialog.
                                if (!XiaoZhuoApplication.listGiftShown.contains(msg_id)) {
                                    XiaoZhuoApplication.listGiftShown.add(msg_id.toString())
                                    commonDialog.show()
                                } else {
                                    finish()
                                }
                            } else {
                                finish()
                            }
                        }
                    })
            }
            4161107 -> {
                // Single-button dialog that cannot be cancelled by back or by touching outside.
                // onBackPressed also ignores back for this code, so the "确定" button is the only
                // exit.
                commonDialog = CommonDialog.Builder(this)
                    .title(message, resources.getColor(R.color.common_333333), true)
                    .leftBtn(
                        "确定", resources.getColor(R.color.main_color),
                        resources.getColor(R.color.white),
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // Posts a LoginStatusBean with false on EventBus. Main2Activity is
                                // then started before PhoneLoginActivity, so the login page sits
                                // above the main page in the back stack.
                                EventBus.getDefault().post(LoginStatusBean(false))
                                startActivity(Intent(this@DialogActivity, Main2Activity::class.java))
                                startActivity(
                                    Intent(
                                        this@DialogActivity,
                                        PhoneLoginActivity::class.java
                                    )
                                )
                                commonDialog.dismiss()
                                finish()
                            }
                        })
                    .build()
                commonDialog.setCancelable(false)
                commonDialog.setCanceledOnTouchOutside(false)
                commonDialog.show()
                commonDialog.setOnDismissListener {
                    finish()
                }
            }
            4161216 -> {
                // Application dialog: the click dismisses the dialog and opens the apply URL, and
                // the finish comes from the dismiss listener.
                commonDialog = CommonDialog.Builder(this)
                    .title(message, resources.getColor(R.color.common_333333), true)
                    .leftBtn("即刻申请", resources.getColor(R.color.main_color),
                        resources.getColor(R.color.white),
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                commonDialog.dismiss()
                                // The phone number is concatenated without encoding. With no
                                // "mobile" extra the URL simply ends in "?phoneNum=".
                                SchemeUtil.openWebViewOrScheme(
                                    this@DialogActivity,
                                    XiaoZhuoApplication.member_apply_url + "?phoneNum=" + mobile,
                                    null
                                )
                            }
                        })
                    .build()
                // Back and outside touches cannot close this dialog, so the button is the only way
                // to leave it.
                commonDialog.setCancelable(false)
                commonDialog.setCanceledOnTouchOutside(false)
                commonDialog.setOnDismissListener {
                    finish()
                }
                commonDialog.show()
            }
            4161220 -> {
                // The left button closes the dialog. The right button opens the same member apply
                // URL with the phone number.
                commonDialog = CommonDialog.Builder(this)
                    .title(message, resources.getColor(R.color.common_333333), true)
                    .leftBtn("知道了", resources.getColor(R.color.common_666666),
                        resources.getColor(R.color.white),
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                commonDialog.dismiss()
                                finish()
                            }
                        })
                    .rightBtn("小着官方邀请", resources.getColor(R.color.main_color),
                        resources.getColor(R.color.white),
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                commonDialog.dismiss()
                                SchemeUtil.openWebViewOrScheme(
                                    this@DialogActivity,
                                    XiaoZhuoApplication.member_apply_url + "?phoneNum=" + mobile,
                                    null
                                )
                                finish()
                            }
                        })
                    .build()
                commonDialog.show()
                commonDialog.setOnDismissListener {
                    finish()
                }
            }
            4161222, 4190027 -> {
                // Renewal reminder with a fixed title and message as its body. "立即续费" opens
                // member_dues_url.
                commonDialog = CommonDialog.Builder(this)
                    .title("会员到期提醒", resources.getColor(R.color.common_333333), true)
                    .content(message, resources.getColor(R.color.common_333333))
                    .leftBtn("知道了", resources.getColor(R.color.common_666666),
                        resources.getColor(R.color.white),
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                commonDialog.dismiss()
                                finish()
                            }
                        })
                    .rightBtn("立即续费", resources.getColor(R.color.main_color),
                        resources.getColor(R.color.white),
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                commonDialog.dismiss()
                                SchemeUtil.openWebViewOrScheme(
                                    this@DialogActivity,
                                    XiaoZhuoApplication.member_dues_url,
                                    null
                                )
                                finish()
                            }
                        })
                    .build()
                commonDialog.show()
                commonDialog.setOnDismissListener { finish() }
            }
            4161240, 4161241, 4190037, 4190038 -> {
                // Four codes share this dialog. The right button's label and target come from
                // XiaoZhuoApplication.know_privilege_text and know_privilege_url.
                commonDialog = CommonDialog.Builder(this)
                    .title(message, resources.getColor(R.color.common_333333), true)
                    .leftBtn("知道了", resources.getColor(R.color.common_666666),
                        resources.getColor(R.color.white),
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                commonDialog.dismiss()
                                finish()
                            }
                        })
                    .rightBtn(XiaoZhuoApplication.know_privilege_text, resources.getColor(R.color.main_color),
                        resources.getColor(R.color.white),
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                commonDialog.dismiss()
                                SchemeUtil.openWebViewOrScheme(
                                    this@DialogActivity,
                                    XiaoZhuoApplication.know_privilege_url,
                                    null
                                )
                                finish()
                            }
                        })
                    .build()
                commonDialog.show()
                commonDialog.setOnDismissListener { finish() }
            }

            else -> {
                // Unknown codes close the activity straight away without showing anything.
                finish()
            }
        }
    }

    /**
     * For code 4161107 the back key does nothing, which keeps the user on that dialog until its
     * button is pressed.
     */
    override fun onBackPressed() {
        if (code == 4161107) {
            return
        }
        super.onBackPressed()
    }

    companion object {
        /**
         * The code that both launchers and the gift chain inside this activity put in the "code"
         * extra to reach the gift branch.
         */
        const val GIFT_CODE = 666666
    }

    /**
     * Shared by all CommonDialog branches. Click and dismiss listeners read it when they run, and
     * it is assigned only in branches that build a CommonDialog.
     */
    lateinit var commonDialog: CommonDialog

    /**
     * Layout that hosts the dialogs, supplied to BaseActivity.
     */
    override fun getViewPage(): Int {
        return R.layout.activity_dialog
    }

    /**
     * Returns null, so no LifecycleObserver is supplied to BaseActivity for this page.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }
}
