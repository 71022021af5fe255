/*
 * Tests sending gifts from GiftListDialogActivity, receiving them, and the pioneer gift page,
 * against a shared local server. sendGift opens the gift list, either from the receiver's homepage
 * or by a route the caller passes in. It picks a gift by its position, confirms, and returns the
 * payment screen. A paid gift stops at WeChat Pay and leaves only an unpaid order. A free gift
 * reaches the receiver, whose main screen offers to claim it and whose Mine tab then lists it.
 * Every test signs in with its own number, and the receiver's id comes from Mine.user.
 */
package com.quanedex.xiaozhuo.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.mine.Mine.click
import com.quanedex.xiaozhuo.mine.Mine.dialog
import com.quanedex.xiaozhuo.mine.Mine.open
import com.quanedex.xiaozhuo.mine.Mine.row
import com.quanedex.xiaozhuo.mine.Mine.scheme
import com.quanedex.xiaozhuo.mine.Mine.toast
import com.quanedex.xiaozhuo.scheme.PageEngine
import com.quanedex.xiaozhuo.scheme.WebViewActivity
import com.quanedex.xiaozhuo.ui.dialog.DialogActivity
import com.quanedex.xiaozhuo.ui.gift.GiftListDialogActivity
import com.quanedex.xiaozhuo.ui.mine.mineprofile.MineProfileActivity
import com.quanedex.xiaozhuo.ui.pioneergift.PioneerGiftActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sending gifts (GiftListDialogActivity, WeChat Pay's stand-in never pays), claiming them (Main2Activity → DialogActivity, the Mine tab), the pioneer gift page. */
@RunWith(RobolectricTestRunner::class)
class GiftTest {
    /**
     * One server for the class.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    /** From the receiver's homepage (or the way [opens]), its gift button opens the gift list; clicks gift [index] and confirms */
    private fun sendGift(to: Long, index: Int, opens: () -> Unit = {
        val page = open(scheme("open_personal_homepage", """{"target_account_id":"$to"}"""), MineProfileActivity::class.java)
        runUntil { page.findViewById<TextView>(R.id.tv_mine_profile_name).text.isNotEmpty() }
        click(page.findViewById(R.id.iv_mine_profile_gift))
    }): GiftListDialogActivity {
        // Runs the default route through the receiver's homepage gift button, or the route the
        // caller passes.
        opens()
        val gifts = AppTest.open(GiftListDialogActivity::class.java, AppTest.started(GiftListDialogActivity::class.java, 15_000))
        val list = gifts.findViewById<RecyclerView>(R.id.rv_gift_list)
        // The list must hold the three gifts before position index can be clicked.
        runUntil { list.adapter?.itemCount == 3 }
        assertEquals("送TA一份礼物", gifts.findViewById<TextView>(R.id.tv_gift_list_title).text)
        // no mask over the list before a gift is chosen
        assertFalse(gifts.findViewById<View>(R.id.view_mask_pay_gift).isShown)
        // Sends the gift at position index, then confirms it in the dialog that asks for
        // confirmation.
        click(row(list, index).findViewById(R.id.tv_item_gift_send))
        click(dialog("确认赠送这份礼物吗？")!!.window!!.decorView, "确定")
        // The payment screen is ready once its send-gift text appears.
        runUntil { AppTest.findText(gifts.window.decorView, "赠送礼物") != null }
        return gifts
    }

    @Test
    fun aGiftThatCostsMoneyWaitsForWeChatPay() {
        val to = Mine.user("13900000031").id
        val from = AppTest.signIn("13900000032")
        val gifts = sendGift(to, 0)
        // Gift 0 costs 28.00 and shows that price before payment.
        assertTrue(AppTest.findText(gifts.window.decorView, "¥28.00") != null)
        click(gifts.window.decorView, "立即支付")
        // Payment asks for WeChat, which is not available here, so the app shows this toast.
        runUntil { toast() == "目前您的微信版本过低或未安装微信，需要安装微信才能使用" }
        val order = Mine.mine.orders(from).single()
        // The order records kind, amount, paid flag and receiver. It stays unpaid.
        assertEquals(listOf("gift", "28.00", false, "$to"), listOf(order["kind"], order["amount"], order["paid"], order["to_account_id"]))
        // Without payment, the receiver gets no gift.
        assertTrue(Mine.mine.giftsOf(to).isEmpty())
    }

    @Test
    fun aFreeGiftIsDeliveredClaimedAndListedOnTheMineTab() {
        val to = Mine.user("13900000033").id
        AppTest.signIn("13900000034")
        // Gift 2 is the free one, so the pay button delivers it with no payment step.
        val gifts = sendGift(to, 2)
        click(gifts.window.decorView, "立即支付")
        runUntil { Mine.mine.giftsOf(to).size == 1 }
        // the receiver's main screen finds the unclaimed gift and shows it
        AppTest.signIn("13900000033")
        val main = Mine.main()
        val claim = AppTest.open(DialogActivity::class.java, AppTest.started(DialogActivity::class.java, 15_000))
        // The claim dialog's title ends in the last four digits of the sender's number, and it
        // names the gift.
        runUntil { dialog("小着用户0034") != null }
        assertTrue(dialog("小着用户0034")!!.window!!.decorView.let { AppTest.findText(it, "一张小着贺卡") != null })
        click(dialog("小着用户0034")!!.window!!.decorView, "收下")
        // Claiming the gift finishes the dialog screen.
        assertTrue(claim.isFinishing)
        // The server marks the gift as opened.
        runUntil { Mine.mine.giftsOf(to).single()["opened"] == true }
        // the Mine tab lists the gift, and the gift's chat among its sessions
        val rv = Mine.mineTab(main)
        // Mine tab row 3 lists the gift. Row 6's session list holds the one chat the gift started.
        runUntil { AppTest.findText(row(rv, 3), "一张小着贺卡") != null }
        runUntil { row(rv, 6).findViewById<RecyclerView>(R.id.recycler_view_mine_session_list).adapter?.itemCount == 1 }
    }

    @Test
    fun aGiftTheStandInDoesNotKnowClosesItsScreen() {
        AppTest.signIn("13900000038")
        // A claim screen whose message matches no gift on the server has nothing to show, so it
        // closes.
        val claim = AppTest.open(DialogActivity::class.java, Intent(AppTest.app, DialogActivity::class.java).putExtra("code", 666666).putExtra("message", "no-such-coupon"))
        runUntil { claim.isFinishing }
    }

    @Test
    fun theMineTabsGiftPageOffersSomeoneToSendAGiftTo() {
        AppTest.signIn("13900000036")
        // The receiver is the author of the home content for that number. The !! fails if the
        // server has none.
        val to = Mine.state.home.authorId("19900000001")!!.toLong()
        // The alternative route starts from the Mine tab's gift row, opens a web page, and taps
        // the page's button that sends to that author.
        val gifts = sendGift(to, 2) {
            click(row(Mine.mineTab(), 3), "赠送礼物")
            val web = AppTest.open(WebViewActivity::class.java, AppTest.started(WebViewActivity::class.java, 15_000))
            PageEngine(web.findViewById(R.id.web_view_activity)).load().tap("送给阿青")
        }
        click(gifts.window.decorView, "立即支付")
        runUntil { Mine.mine.giftsOf(to).size == 1 }
    }

    @Test
    fun pioneerGiftPageShowsItsGroups() {
        AppTest.signIn("13900000035")
        // The popup_home link opens PioneerGiftActivity, and its JSON title becomes the page
        // title.
        val page = open(scheme("popup_home", """{"title":"拓荒礼包"}"""), PioneerGiftActivity::class.java)
        runUntil { page.findViewById<TextView>(R.id.tv_pioneer_gift_list_title).text == "拓荒礼包" }
        assertEquals("新会员专享的到店礼包", page.findViewById<TextView>(R.id.tv_pioneer_gift_list_subtitle).text)
        // The list holds the page's two groups.
        runUntil { page.findViewById<RecyclerView>(R.id.rv_pioneer_gift_list).adapter?.itemCount == 2 }
        // the list fills its refresh layout
        assertTrue(page.findViewById<View>(R.id.rv_pioneer_gift_list).height > 0)
    }
}
