/*
 * Shows a payment panel that slides up from the bottom of a transparent activity started for
 * result, and reports the outcome to the caller through result extras. The pay id goes into the
 * view model, which loads the order and pushes pay mode data, toasts, loading state, a finish flag
 * and pay results through LiveData that initPage observes. The panel slides in when pay mode data
 * arrives. It slides out on close, a mask tap or back, and the end of that slide sets the result.
 * Payment outcomes posted as strings on the default EventBus reach onPayFinish between
 * registration in initPage and unregistration in onDestroy.
 */
package com.quanedex.xiaozhuo.ui.order.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.quanedex.framework.base.BaseActivity
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.order.orderdetail.PayModeData
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderPayDialogActivity : BaseActivity() {
    /**
     * Starts true and turns false once the bottom button starts a payment, so every result that
     * reads it reports a cancel unless a payment was attempted.
     */
    var isCancel = true
    /**
     * Hands the view model to the base activity as its lifecycle observer.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    companion object {
        private const val EXTRA_PAY_ID = "pay_id"
        const val REQUEST_CODE_PAY = 0x45
        const val EXTRA_ERROR_CODE = "error_code"
        const val EXTRA_IS_CANCEL = "is_cancel" // true 支付取消

        /**
         * The context must be an AppCompatActivity or the cast throws. The caller gets the result
         * under REQUEST_CODE_PAY. Zero transitions leave the panel's slide as the only motion.
         */
        fun open(context: Context, payId: String) {
            val intent = Intent(context, OrderPayDialogActivity::class.java)
            intent.putExtra(EXTRA_PAY_ID, payId)
            (context as AppCompatActivity).startActivityForResult(intent, REQUEST_CODE_PAY)
            context.overridePendingTransition(0,0)
        }
    }

    /**
     * Created on first use with the application-scoped factory.
     */
    val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(
            OrderPayDialogViewModel::class.java
        )
    }

    override fun initPage() {

        // Must stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        setSwipeBackEnable(false)
        // Without a pay id the activity finishes, but the observers below are still wired.
        if (intent.getStringExtra(EXTRA_PAY_ID) != null) {
            mViewModel.payId = intent.getStringExtra(EXTRA_PAY_ID)
        } else {
            finishThis()
        }
        // True sets RESULT_OK with the current isCancel. False finishes without setting a result
        // here.
        mViewModel.finishFlag.observe(this, Observer {
            if (it) {
                val intent = Intent()
                intent.putExtra(EXTRA_IS_CANCEL, isCancel)
                this.setResult(Activity.RESULT_OK, intent)
                this.finish()
                overridePendingTransition(0,0)
            } else {
                this.finish()
            }

        })
        mViewModel.toastString.observe(this, Observer {
            showToast(it)
        })
        mViewModel.payModeData.observe(this, Observer { it ->
            showPayDialog(it)
        })
        mViewModel.showLoadingFlag.observe(this, Observer { it ->
            if (it) {
                this.showLoadingDialog()
            } else {
                this.dismissLoadingDialog()
            }
        })

        // The slide-in starts one full panel height below its place and ends in place. The
        // slide-out does the reverse. Both take kAniDuration, 300 ms.
        moveInAni = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
        moveInAni.setDuration(kAniDuration.toLong())
        moveOutAni = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)
        moveOutAni.setDuration(kAniDuration.toLong())
        moveOutAni.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            // Every animated close ends here with error code -66 plus isCancel.
            override fun onAnimationEnd(animation: Animation) {
                val intent = Intent()
                intent.putExtra(EXTRA_ERROR_CODE, -66)
                intent.putExtra(EXTRA_IS_CANCEL, isCancel)
                this@OrderPayDialogActivity.setResult(Activity.RESULT_OK, intent)
                finishThis()
                view.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        // Animates out only when the panel is attached and visible. Otherwise it finishes at once
        // without result extras.
        findViewById<View>(R.id.view_pay_dialog_mask).setOnClickListener {
            if (view.visibility == View.VISIBLE && findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container).childCount > 0) {
                view.startAnimation(moveOutAni)
            } else {
                finish()
            }
        }

        // Forwards the view model's pay result as the error code.
        mViewModel.payResult.observe(this, Observer { payResult ->
            val intent = Intent()
            intent.putExtra(EXTRA_ERROR_CODE, payResult)
            intent.putExtra(EXTRA_IS_CANCEL, isCancel)
            setResult(Activity.RESULT_OK, intent)
            finishThis()
            view.visibility = View.GONE
        })
        // Starts loading after all observers are attached.
        mViewModel.getOrderNo()
    }

    private val kAniDuration = 300
    /**
     * Inflated once with the container's layout params but not attached, so showPayDialog reuses
     * the same instance on every call.
     */
    val view: View by lazy {
        LayoutInflater.from(this).inflate(
            R.layout.pay_dialog,
            findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container), false
        )
    }
    private lateinit var moveInAni: TranslateAnimation
    private lateinit var moveOutAni: TranslateAnimation
    private fun showPayDialog(payModeData: PayModeData) {
        view.findViewById<ImageView>(R.id.iv_pay_dialog_close).setOnClickListener {
            view.startAnimation(moveOutAni)
        }
        val title = view.findViewById<TextView>(R.id.tv_pay_dialog_title)
        title.text = payModeData.title
        val project = view.findViewById<TextView>(R.id.tv_pay_dialog_project)
        project.text = payModeData.desc
        val money = view.findViewById<TextView>(R.id.tv_pay_dialog_money)
        // For example, a payable_amount of 12.50 shows as ¥12.50.
        money.text = "¥" + payModeData.payable_amount
        val bottomBtn = view.findViewById<TextView>(R.id.tv_pay_dialog_bottom_btn)
        bottomBtn.text = payModeData.button_text
        view.findViewById<TextView>(R.id.tv_pay_dialog_bottom_btn).setOnClickListener {
            showLoadingDialog()
            // Only the first gateway entry's codes are sent. isCancel flips after the call starts.
            mViewModel.pay(payModeData.gateway_list[0].pm_code,payModeData.gateway_list[0].bank_code,payModeData.order_id,payModeData.order_type,this)
            isCancel = false
        }
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.BOTTOM
        // Detaches the reused view first, because addView rejects a view that already has a
        // parent.
        if (findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container).childCount > 0) {
            findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container).removeAllViews()
        }
        findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container).addView(view, layoutParams)
        view.startAnimation(moveInAni)
        view.visibility = View.VISIBLE
        XiaoZhuoApplication.updateCartCount()
    }
    /**
     * Finishes with no exit animation.
     */
    fun finishThis() {
        finish()
        overridePendingTransition(0,0)
    }

    @Subscribe
    fun onPayFinish(payResult: String) {
        dismissLoadingDialog()
        // Ignores outcomes while the application names a different activity as the current payer.
        if (XiaoZhuoApplication.now_pay_activity_name != OrderPayDialogActivity::class.java.name) {
            return
        }
        // Success gives code 0 and not cancelled. Cancel gives -1 and cancelled, with a toast.
        // Failure gives -2 and not cancelled, with a toast. Any other string only dismisses the
        // loading dialog.
        when (payResult) {
            "支付成功" -> {
                val intent = Intent()
                intent.putExtra(EXTRA_ERROR_CODE, 0)
                intent.putExtra(EXTRA_IS_CANCEL, false)
                this@OrderPayDialogActivity.setResult(Activity.RESULT_OK, intent)
                finishThis()
                view.visibility = View.GONE
            }
            "支付取消" -> {
                val intent = Intent()
                intent.putExtra(EXTRA_ERROR_CODE, -1)
                intent.putExtra(EXTRA_IS_CANCEL, true)
                this@OrderPayDialogActivity.setResult(Activity.RESULT_OK, intent)
                finishThis()
                view.visibility = View.GONE
                showToast(payResult)
            }
            "支付失败" -> {
                val intent = Intent()
                intent.putExtra(EXTRA_ERROR_CODE, -2)
                intent.putExtra(EXTRA_IS_CANCEL, false)
                this@OrderPayDialogActivity.setResult(Activity.RESULT_OK, intent)
                finishThis()
                view.visibility = View.GONE
                showToast(payResult)
            }
        }
    }

    override fun onBackPressed() {
        // Same check as the mask tap. Otherwise the default back handling finishes without result
        // extras.
        if (findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container) != null && findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container).childCount > 0 && view.visibility == View.VISIBLE) {
            view.startAnimation(moveOutAni)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getViewPage(): Int {
        return R.layout.pay_dialog_activity
    }
}
