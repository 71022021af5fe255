/*
 * Drives Main2Activity under Robolectric against the server AppTest starts once per class,
 * covering the home, product and talk tabs and the upgrade download. Each test goes through
 * main(), which signs in, opens the activity and runs it for 1.5 seconds so its first requests can
 * finish before any view is read. Server data is read and seeded through the shared state object,
 * so anything one test adds stays there for the tests that run after it. Started activities are
 * read from the Robolectric application shadow's queue, and nextStarted takes one intent off that
 * queue per call.
 */
package com.quanedex.xiaozhuo.home

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.R
import com.quanedex.framework.util.FileUtil
import com.quanedex.xiaozhuo.ui.dialog.ImageDialog
import com.quanedex.xiaozhuo.ui.volist.NewVOContentListActivity
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import com.quanedex.xiaozhuo.qrcode.QRCodeActivity
import com.quanedex.xiaozhuo.shop.ShopSteps
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.ui.search.SearchActivity
import com.quanedex.xiaozhuo.ui.topic.topiclist.TopicActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The home, product and talk tabs of Main2Activity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
    /**
     * The server starts before the first test and stops after the last, so every test in the class
     * shares one server and its state.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    /**
     * A getter, so each use asks the running server for its state instead of holding a value
     * captured before the server started.
     */
    private val state get() = AppTest.server.state()
    /**
     * Looks up a seeded author's id by a phone number built from the digit n; for n = 2 the number
     * is 19900000002.
     */
    private fun author(n: Int) = state.home.authorId("1990000000$n")

    /**
     * Signs in before opening, so the activity's first requests carry an account, and the 1,500 ms
     * run lets those requests complete.
     */
    private fun main(): Main2Activity {
        AppTest.signIn()
        return AppTest.open(Main2Activity::class.java).also { runFor(1_500) }
    }

    /**
     * Removes the next started intent from the shadow queue and returns its class name, or null
     * once the queue is empty.
     */
    private fun nextStarted(): String? = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun homeTabShowsTheDayAndItsEntriesOpenTheirScreens() {
        val main = main()
        // The day label is filled from a response, so the test waits for it to be non-empty before
        // comparing.
        runUntil { main.findViewById<TextView>(R.id.tv_newhome_day).text.isNotEmpty() }
        // The expected text is today's date formatted from the test machine's clock in the same
        // pattern, so it only matches when the screen shows the current day.
        assertEquals(SimpleDateFormat("M月d日", Locale.CHINA).format(Date()), main.findViewById<TextView>(R.id.tv_newhome_day).text)
        assertEquals("上海 晴 6℃", main.findViewById<TextView>(R.id.tv_newhome_area_weather).text)
        // loaded: no reload label, and no download bar while no upgrade downloads
        assertFalse(texts(main.window.decorView).contains("重新加载"))
        assertFalse(main.findViewById<View>(R.id.bar).isShown)
        // Drains every intent started during launch, so the read after the banner click sees only
        // the intent that click started.
        while (nextStarted() != null) Unit
        main.findViewById<ImageView>(R.id.img_newhome_banner).performClick()
        assertEquals(TopicActivity::class.java.name, nextStarted())
        runFor(600)
        main.findViewById<ImageView>(R.id.img_newhome_search).performClick()
        // This intent is read straight from the queue, not through nextStarted, because its search
        // extra is checked too.
        val search = shadowOf(app).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component?.className)
        assertEquals("搜索你感兴趣的人", search.getStringExtra("search"))
        // The camera permission is granted first so that the scan click can go straight on to
        // QRCodeActivity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        runFor(600)
        main.findViewById<ImageView>(R.id.img_newhome_scan).performClick()
        runFor(300)
        assertEquals(QRCodeActivity::class.java.name, nextStarted())
    }

    @Test
    fun productTabShowsTheCatalogueRefreshesAndOpensTheClothingListOfItsEntry() {
        val main = main()
        // The topic bar item is clicked, and the wait uses a nullable lookup because the title
        // view may not exist until the tab has loaded.
        main.findViewById<View>(R.id.ll_main_bar_topic).performClick()
        runUntil { main.findViewById<TextView?>(R.id.tv_product_title)?.text == "好物" }
        assertEquals("小着精选", main.findViewById<TextView>(R.id.tv_product_content).text)
        val entries = main.findViewById<RecyclerView>(R.id.rv_product)
        // The server's catalogue has two entries, and both are on the first page.
        assertEquals(2, entries.adapter!!.itemCount)
        assertFalse(texts(main.window.decorView).contains("重新加载"))
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.sl_product)
        // autoRefresh returns true when it starts a refresh; the wait that follows ends when that
        // refresh has finished.
        assertTrue(refresh.autoRefresh())
        runUntil { !refresh.isRefreshing }
        // With every entry on one page, load-more stays disabled after the refresh.
        assertFalse(refresh.isEnableLoadMore)
        // the second entry: the clothing list of its series, with its goods
        runFor(600)
        // Index 1 is the second entry, the one whose series list is checked next.
        ShopSteps.item(entries, 1).performClick()
        // Opens the list screen with the intent that the click started.
        val list = AppTest.open(NewVOContentListActivity::class.java, AppTest.started(NewVOContentListActivity::class.java))
        runUntil { list.findViewById<RecyclerView>(R.id.rv_hot_list).adapter?.itemCount == 1 }
        // a refused refresh of the series still ends the pull, and keeps its goods
        val pull = list.findViewById<SmartRefreshLayout>(R.id.sl_vo_list)
        // While the server refuses this GET, the pull is awaited first to start and then to stop,
        // so the second wait cannot pass before the refresh has begun.
        AppTest.refusing("GET", "api/v1/goods/high_fashion_list") {
            assertTrue(pull.autoRefresh())
            runUntil { pull.isRefreshing }
            runUntil { !pull.isRefreshing }
        }
        assertEquals(1, list.findViewById<RecyclerView>(R.id.rv_hot_list).adapter?.itemCount)
    }

    @Test
    fun anOlderVersionIsOfferedTheUpgradeWhichDownloadsAndAsksToBeInstalled() {
        // An installed versionName of 0.9.0 makes the app older than the version the server
        // offers, which brings up the upgrade dialog.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9.0"
        // The storage permission lets the download write the package file under the app's root
        // path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PreferenceUtils.setPrivacyVersion("1")
        val main = main()
        // The upgrade offer is an ImageDialog, and a click on its image starts the download.
        runUntil { ShadowDialog.getLatestDialog() is ImageDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.img_dialog).performClick()
        var install: Intent? = null
        // Drains started intents until one with ACTION_VIEW appears; the lambda stores the match
        // in install and returns whether one was found, so runUntil keeps retrying while the
        // download is still running.
        runUntil { install = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }; install != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The file written under the root path must match the server's seed package byte for byte.
        assertArrayEquals(state.file("seed/app.apk").bytes, File(FileUtil.getRootPath(main) + "/xiaozhuo/xiaozhuo.apk").readBytes())
    }

    @Test
    fun talkTabListsTopicsMostRecentlyDiscussedFirst() {
        // A type-1 comment by author 2 on relation 3 with reply_id 0 makes topic 3 the most
        // recently discussed topic.
        state.addComment(mutableMapOf<String, Any>("comment_type" to "1", "relation_id" to "3", "account_id" to author(2),
            "content" to "橙子配胡萝卜", "reply_id" to "0"))
        val main = main()
        // The click on ll_main_bar_product is followed by a wait for rv_talk, the talk list, to
        // show three topics.
        main.findViewById<View>(R.id.ll_main_bar_product).performClick()
        runUntil { main.findViewById<RecyclerView?>(R.id.rv_talk)?.adapter?.itemCount == 3 }
        val list = main.findViewById<RecyclerView>(R.id.rv_talk)
        runFor(300)
        // Position 0 must show the checked text exactly once, which puts the topic with the newest
        // comment at the top.
        assertEquals(1, texts(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.cv_talk)).count { it == "一杯好果汁" })
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.sl_talk)
        // three topics fit one page: the stand-in says there is no next page
        assertFalse(refresh.isEnableLoadMore)
        // A refresh reloads the same three topics, and the count stays at 3.
        assertTrue(refresh.autoRefresh())
        runUntil { !refresh.isRefreshing }
        assertEquals(3, list.adapter!!.itemCount)
    }
}
