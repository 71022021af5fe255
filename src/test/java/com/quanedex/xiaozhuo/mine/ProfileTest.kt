/*
 * Covers a user's homepage and its collectible coins, the profile editor with its photos, stories
 * and tags, the report page, and the wallet's paged history, all against the local test server.
 * Pages are opened by scheme through Mine.open, and small private helpers wait until each page has
 * loaded. Actions go through the UI, and results are then checked on the server state (balances,
 * profiles, reports) and again on a reopened page. The media player is given media info before
 * each test so that the collect sounds can play.
 */
package com.quanedex.xiaozhuo.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.mine.Mine.click
import com.quanedex.xiaozhuo.mine.Mine.dialog
import com.quanedex.xiaozhuo.mine.Mine.open
import com.quanedex.xiaozhuo.mine.Mine.scheme
import com.quanedex.xiaozhuo.mine.Mine.toast
import com.quanedex.xiaozhuo.scheme.PageEngine
import com.quanedex.xiaozhuo.scheme.WebViewActivity
import com.quanedex.xiaozhuo.ui.mine.mineprofile.MineProfileActivity
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ImageBean
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ProfileActivity
import com.quanedex.xiaozhuo.ui.mine.profileEdit.handygridview.HandyGridView
import com.quanedex.xiaozhuo.ui.mine.profileEdit.story.StoryActivity
import com.quanedex.xiaozhuo.ui.mine.profileEdit.tag.TagActivity
import com.quanedex.xiaozhuo.ui.myoranges.MyOrangesActivity
import com.quanedex.xiaozhuo.utils.widget.tagselect.FlowTagLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.math.BigDecimal

