/*
 * Builds the settings screen, wiring each layout row to a screen, a dialog or an action, and
 * reacting to state published by SettingViewModel. initPage first obtains the view model and
 * subscribes to its finish, loading and logout LiveData, and only then binds the toolbar and click
 * handlers, so the observers exist before any request can fire. Logout goes from a confirmation
 * dialog to requestLogout, and its result returns through logoutData. Debuggable builds also get
 * rows for switching server environments and opening a typed URL, while cache clearing waits on a
 * storage permission request.
 */
package com.quanedex.xiaozhuo.ui.setting

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.data.net.webscoket.WebSocketClient
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.AppUtil
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.config.CommonPreference
import com.quanedex.xiaozhuo.ui.address.AddressListActivity
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.ui.login.bean.LogoutBean
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.ui.mine.MessageNoticeActivity
import com.quanedex.xiaozhuo.ui.setting.about.AboutActivity
import com.quanedex.xiaozhuo.utils.CacheUtil

import kotlinx.android.synthetic.main.setting_activity.*

import org.greenrobot.eventbus.EventBus

class SettingActivity : BaseActivity() {
    /**
     * Assigned at the top of initPage; getLifecycleObserver reads it, so calling that earlier
     * would throw UninitializedPropertyAccessException for this lateinit property.
     */
    private lateinit var mViewModel: SettingViewModel
    /**
     * Shared by the logout and clear-cache flows and reassigned on every click; the button lambdas
     * read this field when pressed, so they dismiss whichever dialog was built last.
     */
    lateinit var commonDialog: CommonDialog
    /**
     * Layout resource whose views the synthetic imports, such as common_toolbar and tv_cache_show,
     * refer to.
     */
    override fun getViewPage(): Int {
        return R.layout.setting_activity
    }

