/*
 * Lets a user type the SMS code for a phone number passed in the launching intent, then signs them
 * in. The codeType extra decides between a plain code login and binding a WeChat token to that
 * number. Requests go out through LoginViewModel, and each result comes back on its own LiveData
 * observer registered in initPage. Either successful path feeds the returned access token into
 * requestLoginInformation. That result saves the account, opens Main2Activity and posts
 * LoginStatusBean over EventBus. A CountDownTimer drives the resend button and restarts whenever
 * the server returns a new ttl.
 */
package com.quanedex.xiaozhuo.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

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
import com.quanedex.xiaozhuo.ui.login.bean.WXTokenParcelable
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.utils.edittext.VerificationCodeView
import com.quanedex.xiaozhuo.utils.params.PublicParams

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.send_code_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SendCodeActivity : BaseActivity() {
    /**
     * At most one countdown is kept: startTimer cancels the previous timer before replacing it,
     * and onDestroy cancels the last one.
     */
    private var mCountDownTimer: CountDownTimer? = null
    private lateinit var mViewModel: LoginViewModel
    private var wxTokenParcelable: WXTokenParcelable? = null
    /**
     * Kept exactly as passed in; every request strips its whitespace through replaceBlank first.
     */
    var mobile = ""
    /**
     * Saved when six digits are entered, so the 4161002 dialog can retry code login and the
     * 4161007 case can hand it to BindWechatActivity.
     */
    var verifyCode = ""
    private var ttl: String = ""
    /**
     * "1" selects code login in inputComplete; any other value selects the WeChat bind request.
     */
    private var codeType: String = ""
    /**
     * Filled in two steps and shared by two observers: the token from a successful login or bind,
     * then the profile fields from loginInformationData, before it goes to the application
     * account.
     */
    val accountInfoBean = AccountInfoBean()
    lateinit var commonDialog: CommonDialog
    override fun getViewPage(): Int {
        return R.layout.send_code_activity
    }

    /**
     * mViewModel is only assigned in initPage, so this must not be read before initPage has run.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initPage() {
        //设置点击空白隐藏软键盘
        hideSoftInputOutsideEditText()
        //设置toolbar
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setBackgroundColor(Color.WHITE)
        // The toolbar back arrow just closes this screen without sending anything.
        common_toolbar.setNavigationOnClickListener { finish() }
        tv_common_toolbar_subtitle.visibility = View.GONE
        tv_common_toolbar_function.visibility = View.GONE
        EventBus.getDefault().register(this);

        // Created before the observers and listeners below, since all of them and every request go
        // through this instance.
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(LoginViewModel::class.java)
        // From API 21 the content is laid out under a transparent status bar with dark icons,
        // though the light-status-bar flag only takes effect from API 23. API 19 and 20 get just
        // the translucent flag.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        if (intent.getStringExtra("mobile") != null) {
            mobile = intent.getStringExtra("mobile")!!
        } else {
            finish()
        }
        if (intent.getStringExtra("ttl") != null) {
            ttl = intent.getStringExtra("ttl")!!
        } else {
            finish()
        }
        if (intent.getStringExtra("codeType") != null) {
            codeType = intent.getStringExtra("codeType")!!
        } else {
            finish()
        }
        // May be null; inputComplete then sends no bind request.
        wxTokenParcelable = intent.getParcelableExtra("wxToken");
        // An empty ttl skips the countdown and leaves the resend button in its layout state.
        if (ttl != "") {
            startTimer(ttl)
        }
        // Shows the number as received, spaces included.
        tv_sendcode_mobile.text = mobile

        /**
         * 登录
         */
        mViewModel.codeLoginData.observe(this, Observer {
            //结束进度动画
            dismissLoadingDialog()
            when (it.error_code) {
                0 -> {
                    val imm: InputMethodManager = vet.editText
                        .context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(vet.editText.windowToken, 0)//强制隐藏键盘
                    // When data or its token is null, toString stores the text "null" here, and
                    // requestLoginInformation is not called.
                    accountInfoBean.token = it.data?.xz_access_token.toString()

                    it.data?.xz_access_token?.apply {
                        mViewModel.requestLoginInformation(this)
                    }

                }
                // The number must be bound to WeChat first, so the stripped mobile and the entered
                // code move to BindWechatActivity and this screen closes.
                4161007 -> {
                    val intent = Intent(this, BindWechatActivity::class.java)
                    intent.putExtra("mobile", replaceBlank(mobile))
                    intent.putExtra("verifyCode", verifyCode)
                    startActivity(intent)
                    finish()
                }
                // The code was rejected, so the boxes are cleared for six new digits.
                4161803, 4161805 -> {
                    vet.clearInputContent()
                    if (!it.message.isNullOrEmpty()) {
                        ToastUtil.show(this, "${it.message}")
                    }
                }
                4161219 -> {
                    // The dialog branches assume the server sends a message; a null message throws
                    // here.
                    val business = it.message!!
                    // The field is replaced for every dialog, and the click lambdas read the
                    // field, so they dismiss whichever dialog is current. Both buttons here only
                    // dismiss.
                    commonDialog =
                        CommonDialog.Builder(this).title(business, resources.getColor(R.color.common_333333), true)
                            .leftBtn("知道了", resources.getColor(R.color.common_666666), resources.getColor(R.color.white), View.OnClickListener {
                                commonDialog.dismiss()
                            }).rightBtn("小着官方邀请", resources.getColor(R.color.main_color), resources.getColor(R.color.white), View.OnClickListener {
                                commonDialog.dismiss()
                            }).build()
                    commonDialog.show()
                }
                4161218 -> {
                    val business = it.message!!
                    commonDialog =
                        CommonDialog.Builder(this).title(business, resources.getColor(R.color.common_333333), true)
                            .leftBtn("知道了", resources.getColor(R.color.main_color), resources.getColor(R.color.white), View.OnClickListener {
                                commonDialog.dismiss()
                            }).build()
                    commonDialog.show()
                }
                else -> {
                    if (!it.message.isNullOrEmpty()) {
                        ToastUtil.show(this, "${it.message}")
                    }
                }
            }
        })
        /**
         * 微信绑定
         */
        mViewModel.wXLoginBindMobileData.observe(this, Observer {
            //结束进度动画
            dismissLoadingDialog()
            when (it.error_code) {
                0 -> {
                    val imm: InputMethodManager =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    // A view must hold focus when this result arrives, or currentFocus!! throws.
                    imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                    // As in the login branch, a missing token is stored as the text "null" and no
                    // information request follows.
                    accountInfoBean.token = it.data?.xz_access_token.toString()
                    it.data?.xz_access_token?.apply {
                        mViewModel.requestLoginInformation(this)
                    }

                }
                4161803 -> {
                    vet.clearInputContent()
                    if (!it.message.isNullOrEmpty()) {
                        ToastUtil.show(this, "${it.message}")
                    }
                }
                // Choosing "继续登录" reuses the saved verifyCode for a plain code login, and that
                // result then arrives in the codeLoginData observer above.
                4161002 -> {
                    var businees = it.message!!
                    commonDialog =
                        CommonDialog.Builder(this).title(businees, resources.getColor(R.color.common_333333), true)
                            .leftBtn("取消", resources.getColor(R.color.common_666666), resources.getColor(R.color.white), View.OnClickListener {
                                commonDialog.dismiss()
                            }).rightBtn("继续登录", resources.getColor(R.color.main_color), resources.getColor(R.color.white), View.OnClickListener {
                                commonDialog.dismiss()
                                //直接登录
                                showLoadingDialog()
                                mViewModel.requestCodeLogin(replaceBlank(mobile), verifyCode)
                            }).build()
                    commonDialog.show()
                }
                4161218 -> {
                    val business = it.message!!
                    commonDialog =
                        CommonDialog.Builder(this).title(business, resources.getColor(R.color.common_333333), true)
                            .leftBtn("知道了", resources.getColor(R.color.main_color), resources.getColor(R.color.white), View.OnClickListener {
                                commonDialog.dismiss()
                            }).build()
                    commonDialog.show()
                }
                4161219 -> {
                    val business = it.message!!
                    commonDialog =
                        CommonDialog.Builder(this).title(business, resources.getColor(R.color.common_333333), true)
                            .leftBtn("知道了", resources.getColor(R.color.common_666666), resources.getColor(R.color.white), View.OnClickListener {
                                commonDialog.dismiss()
                            }).rightBtn("小着官方邀请", resources.getColor(R.color.main_color), resources.getColor(R.color.white), View.OnClickListener {
                                commonDialog.dismiss()
                            }).build()
                    commonDialog.show()
                }
                else -> {
                    if (!it.message.isNullOrEmpty()) {
                        ToastUtil.show(this, "${it.message}")
                    }
                }
            }
        })

        /**
         * 发送验证码
         */
        mViewModel.sendCodeData.observe(this, Observer {
            //结束进度动画
            dismissLoadingDialog()
            // Branches are tried top to bottom. Code 0 or 4161805 restarts the countdown, and
            // 4161217 shows a dialog. An empty message does nothing. A non-empty message is
            // toasted unless the code is 4161216.
            when {
                it.error_code == 0 || it.error_code == 4161805 -> {
                    // Resend stays disabled until the new countdown's onFinish; with no ttl in the
                    // data, the timer and button are left unchanged.
                    it.data?.ttl?.let { newTtl ->
                        tv_resend_code.isEnabled = false
                        startTimer(newTtl.toString())
                    }
                }
                it.error_code == 4161217 -> {
                    var business = it.message!!
                    commonDialog =
                        CommonDialog.Builder(this).title(business, resources.getColor(R.color.common_333333), true)
                            .leftBtn("知道了", resources.getColor(R.color.main_color), resources.getColor(R.color.white), View.OnClickListener {
                                commonDialog.dismiss()
                            }).build()
                    commonDialog.show()
                }
                TextUtils.isEmpty(it.message) -> {

                }
                it.error_code != 4161216 -> {
                    ToastUtil.show(this, it.message.toString())
                }
            }
        })
        /**
         * 获取个人信息
         */
        mViewModel.loginInformationData.observe(this, Observer {
            // Only success is handled; any other code leaves this screen as it is.
            if (it.error_code == 0) {
                val account = XiaoZhuoApplication.account
                accountInfoBean.nick_name = it.data?.nick_name
                accountInfoBean.avatar = it.data?.avatar
                // Nullable values turned into text with toString become "null" when absent.
                accountInfoBean.account_id = it.data?.account_id.toString()
                accountInfoBean.bind_wechat = it.data?.bind_wechat.toString()
                accountInfoBean.mobile = it.data?.mobile.toString()
                // The account is written and saved before the cookie sync, so synCookie runs after
                // the new account is stored.
                account?.setAccountInfo(accountInfoBean)
                account?.saveToPreference()
                XiaoZhuoApplication.synCookie()
                CommonPreference.setStringValue("ispay", "1")
                startActivity(Intent(this, Main2Activity::class.java))
                //登录就拉取一次公共信息
                PublicParams.retrievePublicInfo(this)
                // Every EventBus subscriber to LoginStatusBean receives this, including this
                // activity's own onEvent.
                EventBus.getDefault().post(LoginStatusBean(true))
                XiaoZhuoApplication.updateCartCount()
                finish()
                dismissLoadingDialog()
            }
        })

        vet.setInputCompleteListener(object : VerificationCodeView.InputCompleteListener {
            override fun inputComplete() {
                // Acts only at exactly six characters; shorter input is ignored.
                if (vet.inputContent.toString().length == 6) {
                    showLoadingDialog()
                    verifyCode = vet.inputContent.toString()
                    // Both requests use the space-free mobile and the code just entered.
                    if (codeType == "1") {
                        mViewModel.requestCodeLogin(replaceBlank(mobile), vet.inputContent.toString())
                    } else {
                        if (wxTokenParcelable != null) {
                            //绑定登录
                            mViewModel.requestWXLoginBind(
                                wxTokenParcelable!!,
                                replaceBlank(mobile),
                                vet.inputContent.toString()
                            )
                        }
                    }
                }
            }

            // Deleting digits needs no action; a request is only made on complete input.
            override fun deleteContent() {

            }
        })
        // Old digits are cleared before requesting, so they cannot be submitted against the new
        // code. The result is handled by the sendCodeData observer.
        tv_resend_code.clickDelay {
            showLoadingDialog()
            vet.clearInputContent()
            mViewModel.requestSendCode(replaceBlank(mobile))
        }
    }

    /**
     * Takes seconds as text, so a non-integer ttl throws in toInt. For "60" the timer runs 60 000
     * ms and ticks every 1 000 ms. The label counts down whole seconds to 1, then onFinish
     * re-enables the button with the resend text.
     */
    fun startTimer(ttl: String) {
        mCountDownTimer?.cancel()
        mCountDownTimer = object : CountDownTimer((ttl.toInt() * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Long division drops the remainder: 42 900 ms left shows 42.
                val hms = String.format(resources.getString(R.string.login_time), millisUntilFinished / 1000)
                tv_resend_code.setTextColor(resources.getColor(R.color.common_999999))
                tv_resend_code.text = hms

            }

            override fun onFinish() {
                tv_resend_code.isEnabled = true
                tv_resend_code.setTextColor(resources.getColor(R.color.main_color))
                tv_resend_code.setText(R.string.again_send_code)
            }
        }
        mCountDownTimer!!.start()
    }

    /**
     * 去除空格
     */
    fun replaceBlank(str: String?): String {
        var dest = ""
        if (str != null) {
            // Because \s* can match an empty run, find() succeeds on every input, even "", so
            // replaceAll always runs. "138 0013 8000" becomes "13800138000", and null returns "".
            val pattern = Pattern.compile("\\s*|\t|\r|\n")
            val matcher = pattern.matcher(str)
            if (matcher.find()) {
                dest = matcher.replaceAll("")
            }
        }
        return dest
    }

    /**
     * Registered in initPage; after account info loads, this handler also receives the event this
     * screen posts, so finish can be reached twice in that path.
     */
    @Subscribe
    fun onEvent(event: LoginStatusBean) {
        if (event.b) {
            finish()
        }
    }
    /**
     * Cancelling first stops further onTick calls from writing to a destroyed activity's views;
     * unregistering balances the register call in initPage.
     */
    override fun onDestroy() {
        mCountDownTimer?.cancel()
        super.onDestroy()
        EventBus.getDefault().unregister(this);
    }


}
