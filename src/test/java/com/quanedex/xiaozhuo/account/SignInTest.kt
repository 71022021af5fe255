/*
 * Drives the app's sign-in screens under Robolectric against a local server that AppTest starts
 * once for the class, checking both what the screens show and what the server's state records. A
 * typical path opens a screen, asks for an SMS code for a number, reads back the code the server
 * recorded for that number, enters it, and then requires Main2Activity to start with the shared
 * XiaoZhuoApplication.account holding the number. Server state lives for the whole class, so each
 * test signs in with its own phone number. No WeChat client is present, so a tap on a WeChat entry
 * first shows the not-installed toast, and weChatAnswers then feeds in the WeChat user's reply.
 */
package com.quanedex.xiaozhuo.account

import android.content.ContextWrapper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quanedex.framework.ui.progressdialog.ProgressDialog
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.account.Screens.askCode
import com.quanedex.xiaozhuo.account.Screens.enter
import com.quanedex.xiaozhuo.account.Screens.open
import com.quanedex.xiaozhuo.account.Screens.started
import com.quanedex.xiaozhuo.account.Screens.weChatAnswers
import com.quanedex.xiaozhuo.scheme.WebViewActivity
import com.quanedex.xiaozhuo.ui.login.BindMobileActivity
import com.quanedex.xiaozhuo.ui.login.BindWechatActivity
import com.quanedex.xiaozhuo.ui.login.LoginActivity
import com.quanedex.xiaozhuo.ui.login.NewLoginActivity
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.utils.edittext.VerificationCodeView
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Sign-in: by phone number and SMS code, with WeChat (binding a number), and the other login screens */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun start() {
            AppTest.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stop() = AppTest.stopServer()
    }

    /**
     * Runs after every test, pass or fail, so screens left open by one test are closed before the
     * next one starts.
     */
    @After
    fun close() = Screens.closeAll()

    /**
     * These are getters rather than initialised vals, so each read fetches the current
     * AppTest.server and application account at the moment of use instead of a value captured when
     * the test instance was built.
     */
    private val server get() = AppTest.server
    private val account get() = XiaoZhuoApplication.account

    @Test
    fun signsInWithAPhoneNumberAndTheSmsCodeSentToIt() {
        val login = open(PhoneLoginActivity::class.java)
        // each agreement label has its own words
        assertEquals(1, AppTest.texts(login.window.decorView).count { it == "《用户协议》" })
        val send = askCode(login, R.id.et_login_phone, "13800000011")
        // The code screen shows the number grouped 3-4-4 with spaces: 13800000011 is expected as
        // "138 0000 0011".
        assertEquals("138 0000 0011", send.findViewById<TextView>(R.id.tv_sendcode_mobile).text.toString())
        // The !! fails the test at once if the server recorded no code for this number.
        enter(send, server.lastSmsCode("13800000011")!!)
        started(Main2Activity::class.java)
        assertTrue(account.isLogin)
        assertEquals("13800000011", account.mobile)
        // Ties the client session to the server record: the account id the app keeps must equal
        // the id of the server account that the app's token resolves to.
        assertEquals(account.accountId, server.state().accountByToken(account.token)!!.id.toString())
        // Both the phone login screen and the code screen must be finishing once Main2Activity is
        // up.
        assertTrue(login.isFinishing && send.isFinishing)
    }

    @Test
    fun anIncompleteNumberCannotAskAndAWrongCodeIsRefusedWhileTheSentOneStands() {
        val login = open(PhoneLoginActivity::class.java)
        // Six digits is not a full number, so the get-code button must stay disabled.
        login.findViewById<EditText>(R.id.et_login_phone).setText("138000")
        assertFalse(login.findViewById<View>(R.id.tv_get_code).isEnabled)

        val send = askCode(login, R.id.et_login_phone, "13800000012")
        val code = server.lastSmsCode("13800000012")!!
        // Builds a code that is certain to be wrong: if the real code is 000000 it enters 111111,
        // otherwise it enters 000000.
        enter(send, if (code == "000000") "111111" else "000000")
        runUntil { ShadowToast.showedToast("验证码错误") }
        // After the refusal the code input is emptied, and the user stays signed out.
        assertEquals("", send.findViewById<VerificationCodeView>(R.id.vet).inputContent)
        assertFalse(account.isLogin)

        // asked again within the minute: the code sent stands and the countdown starts again
        send.findViewById<View>(R.id.tv_resend_code).performClick()
        AppTest.runFor(1000)
        // The resend inside the minute must not issue a new code; the recorded code is still the
        // first one, and entering it later still signs in.
        assertEquals(code, server.lastSmsCode("13800000012"))
        assertFalse(send.findViewById<View>(R.id.tv_resend_code).isEnabled)
        // While the countdown runs, the resend label is disabled and shows a seconds count.
        assertTrue(send.findViewById<TextView>(R.id.tv_resend_code).text.contains("秒"))
        enter(send, code)
        started(Main2Activity::class.java)
        assertEquals("13800000012", account.mobile)
    }

    @Test
    fun weChatSignInBindsAPhoneNumberTheFirstTimeAndSignsStraightInTheNext() {
        val login = open(PhoneLoginActivity::class.java)
        login.findViewById<View>(R.id.img_wechat).performClick()
        // The first tap only reaches the not-installed toast; weChatAnswers then supplies the
        // WeChat user as if the client had answered.
        assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast())
        weChatAnswers("wx-first")
        runUntil { ShadowToast.showedToast("请绑定手机号") }
        // Opening BindMobileActivity with the intent the app itself started hands the screen the
        // extras the app put there.
        val bind = open(BindMobileActivity::class.java, started(BindMobileActivity::class.java))
        // Nothing has been typed yet, so the clear icon of the number field is not shown.
        assertFalse(bind.findViewById<View>(R.id.iv_mobile_cancel).isShown)
        val send = askCode(bind, R.id.et_bind_mobile, "13800000013")
        enter(send, server.lastSmsCode("13800000013")!!)
        started(Main2Activity::class.java)
        assertEquals("13800000013", account.mobile)
        // The binding is marked with the string "1" both in the app's account and in the server's
        // account for the token.
        assertEquals("1", account.bindWechat)
        assertEquals("1", server.state().accountByToken(account.token)!!.bindWechat)
        // the same WeChat user again, with a new code: signed in at once
        account.clear()
        open(PhoneLoginActivity::class.java).findViewById<View>(R.id.img_wechat).performClick()
        weChatAnswers("wx-first")
        started(Main2Activity::class.java)
        assertEquals("13800000013", account.mobile)
    }

    @Test
    fun aNumberBoundToAnotherWeChatGoesOnWithTheCodeAlone() {
        weChatSignIn("wx-a", "13800000014")
        // Keeps the union id stored by the first binding, to show that the second WeChat user does
        // not replace it.
        val first = server.state().accountByMobile("13800000014")!!.extra["wx_unionid"]
        account.clear()
        weChatSignIn("wx-b", "13800000014")
        // The number is already bound to wx-a, so the app stops at a dialog; tapping its continue
        // button goes on with the code alone.
        Screens.tapInDialog("继续登录")
        started(Main2Activity::class.java)
        assertEquals("13800000014", account.mobile)
        assertEquals(first, server.state().accountByMobile("13800000014")!!.extra["wx_unionid"])
    }

    /** WeChat sign-in of [wxUser] from the phone login screen, binding [phone] with its code; a dialog may stop it */
    private fun weChatSignIn(wxUser: String, phone: String) {
        // Shared steps of the tests that bind a number: leaves the app either signed in, or
        // stopped at a dialog for the caller to answer.
        val login = open(PhoneLoginActivity::class.java)
        login.findViewById<View>(R.id.img_wechat).performClick()
        weChatAnswers(wxUser)
        val send = askCode(open(BindMobileActivity::class.java, started(BindMobileActivity::class.java)), R.id.et_bind_mobile, phone)
        enter(send, server.lastSmsCode(phone)!!)
        // Gives the app a second to either finish signing in or raise its dialog; Main2Activity is
        // required only in the first case.
        AppTest.runFor(1000)
        if (account.isLogin) started(Main2Activity::class.java)
    }

    @Test
    fun whenTheServerWantsAWeChatFirstTheCodeSignInBindsOne() {
        // Turns on the server rule that a code sign-in must also bind WeChat; the finally block
        // turns it off again because the server state outlives this test.
        server.state().gates.wechatRequired = true
        try {
            val send = askCode(open(PhoneLoginActivity::class.java), R.id.et_login_phone, "13800000015")
            enter(send, server.lastSmsCode("13800000015")!!)
            val bind = open(BindWechatActivity::class.java, started(BindWechatActivity::class.java))
            // The code alone does not sign in here: the app waits on BindWechatActivity until a
            // WeChat user is bound.
            assertFalse(account.isLogin)
            bind.findViewById<View>(R.id.tv_bindwechat).performClick()
            assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast())
            weChatAnswers("wx-required")
            started(Main2Activity::class.java)
            assertEquals("13800000015", account.mobile)
            assertEquals("1", server.state().accountByMobile("13800000015")!!.bindWechat)
            // that WeChat is now another number's: going on with it, refused, ends the wait
            account.clear()
            Screens.closeAll()
            // A second number now asks to bind the same WeChat user, which the server already
            // holds for 13800000015.
            enter(askCode(open(PhoneLoginActivity::class.java), R.id.et_login_phone, "13800000016"), server.lastSmsCode("13800000016")!!)
            val again = open(BindWechatActivity::class.java, started(BindWechatActivity::class.java))
            again.findViewById<View>(R.id.tv_bindwechat).performClick()
            weChatAnswers("wx-required")
            // While refusing is in force, the server refuses the third-party login POST; the
            // continue tap in the dialog then runs into that refusal.
            AppTest.refusing("POST", "api/v1/account/login3rd") { Screens.tapInDialog("继续登录"); AppTest.runFor(1000) }
            // The refusal must end the wait: no ProgressDialog may still be showing over the
            // second bind screen. A dialog's context wraps its activity, so the activity is found
            // through baseContext.
            assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing && (it.context as ContextWrapper).baseContext == again })
        } finally {
            server.state().gates.wechatRequired = false
        }
    }

    @Test
    fun theLoginAndWelcomeLoginScreensLeadToThePhoneLoginAndTheApplication() {
        val login = open(LoginActivity::class.java)
        // On the plain login screen, the get-code entry opens the phone login, and the WeChat
        // entry reaches the not-installed toast.
        login.findViewById<View>(R.id.tv_login_get_code).performClick()
        started(PhoneLoginActivity::class.java)
        login.findViewById<View>(R.id.view_wechat_bg).performClick()
        assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast())

        // Emptying the application address first lets the wait below see it filled in from the
        // server's settings.
        XiaoZhuoApplication.member_apply_url = ""
        val welcome = open(NewLoginActivity::class.java)
        // The close area must be laid out with a real height.
        assertTrue(welcome.findViewById<View>(R.id.rl_finish).height > 0)
        welcome.findViewById<View>(R.id.tv_vip_login).performClick()
        started(PhoneLoginActivity::class.java)
        // the application page's address comes with the server's settings
        welcome.findViewById<View>(R.id.tv_add_xiaozhuo).performClick()
        // The first tap fetches the settings that carry the application address; the second tap
        // then opens the web page at that address.
        runUntil { XiaoZhuoApplication.member_apply_url.isNotEmpty() }
        Thread.sleep(600) // a second tap on the same view within 500 ms is ignored (clickDelay)
        welcome.findViewById<View>(R.id.tv_add_xiaozhuo).performClick()
        // The web page is opened at the server's base URL plus h5/member_apply, passed as the
        // extra_url extra.
        assertEquals(server.baseUrl() + "h5/member_apply", started(WebViewActivity::class.java).getStringExtra("extra_url"))
    }
}
