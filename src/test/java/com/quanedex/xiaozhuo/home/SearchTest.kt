/*
 * Exercises SearchActivity against the server AppTest starts once per class: paged user search
 * with a refused and retried page, follow and mutual-follow states, empty and unmatched keywords,
 * and the video rows under a user. name() creates accounts directly in the server state. search()
 * opens a new screen and types the keyword, and typing is the only thing that starts a search.
 * Follows, hi-fives and comments are checked both on screen and in the server state. Because all
 * tests share one state, accounts created by earlier tests remain.
 */
package com.quanedex.xiaozhuo.home

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.gift.GiftListDialogActivity
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.inspiration.comment.CommentActivity
import com.quanedex.xiaozhuo.ui.search.SearchActivity
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareCardView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** SearchActivity: users by name, paged by the stand-in, follow; an empty or unmatched keyword; a user's video rows. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * One server for the whole class, started before the first test and stopped after the last.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    /**
     * Finds or creates the account for mobile, then sets its nickname while holding the state's
     * lock so that server threads never see a half-made change. Returns the id as a string,
     * because follow checks compare strings.
     */
    private fun name(mobile: String, nick: String): String {
        val a = AppTest.server.state().findOrCreateAccount(mobile, "")
        synchronized(AppTest.server.state()) { a.nickName = nick }
        return a.id.toString()
    }

    /**
     * Only text is set and no button is pressed, so the search has to start from the text change
     * itself.
     */
    private fun search(text: String): SearchActivity {
        val screen = AppTest.open(SearchActivity::class.java)
        screen.findViewById<EditText>(R.id.et_search).setText(text)
        return screen
    }

    @Test
    fun findsUsersByNamePageByPageAndFollowsOne() {
        // Creates 25 accounts with mobiles 13900000001 to 13900000025 through the %02d pad, with
        // nickname suffixes 1 to 25; ids keeps them in creation order.
        val ids = (1..25).map { name("139000000%02d".format(it), "阿橙$it") }
        val me = AppTest.signIn().toString()
        val screen = search("阿橙")
        val list = screen.findViewById<RecyclerView>(R.id.rv_search)
        val more = screen.findViewById<SmartRefreshLayout>(R.id.search_swiperefresh)
        // The first page holds 20 of the 25 matches, and neither the searching text nor the empty
        // text is shown.
        runUntil { list.adapter?.itemCount == 20 }
        assertFalse(AppTest.texts(screen.window.decorView).any { it.startsWith("正在搜索") || it == "暂无搜索结果" })
        // a refused second page is asked for again by the next load-more
        AppTest.refusing("GET", "api/v1/account/search_user") {
            // The refused page shows the retry toast, and finishLoadMore afterwards ends that
            // failed attempt so that a new load-more can start.
            assertTrue(more.autoLoadMore())
            runUntil { ShadowToast.showedToast("请稍后再试") }
        }
        more.finishLoadMore()
        assertTrue(more.autoLoadMore())
        // The retried page brings the remaining 5 rows: 20 + 5 = 25.
        runUntil { list.adapter?.itemCount == 25 }
        // the next page is empty: load-more closes
        more.finishLoadMore()
        assertTrue(more.autoLoadMore())
        // A third load-more gets an empty page, and load-more is disabled after it.
        runUntil { !more.isEnableLoadMore }
        // newest first: 阿橙25 heads the list
        runFor(300)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("阿橙25", row.findViewById<TextView>(R.id.tv_search_item_name).text)
        val follow = row.findViewById<TextView>(R.id.tv_search_follow)
        assertEquals("关注", follow.text)
        follow.performClick()
        runUntil { follow.text == "已关注" }
        // The follow must be stored in the server state from me to the last created id.
        assertTrue(AppTest.server.state().follows(me, ids.last()))
        assertTrue(ShadowToast.showedToast("关注成功"))
    }

    @Test
    fun followStatesShowMutualAndOneselfHasNoButton() {
        // The signed-in user's nickname also contains the keyword, so the search returns two rows:
        // the other user and oneself.
        val other = name("13700000001", "柚子")
        val me = AppTest.signIn("13700000002").toString()
        synchronized(AppTest.server.state()) { AppTest.server.state().account(me.toLong()).nickName = "柚子皮" }
        // Follows in both directions are set before the search, so the other user's row opens in
        // the mutual state.
        AppTest.server.state().setFollow(other, me, true)
        AppTest.server.state().setFollow(me, other, true)
        val screen = search("柚子")
        val list = screen.findViewById<RecyclerView>(R.id.rv_search)
        runUntil { list.adapter?.itemCount == 2 }
        runFor(300)
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // Rows are keyed by name, because the test does not rely on their order.
        val byName = rows.associate { it.findViewById<TextView>(R.id.tv_search_item_name).text.toString() to it.findViewById<TextView>(R.id.tv_search_follow) }
        // One's own row hides the follow button altogether.
        assertEquals(View.GONE, byName["柚子皮"]!!.visibility)
        assertEquals("相互关注", byName["柚子"]!!.text)
        // unfollow: back to a plain follow button
        byName["柚子"]!!.performClick()
        runUntil { byName["柚子"]!!.text == "关注" }
        // The unfollow has to reach the server, not just change the label.
        assertFalse(AppTest.server.state().follows(me, other))
    }

    @Test
    fun unmatchedKeywordShowsTheEmptyTextAndAnEmptyOneHidesTheList() {
        AppTest.signIn()
        val screen = search("没有这个人")
        // An unmatched keyword ends with the empty-result text visible.
        runUntil { screen.findViewById<View>(R.id.tv_search_null).visibility == View.VISIBLE }
        // Clearing the keyword and waiting one second leaves the list, the empty text and the
        // loading view all GONE.
        screen.findViewById<EditText>(R.id.et_search).setText("")
        runFor(1_000)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rv_search).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_search_null).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rl_search_loading).visibility)
    }

    /** The seed author 阿青's row, found by a signed-in user: her two video posts under it */
    private fun qingsVideos(): LinearLayout {
        // The keyword matches exactly one user, and that row's video container must hold two
        // children.
        val list = search("阿青").findViewById<RecyclerView>(R.id.rv_search)
        runUntil { list.adapter?.itemCount == 1 }
        runFor(300)
        val videos = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<LinearLayout>(R.id.ll_search_video)
        assertEquals(2, videos.childCount)
        return videos
    }

    @Test
    fun aHiFiveFromAVideoRowIsReturnedFromTheChat() {
        // The seed author's id is looked up by phone so that hi-fives can be matched to her.
        val qing = AppTest.server.state().home.authorId("19900000001")
        val me = AppTest.signIn("13800000241").toString()
        val videos = qingsVideos()
        videos.getChildAt(1).findViewById<View>(R.id.img_video_hifive).performClick()
        // The hi-five click opens a popup window; its content is read from the latest popup the
        // application shadow recorded.
        runUntil { shadowOf(AppTest.app).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(AppTest.app).latestPopupWindow.contentView
        assertEquals("还没有人和TA击掌", popup.findViewById<TextView>(R.id.tv_dialog_hi_five_content).text)
        popup.findViewById<View>(R.id.tv_dialog_hi_five).performClick()
        // both her videos count the hi-five to her
        runUntil { (0..1).all { videos.getChildAt(it).findViewById<TextView>(R.id.tv_video_hifive_num).text == "1" } }
        // The server state records a hi-five from me to her.
        assertTrue(AppTest.server.state().hiFives().any { it["from"] == me && it["to"] == qing })
        // she returns it from the chat
        AppTest.signIn("19900000001")
        val chat = AppTest.open(ChatActivity::class.java, ChatActivity.newIntent(AppTest.app, me.toLong()))
        val messages = chat.findViewById<RecyclerView>(R.id.recycler_view_message)
        runUntil { AppTest.texts(messages).contains("回击") }
        AppTest.findText(messages, "回击")!!.performClick()
        // The return is matched on from, to and hi_type "2" in the server's hi-five records.
        runUntil { AppTest.server.state().hiFives().any { it["from"] == qing && it["to"] == me && it["hi_type"] == "2" } }
    }

    @Test
    fun aVideoRowPlaysCountsItsCommentsAndOpensItsShareCardAndGiftList() {
        val qing = AppTest.server.state().home.authorId("19900000001")
        AppTest.signIn("13800000242")
        // Every media source reports a 5,000 ms duration and no preparation delay, so the player
        // can start and play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5_000, 0) }
        val videos = qingsVideos()
        // The row's context is the activity, and its mVideoView is moved into the clicked row's
        // player container.
        val screen = videos.context as SearchActivity
        // the second video plays in its own frame
        videos.getChildAt(1).findViewById<View>(R.id.prepare_view_home_video).performClick()
        runUntil { screen.mVideoView?.parent == videos.getChildAt(1).findViewById(R.id.fl_home_video_player_container) }
        runUntil { screen.mVideoView!!.isPlaying }
        val video = videos.getChildAt(0)
        val count = video.findViewById<TextView>(R.id.tv_video_messagenum)
        // With no comments yet, the count view shows a label instead of a number.
        assertEquals("留言", count.text)
        video.findViewById<View>(R.id.img_video_message).performClick()
        // Opens the comment screen that the click started, then sends a comment through it.
        val comments = AppTest.open(CommentActivity::class.java, AppTest.started(CommentActivity::class.java))
        runUntil { comments.findViewById<View>(R.id.et_comment_input) != null }
        comments.findViewById<EditText>(R.id.et_comment_input).setText("真好看")
        comments.findViewById<View>(R.id.tv_comment_send).performClick()
        // The first row's count turns to 1 once the sent comment is counted.
        runUntil { count.text == "1" }
        // The stored comment's relation_id is 501, the same id that ends the share URL checked
        // below.
        assertEquals("501", AppTest.server.state().comments().single { it["content"] == "真好看" }["relation_id"])
        video.findViewById<View>(R.id.img_video_share).performClick()
        // The share screen receives a serializable ShareModel under extraModel, holding the
        // author's nickname and the video's description.
        val share = AppTest.started(ActivityShareCardView::class.java).getSerializableExtra("extraModel") as ShareModel
        assertEquals(listOf("阿青", "清晨的江边"), listOf(share.shareCardIns.nick_name, share.shareCardIns.share_desc))
        assertEquals(AppTest.server.baseUrl() + "h5/inspiration/501", share.shareUrl)
        video.findViewById<View>(R.id.img_video_shop).performClick()
        // The gift list is opened with the author's id as extra_id.
        assertEquals(qing, AppTest.started(GiftListDialogActivity::class.java).getStringExtra("extra_id"))
    }
}
