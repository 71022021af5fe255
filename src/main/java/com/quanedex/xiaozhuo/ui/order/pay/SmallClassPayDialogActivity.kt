/*
 * Shows a payment sheet anchored to the bottom of the screen, filled from a PayModeData extra, and
 * starts a WeChat payment through SmallClassPayDialogViewModel. The open helper packs the extras
 * and starts the screen for a result. initPage copies the extras into the view model and this
 * activity, builds the slide animations and the mask handler, then showPayDialog attaches the
 * sheet and slides it in. The caller gets an error code and a cancel flag through setResult,
 * either when the slide-out ends or when a String payment event arrives on the default EventBus.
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
import androidx.lifecycle.ViewModelProvider

import com.quanedex.framework.base.BaseActivity
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.order.orderdetail.PayModeData

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SmallClassPayDialogActivity : BaseActivity() {
	companion object {
		const val PAY_MODE = "pay_mode"
		const val BODY = "body"
		private const val CLASS_ID = "class_id"
		private const val NUM = "num"
		const val EXTRA_ERROR_CODE = "error_code"
		const val EXTRA_IS_CANCEL = "is_cancel"
		const val REQUEST_CODE_PAY = 0x45

		/**
		 * The context is cast to AppCompatActivity, so callers must pass an activity. The result
		 * returns to its onActivityResult under REQUEST_CODE_PAY, and overridePendingTransition(0,
		 * 0) leaves the sheet's own slide as the only motion.
		 */
		fun open(context: Context, classId: String, num: String, body: String, payMode: PayModeData) {
			val intent = Intent(context, SmallClassPayDialogActivity::class.java)
			intent.putExtra(PAY_MODE, payMode as Serializable)
			intent.putExtra(CLASS_ID, classId)
			intent.putExtra(BODY, body)
			intent.putExtra(NUM, num)
			val activity = context as AppCompatActivity
			activity.startActivityForResult(intent, REQUEST_CODE_PAY)
			activity.overridePendingTransition(0, 0)
		}
	}

	/**
	 * Stays true until the pay button is tapped, and is reported as EXTRA_IS_CANCEL when the sheet
	 * slides out.
	 */
	var isCancel = true

	private var body = ""

	/**
	 * Built on first access through the application's AndroidViewModelFactory, which
	 * getLifecycleObserver also triggers.
	 */
	val mViewModel: SmallClassPayDialogViewModel by lazy {
		ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application) as ViewModelProvider.Factory).get(SmallClassPayDialogViewModel::class.java)
	}

	override fun getLifecycleObserver(): LifecycleObserver = mViewModel

	private lateinit var moveInAni: TranslateAnimation
	private lateinit var moveOutAni: TranslateAnimation
	private val kAniDuration = 300

	override fun getViewPage() = R.layout.pay_dialog_activity

	override fun initPage() {
		showLoadingDialog()
		EventBus.getDefault().register(this)
		setSwipeBackEnable(false)
		// The class id goes to the view model, while body is kept here and handed to payByWechat
		// when the pay button is tapped.
		if (intent.getStringExtra(CLASS_ID) == null) {
			finishThis()
		} else mViewModel.classId = intent.getStringExtra(CLASS_ID)!!

		if (intent.getStringExtra(BODY) == null) {
			finishThis()
		} else body = intent.getStringExtra(BODY)!!

		val payModeData = if (intent.getSerializableExtra(PAY_MODE) != null) intent?.getSerializableExtra(PAY_MODE) as PayModeData else null

		mViewModel.num = intent.getStringExtra(NUM)!!
		mViewModel.toastString.observe(this) { showToast(it) }

		// Both slides move vertically by the view's own height over 300 ms: moveInAni runs from
		// one height below (1f) to rest (0f), and moveOutAni runs the reverse.
		moveInAni = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f)
		moveInAni.duration = kAniDuration.toLong()

		moveOutAni = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f)
		moveOutAni.duration = kAniDuration.toLong()

		moveOutAni.setAnimationListener(object : Animation.AnimationListener {
			override fun onAnimationRepeat(animation: Animation?) {}

			override fun onAnimationStart(animation: Animation?) {}

			// Every slide-out ends here with error code -66 and the current isCancel. Setting the
			// view to GONE makes later mask taps and back presses finish directly.
			override fun onAnimationEnd(animation: Animation?) {
				val intent = Intent()
				intent.putExtra(EXTRA_ERROR_CODE, -66)
				intent.putExtra(EXTRA_IS_CANCEL, isCancel)
				setResult(Activity.RESULT_OK, intent)
				finishThis()
				view.visibility = View.GONE
			}
		})

		findViewById<View>(R.id.view_pay_dialog_mask).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				// While the sheet is shown, a tap animates it out so that the result is set.
				// Otherwise the activity finishes without setting a result.
				if (view.visibility == View.VISIBLE) {
					val fl_pay_dialog_pay_container = findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container)
					if (fl_pay_dialog_pay_container.childCount > 0)
						view.startAnimation(moveOutAni)
					else
						finish()
				} else {
					finish()
				}
			}

		})
		showPayDialog(payModeData!!)
	}

	private fun showPayDialog(payModeData: PayModeData) {

		dismissLoadingDialog()
		view.findViewById<ImageView>(R.id.iv_pay_dialog_close).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				view.startAnimation(moveOutAni)
			}

		})
		view.findViewById<TextView>(R.id.tv_pay_dialog_title).text = payModeData.title
		view.findViewById<TextView>(R.id.tv_pay_dialog_project).text = payModeData.desc
		view.findViewById<TextView>(R.id.tv_pay_dialog_money).text = "¥" + payModeData.amount
		view.findViewById<TextView>(R.id.tv_pay_dialog_bottom_btn).text = payModeData.button_text
		view.findViewById<TextView>(R.id.tv_pay_dialog_bottom_btn).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				mViewModel.payByWechat(body)
				isCancel = false
			}
		})
		val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
		params.gravity = Gravity.BOTTOM
		// view is one lazily inflated instance, so the container is emptied first to keep the
		// sheet as its only child. Android throws if a view that already has a parent is added
		// again.
		if (findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container).childCount > 0) {
			findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container).removeAllViews()
		}
		findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container).addView(view, params)
		view.startAnimation(moveInAni)
		view.visibility = View.VISIBLE
		XiaoZhuoApplication.updateCartCount()
	}

	/**
	 * Inflated with the container as parent so that layout params resolve, but it is not attached
	 * here; showPayDialog attaches it.
	 */
	val view: View by lazy {
		LayoutInflater.from(this).inflate(R.layout.pay_dialog,
				findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container), false)
	}

	fun finishThis() {
		finish()
		overridePendingTransition(0, 0)
	}

	/**
	 * Any String posted on the default bus arrives here, but it is acted on only while
	 * now_pay_activity_name names this class. The three known strings give error codes -1
	 * (cancelled), 0 (which also posts HandlePayEvent("1")) and -2. Any other string only
	 * dismisses the loading dialog.
	 */
	@Subscribe
	fun onPayFinish(payResult: String) {
		dismissLoadingDialog()
		when (XiaoZhuoApplication.now_pay_activity_name) {
			SmallClassPayDialogActivity::class.java.name -> {
				when (payResult) {
					"支付取消" -> {
						val intent = Intent()
						intent.putExtra(EXTRA_ERROR_CODE, -1)
						intent.putExtra(EXTRA_IS_CANCEL, true)
						setResult(Activity.RESULT_OK, intent)
						finishThis()
						view.visibility = View.GONE
						showToast(payResult)
					}
					"支付成功" -> {
						val intent = Intent()
						intent.putExtra(EXTRA_ERROR_CODE, 0)
						intent.putExtra(EXTRA_IS_CANCEL, false)
						setResult(Activity.RESULT_OK, intent)
						finishThis()
						view.visibility = View.GONE
						EventBus.getDefault().post(HandlePayEvent("1"))
					}
					"支付失败" -> {
						val intent = Intent()
						intent.putExtra(EXTRA_ERROR_CODE, -2)
						intent.putExtra(EXTRA_IS_CANCEL, false)
						setResult(Activity.RESULT_OK, intent)
						finishThis()
						view.visibility = View.GONE
						showToast(payResult)
					}
				}
			}
		}
	}

	/**
	 * Back while the sheet is shown runs the slide-out so that a result is reported. Otherwise the
	 * default back handling applies.
	 */
	override fun onBackPressed() {
		if (findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container) != null) {
			val fl_pay_dialog_pay_container = findViewById<FrameLayout>(R.id.fl_pay_dialog_pay_container)
			if (fl_pay_dialog_pay_container.childCount > 0 && view.visibility == View.VISIBLE) {
				view.startAnimation(moveOutAni)
				return
			}
		}
		super.onBackPressed()
	}

	override fun onDestroy() {
		// Pairs with the register call in initPage, so that events stop reaching a destroyed
		// activity.
		EventBus.getDefault().unregister(this)
		super.onDestroy()
	}
}
