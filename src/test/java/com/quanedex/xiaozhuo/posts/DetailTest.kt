/*
 * Tests the post detail screen against the shared test server. Each test signs in and opens a
 * post's detail_link through SchemeUtil from Main2Activity, then waits until the post's text
 * appears among the list rows. Next it drives the real views and checks the server state. link
 * reads the link from the server's feed item, detail opens it, and shown flattens the texts of
 * every row, so assertions need not know which row holds what. Share entries are reached through
 * the lists registered on XiaoZhuoApplication, and their confirm dialogs are read with
 * ShadowDialog.getLatestDialog after a short run.
 */
package com.quanedex.xiaozhuo.posts

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.InspirationDetailActivity
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.utils.widget.previewphoto.ImageWatcherActivity
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareCardView
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel
import com.quanedex.xiaozhuo.scheme.WebViewActivity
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
import org.robolectric.shadows.ShadowMediaPlayer

/** InspirationDetailActivity, opened by a post's detail link: the post and its picture viewer, its comments, like, follow, coins, delete, shield, report */
@RunWith(RobolectricTestRunner::class)
class DetailTest {
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    /**
     * Re-read on each use, so every check sees the server's current state.
     */
    private val state get() = AppTest.server.state()

    /**
     * feedItem must return an item for the id (the !! throws otherwise), and its detail_link must
     * be a String.
     */
    private fun link(id: Long) = state.posts.feedItem(id, null)!!["detail_link"] as String

    /** Opens a post's detail_link (the xiaozhuo:// URL the feeds open) */
    private fun detail(id: Long, link: String = link(id)): InspirationDetailActivity {
        val main = AppTest.open(Main2Activity::class.java)
        // Drains the intents already started, so openStarted takes the one the link starts.
        while (shadowOf(app).nextStartedActivity != null) Unit
        SchemeUtil.openWebViewOrScheme(main, link)
        // A second and a half lets the post, its comments and its pictures load.
        return Posts.openStarted(main, InspirationDetailActivity::class.java).also { runFor(1_500) }
    }

    /**
     * Looked up again on each call, so it always finds the current list.
     */
    private fun rows(d: InspirationDetailActivity) = d.findViewById<RecyclerView>(R.id.rv_inspiration_detail)

    /**
     * Posts.row lays the list out 20000 px tall, so every position has a bound row. This joins the
     * texts of all rows in order.
     */
    private fun shown(d: InspirationDetailActivity): List<String> =
        (0 until rows(d).adapter!!.itemCount).flatMap { texts(Posts.row(rows(d), it)) }

    @Test
    fun showsThePostWithItsCommentsAndTakesALikeACommentAndAReply() {
        val me = AppTest.signIn("13800000041").toString()
        val d = detail(1001)
        runUntil { shown(d).contains("午后一壶清茶，慢慢来") }
        assertTrue(shown(d).containsAll(listOf("林间小着", "好想去喝一杯", "随时欢迎")))
        assertFalse(d.findViewById<ViewPager>(R.id.ins_vp).getChildAt(0).findViewById<View>(R.id.prepare_view_ins_detail).isShown)
        // its picture opens the picture viewer, which shows it and closes on a tap
        d.findViewById<ViewPager>(R.id.ins_vp).getChildAt(0).findViewById<View>(R.id.banner_image).performClick()
        // The picture click starts the viewer from d, and openStarted opens it from that intent.
        val watcher = Posts.openStarted(d, ImageWatcherActivity::class.java)
        // The viewer's first child is its ViewPager, and that pager's first page is the ImageView
        // of the tapped picture.
        val picture = (watcher.findViewById<ViewGroup>(R.id.v_image_watcher).getChildAt(0) as ViewPager).getChildAt(0) as ImageView
        runUntil { picture.drawable != null }
        picture.performClick()
        runUntil { watcher.isFinishing }
        d.findViewById<View>(R.id.iv_comment_like).performClick()
        // The like count goes from 0 to 1, and the server keeps the like under the type xz_feed
        // with the post id as a string.
        runUntil { d.findViewById<TextView>(R.id.tv_comment_like_num).text == "1" }
        assertTrue(state.liked("xz_feed", "1001", me))
        d.findViewById<EditText>(R.id.et_comment_input).setText("  ")
        d.findViewById<View>(R.id.tv_comment_send).performClick()
        // A fixed wait instead of runUntil: the blank-text toast is checked once, afterwards.
        runFor(500)
        assertTrue(Posts.toasted("不能发送空白留言"))
        d.findViewById<EditText>(R.id.et_comment_input).setText("茶是什么茶")
        // The send button was clicked within the app's repeat-click window, so clickAgain waits
        // past it.
        Posts.clickAgain(d.findViewById(R.id.tv_comment_send))
        runUntil { shown(d).contains("茶是什么茶") }
        assertTrue(Posts.toasted("评论成功"))
        // reply to the reply "随时欢迎": tapping a comment makes it the one answered
        AppTest.findText(rows(d), "随时欢迎")!!.performClick()
        d.findViewById<EditText>(R.id.et_comment_input).setText("一定去")
        Posts.clickAgain(d.findViewById(R.id.tv_comment_send))
        // The row shows a reply to a reply after 回复 and the name of the one answered.
        runUntil { shown(d).contains("回复 林间小着: 一定去") }
        // The newest stored comment is this reply.
        val reply = state.comments().last()
        assertEquals(listOf("一定去", me), listOf(reply["content"], reply["account_id"]))
        // reply_id points to the top comment 好想去喝一杯, not to the reply that was tapped: within a
        // thread, replies are tied to its root comment.
        assertEquals(state.comments().first { it["content"] == "好想去喝一杯" }["id"], reply["reply_id"])
    }

