/*
 * Drives a login screen with two routes: a phone number that is formatted while typed and sent to
 * request a verification code, and a WeChat authorization that is exchanged for tokens and then an
 * app session. Clicks call LoginViewModel request methods, and the screen reacts only through
 * LiveData observers registered in initPage, which open the code-entry, mobile-binding or main
 * screen depending on error_code. The WeChat route is a chain: a WxLoginStatusBean event supplies
 * a code for the token request, the tokens are kept in wxTokenParcelable before the login request,
 * and that token goes into accountInfoBean before the profile request fills the rest and saves the
 * account. EventBus registration lasts from initPage to onDestroy.
 */
package com.quanedex.xiaozhuo.ui.login

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.data.net.webscoket.WebSocketClient
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.config.AccountInfoBean
import com.quanedex.xiaozhuo.config.CommonPreference
import com.quanedex.xiaozhuo.ui.dialog.DismissDialogEvent
import com.quanedex.xiaozhuo.ui.login.bean.LoginBean
import com.quanedex.xiaozhuo.ui.login.bean.LoginInformationBean
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.ui.login.bean.SendCodeBean
import com.quanedex.xiaozhuo.ui.login.bean.WXTokenBean
import com.quanedex.xiaozhuo.ui.login.bean.WXTokenParcelable
import com.quanedex.xiaozhuo.ui.login.bean.WxLoginStatusBean
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.ui.setting.SettingActivity
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PhoneLoginActivity : BaseActivity() {


    /**
     * Shared by two observers: the WeChat login result writes the token first, then the profile
     * result adds the user fields and hands the whole bean to the application account, so the
     * profile step relies on the token step having run.
     */
    private val accountInfoBean = AccountInfoBean()
    /**
     * Assigned only when WeChat tokens arrive; the mobile-binding branch reads it, so that branch
     * depends on the token observer having fired earlier on this instance, otherwise the lateinit
     * access throws.
     */
    private lateinit var wxTokenParcelable: WXTokenParcelable
    /**
     * Holds the most recently built notice dialog so that dialog's own button listener can dismiss
     * it.
     */
    private lateinit var commonDialog: CommonDialog
    override fun getViewPage(): Int {
        return R.layout.activity_phone_login
    }

    override fun onResume() {
        super.onResume()


    }


    /**
     * SDK handle created and registered with the application's APP_ID in initPage; wxLogin uses it
     * to check installation and send the auth request.
     */
    lateinit var api: IWXAPI


    /**
     * Wires everything in one pass: SDK handle, EventBus registration, view model, the four
     * observers, then window flags, the phone field watcher, click handlers and theme colors. The
     * observers are attached before any click handler exists, so no response can arrive
     * unobserved.
     */
    override fun initPage() {
        hideSoftInputOutsideEditText()
        api = WXAPIFactory.createWXAPI(this, XiaoZhuoApplication.APP_ID, false)
        api.registerApp(XiaoZhuoApplication.APP_ID)
        EventBus.getDefault().register(this)
        // Uses the application-scoped AndroidViewModelFactory with this activity as store owner,
        // so the same LoginViewModel is returned across configuration changes of this screen.
        mViewModel = ViewModelProvider(
            this as ViewModelStoreOwner,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(

            LoginViewModel::class.java
        )

        mViewModel.sendCodeData.observe(this, object : Observer<SendCodeBean> {
            override fun onChanged(it: SendCodeBean) {
                dismissLoadingDialog()
               // Codes 0 and 4161805 both move on to code entry; 4161217 shows a notice dialog
               // with the server message; 4161216 only closes the loading dialog; any other code
               // toasts a non-empty message.
               when (it.error_code) {
                   0, 4161805 -> {
                       val intent = Intent(this@PhoneLoginActivity, SendCodeActivity::class.java)
                       val mEditView: EditText = findViewById(R.id.et_login_phone)
                       // The mobile extra is the field's displayed text with its spaces, while
                       // requestSendCode received the space-stripped number.
                       intent.putExtra("mobile", mEditView.text.toString())
                       intent.putExtra("ttl", it.data?.ttl)
                       intent.putExtra("codeType", "1")
                       startActivity(intent)
                   }

                   4161217 -> {
                       commonDialog = it.message?.let { message ->
                           CommonDialog.Builder(this@PhoneLoginActivity)
                               .title(message,
                                   resources.getColor(R.color.common_333333), true)
                               .leftBtn("知道了",
                                   resources.getColor(R.color.main_color), resources.getColor(R.color.white), object : View.OnClickListener {
                                   override fun onClick(view: View?) {
                                       commonDialog.dismiss()
                                   }
                               }).build()
                       }!!

                       commonDialog.show()
                   }

                   4161216 -> {

                   }

                   else -> {
                       if (!TextUtils.isEmpty(it.message)) {
                           ToastUtil.show(this@PhoneLoginActivity, it.message + "")
                       }

                   }
               }
            }

        })



        // Keeps the four token values in a parcelable for a possible binding screen, then
        // immediately asks for the app login with the same bean; the loading dialog stays up until
        // wXLoginData responds.
        mViewModel.wXTokenData.observe(this, object : Observer<WXTokenBean> {
            override fun onChanged(t: WXTokenBean) {
                showLoadingDialog()
                wxTokenParcelable = WXTokenParcelable(t.openid,
                    t.unionid,
                    t.access_token,
                    t.refresh_token
                )
                mViewModel.requestWXLogin(t)
            }
        })

        // Code 0 continues to the profile request, 4161805 only closes the dialog, 4161001 goes to
        // binding, 4161217 shows a notice, and others toast.
        mViewModel.wXLoginData.observe(this, object : Observer<LoginBean> {
            override fun onChanged(it: LoginBean) {
                dismissLoadingDialog()
                when (it.error_code) {
                    0 -> { //获取access_token成功
                        dismissLoadingDialog()
                        // Only the token is stored here; the profile request fills the other
                        // fields. If data is null, the template stores the text "null" and no
                        // profile request is made, leaving the user on this screen with the dialog
                        // closed.
                        accountInfoBean.token = "${it.data?.xz_access_token}"
                        it.data?.xz_access_token?.let { it1 ->
                            mViewModel.requestLoginInformation(it1)
                        }

                    }
                    4161805 -> {
                    }
                    // For this code the server message is toasted and the saved WeChat tokens are
                    // handed to BindMobileActivity as a parcelable extra.
                    4161001 -> {

                        dismissLoadingDialog()
                        ToastUtil.show(this@PhoneLoginActivity, it.message + "")
                        val intent =
                            Intent(this@PhoneLoginActivity, BindMobileActivity::class.java)
                        intent.putExtra("wxToken", wxTokenParcelable)
                        startActivity(intent)
                    }


                    4161217 -> {
                        commonDialog = it.message?.let { message ->
                            CommonDialog.Builder(this@PhoneLoginActivity)
                                .title(message,
                                    resources.getColor(R.color.common_333333), true)
                                .leftBtn("知道了",
                                    resources.getColor(R.color.main_color), resources.getColor(R.color.white),
                                    object : View.OnClickListener {
                                        override fun onClick(view: View?) {
                                            commonDialog.dismiss()
                                        }
                                    }).build()
                        }!!

                        commonDialog.show()

                    }
                    else -> {
                        // Unlike the send-code observer, this compares only against the empty
                        // string before toasting.
                        if (it.message != "") {
                            ToastUtil.show(this@PhoneLoginActivity, it.message + "")
                        }

                    }
                }


            }
        })

        mViewModel.loginInformationData.observe(this, object : Observer<LoginInformationBean> {
            override fun onChanged(it: LoginInformationBean) {


                // Any non-zero code skips the whole success path and just closes the loading
                // dialog, leaving the user on the login screen.
                if (it.error_code == 0) {
                    val account = XiaoZhuoApplication.account
                    accountInfoBean.nick_name = it.data?.nick_name
                    accountInfoBean.avatar = it.data?.avatar
                    // String templates store the text form of each value, so a missing data object
                    // yields the string "null" in these three fields.
                    accountInfoBean.account_id = "${it.data?.account_id}"
                    accountInfoBean.bind_wechat = "${it.data?.bind_wechat}"
                    accountInfoBean.mobile = "${it.data?.mobile}"
                    // account is nullable on the application; when it is null nothing is stored or
                    // saved, yet the rest of the success path still runs.
                    account?.setAccountInfo(
                        accountInfoBean
                    )

                    account?.saveToPreference()
                    XiaoZhuoApplication.synCookie()
                    CommonPreference.setStringValue("ispay", "1")

                    // Posting LoginStatusBean(true) reaches every registered subscriber, including
                    // this activity's own onEvent, which also calls finish.
                    val b = LoginStatusBean(true)
                    EventBus.getDefault().post(b)
                    XiaoZhuoApplication.updateCartCount()
                    PublicParams.retrievePublicInfo(this@PhoneLoginActivity)
                    val intent = Intent(this@PhoneLoginActivity, Main2Activity::class.java)
                    startActivity(intent)
                    finish()

                }

                dismissLoadingDialog()
            }
        })

        // On Lollipop and later the status bar is made transparent, the layout extends beneath it
        // and the light-status-bar flag is requested; on KitKat only the translucent flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            val option =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // Formats the phone number as "xxx xxxx xxxx" while typing
        findViewById<EditText>(R.id.et_login_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Rebuilds the text character by character, inserting a space whenever the builder
            // reaches 4 or 9 characters, giving 3-4-4 groups: "12345678" becomes "123 4567 8", and
            // 11 digits become 13 characters. A space at any index other than 3 or 8 makes it
            // return without touching the text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) return
                val sb = StringBuilder()
                for (i in s.indices) if (i != 3 && i != 8 && s[i] == ' ') return else {
                    sb.append(s[i])
                    if (sb.length == 4 || sb.length == 9) {
                        if (sb[sb.length - 1] != ' ') sb.insert(sb.length - 1, ' ')
                    }
                }
                // setText re-enters this listener, but already formatted text rebuilds to itself,
                // so the nested pass stops at this comparison.
                if (sb.toString() != s.toString()) {
                    // Cursor placement: typing the fourth digit gives s = "1234", start 3, before
                    // 0 and sb = "123 4"; sb[3] is the inserted space, so index becomes 3 + 1 + 1
                    // = 5, right after the 4. A deletion next to a space moves the cursor back one
                    // instead.
                    var index = start + 1
                    if (sb[start] == ' ') {
                        index = if (before == 0) {
                            index + 1
                        } else {
                            index - 1
                        }
                    } else {
                        if (before == 1) {
                            index -= 1
                        }
                    }
                    findViewById<EditText>(R.id.et_login_phone).setText(sb.toString())
                    findViewById<EditText>(R.id.et_login_phone).setSelection(index)
                }
            }

            override fun afterTextChanged(s: Editable) {

                // Text is enlarged once anything is typed and returns to the smaller size for the
                // empty hint.
                if (s.isNotEmpty()) {
                    findViewById<EditText>(R.id.et_login_phone).textSize = 20f
                } else {
                    findViewById<EditText>(R.id.et_login_phone).textSize = 14f
                }
                // 13 characters means 11 digits plus the two inserted spaces; only then is the
                // clear icon shown and the get-code button enabled and restyled.
                if (s.length == 13) {
                    findViewById<ImageView>(R.id.iv_mobile_cancel).visibility = View.VISIBLE
                    // Resources.getColor with a theme argument exists from API 23; older devices
                    // use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        findViewById<TextView>(R.id.tv_get_code).setTextColor(
                            resources.getColor(
                                R.color.white,
                                null
                            )
                        )
                    } else {
                        findViewById<TextView>(R.id.tv_get_code).setTextColor(
                            resources.getColor(
                                R.color.white
                            )
                        )
                    }

                    findViewById<TextView>(R.id.tv_get_code).setBackgroundResource(R.drawable.bg_blue_radius6)
                    findViewById<TextView>(R.id.tv_get_code).isEnabled = true
                } else {
                    findViewById<ImageView>(R.id.iv_mobile_cancel).visibility = View.GONE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        findViewById<TextView>(R.id.tv_get_code).setTextColor(
                            resources.getColor(
                                R.color.common_999999,
                                null
                            )
                        )
                    } else {
                        findViewById<TextView>(R.id.tv_get_code).setTextColor(
                            resources.getColor(
                                R.color.common_999999
                            )
                        )
                    }

                    findViewById<TextView>(R.id.tv_get_code).setBackgroundResource(
                        R.drawable.bg_sendcode
                    )
                    findViewById<TextView>(R.id.tv_get_code).isEnabled = false
                }
            }
        })


        // The settings shortcut is shown and wired only when the installed app is debuggable.
        if ((XiaoZhuoApplication.getInstance()!!.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            findViewById<ImageView>(R.id.iv_login_setting).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_login_setting).clickDelay {
                startActivity(
                    Intent(
                        this@PhoneLoginActivity,
                        SettingActivity::class.java
                    )
                )
            }
        }
        // Clearing the field runs the watcher again, whose afterTextChanged sees length 0 and
        // disables the get-code button and shrinks the text.
        findViewById<ImageView>(R.id.iv_mobile_cancel).clickDelay {
            findViewById<ImageView>(R.id.iv_mobile_cancel).visibility = View.GONE
            this@PhoneLoginActivity.findViewById<EditText>(R.id.et_login_phone).setText("")

        }
        findViewById<TextView>(R.id.tv_get_code).clickDelay {
            val mEditView: EditText = this@PhoneLoginActivity.findViewById(R.id.et_login_phone)
            // Whitespace is stripped so the request carries bare digits; the sendCodeData observer
            // closes the loading dialog shown here.
            mViewModel.requestSendCode(replaceBlank(mEditView.text.toString()))
            showLoadingDialog()

        }
        // The flag is set before the auth request so the later WxLoginStatusBean event passes the
        // check in onEvent.
        findViewById<ImageView>(R.id.img_wechat).clickDelay {
            XiaoZhuoApplication.setWxLoginPage(true)
            wxLogin()
        }
        findViewById<TextView>(R.id.tv_policy).clickDelay {

            SchemeUtil.openWebViewOrScheme(
                this@PhoneLoginActivity,
                XiaoZhuoApplication.privacy_protocol_url,
                null
            )

        }
        findViewById<TextView>(R.id.tv_agreement).clickDelay {
            SchemeUtil.openWebViewOrScheme(
                this@PhoneLoginActivity,
                XiaoZhuoApplication.registration_protocol_url,
                null
            )

        }
        findViewById<RelativeLayout>(R.id.rl_finish).clickDelay {
            finish()
        }

        // The background image is loaded only when the application holds one; otherwise the
        // layout's default remains.
        if (XiaoZhuoApplication.login_background_image != null) {
            ImageUtil.showImageView(
                this@PhoneLoginActivity,
                findViewById<ImageView>(R.id.img_login_bg),
                XiaoZhuoApplication.login_background_image?.image_url
            )
        }

        // A login_font_color of 1 switches titles, agreement texts, the phone field, divider and
        // back icon to white; any other value uses the dark grey palette. Both branches style the
        // same set of views.
        if (XiaoZhuoApplication.login_font_color == 1) {

            findViewById<TextView>(R.id.phonelogin_title).setTextColor(
                resources.getColor(
                    R.color.white
                )
            )
            findViewById<TextView>(R.id.tv_wechat).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.tv_agreement3).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.tv_policy).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.tv_agreement2).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.tv_agreement).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.tv_agreement1).setTextColor(resources.getColor(R.color.white))
            findViewById<EditText>(R.id.et_login_phone).setTextColor(resources.getColor(R.color.white))
            findViewById<EditText>(R.id.et_login_phone).setHintTextColor(resources.getColor(R.color.white))

            findViewById<ImageView>(R.id.img_finish).setImageDrawable(resources.getDrawable(R.mipmap.back_white_icon))
            findViewById<View>(R.id.phonelogin_line).setBackgroundColor(resources.getColor(R.color.white))

        } else {

            findViewById<TextView>(R.id.phonelogin_title).setTextColor(
                resources.getColor(
                    R.color.common_333333
                )
            )
            findViewById<EditText>(R.id.et_login_phone).setTextColor(resources.getColor(R.color.common_333333))
            findViewById<EditText>(R.id.et_login_phone).setHintTextColor(resources.getColor(R.color.common_333333))
            findViewById<TextView>(R.id.tv_wechat).setTextColor(resources.getColor(R.color.common_333333))
            findViewById<TextView>(R.id.tv_agreement3).setTextColor(resources.getColor(R.color.common_333333))
            findViewById<TextView>(R.id.tv_policy).setTextColor(resources.getColor(R.color.common_333333))
            findViewById<TextView>(R.id.tv_agreement2).setTextColor(resources.getColor(R.color.common_333333))
            findViewById<TextView>(R.id.tv_agreement).setTextColor(resources.getColor(R.color.common_333333))
            findViewById<TextView>(R.id.tv_agreement1).setTextColor(resources.getColor(R.color.common_333333))

            findViewById<ImageView>(R.id.img_finish).setImageDrawable(resources.getDrawable(R.drawable.icon_back_small))
            findViewById<View>(R.id.phonelogin_line).setBackgroundColor(resources.getColor(R.color.common_333333))

        }
    }

    /**
     * The pattern matches an empty string at the start, so find() succeeds for any non-null input
     * and replaceAll removes every whitespace run: "123 4567 8901" becomes "12345678901". Null
     * input returns an empty string.
     */
    private fun replaceBlank(str: String?): String {
        var dest = ""
        if (str != null) {
            val p = Pattern.compile("\\s*|\t|\r|\n")
            val m = p.matcher(str)
            if (m.find()) {
                dest = m.replaceAll("")
            }
        }
        return dest
    }

    /**
     * Finishes this screen whenever any component posts a LoginStatusBean with b true, including
     * this screen's own profile observer.
     */
    @Subscribe
    public fun onEvent(event: LoginStatusBean) {

        if (event.b) {

            finish()
        }
    }


    /**
     * Without a threadMode, EventBus delivers this on the posting thread. The loading dialog is
     * shown in every case, but the token request is made only when the application's
     * WeChat-login-page flag is true.
     */
    @Subscribe
    public fun onEvent(event: WxLoginStatusBean) {
        showLoadingDialog()
        if (XiaoZhuoApplication.isWxLoginPage()!!) {
            mViewModel.requestWXToken(event.code)
        }
    }

    /**
     * Returns the lateinit mViewModel, so reading this before initPage assigns the field throws
     * UninitializedPropertyAccessException.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initPage; without it EventBus would keep a reference to
        // this destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this)
    }

    private lateinit var mViewModel: LoginViewModel

    /**
     * Toasts if WeChat is not installed; otherwise sends a SendAuth request with the
     * snsapi_userinfo scope. The result does not come back through this method, so the loading
     * dialog opened here is closed right after sendReq returns.
     */
    fun wxLogin() {
        if (!api.isWXAppInstalled) {
            ToastUtil.show(this@PhoneLoginActivity, "您还未安装微信客户端！")
        } else {
            showLoadingDialog()
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            api.sendReq(req)
            dismissLoadingDialog()
        }
    }

    /**
     * Main-thread subscriber that lets any poster of DismissDialogEvent close this screen's
     * loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDismissDialog(dismissDialogEvent: DismissDialogEvent){
        dismissLoadingDialog()
    }
    /**
     * Leaving by the system back action clears the application account and all cookies and logs
     * out the WebSocket client; the rl_finish button calls finish alone and skips these steps.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        XiaoZhuoApplication.account?.clear()
        XiaoZhuoApplication.removeAllCookie()
        WebSocketClient.logout()


    }

}
