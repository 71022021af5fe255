/*
 * Tests the feed fragments inside a real Main2Activity against the server's post store. show
 * attaches a fragment with Main2Activity.showFragment and gives it a second and a half to load.
 * page and feedList reach into the ViewPager of InspirationListFragment, where page 0 is the elite
 * feed and page 1 the following feed. State such as likes, follows and comments lives on across
 * the class's tests, so each test signs in its own number. Posts added by a test are removed in a
 * finally block.
 */
package com.quanedex.xiaozhuo.posts

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.inspiration.inslistnew.InsListNewFragment
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.InspirationDetailActivity
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationListFragment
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

/** The post feeds: InspirationListFragment (elite and following, paged) and InsListNewFragment, hosted by Main2Activity */
@RunWith(RobolectricTestRunner::class)
class FeedsTest {
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    /**
     * A getter, so each use reads the server's current post store.
     */
    private val posts get() = AppTest.server.state().posts

    /**
     * Returns the activity along with the fragment, typed as passed, so a test can check both.
     */
    private fun <T : androidx.fragment.app.Fragment> show(fragment: T): Pair<Main2Activity, T> {
        val main = AppTest.open(Main2Activity::class.java)
        main.showFragment(fragment, main.supportFragmentManager)
        runFor(1_500)
        return main to fragment
    }

