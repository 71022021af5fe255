/*
 * Shows a bottom payment panel for one order and returns the outcome to the screen that launched
 * it. initPage reads the order number, subscribes to the view model's LiveData and requests the
 * payment channel. A reply with code 0 fills the panel and slides it in. Pressing pay passes the
 * first gateway's codes to the view model. The outcome comes back through the view model's
 * payResult or an EventBus string event, and each path sets RESULT_OK with error-code and cancel
 * extras and finishes without a transition. The EventBus registration made in initPage is removed
 * in onDestroy.
 */
package com.quanedex.xiaozhuo.ui.order.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.quanedex.xiaozhuo.ui.order.bean.HigoOrderChanne
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderHigoPayDialogActivity : BaseActivity() {

    /**
     * Created on first access; getLifecycleObserver hands the same instance to the base class as a
     * lifecycle observer.
     */
    val mViewModel: OrderHigoPayDialogViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(OrderHigoPayDialogViewModel::class.java)
    }

    private lateinit var moveInAni: TranslateAnimation
    private lateinit var moveOutAni: TranslateAnimation
    /**
     * Milliseconds, so each slide takes 0.3 seconds.
     */
    private val kAniDuration = 300

    /**
     * Starts true, so any exit before the pay button reports a cancel. The pay button sets it
     * false, and every result intent copies its current value.
     */
    var isCancel = true

    //支付的布局
    val view: View by lazy {
        // Passing the container with attachToRoot false resolves layout params without adding the
        // view; showPayDialog attaches it later with its own bottom-gravity params.
        LayoutInflater.from(this).inflate(
            R.layout.pay_dialog,
            findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container), false)
    }

    override fun getViewPage(): Int {
        return R.layout.pay_dialog_activity
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun initPage() {
        EventBus.getDefault().register(this)
        setSwipeBackEnable(false)
        // Without an order number the screen finishes straight away.
        if (intent.getStringExtra(ORDER_NO) != null) {
            mViewModel.orderNo = intent.getStringExtra(ORDER_NO)
        } else {
            finishThis()
        }
        // True returns RESULT_OK carrying only the cancel flag. False finishes without setting a
        // result, so the caller receives Android's default RESULT_CANCELED.
        mViewModel.finishFlag.observe(this, Observer {
            if (it) {
                var intent = Intent()
                intent.putExtra(EXTRA_IS_CANCEL, isCancel)
                setResult(Activity.RESULT_OK, intent)
                finish()
                overridePendingTransition(0, 0)
            } else {
                finish()
            }
        })
        mViewModel.toastString.observe(this, Observer {
            showToast(it)
        })
        mViewModel.payModeData.observe(this, Observer {
            // Only a response with code 0 shows the panel, and its data is asserted non-null.
            if (it != null && it.code == 0) {
                showPayDialog(it.data!!)
            }
        })
        //设置加载弹窗
        mViewModel.showLoadingFlag.observe(this, Observer { flag ->
            if (flag) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })


        // Moves from one full own height below (Y 1f) up to the resting position (Y 0f).
        moveInAni = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f, Animation.RELATIVE_TO_SELF,
            0f, Animation.RELATIVE_TO_SELF,
            1f, Animation.RELATIVE_TO_SELF,
            0f
        )
        //设置动画执行时间
        moveInAni.duration = kAniDuration.toLong()

        // The reverse of the slide-in: from resting (0f) down by the view's own height (1f).
        moveOutAni = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f, Animation.RELATIVE_TO_SELF,
            0f, Animation.RELATIVE_TO_SELF,
            0f, Animation.RELATIVE_TO_SELF,
            1f
        )
        //设置动画执行时间
        moveOutAni.duration = kAniDuration.toLong()

        moveOutAni.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {

            }

            // Closing by hand reports error code -66. It carries the current cancel flag, which is
            // false if pay was already pressed.
            override fun onAnimationEnd(animation: Animation) {
                val intent = Intent()
                intent.putExtra(EXTRA_ERROR_CODE, -66)
                intent.putExtra(EXTRA_IS_CANCEL, isCancel)
                setResult(Activity.RESULT_OK, intent)
                finishThis()
                view.visibility = View.GONE
            }
        })


        findViewById<View>(R.id.view_pay_dialog_mask).setOnClickListener {
            // Slides out only when the panel is attached and visible. A tap before the channel
            // data arrives finishes at once and sets no result.
            if (view.visibility == View.VISIBLE && findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container).childCount > 0) {
                view.startAnimation(moveOutAni)
            } else {
                finish()
            }
        }

        //监听支付结果
        mViewModel.payResult.observe(this, Observer {
            // The emitted value is passed through unchanged as the error code.
            val intent = Intent()
            intent.putExtra(EXTRA_ERROR_CODE, it)
            intent.putExtra(EXTRA_IS_CANCEL, isCancel)
            setResult(Activity.RESULT_OK, intent)
            finishThis()
            view.visibility = View.GONE
        })

        // Starts the request whose reply arrives through payModeData.
        mViewModel.requestHigoOrderChanne()
    }

    //只需要知道有一个支付就显示，不需要循环显示
    private fun showPayDialog(payModeData: HigoOrderChanne) {
        //隐藏按钮
        view.findViewById<ImageView>(R.id.iv_pay_dialog_close).setOnClickListener {
            view.startAnimation(moveOutAni)
        }
        //标题
        view.findViewById<TextView>(R.id.tv_pay_dialog_title).apply {
            text = payModeData.title
        }
        //项目
        view.findViewById<TextView>(R.id.tv_pay_dialog_project).apply {
            text = payModeData.desc
        }
        //价格
        view.findViewById<TextView>(R.id.tv_pay_dialog_money).apply {
            text = "¥" + payModeData.payable_amount
        }
        //支付按钮
        view.findViewById<TextView>(R.id.tv_pay_dialog_bottom_btn).apply {
            text = payModeData.button_text
        }
        // Only gateway_list[0] is used, so an empty list throws IndexOutOfBoundsException on tap.
        view.findViewById<TextView>(R.id.tv_pay_dialog_bottom_btn).setOnClickListener {
            showLoadingDialog()
            mViewModel.requestHigoOrderPay(
                payModeData.gateway_list[0].pm_code,
                payModeData.gateway_list[0].bank_code,
                payModeData.order_no,
                payModeData.payable_amount
            )

            // Set after the request, so every later result reports false for the cancel extra.
            isCancel = false
        }
        val params =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM
        // Removing the old child lets repeated payModeData emissions reuse the single inflated
        // view. Adding a view that still has a parent throws IllegalStateException.
        if (findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container).childCount > 0) {
            findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container).removeAllViews()
        }
        findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container).addView(view, params)
        view.startAnimation(moveInAni)
        view.visibility = View.VISIBLE
        XiaoZhuoApplication.updateCartCount()
    }

    companion object {
        private const val ORDER_NO = "order_no"
        const val EXTRA_IS_CANCEL = "is_cancel"
        const val EXTRA_ERROR_CODE = "error_code"
        const val REQUEST_CODE_PAY = 79

        /**
         * The cast means a non-activity context throws ClassCastException. The result arrives in
         * the caller's onActivityResult under request code 79.
         */
        fun open(context: Context, orderNo: String) {
            val intent = Intent(context, OrderHigoPayDialogActivity::class.java)
            intent.putExtra(ORDER_NO, orderNo)
            (context as AppCompatActivity).startActivityForResult(intent, REQUEST_CODE_PAY)
            context.overridePendingTransition(0, 0)
        }

    }

    /**
     * Passing zero for both animations suppresses the system transition, since the panel slides
     * itself.
     */
    fun finishThis() {
        finish()
        overridePendingTransition(0, 0)
    }

    //支付成功失败监听
    @Subscribe
    fun onPayFinish(payResult: String) {
        dismissLoadingDialog()
        // The loading dialog is dismissed first. The event is then ignored unless the application
        // records this class as the active pay activity.
        if (XiaoZhuoApplication.now_pay_activity_name != OrderHigoPayDialogActivity::class.java.name) {
            return
        }
        // Maps the event strings to error codes: success 0, failure -2, cancel -1. Any other
        // string leaves the screen open.
        if (payResult == "支付成功") {
            val intent = Intent()
            intent.putExtra(EXTRA_ERROR_CODE, 0)
            intent.putExtra(EXTRA_IS_CANCEL, false)
            setResult(Activity.RESULT_OK, intent)
            finishThis()
            view.visibility = View.GONE
        } else if (payResult == "支付失败") {
            val intent = Intent()
            intent.putExtra(EXTRA_ERROR_CODE, -2)
            intent.putExtra(EXTRA_IS_CANCEL, false)
            setResult(Activity.RESULT_OK, intent)
            finishThis()
            view.visibility = View.GONE
            showToast(payResult)
        } else if (payResult == "支付取消") {
            val intent = Intent()
            intent.putExtra(EXTRA_ERROR_CODE, -1)
            intent.putExtra(EXTRA_IS_CANCEL, true)
            setResult(Activity.RESULT_OK, intent)
            finishThis()
            view.visibility = View.GONE
            showToast(payResult)
        }
    }

    override fun onBackPressed() {
        // Back slides the panel out when it is shown. Otherwise default back handling finishes the
        // screen.
        if (findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container) != null) {
            if (findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container).childCount > 0 && view.visibility == View.VISIBLE) {
                view.startAnimation(moveOutAni)
                return
            }
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Pairs with the register call at the start of initPage.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
