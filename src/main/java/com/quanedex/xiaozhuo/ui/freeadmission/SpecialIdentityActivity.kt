/*
 * Shows a member alert screen. initPage shows a loading dialog, fetches the alert through
 * HomeViewModel and observes specialIdetityData; each result fills four text views, hides the
 * dialog and reports the alert id. The button posts LoginStatusBean(false) on EventBus, opens
 * Main2Activity with 0 and closes this screen. onResume fetches again, so every return refreshes
 * the texts and sends another report.
 */
package com.quanedex.xiaozhuo.ui.freeadmission

import android.graphics.Color
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.address.bean.AddressItem
import com.quanedex.xiaozhuo.ui.home.HomeViewModel
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import kotlinx.android.synthetic.main.freeadmission_activity.*
import org.greenrobot.eventbus.EventBus

class SpecialIdentityActivity  : BaseActivity(){

    private lateinit var mViewModel: HomeViewModel
    private var mList: MutableList<AddressItem>? = null
    override fun getLifecycleObserver(): LifecycleObserver? = null
    override fun initPage() {
        // The dialog is dismissed only inside the observer, so it stays up until a response
        // arrives.
        showLoadingDialog()
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(HomeViewModel::class.java)

        common_toolbar.run {
            navigationIcon = BitmapUtil.getNavigationIcon(this@SpecialIdentityActivity)
            setNavigationOnClickListener {
                finish()
            }
        }
        tv_common_toolbar_title.run { text = "" }
        common_toolbar.setBackgroundColor(Color.WHITE)
        mViewModel.getEventAlert()
        // This activity is the lifecycle owner, so updates stop once it is destroyed; every
        // emission, including those from the onResume fetch, sets the texts again and sends
        // another report.
        mViewModel.specialIdetityData.observe(this, Observer {
            dismissLoadingDialog()
            // Safe calls set a view's text to null when the response has no data.
            tv_special_indentity_btn.run { text = it.data?.member_action_alert?.button_text }
            tv_special_indentity_sub_content.run { text = it.data?.member_action_alert?.bottom_desc }
            tv_special_indentity_content.run { text = it.data?.member_action_alert?.top_desc }
            tv_special_indentity_name.run { text = it.data?.member_action_alert?.title }
            // Report the alert only when the response carries data
            it.data?.let { data ->
                mViewModel.getAlertReport(data.member_action_alert.id, "member_action_alert")
            }
        })

        tv_special_indentity_btn.clickDelay {
            EventBus.getDefault().post(LoginStatusBean(false))
            Main2Activity.open(this@SpecialIdentityActivity, 0)
            finish()
        }
    }

    override fun getViewPage(): Int {
        return R.layout.freeadmission_activity
    }

    /**
     * mViewModel is lateinit, so this relies on initPage having run before the first resume.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.getEventAlert()
    }

}