    /** Page 0 (elite) or 1 (following) of the list's pager */
    private fun page(f: InspirationListFragment, page: Int): View =
        f.view!!.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp_inspiration_feed_list).getChildAt(page)

    private fun feedList(f: InspirationListFragment, page: Int = 0): RecyclerView = page(f, page).findViewById(R.id.rv_item_inspiration_feed_list)

    @Test
    fun eliteFeedShowsEveryPostAndTakesALikeAndOpensTheDetail() {
        val me = AppTest.signIn("13800000031").toString()
        val (main, f) = show(InspirationListFragment())
        val list = feedList(f)
        // The elite feed's first load holds every post in the store.
        runUntil { list.adapter?.itemCount == posts.postIds().size }
        val first = Posts.row(list, 0)
        assertFalse(first.findViewById<View>(R.id.tv_ins_feed_item_official_title).isShown)
        // An ordinary post shows no official title, and the empty-feed notice stays hidden.
        assertFalse(page(f, 0).findViewById<View>(R.id.tv_item_inspiration_feed_list_default).isShown)
        // Row 0 is the first of postIds(): the feed keeps the store's order.
        val id = posts.postIds().first().toString()
        assertEquals(posts.feedItem(id.toLong(), null)!!["description"], first.findViewById<TextView>(R.id.tv_ins_feed_item_title).text.toString())
        first.findViewById<View>(R.id.iv_ins_feed_item_like_icon).performClick()
        runUntil { AppTest.server.state().liked("xz_feed", id, me) }
        // The row is looked up again, since the list may rebind it once the like succeeds.
        runUntil { Posts.row(list, 0).findViewById<TextView>(R.id.tv_ins_feed_item_like_num).text == "1" }
        Posts.row(list, 0).findViewById<View>(R.id.iv_ins_feed_item_main).performClick()
        // Tapping the picture starts InspirationDetailActivity with the post id as a string extra,
        // while the fragment stays in Main2Activity.
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(InspirationDetailActivity::class.java.name, detail.component?.className)
        assertEquals(id, detail.getStringExtra("extra_topic_id"))
        assertTrue(main.supportFragmentManager.fragments.contains(f))
    }

    @Test
    fun followingFeedShowsThePostsOfFollowedAccountsOnly() {
        val me = AppTest.signIn("13800000032").toString()
        val (_, f) = show(InspirationListFragment())
        val su = AppTest.server.state().accountByMobile("13900000102")!!.id.toString()
        // The follow is set on the server before the tab switch, so the following feed's first
        // load already sees it.
        AppTest.server.state().setFollow(me, su, true)
        // tv_ins_list_focus switches the pager to the following page.
        f.view!!.findViewById<View>(R.id.tv_ins_list_focus).performClick()
        runFor(1_000)
        val list = feedList(f, 1)
        // Among the seeded posts, the followed account has one, so the feed shows one row.
        runUntil { list.adapter?.itemCount == 1 }
        assertEquals("院子里的花开了", Posts.row(list, 0).findViewById<TextView>(R.id.tv_ins_feed_item_title).text.toString())
    }

    @Test
    fun bothFeedsLoadTheirSecondPageNearTheirEnd() {
        val me = AppTest.signIn("13800000034").toString()
        // For example, with 3 posts in the store, the elite feed must reach 3 + 20 = 23 rows.
        val all = posts.postIds().size + 20
        val su = AppTest.server.state().accountByMobile("13900000102")!!.id
        AppTest.server.state().setFollow(me, su.toString(), true)
        // The 20 new posts belong to the followed account, so the following feed grows from 1 to
        // 21.
        val added = (1..20).map { posts.addPost(su, "第${it}朵花", "posts/garden.png") }
        try {
            val (_, f) = show(InspirationListFragment())
            // a page holds 20 posts; showing the fifth from the end asks for the next
            for ((page, total) in listOf(0 to all, 1 to 21)) {
                if (page == 1) f.view!!.findViewById<View>(R.id.tv_ins_list_focus).performClick()
                val list = feedList(f, page)
                runUntil { (list.adapter?.itemCount ?: 0) >= 20 }
                Posts.row(list, 15)
                runUntil { list.adapter?.itemCount == total }
            }
        } finally {
            // Runs even when an assertion fails, so the class's other tests see only the seeded
            // posts.
            added.forEach { posts.removePost(it) }
        }
    }

    @Test
    fun aSignedOutUserIsAskedToSignInToFollowOrPublish() {
        // There is no signIn here, so the page and the add button meet a signed-out user.
        val (main, f) = show(InspirationListFragment())
        f.view!!.findViewById<View>(R.id.tv_ins_list_focus).performClick()
        runFor(1_000)
        val empty = page(f, 1).findViewById<TextView>(R.id.tv_item_inspiration_feed_list_default)
        runUntil { empty.text == "登录后查看关注的人的灵感" && empty.visibility == View.VISIBLE }
        // Drains the intents already started, so the next one read comes from the add button.
        while (shadowOf(app).nextStartedActivity != null) Unit
        main.findViewById<View>(R.id.iv_inspiration_add).performClick()
        // The add button starts the phone login screen instead of the publish screen.
        assertEquals("com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity", shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun newFeedShowsPostsWithTheirCommentsAndTakesACommentAndAFollow() {
        val me = AppTest.signIn("13800000033").toString()
        val (main, f) = show(InsListNewFragment())
        val list = f.view!!.findViewById<RecyclerView>(R.id.rv_new_ins_list)
        // The list sits directly inside the refresh layout.
        assertEquals(f.view!!.findViewById<View>(R.id.refresh_ins_feed_new), list.parent)
        runUntil { list.adapter?.itemCount == posts.postIds().size }
        // the oldest seed post carries a comment and its reply
        val pos = posts.postIds().indexOf(1001L)
        val row = Posts.row(list, pos)
        assertTrue(texts(row).containsAll(listOf("午后一壶清茶，慢慢来", "好想去喝一杯", "随时欢迎")))
        assertFalse(row.findViewById<View>(R.id.prepare_view_new_ins).isShown)
        // The comment button opens a popup window with its own input and send button. After a
        // second's run, latestPopupWindow returns it.
        row.findViewById<View>(R.id.ll_new_ins_list_comment).performClick()
        runFor(1_000)
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.findViewById<EditText>(R.id.et_comment_input).setText("我也想去")
        popup.findViewById<View>(R.id.tv_comment_input_send).performClick()
        runUntil { AppTest.server.state().comments().any { it["content"] == "我也想去" && it["account_id"] == me } }
        // The count reads 3: the seeded comment, its reply and the one just sent.
        runUntil { Posts.row(list, pos).findViewById<TextView>(R.id.tv_ins_feed_new_comment_num).text == "3" }
        // follow the author from the row
        Posts.row(list, pos).findViewById<View>(R.id.iv_ins_feed_new_follow).performClick()
        val lin = AppTest.server.state().accountByMobile("13900000101")!!.id.toString()
        runUntil { AppTest.server.state().follows(me, lin) }
        // a second tap on the tab (scrollToTop, through the app bar's behavior) reloads the feed
        val added = posts.addPost(lin.toLong(), "新的一篇", "posts/garden.png")
        try {
            // scrollToTop reloads the feed, so the row count catches up with the store, the new
            // post included.
            f.scrollToTop()
            runUntil { list.adapter?.itemCount == posts.postIds().size }
        } finally { posts.removePost(added) }
        assertFalse(main.isFinishing)
    }
}
