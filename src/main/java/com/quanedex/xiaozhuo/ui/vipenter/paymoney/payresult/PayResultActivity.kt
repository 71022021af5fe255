/*
 * Shows the result page after a payment. initPage registers an observer on the view model's
 * payResultData and then asks the view model to fetch the data. Each time the data arrives,
 * showPage fills in the icon, title, text and button. The back key is ignored, and swipe-back is
 * turned off once the data has been shown. The button opens Main2Activity with the punch extra,
 * posts LoginStatusBean(true) on the default EventBus and finishes this activity.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney.payresult

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import org.greenrobot.eventbus.EventBus

class PayResultActivity : BaseActivity() {

    /**
     * The view model is created on first access through the application's AndroidViewModelFactory,
     * so it is kept across configuration changes of this activity.
     */
    val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(PayResultViewModel::class.java)
    }

    override fun getViewPage(): Int {
        return R.layout.pay_result_activity
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    /**
     * The override is left empty, so the back key does nothing on this page.
     */
    override fun onBackPressed() {
        //禁止 返回
    }

    override fun initPage() {
        findViewById<TextView>(R.id.tv_common_toolbar_title).let {
            findViewById<View>(R.id.toolbar_pay_vip).setBackgroundColor(Color.WHITE)
            findViewById<Toolbar>(R.id.common_toolbar).setBackgroundColor(Color.WHITE)
            it.text = getString(R.string.vip_enter)
        }

        // Each new PayResultData rebuilds the whole page, and LiveData delivers it only while this
        // activity is at least started.
        mViewModel.payResultData.observe(this, Observer { showPage(it) })

        mViewModel.getPaySuccessInfo()
    }



    private fun showPage(payResultData: PayResultData) {
        findViewById<ImageView>(R.id.iv_pay_result_icon).apply {
            // The icon size arrives in dp and is converted to pixels before being set on the
            // existing layout params; for example, 60 dp on a screen with density 3 gives about
            // 180 px.
            layoutParams.width = DensityUtil.dip2px(this@PayResultActivity, payResultData.icon.width.toFloat()).toInt()
        }
        findViewById<ImageView>(R.id.iv_pay_result_icon).apply {
            layoutParams.height = DensityUtil.dip2px(
                this@PayResultActivity,
                payResultData.icon.height.toFloat()
            ).toInt()
        }
        val ivResult = findViewById<ImageView>(R.id.iv_pay_result_icon)
        ImageUtil.showImageView(this, ivResult, payResultData.icon.image_url)

        val tvTitle = findViewById<TextView>(R.id.tv_pay_result_title)
        tvTitle.text = payResultData.title

        val tvContent = findViewById<TextView>(R.id.tv_pay_result_content)
        tvContent.text = payResultData.text

        findViewById<TextView>(R.id.tv_pay_result_btn).let {
            // A null button_text leaves the button blank.
            it.text = payResultData.button.button_text
        }
        findViewById<TextView>(R.id.tv_pay_result_btn).setOnClickListener {
            val intent = Intent(this@PayResultActivity, Main2Activity::class.java)
            // Main2Activity is started before the event is posted, and finish then removes this
            // page from the back stack.
            intent.putExtra("punch", true)
            startActivity(intent)
            EventBus.getDefault().post(LoginStatusBean(true))
            finish()
        }
        // This runs on every data update, alongside the back key being ignored.
        setSwipeBackEnable(false)
    }
}
