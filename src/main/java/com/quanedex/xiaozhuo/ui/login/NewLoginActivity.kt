/*
 * Runs the login landing screen: a member-apply link, a phone-login entry, a close button and, in
 * debuggable builds, a settings shortcut. initPage must build the MainViewModel first because
 * getLifecycleObserver and the click handlers read it. It then registers with EventBus so that a
 * LoginStatusBean can close the screen, and onDestroy unregisters. The configData observer writes
 * the apply URL to XiaoZhuoApplication.member_apply_url, and each click on the apply link reads it
 * from there.
 */
package com.quanedex.xiaozhuo.ui.login

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.ui.main.MainViewModel
import com.quanedex.xiaozhuo.ui.setting.SettingActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class NewLoginActivity : BaseActivity() {

    private lateinit var mViewModel: MainViewModel
    /**
     * mViewModel is lateinit, so calling this before initPage throws
     * UninitializedPropertyAccessException.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun getViewPage(): Int {
        return R.layout.activity_new_login
    }

    override fun initPage() {
        //initViewModel
        mViewModel = ViewModelProvider(
                this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(
                        application
                )
        ).get(MainViewModel::class.java)

        isDarkText = false

        EventBus.getDefault().register(this)

        mViewModel.configData.observe(this) {
            // A null data leaves the previous URL untouched, while a null member_apply_url clears
            // it to an empty string.
            it.data?.let { XiaoZhuoApplication.member_apply_url = it.member_apply_url ?: "" }
        }

        findViewById<TextView>(R.id.tv_add_xiaozhuo).clickDelay {
            if (!TextUtils.isEmpty(XiaoZhuoApplication.member_apply_url)) {
                SchemeUtil.openWebViewOrScheme(
                        this@NewLoginActivity,
                        XiaoZhuoApplication.member_apply_url,
                        null
                )
            } else {
                // With no URL yet, this click opens nothing and only asks the view model for
                // config again.
                mViewModel.requesConfigData()
            }
        }

        findViewById<TextView>(R.id.tv_vip_login).clickDelay {
            startActivity(Intent(this@NewLoginActivity, PhoneLoginActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.rl_finish).clickDelay {
            finish()
        }
        // The let block yields Unit even when the flag is clear, so the throw below fires only
        // when instance is null.
        XiaoZhuoApplication.instance?.let {
            // The infix and binds tighter than !=, so this tests the FLAG_DEBUGGABLE bit: flags 2
            // gives 2 and the icon shows, while flags 0 gives 0 and it stays hidden.
            if (0 != it.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
                findViewById<ImageView>(R.id.iv_new_login_setting).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_new_login_setting).clickDelay {
                    startActivity(Intent(this@NewLoginActivity, SettingActivity::class.java))
                }
            }
        } ?: throw NullPointerException()

    }

    @Subscribe
    fun onEvent(event: LoginStatusBean) {
        if (event.b) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
