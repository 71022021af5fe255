/*
 * Seeds conversations and a friend application on the local server, then drives SessionActivity's
 * list. It opens one conversation, deletes another through a confirmation dialog, and opens the
 * application row. Each step checks the server too: my unread count drops to zero, and the deleted
 * conversation is still kept for the other account.
 */
package com.quanedex.xiaozhuo.messages

import com.quanedex.xiaozhuo.AppTest.started
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.friendrequest.FriendRequestListActivity
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.im.session.SessionActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SessionActivity: the conversations with unread counts and friend applications; opening and deleting one */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    /**
     * One server for the class.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    @Test
    fun listsTheConversationsThenOpensReadsAndDeletesThem() {
        val state = AppTest.server.state()
        val me = AppTest.signIn("13800000201")
        val lin = account("13800000202", "小林")
        val jie = account("13800000203", "阿杰")
        // Two messages from the second account to me give that conversation an unread count of 2.
        // The third conversation has one message from me.
        state.im.post(lin.id, me, "text", "在吗", null)
        state.im.post(lin.id, me, "text", "周末有空吗", null)
        state.im.post(me, jie.id, "text", "收到", null)
        // An application from a fourth account adds the friend-application row.
        state.messages.apply(account("13800000204", "木木"), state.account(me))
        val screen = AppTest.open(SessionActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view_session_list)
        // Each conversation row shows its latest message, and the unread one shows its count of 2.
        runUntil { texts(list).containsAll(listOf("好友申请", "小林", "周末有空吗", "2", "阿杰", "收到")) }

        // a conversation opens the chat and is read
        row(list, "小林").findViewById<View>(R.id.ll_session_item_content).performClick()
        // The chat opens for the other account, whose id arrives in the extra_fid extra.
        assertEquals(lin.id, started(ChatActivity::class.java).getLongExtra("extra_fid", 0))
        runUntil { !texts(row(list, "小林")).contains("2") }
        // Reading the conversation clears my unread total on the server.
        assertEquals(0, state.account(me).notReadCount)

        // a deleted one leaves the list (the other side keeps it)
        row(list, "阿杰").findViewById<View>(R.id.tv_session_item_delete).performClick()
        // Deleting asks for confirmation in a dialog first.
        clickInDialog("确定")
        runUntil { !texts(list).contains("阿杰") }
        // The other account's side still holds the one message.
        assertEquals(1, state.im.conversation(jie.id, me).size)

        row(list, "好友申请").findViewById<View>(R.id.ll_session_item_content).performClick()
        started(FriendRequestListActivity::class.java)
        // Opening the application row leaves the session list in place.
        assertFalse(texts(list).isEmpty())
    }
}