    /**
     * Passes the view model to the base class as the lifecycle observer.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun initPage() {
        // ViewModelProvider scoped to this activity returns the same SettingViewModel across
        // configuration changes, and the Android factory supplies the Application it needs.
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(
            SettingViewModel::class.java
        )
        // Any emitted value closes the screen; the value itself is ignored.
        mViewModel.finishFlag.observe(this, Observer {
            finish()
        })
        mViewModel.showLoadingFlag.observe(this, Observer<Boolean> {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })
        // A logout counts as successful only when error_code is 0 and data is non-null. It then
        // clears the account, cookies and socket session, broadcasts a logged-out status to
        // EventBus subscribers, and reopens Main2Activity at index 0. Any other result, including
        // a null error_code, only dismisses the loading dialog and leaves the user signed in.
        mViewModel.logoutData.observe(this, Observer<LogoutBean> {
            if (it.error_code != null) {
                if (it.error_code == 0 && it.data != null) {
                    XiaoZhuoApplication.getAccount()?.clear()
                    XiaoZhuoApplication.removeAllCookie()
                    WebSocketClient.logout()
                    EventBus.getDefault().post(LoginStatusBean(false))
                    Main2Activity.open(this, 0)
                    finish()
                }
            }
            dismissLoadingDialog()
        })
        // The back arrow in the toolbar simply closes this screen.
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_common_toolbar_title.text = "设置"
        tv_common_toolbar_subtitle.visibility = View.GONE

        //收货地址
        rl_setting_address.clickDelay {
            // Logged-in users go to the address list; everyone else is sent to phone login
            // instead.
            if (XiaoZhuoApplication.getAccount()?.isLogin!!) {
                val intent = Intent(this@SettingActivity, AddressListActivity::class.java)
                // The "type" extra tells AddressListActivity which list mode to open with.
                intent.putExtra("type", AddressListActivity.ADDRESS_LIST_TYPE)
                startActivity(intent)
            } else {
                startActivity(Intent(this@SettingActivity, PhoneLoginActivity::class.java))
            }
        }

        //账号信息
        rl_setting_account.clickDelay {
            startActivity(Intent(this@SettingActivity, AccountActivity::class.java))
        }

        //小家客服
        rl_help_session.clickDelay {
            // The customer service chat opens only when the official account id string is
            // non-empty, and that string is then parsed to a Long chat id.
            if (XiaoZhuoApplication.official_account_id.isNotEmpty()) {
                //进入聊天详情页面
                ChatActivity.open(this@SettingActivity, XiaoZhuoApplication.official_account_id.toLong())
            }
        }

        //测试上线两个版本
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            // A zero FLAG_DEBUGGABLE bit marks a non-debuggable build, so both environment tools
            // are hidden; debuggable builds keep them visible.
            rl_setting_change_url.visibility = View.GONE
            rl_open_debug_webView.visibility = View.GONE
        }

        //退出登陆
        tv_setting_logout.clickDelay {
            // The confirmation dialog appears only for a logged-in user; otherwise a "please log
            // in first" toast is shown.
            if (XiaoZhuoApplication.getAccount()?.isLogin!!) {
                commonDialog = CommonDialog.Builder(this@SettingActivity)
                    .title("确定退出登录？", resources.getColor(R.color.common_333333), true)
                    .leftBtn(
                        "取消",
                        resources.getColor(R.color.common_666666),
                        resources.getColor(R.color.white),
                        View.OnClickListener {
                            commonDialog.dismiss()

                        })
                    .rightBtn(
                        "确认",
                        resources.getColor(R.color.main_color),
                        resources.getColor(R.color.white),
                        View.OnClickListener {
                            // Dismisses the dialog and shows loading before the request.
                            // requestLogout runs only when a token exists, and its outcome arrives
                            // later through the logoutData observer.
                            commonDialog.dismiss()
                            showLoadingDialog()
                            XiaoZhuoApplication.getAccount()?.token?.let {
                                mViewModel.requestLogout(it)
                            }
                        })
                    .build()
                commonDialog.show()
            } else {
                ToastUtil.show(this@SettingActivity, "请先登录")
            }
        }

        //切换域名

        tv_setting_change_url.text = XiaoZhuoApplication.urlFlag

        // Items come from the changeOnline string array. Indices 0, 1 and 2 pick the online, test
        // and preview environments, and index 3 opens DomainActivity for a custom domain.
        rl_setting_change_url.clickDelay {
            AlertDialog.Builder(this@SettingActivity)
                .setItems(
                    resources.getStringArray(R.array.changeOnline)
                ) { dialog, which ->
                    //其实这些Option对应的是0,1,2,3
                    when (which) {
                        0 -> {
                            // Each environment branch first blanks the stored "im", "huaserver"
                            // and "v" values. It then switches the base URL and formats change_url
                            // with the environment name into the application-wide urlFlag.
                            CommonPreference.setStringValue("im", "")
                            CommonPreference.setStringValue(
                                "huaserver",
                                ""
                            )
                            CommonPreference.setStringValue("v", "")
                            XiaoZhuoApplication.changeUrlToOnline()
                            XiaoZhuoApplication.urlFlag =
                                String.format(
                                    getString(R.string.change_url),
                                    getString(R.string.now_online)
                                )
                            // Refreshes the row at once; keeping the text in urlFlag means the
                            // label is restored from it the next time this screen opens.
                            tv_setting_change_url.text = XiaoZhuoApplication.urlFlag
                        }
                        1 -> {
                            CommonPreference.setStringValue("im", "")
                            CommonPreference.setStringValue(
                                "huaserver",
                                ""
                            )
                            CommonPreference.setStringValue("v", "")
                            XiaoZhuoApplication.changeUrlToTest()
                            XiaoZhuoApplication.urlFlag =
                                String.format(
                                    getString(R.string.change_url),
                                    getString(R.string.now_test)
                                )
                            tv_setting_change_url.text = XiaoZhuoApplication.urlFlag
                        }
                        2 -> {
                            CommonPreference.setStringValue("im", "")
                            CommonPreference.setStringValue(
                                "huaserver",
                                ""
                            )
                            CommonPreference.setStringValue("v", "")
                            XiaoZhuoApplication.changeUrlToPreview()
                            XiaoZhuoApplication.urlFlag =
                                String.format(
                                    getString(R.string.change_url),
                                    getString(R.string.now_preview)
                                )
                            tv_setting_change_url.text = XiaoZhuoApplication.urlFlag
                        }
                        3 -> {
                            // Opening DomainActivity leaves urlFlag and the label unchanged here.
                            startActivity(Intent(this@SettingActivity, DomainActivity::class.java))
                        }

                    }
                }.create().show()
        }

        //开启打开传递URL的页面，用于web端测试
        rl_open_debug_webView.clickDelay {
            // The EditText is built in code as the dialog body. The positive button passes its
            // current text, which may be empty, to SchemeUtil.openWebViewOrScheme with a null
            // third argument.
            var urlEdit = EditText(this@SettingActivity)
            AlertDialog.Builder(this@SettingActivity)
                .setTitle("设置url")
                .setView(urlEdit)
                .setNegativeButton(
                    "取消",
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()

                    }
                )
                .setPositiveButton(
                    "燃烧你的url",
                    DialogInterface.OnClickListener { dialog, which ->
                        SchemeUtil.openWebViewOrScheme(this@SettingActivity, urlEdit.text.toString(), null)
                    }
                )
                .show()
        }

        // Shows the cache size when the screen opens; it is recomputed after a clear.
        tv_cache_show.text = CacheUtil.getTotalCacheSize(this)
        rl_setting_clearcache.clickDelay {
            // The clear-cache confirmation is built inside a PermissionCallBack stored in the
            // inherited permissionCallBack field before setPermissions and requestPermissions run,
            // so the callback is already in place when the request starts.
            permissionCallBack = (object : PermissionCallBack {
                override fun callBack() {
                    commonDialog = CommonDialog.Builder(this@SettingActivity)
                        .title("清除缓存", resources.getColor(R.color.common_333333), true)
                        .content(
                            "清除后，图片、视频等多媒体消息需重新下载查看。",
                            resources.getColor(R.color.common_333333)
                        )
                        .leftBtn(
                            "取消",
                            resources.getColor(R.color.common_666666),
                            resources.getColor(R.color.white),
                            View.OnClickListener {
                                commonDialog.dismiss()

                            })
                        .rightBtn(
                            "确认",
                            resources.getColor(R.color.main_color),
                            resources.getColor(R.color.white),
                            View.OnClickListener {
                                // Clears the cache, recomputes the displayed size, confirms with a
                                // toast, and only then dismisses the dialog.
                                CacheUtil.clearAllCache(this@SettingActivity)
                                tv_cache_show.text =
                                    CacheUtil.getTotalCacheSize(this@SettingActivity)
                                ToastUtil.show(this@SettingActivity, "清除成功")
                                commonDialog.dismiss()

                            })
                        .build()
                    commonDialog.show()
                }

            })
            // The second argument is the message naming the app, telling the user to enable
            // storage access in settings.
            setPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "请到设置中开启" + AppUtil.getAppName(this@SettingActivity) + "存储权限"
            )
            requestPermissions()
        }

        // Message notice and about rows are plain navigation with no login check.
        rl_setting_session.clickDelay {
            startActivity(Intent(this@SettingActivity, MessageNoticeActivity::class.java))
        }
        rl_setting_about.clickDelay {
            startActivity(Intent(this@SettingActivity, AboutActivity::class.java))
        }

    }
}
