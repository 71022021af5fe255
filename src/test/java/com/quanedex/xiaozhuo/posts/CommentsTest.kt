/*
 * Drives the comment screens end to end under Robolectric, against a test server that starts once
 * for the class. Each test signs in its own mobile number and opens its screen through the app's
 * scheme URL handler from Main2Activity. It then acts on the real views and checks both the list
 * and the server's stored comments, told apart by account_id. The list test's steps must run in
 * this order, because each one acts on the comment or reply sent in the step before.
 */
package com.quanedex.xiaozhuo.posts

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.inspiration.comment.CommentActivity
import com.quanedex.xiaozhuo.ui.inspiration.comment.SendCommentActivity
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URLEncoder

/** CommentActivity and SendCommentActivity (CommentApi), opened by the all_comment_list and send_comment URLs */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    companion object {
        /**
         * The server lives across every test in the class, so comments one test sends stay in its
         * state for the next test.
         */
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    /**
     * A getter, so each use calls AppTest.server.state() again instead of keeping a value read
     * earlier.
     */
    private val state get() = AppTest.server.state()

    private fun <T : Activity> openUrl(key: String, json: String, cls: Class<T>): T {
        val main = AppTest.open(Main2Activity::class.java)
        // Empties the queue of intents already started, so openStarted reads the one this URL
        // starts; it requires that intent to name cls.
        while (shadowOf(app).nextStartedActivity != null) Unit
        SchemeUtil.openWebViewOrScheme(main, "xiaozhuo://$key.xiaozhuo?json_params=" + URLEncoder.encode(json, "UTF-8"))
        // One second of run time lets the screen's first load from the server land before the test
        // reads its views.
        return Posts.openStarted(main, cls).also { runFor(1_000) }
    }

    @Test
    fun commentListShowsTheCommentsAndSendsACommentAReplyAndADelete() {
        // signIn's result as a string is what the server stores as account_id on this account's
        // comments.
        val me = AppTest.signIn("13800000051").toString()
        val c = openUrl("all_comment_list", """{"relation_id":"1001","comment_type":2}""", CommentActivity::class.java)
        val list = c.findViewById<RecyclerView>(R.id.rv_video_comment)
        // the list's first three rows are the detail page's head rows, hidden here
        runUntil { list.adapter?.itemCount == 3 + 1 }
        // A comment's row also holds its replies, so the seeded comment and its reply are both
        // texts of row 3.
        assertTrue(texts(Posts.row(list, 3)).containsAll(listOf("好想去喝一杯", "随时欢迎")))
        val input = c.findViewById<EditText>(R.id.et_comment_input)
        input.setText("想喝龙井")
        c.findViewById<View>(R.id.tv_comment_send).performClick()
        runUntil { list.adapter?.itemCount == 3 + 2 }
        // The new comment takes row 3, above the seeded one, and its content is the row's second
        // text.
        assertEquals("想喝龙井", texts(Posts.row(list, 3))[1])
        // A comment with no replies keeps its sub-comment list hidden, and a successful send
        // empties the input.
        assertFalse(Posts.row(list, 3).findViewById<View>(R.id.rv_sub_comment).isShown)
        assertEquals("", input.text.toString())
        // a reply to the new comment
        AppTest.findText(Posts.row(list, 3), "想喝龙井")!!.performClick()
        input.setText("我也是")
        // The send button was clicked moments ago, and the app ignores a repeat within
        // ViewClickDelay.SPACE_TIME, so clickAgain waits first.
        Posts.clickAgain(c.findViewById(R.id.tv_comment_send))
        runUntil { texts(Posts.row(list, 3)).contains("我也是") }
        val mine = state.comments().filter { it["account_id"] == me }
        assertEquals(listOf("想喝龙井", "我也是"), mine.map { it["content"] })
        // The reply's reply_id is the new comment's id, which ties the two together.
        assertEquals(mine[0]["id"], mine[1]["reply_id"])
        // the author deletes the comment from its menu: its reply goes with it
        Posts.row(list, 3).findViewById<View>(R.id.iv_comment_content_more).performClick()
        // The wait lets the menu dialog show before getLatestDialog reads it; the second dialog
        // read is the confirm.
        runFor(500)
        AppTest.findText(ShadowDialog.getLatestDialog().window!!.decorView, "删除")!!.performClick()
        runFor(500)
        AppTest.findText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")!!.performClick()
        // The count drops back to the one seeded comment, and the server keeps no row of this
        // account: the reply was removed with its comment.
        runUntil { list.adapter?.itemCount == 3 + 1 }
        assertTrue(state.comments().none { it["account_id"] == me })
    }

    @Test
    fun sendCommentPostsTheTextAndRefusesABlankOne() {
        val me = AppTest.signIn("13800000052").toString()
        // placeholder becomes the input's hint; relation_id and comment_type are stored with the
        // comment.
        val json = """{"relation_id":"1002","placeholder":"说说你的看法","comment_type":2,"handle_param":"p1"}"""
        val s = openUrl("send_comment", json, SendCommentActivity::class.java)
        val input = s.findViewById<EditText>(R.id.et_comment_input_send)
        assertEquals("说说你的看法", input.hint)
        // Whitespace alone counts as blank: the screen toasts and stays open.
        input.setText("   ")
        s.findViewById<View>(R.id.tv_comment_send).performClick()
        runUntil { Posts.toasted("不能发送空白留言") }
        assertFalse(s.isFinishing)
        input.setText("真好看")
        Posts.clickAgain(s.findViewById(R.id.tv_comment_send))
        // A successful send closes the screen.
        runUntil { s.isFinishing }
        val sent = state.comments().single { it["account_id"] == me }
        // comment_type, given as the number 2 in the JSON, is read back from the server as the
        // string "2".
        assertEquals(listOf("真好看", "1002", "2"), listOf(sent["content"], sent["relation_id"], sent["comment_type"]))
    }
}
