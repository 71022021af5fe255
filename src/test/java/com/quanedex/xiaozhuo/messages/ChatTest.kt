/*
 * Drives ChatActivity and HelloActivity against the server AppTest starts once per class, checking
 * both what the screens show and what is stored in the server's im conversations. chat() opens a
 * conversation with a peer, send() types into the input and taps send, and stored() reads the
 * server's messages between the signed-in id and the peer. Several tests switch the signed-in
 * account with AppTest.signIn to act as each side in turn. Messages from the peer are posted
 * straight into server state rather than through the app. One test shifts the im clock and
 * restores it in a finally block.
 */
package com.quanedex.xiaozhuo.messages

import com.quanedex.xiaozhuo.AppTest.findText
import com.quanedex.xiaozhuo.AppTest.started
import android.content.Intent
import android.Manifest
import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.stub.server.Account
import com.quanedex.stub.server.Signer
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import okhttp3.Headers
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.open
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.gift.GiftListDialogActivity
import com.quanedex.xiaozhuo.ui.im.hello.HelloActivity
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.im.util.IMClock
import com.quanedex.xiaozhuo.ui.photogallery.PhotoJustGalleryActivity
import com.quanedex.xiaozhuo.ui.search.SearchViewModel
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** ChatActivity against the stand-in: history, sending (signed by IMClock), the send rules, resending, a goods card, a gift; the greeting panel and its hi-five */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * One server for the whole class; all tests share its accounts and conversations.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    private val server get() = AppTest.server

    /**
     * Opens the chat with the intent that ChatActivity.newIntent builds for the peer's id.
     */
    private fun chat(peer: Account) = open(ChatActivity::class.java, ChatActivity.newIntent(AppTest.app, peer.id))

    /**
     * Reads the messages stored between me and the peer; tests check keys such as msg, type,
     * from_id, to_id and ext.
     */
    private fun stored(me: Long, peer: Account) = server.state().im.conversation(me, peer.id)

    private fun send(chat: ChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.et_chat_input).setText(text)
        chat.findViewById<View>(R.id.tv_chat_send).performClick()
    }

    @Test
    fun showsTheHistoryAndSendsATextSignedWithTheServerClock() {
        val me = AppTest.signIn("13800000101")
        val peer = account("13800000102", "小林")
        // Posting from the peer to me before the chat opens makes the text appear as history.
        server.state().im.post(peer.id, me, "text", "周末一起去看展吗", null)
        // the im clock is an hour away from this machine's: the first sign is refused, IMClock syncs and sends again
        server.im().clockOffset = 3_600_000
        // The finally block resets the offset and IMClock even when an assertion fails, so later
        // tests sign with the local clock.
        try {
            val chat = chat(peer)
            runUntil { texts(chat.window.decorView).contains("周末一起去看展吗") }
            assertEquals("小林", chat.findViewById<TextView>(R.id.tv_common_toolbar_title).text.toString())
            send(chat, "好呀")
            runUntil { stored(me, peer).any { it["msg"] == "好呀" } }
            // After the sync, IMClock is within 60,000 ms of the server's im time, far inside the
            // 3,600,000 ms offset.
            assertTrue(Math.abs(IMClock.currentTimeMillis() - server.im().now()) < 60_000)
            val message = stored(me, peer).last()
            assertEquals(listOf(me.toString(), peer.id.toString(), "text"), listOf(message["from_id"], message["to_id"], message["type"]))
            // sent, and the note that the other side is not a member yet
            runUntil { texts(chat.window.decorView).any { it.startsWith("发送成功，但对方暂未缴纳会员") } }
            assertTrue(texts(chat.window.decorView).contains("好呀"))
        } finally {
            server.im().clockOffset = 0
            IMClock.reset()
        }
    }

    @Test
    fun refusedMessagesShowTheServersAnswerAndAreSentAgainOnATap() {
        val me = AppTest.signIn("13800000111")
        val peer = account("13800000112", "阿杰")
        val chat = chat(peer)
        // the screen's own check
        send(chat, "   ")
        // Text made only of spaces is rejected by the screen before any request is sent.
        assertEquals("不能发送空白信息", ShadowToast.getTextOfLatestToast())
        send(chat, "帮忙刷单吗")
        // The server refuses this text, and its answer is shown as a toast.
        runUntil { ShadowToast.getTextOfLatestToast() == "聊天语句中含有敏感词" }
        // three messages wait for an answer; the fourth is refused with a note
        for (i in 1..4) {
            send(chat, "第${i}条")
            runFor(300)
        }
        runUntil { texts(chat.window.decorView).any { it.startsWith("对方回复前最多发送3条消息") } }
        assertEquals(3, stored(me, peer).size)
        // once answered, a tap on the failed message sends it again
        server.state().im.post(peer.id, me, "text", "刚看到", null)
        val list = chat.findViewById<RecyclerView>(R.id.recycler_view_message)
        runFor(500)
        // The failed row is the one whose error view is visible, and a tap on that view sends the
        // message again.
        val failed = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<View>(R.id.view_chat_item_error)?.visibility == View.VISIBLE }
        failed.findViewById<View>(R.id.view_chat_item_error).performClick()
        runUntil { stored(me, peer).any { it["msg"] == "第4条" } }
    }

    @Test
    fun theCustomerServiceLinkSendsTheGoodsCardWhichShowsTheGoods() {
        val me = AppTest.signIn("13800000121")
        val service = account("13800000122", "小着客服")
        // The scheme URL carries the service account, goods 1001 and store type 1 as encoded JSON
        // in json_params, and is passed to openMain as a VIEW intent.
        val url = "xiaozhuo://customer_message.xiaozhuo?json_params=" +
            Uri.encode("{\"account_id\":\"${service.id}\",\"goods_id\":\"1001\",\"store_type\":\"1\"}")
        openMain(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        val intent = started(ChatActivity::class.java)
        val chat = open(ChatActivity::class.java, intent)
        // The goods card is sent on opening with no tap, and single() also requires it to be the
        // only stored message.
        runUntil { stored(me, service).any { it["type"] == "goods" } }
        @Suppress("UNCHECKED_CAST")
        assertEquals("1001", (stored(me, service).single()["ext"] as Map<String, Any?>)["goods_id"])
        // the card shows the shop's goods
        runUntil { texts(chat.window.decorView).contains("橙意满满") }
    }

    @Test
    fun theGreetingPanelShowsThePersonSendsAndFollows() {
        val me = AppTest.signIn("13800000131")
        // job and company are set on the account, and the panel shows them joined by a slash.
        val lin = account("13800000132", "小林").apply { job = "设计师"; company = "小着" }
        val hello = open(HelloActivity::class.java, Intent(AppTest.app, HelloActivity::class.java).putExtra("extra_id", lin.id.toString()))
        runUntil { texts(hello.window.decorView).containsAll(listOf("小林", "设计师/小着", "关注")) }
        hello.findViewById<EditText>(R.id.et_hello_input).setText("你好呀")
        hello.findViewById<View>(R.id.tv_hello_send).performClick()
        runUntil { stored(me, lin).any { it["msg"] == "你好呀" } }
        // A second send with the input now empty brings the blank-message toast, so the first send
        // must have cleared the input.
        hello.findViewById<View>(R.id.tv_hello_send).performClick()
        runUntil { ShadowToast.getTextOfLatestToast() == "不能发送空白信息" }
        hello.findViewById<View>(R.id.tv_hello_activity_follow).performClick()
        runUntil { texts(hello.window.decorView).contains("已关注") }
        // The follow tap must reach the server as a follow from me to the peer.
        assertTrue(server.state().follows(me.toString(), lin.id.toString()))
    }

    @Test
    fun aPictureFromTheGalleryIsUploadedSentAndShown() {
        val me = AppTest.signIn("13800000141")
        val lin = account("13800000142", "小林")
        shadowOf(AppTest.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val chat = chat(lin)
        // The function button is awaited until shown before it is clicked.
        runUntil { chat.findViewById<View>(R.id.iv_chat_open_func).isShown }
        chat.findViewById<View>(R.id.iv_chat_open_func).performClick()
        // The panel's label is awaited before its parent, the clickable item, is clicked.
        runUntil { texts(chat.findViewById(R.id.fl_chat_func_container)).contains("图片") }
        (findText(chat.findViewById(R.id.fl_chat_func_container), "图片")!!.parent as View).performClick()
        // The picture option starts the gallery for a result, and the test supplies that result
        // itself.
        val gallery = shadowOf(chat).nextStartedActivityForResult
        assertEquals(PhotoJustGalleryActivity::class.java.name, gallery.intent.component!!.className)
        // The seed avatar is copied into the cache as the picked file, and its path is returned
        // under PHOTO_EXTRA.
        val picture = File(AppTest.app.cacheDir, "pick.png").apply { writeBytes(server.state().file("seed/avatar.png").bytes) }
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().putExtra(ChatActivity.PHOTO_EXTRA, picture.path))
        runUntil { stored(me, lin).any { it["type"] == "image" } }
        val list = chat.findViewById<RecyclerView>(R.id.recycler_view_message)
        // The picture counts as shown once a message image view holds a BitmapDrawable.
        runUntil { (0 until list.childCount).any { list.getChildAt(it).findViewById<ImageView>(R.id.iv_chat_item_pic)?.drawable is BitmapDrawable } }
    }

    @Test
    fun anOrderPickedInThePanelIsSentAsItsCard() {
        val me = AppTest.signIn("13800000151")
        val service = account("13800000152", "小着客服")
        // an order of the shop's, placed as the order screens place it
        val order = linkedMapOf("xz_access_token" to XiaoZhuoApplication.account.token, "order_type" to "1", "express_type" to "1",
            "buy_info_list" to "[{\"sku_id\":\"200101\",\"quantity\":1}]", "s_nonse" to "1", "s_st" to "${System.currentTimeMillis() / 1000}")
        order["s_sign"] = Signer.sign(order, server.state().secretKey)
        server.router().dispatch("POST", "/api/v1/order/create?" + order.map { "${it.key}=${Uri.encode(it.value)}" }.joinToString("&"),
            ByteArray(0), null, Headers.of())
        val chat = chat(service)
        runUntil { chat.findViewById<View>(R.id.iv_chat_open_func).isShown }
        chat.findViewById<View>(R.id.iv_chat_open_func).performClick()
        runUntil { texts(chat.findViewById(R.id.fl_chat_func_container)).contains("发送订单") }
        (findText(chat.findViewById(R.id.fl_chat_func_container), "发送订单")!!.parent as View).performClick()
        val orders = chat.findViewById<RecyclerView>(R.id.rv_chat_order_list)
        runUntil { texts(orders).contains("小着T恤") }
        // Walks up from the title text to the first ancestor with a click listener and clicks it.
        generateSequence(findText(orders, "小着T恤")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        runUntil { stored(me, service).any { it["type"] == "order" } }
        runUntil { texts(chat.findViewById(R.id.recycler_view_message)).contains("小着T恤") }
    }

    @Test
    fun aGiftSentFromTheChatShowsInIt() {
        val me = AppTest.signIn("13800000161")
        val lin = account("13800000162", "小林")
        val chat = chat(lin)
        chat.findViewById<View>(R.id.iv_chat_gift_btn).performClick()
        val intent = started(GiftListDialogActivity::class.java)
        assertEquals(lin.id.toString(), intent.getStringExtra("extra_id"))
        val gifts = open(GiftListDialogActivity::class.java, intent)
        val list = gifts.findViewById<RecyclerView>(R.id.rv_gift_list)
        // Three gifts are listed, and position 2 is scrolled into view so that its holder exists.
        runUntil { list.adapter?.itemCount == 3 }
        list.scrollToPosition(2)
        runFor(300)
        // the free gift: confirmed, "paid" at once, and the chat loads it again
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.tv_item_gift_send).performClick()
        clickInDialog("确定")
        // The pay dialog's bottom button is awaited until shown, because it appears only after the
        // confirmation.
        runUntil { gifts.findViewById<View>(R.id.tv_pay_dialog_bottom_btn)?.isShown == true }
        gifts.findViewById<View>(R.id.tv_pay_dialog_bottom_btn).performClick()
        runUntil { stored(me, lin).any { it["type"] == "gift" } }
        runUntil { texts(chat.findViewById(R.id.recycler_view_message)).contains("送给你一份礼物") }
    }

    @Test
    fun aHiFiveIsReturnedFromTheChat() {
        // The peer's account is made first; signing in as the peer then lets SearchViewModel send
        // the hi-five to me from that side.
        val lin = account("13800000182", "小林")
        val me = AppTest.signIn("13800000181")
        AppTest.signIn("13800000182")
        SearchViewModel(AppTest.app).sendHiFive("1", me.toString())
        runUntil { stored(me, lin).any { it["type"] == "hifive" } }
        // Signed back in as me to return the hi-five from the chat.
        AppTest.signIn("13800000181")
        val list = chat(lin).findViewById<RecyclerView>(R.id.recycler_view_message)
        runUntil { texts(list).contains("回击") }
        findText(list, "回击")!!.performClick()
        runUntil { server.state().hiFives().any { it["from"] == me.toString() && it["to"] == lin.id.toString() && it["hi_type"] == "2" } }
    }

    @Test
    fun aHiFiveInTheGreetingPanelIsReturnedWithATap() {
        val me = AppTest.signIn("13800000171")
        val lin = account("13800000172", "小林")
        // A hifive message with can_five_back true and icon_desc set is posted from the peer, and
        // the panel shows it as a return button.
        server.state().im.post(lin.id, me, "hifive", "", mutableMapOf<String, Any?>("can_five_back" to true,
            "icon" to server.state().fileUrl("seed/avatar.png"), "icon_desc" to "回击"))
        val hello = open(HelloActivity::class.java, Intent(AppTest.app, HelloActivity::class.java).putExtra("extra_id", lin.id.toString()))
        val list = hello.findViewById<RecyclerView>(R.id.recycler_view_hello_activity)
        runUntil { texts(list).contains("回击") }
        findText(list, "回击")!!.performClick()
        runUntil { server.state().hiFives().any { it["from"] == me.toString() && it["to"] == lin.id.toString() && it["hi_type"] == "2" } }
        // After the return, the button's text disappears from the list.
        runUntil { !texts(list).contains("回击") }
    }
}
