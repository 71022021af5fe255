/*
 * Runs the login screen: it styles the status bar and logo, then offers phone login, WeChat login
 * and links to the protocol pages. WeChat login passes through several steps. wxLogin sends an
 * auth request through the WeChat SDK, and a WxLoginStatusBean event brings back a code that
 * onEvent hands to LoginViewModel for a token. The wXTokenData observer keeps that token and asks
 * for the app login, the wXLoginData observer then requests account information, and the
 * loginInformationData observer saves the account and closes the screen. EventBus is registered in
 * initPage and unregistered in onDestroy, so the event handlers only work while the activity
 * exists.
 */
package com.quanedex.xiaozhuo.ui.login

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.data.net.webscoket.WebSocketClient
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.config.AccountInfoBean
import com.quanedex.xiaozhuo.config.CommonPreference
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.ui.login.bean.WXTokenParcelable
import com.quanedex.xiaozhuo.ui.login.bean.WxLoginStatusBean
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.login_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LoginActivity : BaseActivity() {
    /**
     * mViewModel is lateinit, so a call here before initPage assigns it throws
     * UninitializedPropertyAccessException.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    private lateinit var mViewModel: LoginViewModel

    lateinit var api: IWXAPI
    /**
     * Filled in two stages: the token when wXLoginData reports code 0, then the profile fields
     * when loginInformationData reports code 0, before it is handed to the shared account.
     */
    private val accountInfoBean = AccountInfoBean()
    private lateinit var commonDialog: CommonDialog
    override fun getViewPage(): Int  = R.layout.login_activity

    /**
     * Assigned only in the wXTokenData observer and read in the 4161001 branch, so that branch
     * depends on a token having arrived first.
     */
    private lateinit var wxTokenParcelable:WXTokenParcelable
    override fun initPage() {
        EventBus.getDefault().register(this)
        // On Lollipop and later the layout extends under a transparent status bar with dark icons.
        // Older KitKat devices only get a translucent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            val option =  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option;
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.statusBarColor = Color.TRANSPARENT;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window: Window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // Registers with WeChat under APP_ID. wxLogin uses api, so it must not run before this
        // line.
        api = WXAPIFactory.createWXAPI(this, XiaoZhuoApplication.APP_ID, false);
        api.registerApp(XiaoZhuoApplication.APP_ID);
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(LoginViewModel::class.java)
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        // The toolbar back button performs a full logout (account, cookies, WebSocket) before
        // closing, the same as onBackPressed.
        common_toolbar.setNavigationOnClickListener {
            XiaoZhuoApplication.account?.clear()
            XiaoZhuoApplication.removeAllCookie() //注销
            WebSocketClient.logout()//退出登录时才 移除连接
            finish()
        }
        tv_common_toolbar_title.visibility = View.GONE
        tv_common_toolbar_subtitle.visibility = View.GONE
        tv_agreement.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_agreement.paint.isAntiAlias = true
        tv_policy.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_policy.paint.isAntiAlias = true

        val layoutParams: ConstraintLayout.LayoutParams =
            ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
                // Pins the logo to the top and both sides of login_constraintlayout, which centres
                // it horizontally. The top margin is 180dp when isFullScreenThis() is true,
                // otherwise 120dp.
                layoutParams.topToTop = R.id.login_constraintlayout
                layoutParams.endToEnd = R.id.login_constraintlayout
                layoutParams.startToStart =  R.id.login_constraintlayout
        if (isFullScreenThis()) {
            layoutParams.setMargins(0, DensityUtil.dip2px(this,180),0,0)
        } else {
                layoutParams.setMargins(0, DensityUtil.dip2px(this,120),0,0)
        }
        img_login_logo.layoutParams = layoutParams

        tv_login_title.clickDelay {
            SchemeUtil.openWebViewOrScheme(this@LoginActivity, XiaoZhuoApplication.know_url, null)
        }

        // For each token this shows the loading dialog, keeps a parcelable copy for the
        // phone-binding path, and then requests the app login with the same token.
        mViewModel.wXTokenData.observe(this, Observer {
            showLoadingDialog()
            wxTokenParcelable = WXTokenParcelable(it.openid,it.unionid,it.access_token,it.refresh_token)
            mViewModel.requestWXLogin(it)
        })
        mViewModel.wXLoginData.observe(this, Observer {
            dismissLoadingDialog()
            when(it.error_code) {
                0 -> {
                   dismissLoadingDialog()
                    // The token is stored in accountInfoBean now, so it travels with the profile
                    // fields into setAccountInfo later.
                    accountInfoBean.token = it.data?.xz_access_token.toString()
                    it.data?.xz_access_token?.let { xz_access_token ->
                        mViewModel.requestLoginInformation(xz_access_token)
                    }
                }
                4161001 ->{
                    dismissLoadingDialog()
                    ToastUtil.show(this@LoginActivity, "${it.message}")
                    // Hands the saved WeChat token to BindMobileActivity along with the server
                    // message.
                    val intent = Intent(this, BindMobileActivity::class.java)
                    intent.putExtra("wxToken",wxTokenParcelable)
                    startActivity(intent)
                }
                4161805 ->{
                }
                4161217 ->{
                    // commonDialog is assigned before the button lambda can run, so the dismiss
                    // inside the lambda sees the built dialog.
                    commonDialog =
                        CommonDialog.Builder(this).title(it.message!!, this.resources.getColor(R.color.common_333333),true)
                            .leftBtn("知道了", this.resources.getColor(R.color.main_color),this.resources.getColor(R.color.white),
                                {
                                    commonDialog.dismiss()
                                })
                            .build()
                    commonDialog.show()
                }else ->{
                // Any other code shows its message as a toast, unless the message is an empty
                // string.
                if(it.message!="") {
                    ToastUtil.show(this@LoginActivity, "${it.message}")
                }
            }
            }
        })
        mViewModel.loginInformationData.observe(this, Observer {
            when (it.error_code) {
                0 -> {
                    // Order matters here: account info is set and saved, cookies are synced, and
                    // then LoginStatusBean(true) is posted to all subscribers, including this
                    // activity's own onEvent.
                    var accountData = XiaoZhuoApplication.account
                    //设置sp内存中的账号信息
                    val data = it.data
                    accountInfoBean.nick_name =  data?.nick_name
                    accountInfoBean.avatar = data?.avatar
                    accountInfoBean.account_id = it.data?.account_id.toString()
                    accountInfoBean.bind_wechat = it.data?.bind_wechat.toString()
                    accountInfoBean.mobile = it.data?.mobile.toString()
                    accountInfoBean.member_status = data?.member_status
                    accountData?.setAccountInfo(accountInfoBean)
                    accountData?.saveToPreference()
                    XiaoZhuoApplication.synCookie()
                    CommonPreference.setStringValue("ispay", "1")
                    EventBus.getDefault().post(LoginStatusBean(true))
                    XiaoZhuoApplication.updateCartCount()
                    PublicParams.retrievePublicInfo(this@LoginActivity)
                    finish()
                    dismissLoadingDialog()
                }
                else -> {
                    dismissLoadingDialog()
                }
            }

        })
        tv_login_get_code.clickDelay {
            startActivity(Intent(this@LoginActivity, PhoneLoginActivity::class.java))
        }
        view_wechat_bg.clickDelay {
            // The flag lets the WxLoginStatusBean handler tell whether the login began from this
            // page.
            XiaoZhuoApplication.isWxLoginPage = true
            wxLogin()
        }
        tv_policy.clickDelay {
            SchemeUtil.openWebViewOrScheme(this@LoginActivity, XiaoZhuoApplication.privacy_protocol_url, null)
        }
        tv_agreement.clickDelay {
            SchemeUtil.openWebViewOrScheme(this@LoginActivity, XiaoZhuoApplication.registration_protocol_url, null)
        }


    }

    fun wxLogin() {
        // When WeChat is not installed, a toast is shown and the method returns before the loading
        // dialog appears.
        if(!api.isWXAppInstalled) {
            ToastUtil.show(this, "您还未安装微信客户端！")
            return
        }
       showLoadingDialog()
        val req = SendAuth.Req()
        // snsapi_userinfo asks WeChat to authorise access to the user's profile.
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        api.sendReq(req)
    }

    /**
     * Finishes on any LoginStatusBean whose b is true, no matter which sender posted it.
     */
    @Subscribe
    fun onEvent(bean: LoginStatusBean) {
        if (bean.b) {
           this.finish()
        }
    }

    @Subscribe
    fun onEvent(bean: WxLoginStatusBean) {
        // The loading dialog appears before the flag check, but the token request is only made
        // when isWxLoginPage is true.
        showLoadingDialog()
        if (XiaoZhuoApplication.isWxLoginPage  !!) {
            mViewModel.requestWXToken(bean.code)
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning to this screen, for example back from WeChat, closes any loading dialog shown
        // by wxLogin.
        dismissLoadingDialog()
    }
    override fun onBackPressed() {
        // After super closes the screen, this performs the same logout as the toolbar button.
        super.onBackPressed()
        XiaoZhuoApplication.account?.clear()
        XiaoZhuoApplication.removeAllCookie() //注销
        WebSocketClient.logout()//退出登录时才 移除连接
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration at the start of initPage, so no events reach this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