    @Test
    fun followsTheAuthorAndCollectsTheCoinsOnce() {
        val me = AppTest.signIn("13800000042").toString()
        // the device plays the collect sound
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        val d = detail(1002)
        runUntil { shown(d).contains("院子里的花开了") }
        // Row 1 holds the author's head, with its follow button.
        Posts.row(rows(d), 1).findViewById<View>(R.id.tv_ins_detail_follow).performClick()
        // Post 1002's author is the account with this mobile number.
        val su = state.accountByMobile("13900000102")!!.id.toString()
        runUntil { state.follows(me, su) }
        runUntil { Posts.toasted("关注成功") }
        val coins = d.findViewById<FrameLayout>(R.id.fl_ins_detail_coin_container)
        // On a first view, post 1002 offers two coins, each a child of the container.
        runUntil { coins.childCount == 2 }
        // Tapping a coin collects it and removes its view.
        coins.getChildAt(0).findViewById<View>(R.id.iv_orange_main).performClick()
        runUntil { coins.childCount == 1 }
        runUntil { Posts.toasted("收集成功，获得0.5个灵感币") }
        // The delta of 0.0 makes this an exact match on half a coin.
        assertEquals(0.5, state.posts.coinsHarvested(me.toLong()), 0.0)
        // a second look at the post offers the coin left only
        val again = detail(1002)
        val left = again.findViewById<FrameLayout>(R.id.fl_ins_detail_coin_container)
        runUntil { left.childCount == 1 }
    }

    @Test
    fun theAuthorDeletesThePostFromTheShareSheet() {
        // Signs in as the account that owns post 1003, which is what puts 删除 among the entries.
        AppTest.signIn("13900000101")
        // The link is read while the post exists, and is reused after the delete.
        val link = link(1003)
        val d = detail(1003, link)
        runUntil { shown(d).contains("湖边散步，风很轻") }
        d.findViewById<View>(R.id.iv_comment_share).performClick()
        // the share sheet (utils/share) offers the entries the screen registered: the author's "删除"
        val cardIntent = shadowOf(app).nextStartedActivity
        assertEquals(ActivityShareCardView::class.java.name, cardIntent.component?.className)
        // a post the server shares without a card: the sheet holds the author's entry beside the report ones
        cardIntent.putExtra("extraModel", (cardIntent.getSerializableExtra("extraModel") as ShareModel).apply { isCard = false })
        val sheet = Posts.openStarted(AppTest.open(ActivityShareCardView::class.java, cardIntent), ActivityShareView::class.java)
        assertTrue(texts(sheet.window.decorView).containsAll(listOf("删除", "举报", "屏蔽")))
        // Calls the registered 删除 listener directly with a null view, the same entry the sheet
        // shows.
        XiaoZhuoApplication.shareExtra.single { it.text == "删除" }.listener.onClick(null)
        runFor(500)
        val confirm = ShadowDialog.getLatestDialog()
        AppTest.findText(confirm.window!!.decorView, "确定")!!.performClick()
        // Confirming the delete closes the detail screen and takes the post out of the server's
        // store.
        runUntil { d.isFinishing }
        assertFalse(state.posts.postIds().contains(1003L))
        // the deleted post's link now says so
        assertEquals("该灵感已被删除", detail(1003, link).findViewById<TextView>(R.id.tv_del_info).text)
    }

    @Test
    fun aReaderShieldsThePostFromTheShareSheet() {
        val me = AppTest.signIn("13800000043")
        val d = detail(1002)
        runUntil { shown(d).contains("院子里的花开了") }
        d.findViewById<View>(R.id.iv_comment_share).performClick()
        // The share click has registered the report entries. The shield entry is called here
        // without opening the sheet.
        XiaoZhuoApplication.shareReportExtra.single { it.text == "屏蔽" }.listener.onClick(null)
        runFor(500)
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(texts(confirm.window!!.decorView).contains("屏蔽后将不再看到这条灵感"))
        AppTest.findText(confirm.window!!.decorView, "确定")!!.performClick()
        // Confirming closes the detail screen.
        runUntil { d.isFinishing }
        val report = state.posts.reports().single { it["account_id"] == me }
        // A shield is stored as a report row, and its fields come back from the server as strings.
        assertEquals(listOf("9", "2", "1002"), listOf(report["report_type"], report["target_type"], report["target_id"]))
    }

    @Test
    fun aReaderOpensThePostsReportPageFromTheShareSheet() {
        AppTest.signIn("13800000044")
        val d = detail(1001)
        runUntil { shown(d).contains("午后一壶清茶，慢慢来") }
        d.findViewById<View>(R.id.iv_comment_share).performClick()
        // the share card is drawn from its pictures, then the sheet opens with "举报"
        val card = Posts.openStarted(d, ActivityShareCardView::class.java)
        // peek leaves the intent in the queue, so openStarted can still take it.
        runUntil { shadowOf(card).peekNextStartedActivity() != null }
        val sheet = Posts.openStarted(card, ActivityShareView::class.java)
        (AppTest.findText(sheet.window.decorView, "举报")!!.parent as View).performClick()
        val page = shadowOf(sheet).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        // The report entry opens a WebViewActivity whose extra_url is the post's report_link.
        assertEquals(state.posts.feedItem(1001, null)!!["report_link"], page.getStringExtra("extra_url"))
    }
}