/** A user's homepage and its coins (MineProfileActivity), the profile editor with stories and tags, the wallet (MyOrangesActivity). */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * One server serves the whole class; each test uses its own numbers instead of a reset.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    /** The device plays the collect sounds (assets) as media the player knows */
    @Before
    fun sounds() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }

    /**
     * Opens a homepage by account id and returns only once the name is filled in, so callers
     * always start from a loaded page.
     */
    private fun homepage(id: Long) = open(scheme("open_personal_homepage", """{"target_account_id":"$id"}"""), MineProfileActivity::class.java)
        .also { runUntil { it.findViewById<TextView>(R.id.tv_mine_profile_name).text.isNotEmpty() } }

    /**
     * This container holds the coin views, so its child count is the number of coins on show.
     */
    private fun coins(page: MineProfileActivity) = page.findViewById<FrameLayout>(R.id.fl_orange_container)

    /**
     * Collecting your own coin removes it from the page and credits 10 to the wallet, which is
     * shown as "10.0 " on the page.
     */
    @Test
    fun ownHomepageShowsTheProfileAndItsCoinGoesIntoTheWallet() {
        val id = AppTest.signIn("13900000021")
        val page = homepage(id)
        assertEquals("小着用户0021", page.findViewById<TextView>(R.id.tv_mine_profile_name).text.toString())
        assertFalse(AppTest.texts(page.window.decorView).contains("重新加载"))
        runUntil { coins(page).childCount == 1 }
        click(coins(page).getChildAt(0).findViewById(R.id.iv_orange_main))
        runUntil { coins(page).childCount == 0 }
        // stripTrailingZeros followed by toPlainString turns a stored 10.00 into 10, so the check
        // does not depend on the scale.
        assertEquals("10", Mine.mine.balance(id).stripTrailingZeros().toPlainString())
        // The label keeps one decimal place and a trailing space, exactly as the page formats it.
        assertEquals("10.0 ", page.findViewById<View>(R.id.fl_orange_num_click).findViewById<TextView>(R.id.tv_mine_profile_orange_num).text)
    }

    /**
     * A visitor who collects another user's coin gets 1, and a second collection from a reopened
     * page is refused. The owner is then blocked through the more menu.
     */
    @Test
    fun othersCoinsGiveAShareOnceAndTheOwnerCanBeBlocked() {
        // The owner is created on the server without signing in, so the signed-in viewer is the
        // other account.
        val owner = Mine.user("13900000022").id
        val id = AppTest.signIn("13900000023")
        var page = homepage(owner)
        runUntil { coins(page).childCount == 1 }
        click(coins(page).getChildAt(0).findViewById(R.id.iv_orange_main))
        // The test waits for the credit to reach the server before reading its exact value.
        runUntil { Mine.mine.balance(id).signum() > 0 }
        assertEquals("1", Mine.mine.balance(id).stripTrailingZeros().toPlainString())
        // Finishing and reopening the page shows that the refusal comes from the server, not from
        // state kept by the first page.
        page.finish()
        page = homepage(owner)
        runUntil { coins(page).childCount == 1 }
        click(coins(page).getChildAt(0).findViewById(R.id.iv_orange_main))
        runUntil { toast() == "你已经收取过这颗橙子了" }
        // more → block → confirm: the stand-in stores the report, the page reloads as blocked
        click(page.findViewById(R.id.img_mine_more))
        click(dialog("小着用户0022")!!.window!!.decorView, "拉黑")
        click(dialog("拉黑后将不再看到TA的消息")!!.window!!.decorView, "确定")
        // The block is stored as a report of type 8 against the owner, with status 1.
        runUntil { Mine.state.posts.reports().any { it["report_type"] == "8" && it["target_id"] == "$owner" && it["status"] == "1" } }
    }

    /**
     * Report in the more menu opens the h5 report page for the owner. Tapping a reason sends the
     * report and closes that page, a confirmation page follows, and the server holds the report
     * under this viewer's account id.
     */
    @Test
    fun othersAreReportedOnTheReportPage() {
        val owner = Mine.user("13900000028").id
        val me = AppTest.signIn("13900000029")
        val page = homepage(owner)
        click(page.findViewById(R.id.img_mine_more))
        click(dialog("小着用户0028")!!.window!!.decorView, "举报")
        val report = AppTest.started(WebViewActivity::class.java, 15_000)
        // The URL is the server's base URL plus the report path, with the owner id as
        // target_account_id.
        assertEquals(AppTest.server.baseUrl() + "h5/report?target_account_id=$owner", report.getStringExtra("extra_url"))
        // a reason sends the report (the page knows the viewer by the session the app gave the web view)
        XiaoZhuoApplication.synCookie()
        val web = AppTest.open(WebViewActivity::class.java, report)
        PageEngine(web.findViewById(R.id.web_view_activity)).load().tap("广告")
        assertTrue(web.isFinishing)
        val sent = AppTest.open(WebViewActivity::class.java, AppTest.started(WebViewActivity::class.java, 15_000))
        assertTrue(PageEngine(sent.findViewById(R.id.web_view_activity)).load().html.contains("举报已提交"))
        // The stored report has type 2 and target type 4, targets the owner, and carries the
        // viewer's account id.
        assertTrue(Mine.state.posts.reports().any { it["account_id"] == me && it["report_type"] == "2" && it["target_type"] == "4" && it["target_id"] == "$owner" })
    }

    /**
     * Opens the editor with type 0 and waits for its six info rows, which info indexes.
     */
    private fun editor() = open(scheme("person_edit", """{"type":0}"""), ProfileActivity::class.java)
        .also { runUntil { it.findViewById<LinearLayout>(R.id.ll_profile_info_container).childCount == 6 } }

    /**
     * The tests use row 0 as the nickname, row 1 as the sex picker and row 4 as the company, which
     * is saved to account.company.
     */
    private fun info(page: ProfileActivity, row: Int) =
        page.findViewById<LinearLayout>(R.id.ll_profile_info_container).getChildAt(row).findViewById<EditText>(R.id.et_profile_info_item_content)

    /**
     * An empty nickname is refused with a toast and the page stays open. With the fields filled,
     * saving finishes the page, and the server then holds the nickname, company, introduction and
     * the uploaded photo's image_id. Reopening the editor shows the saved values.
     */
    @Test
    fun profileSavesItsFieldsAndPhotoAndTheStandInRefusesAnEmptyName() {
        shadowOf(AppTest.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
        val id = AppTest.signIn("13900000024")
        var page = editor()
        // a photo from the album is uploaded at once
        val photos = page.findViewById<HandyGridView>(R.id.grid_photos)
        // Triggers the grid's first cell directly through its item-click path.
        photos.performItemClick(null, 0, 0)
        runUntil { dialog("上传图片") != null }
        click(dialog("上传图片")!!.window!!.decorView, "相册")
        val album = shadowOf(page).nextStartedActivityForResult
        // The album result hands back the seed picture under the paths extra, and the editor
        // uploads it straight away.
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, Intent().putExtra("paths", Mine.picture().path))
        // The test waits until the first grid item carries an image_id from the upload; this id is
        // what the save must send.
        runUntil { (photos.adapter.getItem(0) as ImageBean).image_id != null }
        info(page, 0).setText("")
        click(page.findViewById(R.id.tv_common_toolbar_function))
        runUntil { toast() == "昵称不能为空" }
        assertFalse(page.isFinishing)
        info(page, 0).setText("橙子")
        info(page, 4).setText("小着")
        page.findViewById<EditText>(R.id.et_profile_setting_introduce_content).setText("喜欢咖啡")
        click(page.findViewById(R.id.tv_common_toolbar_function))
        runUntil { page.isFinishing }
        assertEquals(listOf("橙子", "小着"), Mine.account(id).let { listOf(it.nickName, it.company) })
        assertEquals("喜欢咖啡", Mine.mine.profileOf(id)["introduction"])
        assertEquals(listOf((photos.adapter.getItem(0) as ImageBean).image_id), Mine.mine.profileOf(id)["photos"])
        page = editor()
        assertEquals("橙子", info(page, 0).text.toString())
        // The counter reads 4/100 because the saved introduction is four characters long.
        assertEquals("4/100", page.findViewById<TextView>(R.id.tv_profile_setting_introduce_count).text)
    }

    /**
     * Choosing a sex where none was set counts as an edit, so back asks whether to discard it
     * instead of leaving.
     */
    @Test
    fun aSexPickedWhereNoneWasSetIsAskedAboutBeforeLeaving() {
        AppTest.signIn("13900000037")
        val page = editor()
        click(info(page, 1))
        click(dialog("男")!!.window!!.decorView, "男")
        assertEquals("男", info(page, 1).text.toString())
        page.onBackPressed()
        assertTrue(dialog("确定放弃当前编辑的内容吗?") != null)
        assertFalse(page.isFinishing)
    }

    @Test
    fun storiesAreAddedAndDeletedFromTheProfile() {
        val id = AppTest.signIn("13900000025")
        val page = editor()
        click(page.findViewById(R.id.tv_profile_story_add))
        val started = shadowOf(page).nextStartedActivityForResult
        val story = AppTest.open(StoryActivity::class.java, started.intent)
        val save = story.findViewById<TextView>(R.id.tv_common_toolbar_function)
        // Save stays disabled until the input has text.
        assertFalse(save.isEnabled)
        story.findViewById<EditText>(R.id.et_story_add_input).setText("去过二十个国家")
        assertTrue(save.isEnabled)
        click(save)
        // Saving a story writes it into the profile's tags on the server.
        runUntil { Mine.mine.profileOf(id)["tags"].toString().contains("去过二十个国家") }
        // The test hands the editor result code 1021 with no data, after which the editor shows
        // one story.
        shadowOf(page).receiveResult(started.intent, 1021, null)
        val stories = page.findViewById<ViewGroup>(R.id.tag_flow_layout_my_story)
        runUntil { stories.childCount == 1 }
        click(stories.getChildAt(0))
        // Tapping the story deletes it, which gives a toast and an empty layout.
        runUntil { toast() == "删除成功" && stories.childCount == 0 }
    }

    /**
     * Five open tags load. Choosing a fourth is refused, and saving stores the first three under
     * key 1.
     */
    @Test
    fun tagsAreChosenUpToThreeAndSaved() {
        val id = AppTest.signIn("13900000026")
        val page = editor()
        click(page.findViewById<LinearLayout>(R.id.ll_profile_interest_container).getChildAt(0))
        val tags = AppTest.open(TagActivity::class.java, shadowOf(page).nextStartedActivity)
        val open = tags.findViewById<FlowTagLayout>(R.id.flow_tag_profile_tag_choose_open)
        runUntil { open.childCount == 5 }
        assertFalse(tags.findViewById<View>(R.id.et_profile_tag_choose_add_input).isShown)
        // The custom-tag input appears only after the add row is tapped.
        tags.findViewById<View>(R.id.ll_profile_tag_choose_add).performClick()
        assertTrue(tags.findViewById<View>(R.id.et_profile_tag_choose_add_input).isShown)
        // Four taps, on indices 0 to 3: the fourth is refused with the at-most-three toast.
        for (i in 0..3) click(open.getChildAt(i))
        assertEquals("最多添加三个", toast())
        click(tags.findViewById(R.id.tv_common_toolbar_function))
        runUntil { tags.isFinishing }
        assertEquals(mapOf("1" to listOf("设计师", "摄影师", "产品经理")), Mine.mine.profileOf(id)["tags"])
    }

    /**
     * Twenty-five credits of 1 to 25 give a balance of 25×26/2 = 325. The first page shows 20
     * entries, newest first, and loading more brings the count to all 25.
     */
    @Test
    fun walletListsItsHistoryNewestFirstByPages() {
        val id = AppTest.signIn("13900000027")
        for (i in 1..25) Mine.mine.credit(id, BigDecimal(i), "奖励$i")
        val wallet = open(scheme("my_energy_orange_detail", """{"title":"我的橙子"}"""), MyOrangesActivity::class.java)
        val list = wallet.findViewById<RecyclerView>(R.id.rv_orange)
        // The list must sit directly inside the refresh layout, which autoLoadMore drives below.
        assertEquals(wallet.findViewById<View>(R.id.orange_swiperefresh), list.parent)
        runUntil { list.adapter?.itemCount == 20 }
        assertEquals("325", wallet.findViewById<TextView>(R.id.tv_orange_balance).text)
        // Laying the list out very tall binds its rows, so child 0 can be read; that child being
        // the reward for 25 shows newest first.
        list.layout(0, 0, 1000, 100_000)
        assertEquals("奖励25", AppTest.findText(list.getChildAt(0), "奖励25")?.let { (it as TextView).text })
        wallet.findViewById<SmartRefreshLayout>(R.id.orange_swiperefresh).autoLoadMore()
        runUntil { list.adapter?.itemCount == 25 }
        // Lets the load-more work settle before the test ends.
        runFor(300)
    }
}
