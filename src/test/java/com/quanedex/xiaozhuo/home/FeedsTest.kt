/*
 * Hosts HomeFragment, HomeVideoFragment and FindFragment, each in a bare AppCompatActivity, and
 * checks them against the local server's seeded state. host sets the app theme before setup, adds
 * the fragment with commitNow so its view exists on return, and runs a second so the first loads
 * land. Each test signs in with its own number, drives the fragment's views, then waits on the
 * server state for the expected record, such as an answered hi-five, a follow or a like. layoutAll
 * measures a list as very tall, so that rows further down get view holders.
 */
package com.quanedex.xiaozhuo.home

import android.Manifest
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.qrcode.QRCodeActivity
import com.quanedex.xiaozhuo.ui.dialog.HiFiveDialog
import com.quanedex.xiaozhuo.ui.find.FindFragment
import com.quanedex.xiaozhuo.ui.home.HomeFragment
import com.quanedex.xiaozhuo.ui.homevideo.HomeVideoFragment
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * HomeFragment, HomeVideoFragment and FindFragment: nothing in the app places them (Main2Activity's tabs
 * are NewHomeFragment, ProductFragment, TalkFragment and MineFragment), so each is hosted in a bare activity.
 */
@RunWith(RobolectricTestRunner::class)
class FeedsTest {
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    /**
     * A getter, so each use reads the server's current state.
     */
    private val state get() = AppTest.server.state()
    /**
     * Looks up a seeded author by a number built from the prefix plus n: author(2) looks up
     * 19900000002.
     */
    private fun author(n: Int) = state.home.authorId("1990000000$n")

    private fun <F : Fragment> host(fragment: F): F {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup runs onCreate, so the fragment's views inflate under the
        // app's theme.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        // commitNow adds the fragment at once, so requireView works as soon as host returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        runFor(1_000)
        return fragment
    }

    /** Lays every row of a list out, as a tall screen would */
    private fun layoutAll(list: RecyclerView) {
        // Exact specs of 1080 by 20000 px make the RecyclerView lay out every row;
        // findViewHolderForAdapterPosition returns only rows that are laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20_000)
    }

    @Test
    fun homeShowsTheNoticeSlidesMembersInAndScansForTheSignedIn() {
        val me = AppTest.signIn("13500000001")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = host(HomeFragment()).requireView()
        runUntil { home.findViewById<View>(R.id.fl_notice).visibility == View.VISIBLE }
        // the members' avatars arrive two seconds after the slide list
        runUntil(15_000) { home.findViewById<FrameLayout>(R.id.fl_avatar).childCount == state.accounts().size - 1 }
        assertTrue(me > 0)
        // Drains the queue of started activities, so the next read sees only the one started by
        // the scan tap.
        while (shadowOf(app).nextStartedActivity != null) Unit
        home.findViewById<ImageView>(R.id.img_home_scan).performClick()
        runFor(500)
        // Signed in with the camera granted, the scan button starts QRCodeActivity.
        assertEquals(QRCodeActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        // signed out, the scan entry asks for sign-in
        XiaoZhuoApplication.account.clear()
        Thread.sleep(600) // the entries ignore a second tap on the same view within 500 ms
        home.findViewById<ImageView>(R.id.img_home_scan).performClick()
        assertEquals(PhoneLoginActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    @Test
    fun videoFeedShowsPostsAHiFiveToAnswerAndFollows() {
        val me = AppTest.signIn("13500000002").toString()
        // The hi-five from author 2 to this user is stored before the feed opens, so the feed
        // finds it waiting.
        state.addHiFive(mutableMapOf<String, Any>("from" to author(2), "to" to me, "hi_type" to "1"))
        val feed = host(HomeVideoFragment()).requireView()
        val list = feed.findViewById<RecyclerView>(R.id.rv_home_video)
        // The feed must reach 4 items with no reload prompt, which means the load did not fail.
        runUntil { list.adapter?.itemCount == 4 }
        assertTrue(texts(feed).none { it == "重新加载" })
        // the hi-five waiting for this user: answered from its dialog
        runUntil { ShadowDialog.getShownDialogs().any { it is HiFiveDialog } }
        val dialog = ShadowDialog.getShownDialogs().last { it is HiFiveDialog }
        // Passing the texts as the message shows what the dialog held if the sender's name is
        // missing.
        assertTrue(texts(dialog.window!!.decorView).toString(), texts(dialog.window!!.decorView).contains("木木"))
        dialog.findViewById<TextView>(R.id.tv_hi_five_btn).performClick()
        // Answering stores a hi-five going back from this user to author 2, and the one received
        // is marked handled.
        runUntil { state.hiFives().any { it["from"] == me && it["to"] == author(2) } }
        assertTrue(state.hiFives().first { it["from"] == author(2) }["handled"] == true)
        // follow the first post's author
        list.scrollToPosition(1)
        runUntil { list.findViewHolderForAdapterPosition(1) != null }
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("清晨的江边", row.findViewById<TextView>(R.id.tv_video_description).text)
        // The row's prepare view must sit inside the row's player container.
        assertEquals(row.findViewById<View>(R.id.fl_home_video_player_container), row.findViewById<View>(R.id.prepare_view_home_video).parent)
        row.findViewById<ImageView>(R.id.img_video_follow).performClick()
        // The follow button on that row makes this user follow author 1.
        runUntil { state.follows(me, author(1)) }
    }

    @Test
    fun findFeedShowsPhotosAndLikesOne() {
        val me = AppTest.signIn("13500000003").toString()
        val find = host(FindFragment()).requireView()
        val list = find.findViewById<RecyclerView>(R.id.rv_find)
        // The list must be a direct child of the swipe-refresh layout.
        assertEquals(find.findViewById<View>(R.id.find_swiperefresh), list.parent)
        runUntil { list.adapter?.itemCount == 3 }
        assertEquals("今日摄影：城市", find.findViewById<TextView>(R.id.tv_findfragment_content).text)
        layoutAll(list)
        // The like button on the second row must record a like by this user on item 601 of type
        // xz_dynamic.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.img_find_like).performClick()
        runUntil { state.liked("xz_dynamic", "601", me) }
    }
}
