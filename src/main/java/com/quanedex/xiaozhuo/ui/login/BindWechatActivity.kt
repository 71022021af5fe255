/*
 * Lets a user who has already entered a mobile number and verification code link a WeChat account
 * and finish logging in. Tapping the bind button starts WeChat authorization. The returned auth
 * code arrives as an EventBus event, and the view model exchanges it for a WeChat token. That
 * token is then sent with the mobile number and code in a bind request. A successful bind, or the
 * fallback WeChat login, yields an access token. The token is used to fetch profile data, which is
 * saved to the application account before the main screen opens.
 */
package com.quanedex.xiaozhuo.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.config.AccountInfoBean
import com.quanedex.xiaozhuo.config.CommonPreference
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.ui.login.bean.WXTokenBean
import com.quanedex.xiaozhuo.ui.login.bean.WXTokenParcelable
import com.quanedex.xiaozhuo.ui.login.bean.WxLoginStatusBean
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.bindwechat_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BindWechatActivity : BaseActivity() {
    private lateinit var mViewModel: LoginViewModel
    private var mobile = ""
    private var verifyCode = ""
    private lateinit var wxToken: WXTokenParcelable
    /**
     * Kept so the "继续登录" dialog button can retry as a plain WeChat login with the same token data
     * after a bind attempt is answered with code 4161008.
     */
    private var wxTokenData: WXTokenBean? = null
    lateinit var api: IWXAPI
    /**
     * Filled in two stages: the token from the bind or login response first, then the profile
     * fields from the later profile response, before being saved.
     */
    private val accountInfoBean = AccountInfoBean()
    /**
     * Assigned only in the 4161008 branch; the dialog's button listeners read it, which works
     * because they can only fire after the assignment has finished.
     */
    private lateinit var commonDialog: CommonDialog
    override fun getViewPage(): Int {
        return R.layout.bindwechat_activity
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    override fun initPage() {
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setBackgroundColor(Color.WHITE)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_common_toolbar_subtitle.visibility = View.GONE
        tv_common_toolbar_function.visibility = View.GONE
        // Registration lets onEvent receive the WeChat auth code; it is balanced by unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        // The API object must exist and be registered before wxLogin checks for the WeChat app or
        // sends the auth request.
        api = WXAPIFactory.createWXAPI(this, XiaoZhuoApplication.APP_ID, false)
        api.registerApp(XiaoZhuoApplication.APP_ID)
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(LoginViewModel::class.java)
        // From API 21 the layout extends under a transparent status bar; API 19–20 fall back to
        // the translucent-status flag.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            //有的手机还是会有半透明蒙层
            // 这里就是为了取消蒙层
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            //当SDK版本在21以上时，设置状态栏背景色
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // Both extras are optional; when absent the fields stay empty strings and are still passed
        // to the bind request.
        if (intent.getStringExtra("mobile") != null) {
            mobile = intent.getStringExtra("mobile")!!
        }
        if (intent.getStringExtra("verifyCode") != null) {
            verifyCode = intent.getStringExtra("verifyCode")!!
        }
        //获取微信token
        mViewModel.wXTokenData.observe(this, Observer {
            // The loading dialog stays up until the bind response observer dismisses it.
            showLoadingDialog()
            wxTokenData = it
            wxToken = WXTokenParcelable(it.openid, it.unionid, it.access_token, it.refresh_token)
            mViewModel.requestWXLoginBind(
                wxToken,
                mobile,
                verifyCode
            )
        })
        //微信登录
        mViewModel.wXLoginData.observe(this, Observer {
            dismissLoadingDialog()
            //绑定账号成功
            if (it.error_code == 0) {
                // If data or the token is null, toString on null stores the text "null" and the
                // profile request below is skipped.
                accountInfoBean.token = (it.data?.xz_access_token ?: null).toString()
                it.data?.xz_access_token?.let { it1 ->
                    mViewModel.requestLoginInformation(
                        it1
                    )
                }
            }
        })
        //微信登录绑定手机号
        mViewModel.wXLoginBindMobileData.observe(this, Observer {
            dismissLoadingDialog()
            when (it.error_code) {
                0 -> {
                    accountInfoBean.token = (it.data?.xz_access_token ?: null).toString()
                    it.data?.xz_access_token?.let { it1 ->
                        mViewModel.requestLoginInformation(
                            it1
                        )
                    }
                }
                // The server message is shown in a two-button dialog; cancelling only closes it,
                // while continuing switches to a WeChat login that reports through wXLoginData.
                4161008 -> {
                    commonDialog = it.message?.let { message ->
                        CommonDialog.Builder(this@BindWechatActivity)
                            .title(
                                message,
                                resources.getColor(R.color.common_333333),
                                true
                            )
                            .leftBtn(
                                "取消",
                                resources.getColor(R.color.common_666666),
                                resources.getColor(R.color.white),
                                View.OnClickListener {
                                    commonDialog.dismiss()
                                }
                            )
                            .rightBtn(
                                "继续登录",
                                resources.getColor(R.color.main_color),
                                resources.getColor(R.color.white),
                                View.OnClickListener {
                                    commonDialog.dismiss()
                                    showLoadingDialog()
                                    wxTokenData?.let {
                                        mViewModel.requestWXLogin(
                                            it
                                        )
                                    }
                                }
                            ).build()
                    }!!
                    commonDialog.show()
                }
                // Any non-empty server message is shown as a toast and the flow stops here.
                4161009 -> {
                    if (it.message != "") {
                        ToastUtil.show(this, it.message + "")
                    }
                }
            }

        })
        //微信登录
        mViewModel.wXLoginData.observe(this, Observer {
            dismissLoadingDialog()
            //绑定账号成功
            if (it.error_code == 0) {
                accountInfoBean.token = (it.data?.xz_access_token ?: null).toString()
                it.data?.xz_access_token?.let { it1 ->
                    mViewModel.requestLoginInformation(
                        it1
                    )
                }
            }
        })
        //获取个人信息
        mViewModel.loginInformationData.observe(this, Observer {
            // Only a zero error code completes login; any other result leaves the screen open.
            if (it.error_code == 0) {
                val account = XiaoZhuoApplication.account
                accountInfoBean.nick_name = it.data?.nick_name
                accountInfoBean.avatar = it.data?.avatar
                // A missing account_id or bind_wechat becomes the text "null" through toString.
                accountInfoBean.account_id = it.data?.account_id.toString()
                accountInfoBean.bind_wechat = it.data?.bind_wechat.toString()
                accountInfoBean.mobile = (it.data?.mobile ?: null).toString()
                // The account is updated and persisted before the cookie sync, the login event and
                // the cart refresh, so those steps see the new session.
                account?.setAccountInfo(accountInfoBean)
                account?.saveToPreference()
                XiaoZhuoApplication.synCookie()
                CommonPreference.setStringValue("ispay", "1")
                // 是否已登录
                EventBus.getDefault().post(LoginStatusBean(true))
                XiaoZhuoApplication.updateCartCount()
                PublicParams.retrievePublicInfo(this)
                // The main screen opens and this one finishes, so back navigation does not return
                // to binding.
                startActivity(Intent(this@BindWechatActivity, Main2Activity::class.java))
                finish()
                dismissLoadingDialog()
            }
        })
        tv_bindwechat.clickDelay {
            // Clearing this flag makes onEvent on this screen exchange the next auth code.
            XiaoZhuoApplication.isWxLoginPage = false
            wxLogin()
        }
    }

    /**
     * Authorization runs in the WeChat app; its result comes back later as a WxLoginStatusBean
     * event, not as a return value.
     */
    fun wxLogin() {
        if (!api.isWXAppInstalled) {
            ToastUtil.show(this, "您还未安装微信客户端！")
            return
        }

        val req = SendAuth.Req()
        // snsapi_userinfo asks WeChat for user-info permission; the state string is sent back
        // unchanged with the response.
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        api.sendReq(req)
    }




    /**
     * Receives the auth code posted after WeChat returns; the loading dialog is shown even when
     * the flag blocks the token request.
     */
    @Subscribe
    fun onEvent(bean: WxLoginStatusBean) {
        showLoadingDialog()
        // The token exchange happens only when isWxLoginPage is false, as set by the bind button.
        if (!XiaoZhuoApplication.isWxLoginPage!!) {
            mViewModel.requestWXToken(bean.code)
        }
    }

    /**
     * Unregistering stops EventBus from delivering auth codes to a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
