/*
 * Shows the membership recharge page. initPage registers this activity on the default EventBus,
 * copies the type extra into PayVipViewModel, sets up the toolbar, then observes mPayVipInfoData
 * and asks the view model to load it. Each emitted PayVipInfoData goes through showPageData, which
 * fills the texts and wires the agreement link and the next-step button. The button opens
 * PayDialogActivity only while the agreement checkbox is ticked. A posted payment-success string
 * closes the page, and onDestroy undoes the EventBus registration.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney

import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog.PayDialogActivity
import kotlinx.android.synthetic.main.pay_vip_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * @describe 充值页面
 */
class PayVipActivity : BaseActivity() {
    companion object {
        const val TYPE = "type"
        /**
         * The context is cast to BaseActivity to call overridePendingTransition(0, 0), so any
         * other Context type throws ClassCastException.
         */
        fun open(context: Context, type: Int) {
            val mIntent = Intent(
                context, PayVipActivity::class.java
            )
            mIntent.putExtra(TYPE, type)
            context.startActivity(mIntent)
            (context as BaseActivity).overridePendingTransition(0, 0)
        }
    }

    private var type: Int = 0
    /**
     * Created on first access and scoped to this activity by ViewModelProvider; the same instance
     * is returned as the lifecycle observer.
     */
    private val mViewModel: PayVipViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )[PayVipViewModel::class.java]
    }


    override fun getLifecycleObserver(): LifecycleObserver = mViewModel

    override fun initPage() {
        EventBus.getDefault().register(this)
        // A missing extra yields 0; this value is later forwarded to PayDialogActivity.
        mViewModel.type = intent.getIntExtra(TYPE, 0)
        toolbar_pay_vip.setBackgroundColor(resources.getColor(R.color.white))
        common_toolbar.setNavigationOnClickListener { finish() }
        common_toolbar.setBackgroundColor(Color.WHITE)
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        tv_common_toolbar_title.text = getString(R.string.vip_enter)
        // The observer is bound to this activity's lifecycle, so data arriving from getPayVipInfo
        // is shown only while the page is active.
        mViewModel.mPayVipInfoData.observe(this, Observer { showPageData(it) })
        mViewModel.getPayVipInfo()
    }


    private fun showPageData(payVipInfoData: PayVipInfoData) {
        tv_common_toolbar_title.text = payVipInfoData.page_title
        tv_vip_enter_pay_title.text = payVipInfoData.title
        val amount = String.format(getString(R.string.amount), payVipInfoData.fee_info.amount)
        tv_vip_enter_pay_amount.text = amount
        tv_vip_enter_pay_unit.text = "/" + payVipInfoData.fee_info.unit

        // Joins text_list with newlines, then drops the trailing one: ["a", "b"] gives "a\nb\n"
        // and then "a\nb". An empty list leaves "", so lastIndexOf returns -1 and nothing is
        // deleted.
        val s = StringBuilder()
        payVipInfoData.text_list.forEach { strActual ->
            s.append(strActual)
            s.append("\n")
        }
        //去掉最后一个换行符
        val index: Int = s.lastIndexOf("\n")
        if (index != -1) {
            s.deleteCharAt(index)
        }
        tv_vip_enter_pay_intro.text = s.toString()
        tv_vip_enter_pay_read.text = payVipInfoData.agreement.text
        tv_vip_enter_pay_read_file.text = payVipInfoData.agreement.link_text
        tv_vip_enter_pay_read_file.setOnClickListener {
            SchemeUtil.openWebViewOrScheme(this, payVipInfoData.agreement.link_redirect_url, null)
        }

        tv_vip_enter_pay_next_step.text = payVipInfoData.button_text

        // Blocks the next step with a toast until the agreement checkbox is checked.
        tv_vip_enter_pay_next_step.clickDelay {
            val check = checkbox_vip_enter_pay.isChecked
            if (!check) {
                showToast("请阅读并同意小着会员协议")
                return@clickDelay
            }
            // first_become_member == 1 opens the dialog with true; any other value passes false.
            if (payVipInfoData.first_become_member == 1) {
                PayDialogActivity.open(this@PayVipActivity, mViewModel.type, true)
            } else {
                PayDialogActivity.open(this@PayVipActivity, mViewModel.type, false)
            }
        }

    }

    override fun getViewPage(): Int = R.layout.pay_vip_activity


    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in initPage.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives every String posted on the default bus; only an exact match of "支付成功" finishes the
     * page, and all other strings are ignored.
     */
    @Subscribe
    public fun onPayFinish(payResult: String) {
        when (payResult) {
            "支付成功" -> finish()
            else -> {
            }
        }
    }

}
