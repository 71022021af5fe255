/*
 * Checks the topic list, a topic's comment area, joined topics, topic reminders and the special
 * identity page against the server AppTest starts once per class. comment() seeds comments
 * straight into the server state. openUrl reaches screens the way a banner or push does: it hands
 * a scheme URL to SchemeUtil from a bare activity and opens whatever activity was started. Each
 * test then waits on list counts that follow from the comments it seeded, and reads row texts only
 * after a short run lets the rows bind.
 */
package com.quanedex.xiaozhuo.home

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.allchat.AllChatActivity
import com.quanedex.xiaozhuo.ui.freeadmission.SpecialIdentityActivity
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.ui.topic.topiclist.TopicActivity
import com.quanedex.xiaozhuo.ui.topic.topiclist.TopicParticipateActivity
import com.quanedex.xiaozhuo.ui.topicnotify.TopicNotifyListActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Topics, a topic's comment area, the topics one joined, the topic reminders and the special identity page. */
@RunWith(RobolectricTestRunner::class)
class TopicsTest {
    /**
     * One server for the whole class, shared by all its tests.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    /**
     * A getter, so the running server's state is read each time it is used.
     */
    private val state get() = AppTest.server.state()
    private fun author(n: Int) = state.home.authorId("1990000000$n")

    /**
     * Adds a type-1 comment on the topic id by the given account and returns the stored map, whose
     * id later replies use. replyTo defaults to "0"; any other value is another comment's id.
     */
    private fun comment(topic: String, by: String, content: String, replyTo: Any = "0") =
        state.addComment(mutableMapOf<String, Any>("comment_type" to "1", "relation_id" to topic, "account_id" to by,
            "content" to content, "reply_id" to replyTo))

    /** Opens a xiaozhuo:// URL as a banner or push does, then the screen it started */
    private fun <T : Activity> openUrl(url: String, cls: Class<T>): T {
        // Drains earlier intents so that the read after the call sees only what the URL started.
        while (shadowOf(app).nextStartedActivity != null) Unit
        // A plain AppCompatActivity with the app theme serves as the launching context.
        val from = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        SchemeUtil.openWebViewOrScheme(from, url)
        val intent = shadowOf(app).nextStartedActivity
        // Fails here if the URL started some other screen, or none.
        assertEquals(cls.name, intent?.component?.className)
        return AppTest.open(cls, intent)
    }

