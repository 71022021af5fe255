/*
 * Drives the app's gate answers from the stub server. Each test sets something in the server's
 * state, such as a revoked token, a members-only or invitation-only gate, counted privileges, an
 * ended membership or a waiting gift, and then does a user action whose request meets that gate.
 * The app starts DialogActivity for the answer, and gate() opens it from that recorded start so
 * that Screens can read its dialog and tap through it. One server serves the whole class, so
 * switches a test turns on are turned off again in finally blocks.
 */
package com.quanedex.xiaozhuo.account

import android.view.View
import android.widget.EditText
import com.quanedex.stub.server.AccountHandlers
import com.quanedex.stub.server.StartHandlers
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.account.Screens.dialogWith
import com.quanedex.xiaozhuo.account.Screens.open
import com.quanedex.xiaozhuo.account.Screens.started
import com.quanedex.xiaozhuo.account.Screens.tapInDialog
import com.quanedex.xiaozhuo.scheme.WebViewActivity
import com.quanedex.xiaozhuo.ui.dialog.DialogActivity
import com.quanedex.xiaozhuo.ui.gift.GiftListDialogViewModel
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.login.SendCodeActivity
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.ui.mine.MineViewModel
import com.quanedex.xiaozhuo.ui.setting.SettingActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The server's gate codes, answered from its state, shown by DialogActivity through the app's ErrorCodeProcessor */
@RunWith(RobolectricTestRunner::class)
class GateTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun start() {
            // One server for all tests here: its accounts and gate switches persist between tests,
            // and each test uses its own phone numbers.
            AppTest.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stop() = AppTest.stopServer()
    }

    /**
     * Besides destroying the opened screens, closeAll drops the starts not yet looked for, so one
     * test's leftovers cannot satisfy started() in the next.
     */
    @After
    fun close() = Screens.closeAll()

    private val server get() = AppTest.server
    /**
     * A getter, so each use reads the application's account as it is now, after any sign-in or
     * sign-out.
     */
    private val account get() = XiaoZhuoApplication.account

    /** The main screen, which brings the server's settings (the pages the dialogs open) */
    private fun mainScreen() {
        open(Main2Activity::class.java)
        // The main screen loads the server's settings. The tests compare opened pages with these
        // URLs, so they wait up to 20 s for them to arrive.
        runUntil(20_000) { XiaoZhuoApplication.member_dues_url.isNotEmpty() }
    }

    /**
     * The URL handed to the next WebViewActivity start not yet looked for; started() waits until
     * there is one.
     */
    private fun page(): String? = started(WebViewActivity::class.java).getStringExtra("extra_url")

    /** The DialogActivity the app's ErrorCodeProcessor started */
    private fun gate(): DialogActivity = open(DialogActivity::class.java, started(DialogActivity::class.java))

    @Test
    fun anEndedSessionAsksToSignInAgain() {
        AppTest.signIn("13800000031")
        // Only the server forgets the token, and the app still holds it. The sign-out confirmed
        // below is then the first request to meet the ended session.
        server.state().revokeToken(account.token)
        open(SettingActivity::class.java).findViewById<View>(R.id.tv_setting_logout).performClick()
        tapInDialog("确认")
        val dialog = gate()
        // By the time the gate shows, the app has already dropped its sign-in.
        assertFalse(account.isLogin)
        dialogWith("登录已失效，请重新登录")
        // Back leaves the gate open: only its button closes it.
        dialog.onBackPressed()
        assertFalse(dialog.isFinishing)
        tapInDialog("确定")
        // The button leads to the main screen and on to the phone login; both starts are looked
        // for.
        started(Main2Activity::class.java)
        started(PhoneLoginActivity::class.java)
        assertTrue(dialog.isFinishing)
    }

    @Test
    fun signInForMembersOnlySendsOthersToApplyOrRenew() {
        mainScreen()
        val gates = server.state().gates
        gates.membersOnly = true
        // membersOnly and invitationOnly live on the shared server, so finally turns them off even
        // when an assertion fails.
        try {
            // Opens a fresh login screen for each number and asks for a code.
            fun ask(phone: String) = open(PhoneLoginActivity::class.java).run {
                findViewById<EditText>(R.id.et_login_phone).setText(phone)
                findViewById<View>(R.id.tv_get_code).performClick()
            }
            // not a member: no code, an invitation to apply with the number
            ask("13800000032")
            gate()
            dialogWith("你还不是小着会员，申请加入后即可使用")
            tapInDialog("即刻申请")
            // The apply page gets the number typed as its phoneNum parameter, and no SMS code was
            // issued.
            assertEquals(XiaoZhuoApplication.member_apply_url + "?phoneNum=13800000032", page())
            assertNull(server.lastSmsCode("13800000032"))

            // a membership that ended: the renewal notice, with its end
            server.state().findOrCreateAccount("13800000033", "").apply {
                memberStatus = "1"
                // The end is set one day (86,400,000 ms) before the server's clock, so the
                // membership has just ended.
                extra[AccountHandlers.MEMBER_END] = server.state().now() - 86_400_000L
            }
            ask("13800000033")
            gate()
            assertTrue(texts(dialogWith("会员到期提醒").window!!.decorView).any { it.startsWith("你的会员已于") })
            tapInDialog("立即续费")
            assertEquals(XiaoZhuoApplication.member_dues_url, page())

            // by invitation only: the official invitation
            gates.invitationOnly = true
            ask("13800000034")
            gate()
            tapInDialog("小着官方邀请")
            assertEquals(XiaoZhuoApplication.member_apply_url + "?phoneNum=13800000034", page())

            // a member signs in as ever
            server.state().findOrCreateAccount("13800000035", "").memberStatus = "1"
            ask("13800000035")
            started(SendCodeActivity::class.java)
        } finally {
            gates.membersOnly = false
            gates.invitationOnly = false
        }
    }

    @Test
    fun membersOnlyActionsOfferTheJoinWindowOrTheRenewal() {
        mainScreen()
        AppTest.signIn("13800000036")
        // An invite request dated the day before. For a signed-in non-member it meets the join
        // gate, whose image opens the member apply page.
        MineViewModel(AppTest.app).requestInvite("小林", "设计师", StartHandlers.day(System.currentTimeMillis(), -1))
        gate()
        runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.img_dialog)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.img_dialog).performClick()
        assertEquals(server.baseUrl() + "h5/member_apply", page())

        // The same account becomes a member whose end was one second ago, so the same request now
        // meets the renewal notice, which "知道了" simply closes.
        server.state().accountByToken(account.token)!!.apply {
            memberStatus = "1"
            extra[AccountHandlers.MEMBER_END] = server.state().now() - 1000
        }
        MineViewModel(AppTest.app).requestInvite("小林", "设计师", StartHandlers.day(System.currentTimeMillis(), -1))
        val renew = gate()
        tapInDialog("知道了")
        assertTrue(renew.isFinishing)
    }

    @Test
    fun privilegeAndChatGatesOfferTheirPages() {
        mainScreen()
        val to = server.state().findOrCreateAccount("13800000040", "")
        val member = server.state().findOrCreateAccount("13800000037", "").apply { memberStatus = "1" }
        AppTest.signIn("13800000037")
        // With privileges counted, each kind of send is allowed once a day; the finally below
        // turns counting off.
        server.state().gates.privilegesCounted = true
        val chat = open(ChatActivity::class.java, ChatActivity.newIntent(AppTest.app, to.id))
        try {
            // a gift and a greeting a day: the second of each meets the gate, whose button opens the privileges page
            val sends = listOf<() -> Unit>({ GiftListDialogViewModel(AppTest.app).giftCreateOrder(to.id.toString(), "103", "1", "pm_code_WXPAY", "WXPAY") }, {
                chat.findViewById<EditText>(R.id.et_chat_input).setText("你好")
                chat.findViewById<View>(R.id.tv_chat_send).performClick()
                AppTest.runFor(300)
            })
            for (send in sends) {
                // Each kind is sent twice: the first goes through, and the second meets the gate.
                send(); send()
                val dialog = gate()
                tapInDialog(XiaoZhuoApplication.know_privilege_text)
                assertEquals(XiaoZhuoApplication.know_privilege_url, page())
                assertTrue(dialog.isFinishing)
            }
            // Only the first gift and the first greeting reached the server, and the conversation
            // holds the gift before the text.
            assertEquals(1, server.state().mine.giftsOf(to.id).size)
            assertEquals(listOf("gift", "text"), server.state().im.conversation(member.id, to.id).map { it["type"] })
        } finally {
            server.state().gates.privilegesCounted = false
        }
        // the membership ended: the chat's next message meets the renewal notice
        member.extra[AccountHandlers.MEMBER_END] = server.state().now() - 1000
        chat.findViewById<EditText>(R.id.et_chat_input).setText("还在吗")
        chat.findViewById<View>(R.id.tv_chat_send).performClick()
        assertEquals(4190027, gate().intent.getIntExtra("code", 0))
        dialogWith("会员到期提醒")
        tapInDialog("立即续费")
        assertEquals(XiaoZhuoApplication.member_dues_url, page())
    }

    @Test
    fun aGiftWaitingAtTheStartIsShownAndAnswered() {
        val to = server.state().findOrCreateAccount("13800000039", "")
        val from = AppTest.signIn("13800000038")
        GiftListDialogViewModel(AppTest.app).giftCreateOrder(to.id.toString(), "103", "1", "pm_code_WXPAY", "WXPAY")
        // The gift has to be on the server before the receiver signs in and opens the main screen.
        runUntil { server.state().mine.giftsOf(to.id).isNotEmpty() }

        AppTest.signIn("13800000039")
        open(Main2Activity::class.java)
        val dialog = gate()
        dialogWith("送给你一份礼物")
        tapInDialog("回复TA")
        // Replying marks the single waiting gift as opened and opens the chat with the sender,
        // whose id signIn returned.
        runUntil { server.state().mine.giftsOf(to.id).single()["opened"] == true }
        assertEquals(from, started(ChatActivity::class.java).getLongExtra("extra_fid", 0))
        assertTrue(dialog.isFinishing)
    }
}
