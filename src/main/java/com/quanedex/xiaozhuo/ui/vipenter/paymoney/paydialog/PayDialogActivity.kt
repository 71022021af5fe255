/*
 * Shows a payment sheet over a dimmed mask. initPage copies the launch extras into
 * PayDialogViewModel, observes its LiveData and asks it for the pay mode. When the pay mode
 * arrives, the inflated sheet is filled in and slides up. The pay button starts a recharge through
 * the view model, and loading, toast, navigation and finish requests come back as LiveData. The
 * final outcome arrives separately as an EventBus string handled in onPayFinish, so the activity
 * registers in initPage and unregisters in onDestroy. Every animated close slides the sheet down
 * first and finishes only when that animation ends, through finishThis.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.quanedex.framework.base.BaseActivity
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.scheme.WebViewActivity
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.PayVipActivity
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.payresult.PayResultActivity

import kotlinx.android.synthetic.main.pay_dialog.view.*
import kotlinx.android.synthetic.main.pay_dialog_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PayDialogActivity : BaseActivity() {
    companion object {
        val EXTRA_IS_VIP_ENTER = "is_vip_enter"
        val TYPE = "type"

        /**
         * Launches without a type extra, so initPage reads the type as 0. The caller must be a
         * BaseActivity because of the cast below. The zero transition makes the screen appear at
         * once, so the sheet's own slide is the only motion.
         */
        fun open(context: Context, isVipEnter: Boolean = false) {
            val intent = Intent(context, PayDialogActivity::class.java).apply {
                putExtra(EXTRA_IS_VIP_ENTER,isVipEnter)
            }
            context.startActivity(intent)
            (context as BaseActivity).overridePendingTransition(0, 0)
        }

        /**
         * Same launch as above, but it also passes the type, which initPage reads back.
         */
        fun open(context: Context, type: Int, isVipEnter: Boolean = false) {
            val intent = Intent(context, PayDialogActivity::class.java)
            intent.putExtra(TYPE, type)
            intent.putExtra(EXTRA_IS_VIP_ENTER, isVipEnter)
            context.startActivity(intent)
            (context as BaseActivity).overridePendingTransition(0, 0)
        }
    }



    /**
     * Created on first use with the application factory, so the view model is scoped to this
     * activity and outlives configuration changes.
     */
    private val mViewModel: PayDialogViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
                .get(PayDialogViewModel::class.java)
    }


    override fun getLifecycleObserver(): LifecycleObserver = mViewModel

    override fun initPage() {
        // Missing extras fall back to false and 0, and both are set on the view model before
        // getPayMode is called.
        mViewModel.isVipEnter = intent.getBooleanExtra(EXTRA_IS_VIP_ENTER, false)
        mViewModel.type = intent.getIntExtra(TYPE, 0)
        EventBus.getDefault().register(this)
        mViewModel.payModeData.observe(this, Observer {
            showPayDialog(it)
        })
        mViewModel.toastString.observe(this, Observer {
            showToast(it)
        })
        mViewModel.jumpClass.observe(this, Observer {
            startActivity(Intent(this, it))
        })
        mViewModel.getPayMode()
        // Only a false value closes the screen; true is ignored.
        mViewModel.finishFlag.observe(this, Observer {
            if (!it) {
                finish()
            }
        })
        mViewModel.showLoadingFlag.observe(this, Observer {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })

        // Starts one full own height below its final place (Y from 1 to 0), so the sheet slides up
        // over 300 ms.
        moveInAni = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f).apply {
            duration = kAniDuration.toLong()
        }
        moveOutAni = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f).apply {
            duration = kAniDuration.toLong()
        }
        // Finishing is tied to the end of the slide-down, so every animated close ends in
        // finishThis.
        moveOutAni.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                finishThis()
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })

        // Tapping outside the sheet slides it away when it is shown and attached. Otherwise there
        // is nothing to slide, so the screen closes at once.
        view_pay_dialog_mask.setOnClickListener {
            if (view.visibility == View.VISIBLE) {
                if (fl_pay_dialog_pay_container.childCount > 0) {
                    view.startAnimation(moveOutAni)
                } else {
                    finish()
                }
            } else {
                finish()
            }
        }
    }

    /**
     * Inflated once without attaching, so showPayDialog can add it with its own bottom-aligned
     * params. The same instance is reused on every refresh.
     */
    val view: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.pay_dialog, fl_pay_dialog_pay_container, false)
    }

    private lateinit var moveInAni: TranslateAnimation

    private lateinit var moveOutAni: TranslateAnimation
    private val kAniDuration = 300

    /**
     * Fills the sheet from the pay mode data, attaches it and plays the slide-up; for example, an
     * amount of 30 shows as ¥30.
     */
    private fun showPayDialog(payModeData: PayModeData) {
        view.iv_pay_dialog_close.setOnClickListener {
            view.startAnimation(moveOutAni)
        }
        val titleTv = view.findViewById<TextView>(R.id.tv_pay_dialog_title)
        titleTv.text = payModeData.title
        val serviceTv = view.findViewById<TextView>(R.id.tv_pay_dialog_project)
        serviceTv.text = payModeData.desc
        val amountTv = view.findViewById<TextView>(R.id.tv_pay_dialog_money)
        amountTv.text = "¥${payModeData.amount}"
        val payBtn = view.findViewById<TextView>(R.id.tv_pay_dialog_bottom_btn)
        payBtn.text = payModeData.button_text
        view.tv_pay_dialog_bottom_btn.setOnClickListener {
            showLoadingDialog()
            // Pays with the first gateway entry only.
            mViewModel.recharge(payModeData.gateway_list[0].pm_code, payModeData.gateway_list[0].bank_code)
        }
        val containerLp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM
        }
        // The single view is removed before it is added again, because adding a view that already
        // has a parent throws.
        if (fl_pay_dialog_pay_container.childCount > 0) {
            fl_pay_dialog_pay_container.removeAllViews()
        }
        fl_pay_dialog_pay_container.addView(view, containerLp)
        view.startAnimation(moveInAni)

    }

    /**
     * Calls the base back handling directly, skipping this class's override. The override would
     * otherwise start the slide-out again from inside its own end callback.
     */
    fun finishThis() {
        super.onBackPressed()
        overridePendingTransition(0, 0)
    }

    /**
     * While the sheet is showing, back slides it out and the animation listener finishes
     * afterwards; otherwise back behaves normally.
     */
    override fun onBackPressed() {
        if (fl_pay_dialog_pay_container != null && fl_pay_dialog_pay_container.childCount > 0 && view.visibility == View.VISIBLE) {
            view.startAnimation(moveOutAni)
        } else {
            super.onBackPressed()
        }
    }


    /**
     * 支付流程完成 （成功或失败或取消）
     */
    @Subscribe
    fun onPayFinish(payResult: String) {
        // The loading dialog is dismissed for every result, and handling then depends on which
        // screen started the payment. For PayVipActivity, the success string opens
        // PayResultActivity, while the failure and cancel strings show a toast; each of these then
        // closes the sheet. For WebViewActivity, any result is shown as a toast and the sheet
        // closes. Any other string or screen leaves the sheet open.
        dismissLoadingDialog()
        if (XiaoZhuoApplication.now_pay_activity_name == PayVipActivity::class.java.name) {
            when (payResult) {
                "支付成功" -> {
                    startActivity(Intent(this, PayResultActivity::class.java))
                    finishThis()
                }
                "支付失败", "支付取消" -> {
                    showToast(payResult)
                    finishThis()
                }
            }
        } else if (XiaoZhuoApplication.now_pay_activity_name == WebViewActivity::class.java.name) {
            showToast(payResult)
            finishThis()
        }

    }

    override fun onDestroy() {
        // Pairs with the register call in initPage so the bus stops delivering results to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getViewPage(): Int = R.layout.pay_dialog_activity

}
