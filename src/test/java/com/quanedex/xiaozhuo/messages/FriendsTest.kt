/*
 * Covers friend applications, the friend list and the visitor list against a shared local server.
 * The tests seed applications and visits through the server's state, accept or send applications
 * from list rows, and check the server's friendship records. They also follow the screens each
 * click starts: the card dialog, then the chat, then the friend list. One step blocks the
 * friend-list request to check that a failed pull-to-refresh keeps the rows already shown.
 */
package com.quanedex.xiaozhuo.messages

import com.quanedex.xiaozhuo.AppTest.started
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.open
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.friend.friendlist.FriendListActivity
import com.quanedex.xiaozhuo.ui.friendrequest.FriendRequestListActivity
import com.quanedex.xiaozhuo.ui.friendrequest.SoulMateDialogActivity
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.visitor.VisitorListActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Friend applications (accept, the soul-mate card, the chat it opens), the friend list and visitors */
@RunWith(RobolectricTestRunner::class)
class FriendsTest {
    /**
     * One server for the whole class, so each test signs in with a number no other test uses.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    /**
     * A getter, so each use asks the server for its state again.
     */
    private val state get() = AppTest.server.state()

    /**
     * Finds a RecyclerView by id in the given screen.
     */
    private fun list(screen: android.app.Activity, id: Int) = screen.findViewById<RecyclerView>(id)

    @Test
    fun acceptingAnApplicationShowsTheSoulMateCardWhoseButtonOpensTheChat() {
        val me = AppTest.signIn("13800000401")
        val friends = open(FriendListActivity::class.java)
        // The friend list is checked empty before any application exists.
        runUntil { texts(friends.window.decorView).contains("还没有好友，去认识新朋友吧") }
        val mu = account("13800000402", "木木")
        // Files an application from the new account to me.
        state.messages.apply(mu, state.account(me))

        val requests = list(open(FriendRequestListActivity::class.java), R.id.recycler_view_friend_request)
        runUntil { texts(requests).containsAll(listOf("木木", "通过")) }
        // Accepting the application starts the card dialog, which the next line opens from the
        // started intent.
        row(requests, "木木").findViewById<View>(R.id.tv_friend_request_list_agree).performClick()
        val card = open(SoulMateDialogActivity::class.java, started(SoulMateDialogActivity::class.java))
        assertTrue(state.messages.friends(me, mu.id))
        // After acceptance, the row's button changes from accepting to messaging.
        runUntil { texts(row(requests, "木木")).contains("发消息") }
        assertTrue(texts(card.window.decorView).containsAll(listOf("你们成为了心友", "你和木木互相认可，成为了心友", "发消息")))

        // The card's right button starts the chat with the new friend, which shows a notice that
        // the application was accepted.
        card.findViewById<View>(R.id.tv_soulmate_right_btn).performClick()
        val chat = open(ChatActivity::class.java, started(ChatActivity::class.java))
        runUntil { texts(chat.window.decorView).contains("你已通过木木的好友申请，现在可以开始聊天了") }
        val list = list(open(FriendListActivity::class.java), R.id.recycler_view_friend)
        runUntil { texts(list).contains("木木") }
        // a refused refresh ends the pull and keeps the friends shown
        val pull = list.rootView.findViewById<SmartRefreshLayout>(R.id.refresh_friend)
        // Inside this block, requests to the friend-list endpoint are refused.
        AppTest.refusing("GET", "api/v1/account_relation/friend_list") {
            // autoRefresh must return true, meaning the refresh actually began.
            assertTrue(pull.autoRefresh())
            // Waits first for the refresh to start and then for it to end. Without the first wait,
            // the second could pass before the refresh begins.
            runUntil { pull.isRefreshing }
            runUntil { !pull.isRefreshing }
        }
        // The one friend loaded earlier is still listed after the failed refresh.
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun visitorsAreAddedOrAcceptedFromTheirRow() {
        val me = AppTest.signIn("13800000411")
        val lin = account("13800000412", "小林")
        val jie = account("13800000413", "阿杰")
        // Both accounts visited me. The third also applies, so its row offers acceptance while the
        // second's offers a friend request.
        state.addVisit(lin.id, me)
        state.addVisit(jie.id, me)
        state.messages.apply(jie, state.account(me))
        val list = list(open(VisitorListActivity::class.java), R.id.recycler_view_visitor)
        runUntil { texts(row(list, "小林")).contains("加好友") && texts(row(list, "阿杰")).contains("通过") }

        row(list, "小林").findViewById<View>(R.id.tv_visitor_list_add_friend).performClick()
        runUntil { texts(row(list, "小林")).contains("已申请") }
        // Adding from the row only sends an application, which counts as one unread item for the
        // visitor. Friendship is not created yet.
        assertEquals(1, state.messages.applySummary(lin.id)["not_read_count"])
        assertFalse(state.messages.friends(me, lin.id))

        row(list, "阿杰").findViewById<View>(R.id.tv_visitor_list_add_friend).performClick()
        // Accepting from a visitor row also starts the card dialog and makes us friends on the
        // server.
        started(SoulMateDialogActivity::class.java)
        assertTrue(state.messages.friends(me, jie.id))
        runUntil { texts(row(list, "阿杰")).contains("发消息") }
    }
}