    @Test
    fun topicListOpensATopicsCommentAreaPageByPage() {
        AppTest.signIn()
        // 24 comments by author 1, then a 25th by author 2 that replies to the last stored
        // comment, the 24th.
        for (i in 1..24) comment("1", author(1), "第${i}条")
        comment("1", author(2), "第25条", state.comments().last()["id"]!!)
        val topics = openUrl("xiaozhuo://topic_list.xiaozhuo", TopicActivity::class.java)
        val list = topics.findViewById<RecyclerView>(R.id.rv_topic)
        // Three topics are listed, and the first row is the one carrying the 25 comments.
        runUntil { list.adapter?.itemCount == 3 }
        runFor(300)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("你最近在读什么书？", first.findViewById<TextView>(R.id.tv_topic_title).text)
        assertEquals("25 条评论", first.findViewById<TextView>(R.id.tv_topic_item_comment).text)
        first.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AllChatActivity::class.java.name, intent.component?.className)
        // The topic id reaches the comment area as the string extra thread_id.
        assertEquals("1", intent.getStringExtra("thread_id"))
        val area = AppTest.open(AllChatActivity::class.java, intent)
        val comments = area.findViewById<RecyclerView>(R.id.recycler_view_topic_notify)
        // The first page shows 20 of the 25 comments, and load-more brings the remaining 5.
        runUntil { comments.adapter?.itemCount == 20 }
        runFor(300)
        // a reply names whom it answers
        assertTrue(texts(comments).toString(), texts(comments).contains("回复@阿青：第25条"))
        assertTrue(area.findViewById<SmartRefreshLayout>(R.id.refresh_topic_notify).autoLoadMore())
        runUntil { comments.adapter?.itemCount == 25 }
    }

    @Test
    fun joinedTopicsAndTheirRemindersFollowTheComments() {
        // me is the signed-in id as a string, which is how comment authors are stored.
        val me = AppTest.signIn("13600000001").toString()
        val none = AppTest.open(TopicParticipateActivity::class.java)
        // Before any comment, the joined list shows its empty view.
        runUntil { none.findViewById<View>(R.id.ll_topic_nothing).visibility == View.VISIBLE }
        // joining topic 2 by commenting on it; someone answers there, another replies to me
        val mine = comment("2", me, "我常去公园")
        comment("2", author(1), "我也去")
        // This reply sits on topic 3 but answers my comment on topic 2.
        comment("3", author(2), "同意", mine["id"]!!)
        // A comment on topic 1 concerns neither me nor my topic.
        comment("1", author(2), "不相干的话题")
        val joined = AppTest.open(TopicParticipateActivity::class.java)
        val list = joined.findViewById<RecyclerView>(R.id.rv_topic)
        // Only topic 2 is joined, so there is one row.
        runUntil { list.adapter?.itemCount == 1 }
        // The list sits directly inside the refresh layout.
        assertEquals(joined.findViewById<View>(R.id.topic_swiperefresh), list.parent)
        assertFalse(joined.findViewById<View>(R.id.ll_topic_nothing).isShown)
        runFor(300)
        assertEquals("周末去哪儿", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_topic_participate_title).text)

        val notify = openUrl("xiaozhuo://open_discuss.xiaozhuo", TopicNotifyListActivity::class.java)
        val reminders = notify.findViewById<RecyclerView>(R.id.recycler_view_topic_notify)
        // Two reminders follow: the answer in topic 2 and the reply to my comment; the topic 1
        // comment adds none.
        runUntil { reminders.adapter?.itemCount == 2 }
        // Measuring and laying out at 1080 by 5,000 pixels binds rows for both items, so their
        // texts can be read.
        reminders.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5_000, View.MeasureSpec.EXACTLY))
        reminders.layout(0, 0, 1080, 5_000)
        val shown = texts(reminders)
        assertTrue(shown.toString(), shown.containsAll(listOf("阿青", "我也去", "木木", "回复@小着用户0001：同意")))
        assertFalse(texts(notify.window.decorView).contains("重新加载"))
        // The first row is marked unread on its first listing.
        assertEquals(View.VISIBLE, reminders.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.view_topic_notify_unread_mark).visibility)
        // listed once, they are read
        val again = AppTest.open(TopicNotifyListActivity::class.java)
        val list2 = again.findViewById<RecyclerView>(R.id.recycler_view_topic_notify)
        runUntil { list2.adapter?.itemCount == 2 }
        runFor(300)
        assertEquals(View.GONE, list2.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.view_topic_notify_unread_mark).visibility)
    }

    @Test
    fun specialIdentityShowsTheAlertOnceAndLeadsHome() {
        AppTest.signIn()
        val page = openUrl("xiaozhuo://open_special_identity.xiaozhuo", SpecialIdentityActivity::class.java)
        // The page's texts come from a response, so the name is awaited first.
        runUntil { page.findViewById<TextView>(R.id.tv_special_indentity_name).text == "特邀身份" }
        assertEquals("你已获得免费入场资格", page.findViewById<TextView>(R.id.tv_special_indentity_content).text)
        assertEquals("立即体验", page.findViewById<TextView>(R.id.tv_special_indentity_btn).text)
        // reported: the stand-in offers it no more
        runFor(500)
        // After the report, a second open gets nothing, and its name is still empty after one
        // second.
        val again = AppTest.open(SpecialIdentityActivity::class.java)
        runFor(1_000)
        assertEquals("", again.findViewById<TextView>(R.id.tv_special_indentity_name).text.toString())
        // The button starts Main2Activity and finishes the first page.
        page.findViewById<TextView>(R.id.tv_special_indentity_btn).performClick()
        assertEquals(Main2Activity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        assertTrue(page.isFinishing)
    }
}
