/*
 * Covers the settings screens against the stub server: signing out, the server switch, custom
 * hosts, account security, the about page and notice switches. Several tests change state outside
 * a screen, such as system properties, stored preferences or NetConfig's host map. The test that
 * sets properties clears them and shuts down its own server in finally.
 */
package com.quanedex.xiaozhuo.account

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.quanedex.framework.config.NetConfig
import com.quanedex.stub.server.StubServer
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.account.Screens.askCode
import com.quanedex.xiaozhuo.account.Screens.open
import com.quanedex.xiaozhuo.account.Screens.started
import com.quanedex.xiaozhuo.account.Screens.tapInDialog
import com.quanedex.xiaozhuo.config.CommonPreference
import com.quanedex.xiaozhuo.scheme.WebViewActivity
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.ui.mine.MessageNoticeActivity
import com.quanedex.xiaozhuo.ui.setting.AccountActivity
import com.quanedex.xiaozhuo.ui.setting.DomainActivity
import com.quanedex.xiaozhuo.ui.setting.SettingActivity
import com.quanedex.xiaozhuo.ui.setting.about.AboutActivity
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import com.quanedex.xiaozhuo.utils.params.PublicParams
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Settings: sign-out, the server switch and custom hosts, account security, about, notices */
@RunWith(RobolectricTestRunner::class)
class SettingTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun start() {
            // One server for the class, as in the other account tests, and each test uses its own
            // numbers.
            AppTest.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stop() = AppTest.stopServer()
    }

    @After
    fun close() = Screens.closeAll()

    private val server get() = AppTest.server
    private val account get() = XiaoZhuoApplication.account

    @Test
    fun signsOutThroughTheServerWhoseSessionEnds() {
        AppTest.signIn("13800000021")
        // The token is kept before signing out to show that the server has dropped that session.
        val token = account.token
        val setting = open(SettingActivity::class.java)
        setting.findViewById<View>(R.id.tv_setting_logout).performClick()
        tapInDialog("确认")
        runUntil { !account.isLogin }
        started(Main2Activity::class.java)
        assertNull(server.state().accountByToken(token))
        assertTrue(setting.isFinishing)

        // signed out, there is nothing to sign out of
        open(SettingActivity::class.java).findViewById<View>(R.id.tv_setting_logout).performClick()
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theServerSwitchPointsTheAppAtTheTestServerAndBack() {
        // A second stub server with the same secret key on a free port (0). The xiaozhuo.test.host
        // properties point the switch's test choice at it.
        val test = StubServer(server.state().secretKey).apply { start(0) }
        for (host in listOf("v", "vp", "im", "m", "wx")) System.setProperty("xiaozhuo.test.host.$host", test.baseUrl())
        try {
            val setting = open(SettingActivity::class.java)
            fun choose(item: Int) {
                // Opens the switch's list dialog and clicks the row at position item.
                setting.findViewById<View>(R.id.rl_setting_change_url).performClick()
                (ShadowDialog.getLatestDialog() as AlertDialog).listView.run { performItemClick(null, item, item.toLong()) }
                Thread.sleep(600) // clickDelay lets the same row act again after 500 ms
            }
            // Row 1 is the test server: the label says so, and a code request reaches the second
            // stub and not the first.
            choose(1)
            assertEquals("切换服务器（当前：测试）", setting.findViewById<TextView>(R.id.tv_setting_change_url).text.toString())
            askCode(open(PhoneLoginActivity::class.java), R.id.et_login_phone, "13800000022")
            assertNotNull(test.lastSmsCode("13800000022"))
            assertNull(server.lastSmsCode("13800000022"))

            // Row 0 goes back to the live hosts, so "v" maps to the first server again; row 3
            // opens the custom host screen.
            choose(0)
            assertEquals("切换服务器（当前：线上）", setting.findViewById<TextView>(R.id.tv_setting_change_url).text.toString())
            assertEquals(server.baseUrl(), NetConfig.urlMap["v"])
            choose(3)
            started(DomainActivity::class.java)
        } finally {
            for (host in listOf("v", "vp", "im", "m", "wx")) System.clearProperty("xiaozhuo.test.host.$host")
            test.shutdown()
        }
    }

    @Test
    fun customHostsAreKeptAndServeTheAppAndTheSocketGoesToTheOneGiven() {
        AppTest.signIn("13800000023")
        val domain = open(DomainActivity::class.java)
        // The host is given without the trailing slash; the app adds its own /xz path to it.
        val host = server.baseUrl().removeSuffix("/")
        domain.findViewById<EditText>(R.id.et_huaserver).setText(server.wsUrl())
        domain.findViewById<EditText>(R.id.et_lehe).setText(host)
        domain.findViewById<EditText>(R.id.et_service).setText(host)
        domain.findViewById<View>(R.id.tv_domain_button).performClick()
        assertTrue(domain.isFinishing)
        // The three fields are kept in CommonPreference under huaserver, v and im, and the v and
        // im hosts are served at host + "/xz".
        assertEquals(listOf(server.wsUrl(), host, host), listOf("huaserver", "v", "im").map { CommonPreference.getStringValue(it, "") })
        assertEquals("$host/xz", NetConfig.urlMap["v"])
        assertEquals("$host/xz", NetConfig.urlMap["im"])
        // The socket connects to the address given in the first field, under the signed-in
        // account's token.
        runUntil { server.sockets().connected(account.token) }
        // the server answers under the host's /xz
        val about = open(AboutActivity::class.java)
        runUntil { texts(about.window.decorView).contains("隐私政策") }
    }

    @Test
    fun accountSecurityShowsTheNumberAndOpensTheDeletionPage() {
        AppTest.signIn("13800000024")
        open(Main2Activity::class.java)
        // The deletion page's URL comes from the server settings the main screen loads, so the
        // test waits for it first.
        runUntil(20_000) { XiaoZhuoApplication.logout_url.isNotEmpty() }
        val security = open(AccountActivity::class.java)
        // Only the first three and last four digits of the signed-in number are shown.
        assertTrue(texts(security.window.decorView).containsAll(listOf("账号与安全", "138****0024", "未绑定")))
        security.findViewById<View>(R.id.rl_account_cancellation).performClick()
        assertEquals(server.baseUrl() + "h5/logout", started(WebViewActivity::class.java).getStringExtra("extra_url"))
    }

    @Test
    fun aboutShowsTheServersTextAndOpensItsPages() {
        val about = open(AboutActivity::class.java)
        runUntil { texts(about.window.decorView).contains("隐私政策") }
        // The version line is built from PublicParams.getCver(), so it follows the build.
        assertTrue(texts(about.window.decorView).containsAll(listOf("小着", "一个会员制的生活方式社区",
            "当前版本 V" + PublicParams.getCver(), "Copyright © 2019-2026\n小着团队", "用户协议", "了解小着")))
        (AppTest.findText(about.findViewById(R.id.ll_about_item), "隐私政策")!!.parent as View).performClick()
        assertEquals(server.baseUrl() + "h5/privacy_protocol", started(WebViewActivity::class.java).getStringExtra("extra_url"))
    }

    @Test
    fun messageNoticeSwitchesAreKept() {
        val notice = open(MessageNoticeActivity::class.java)
        val vibrates = PreferenceUtils.isOpenVibrates()
        notice.findViewById<View>(R.id.switch_vibrates).performClick()
        // Each switch changes its preference at once: vibration flips, and turning messages off
        // also hides the notice options.
        assertEquals(!vibrates, PreferenceUtils.isOpenVibrates())
        val message = notice.findViewById<SwitchCompat>(R.id.switch_message)
        assertTrue(message.isChecked)
        message.performClick()
        assertFalse(PreferenceUtils.isOpenNotify())
        assertEquals(View.GONE, notice.findViewById<View>(R.id.ll_notice).visibility)
        // A newly opened screen shows the kept values.
        val again = open(MessageNoticeActivity::class.java)
        assertFalse(again.findViewById<SwitchCompat>(R.id.switch_message).isChecked)
        assertEquals(!vibrates, again.findViewById<SwitchCompat>(R.id.switch_vibrates).isChecked)
    }
}
