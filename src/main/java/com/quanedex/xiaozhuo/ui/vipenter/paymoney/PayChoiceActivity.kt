/*
 * Lets the user pick one price from groups of recharge options loaded through PayVipViewModel,
 * then starts payment for that price's type. When payChoice emits, the activity keeps
 * first_recharge, takes type from the price already marked selected, and builds a
 * PayChoiceAdapter. Taps in the nested grids come back as group and price indices, and the
 * activity moves the selection there. The pay button sends type to one of two payment screens,
 * chosen by firstRecharge. The activity registers on EventBus in initPage, unregisters in
 * onDestroy, and closes itself on a success string.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney

import android.graphics.Color
import android.view.View
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog.PayDialogActivity
import kotlinx.android.synthetic.main.pay_choice_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PayChoiceActivity : BaseActivity() {
    /**
     * Assigned in initPage, and getLifecycleObserver returns it, so calling that method before
     * initPage throws UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: PayVipViewModel
    /**
     * Type of the selected price, sent to the payment screen; it stays 0 until a price with
     * selected == 1 is seen.
     */
    var type: Int = 0
    /**
     * Copied from the response; a value of 1 routes the pay button to PayVipActivity, and any
     * other value to PayDialogActivity.
     */
    var firstRecharge: Int = 0
    var rechargeList: List<Recharge>? = null
    override fun getViewPage(): Int {
        return R.layout.pay_choice_activity
    }

    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun initPage() {
        EventBus.getDefault().register(this)
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(
            PayVipViewModel::class.java
        )
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_common_toolbar_title.text = ""
        tv_common_toolbar_subtitle.visibility = View.GONE
        tv_common_toolbar_function.setTextColor(resources.getColor(R.color.common_333333))
        common_toolbar.setBackgroundColor(Color.WHITE)
        mViewModel.getRecharge()
        mViewModel.payChoice.observe(this, Observer {
            it.apply {
                firstRecharge = data?.first_recharge!!
                rechargeList = data?.recharge_list
                tv_pay_choice_name.text = data?.title
                // Scans every price in every group; if several have selected == 1, the last one
                // scanned sets type.
                for (i in rechargeList!!.indices) {
                    for (j in rechargeList!![i].price_list.indices) {
                        if (rechargeList!![i].price_list[j].selected == 1) {
                            type = rechargeList!![i].price_list[j].type
                        }
                    }

                }
                val rvAdapter = PayChoiceAdapter(this@PayChoiceActivity)
                rvAdapter.setData(rechargeList!!)
                rv_pay_choice.layoutManager = LinearLayoutManager(this@PayChoiceActivity)
                rv_pay_choice.adapter = rvAdapter
                rvAdapter.payChoiceCallBack = object : PayChoiceAdapter.PayChoiceCallBack {
                    override fun callBack(position: Int, i: Int) {
                        // Leaves the tapped price as the only selection: for position 1 and i 0,
                        // only rechargeList[1].price_list[0] gets selected = 1 and supplies type,
                        // and every other price is set to 0.
                        for (j in rechargeList!!.indices) {
                            for (k in rechargeList!![j].price_list.indices) {
                                if (position == j && i == k) {
                                    rechargeList!![j].price_list[k].selected = 1
                                    type = rechargeList!![j].price_list[k].type
                                } else {
                                    rechargeList!![j].price_list[k].selected = 0
                                }

                            }

                        }
                        // notifyDataSetChanged rebinds every row, which rebuilds each nested grid
                        // from the updated flags.
                        rvAdapter.setData(rechargeList!!)
                        rvAdapter.notifyDataSetChanged()
                    }
                }
            }

        })

        tv_pay_choice.clickDelay {
            if (firstRecharge == 1) {
                PayVipActivity.open(this@PayChoiceActivity, type)
            } else {
                PayDialogActivity.open(this@PayChoiceActivity, type, false)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives every String posted on the default EventBus, but only the payment-success literal
     * below finishes the screen.
     */
    @Subscribe
    fun onPayFinish(payResult: String) {
        when (payResult) {
            "支付成功" -> {
                finish()
            }
        }
    }
}
