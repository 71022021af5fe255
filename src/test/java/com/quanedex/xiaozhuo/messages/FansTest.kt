/*
 * Drives FansActivity and UserListActivity under Robolectric against a local test server. Each
 * test seeds that server's state with follows or tags, opens a screen, clicks a row's follow
 * button, and then checks both the refreshed UI and the follow recorded on the server. Every test
 * signs in with its own mobile number because all tests in the class share one server.
 */
package com.quanedex.xiaozhuo.messages

import com.quanedex.xiaozhuo.AppTest.started
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.androidkun.xtablayout.XTabLayout
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.open
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.fans.FansActivity
import com.quanedex.xiaozhuo.ui.fans.FansFragment
import com.quanedex.xiaozhuo.ui.fans.FollowFragment
import com.quanedex.xiaozhuo.userlist.UserListActivity
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** FansActivity (fans and follows, following back) and UserListActivity (the people of a tag) */
@RunWith(RobolectricTestRunner::class)
class FansTest {
    /**
     * The server starts once before the class and stops once after it, so every test here reads
     * and writes the same server state.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    /**
     * This is a getter, not a stored value, so each use calls AppTest.server.state() again instead
     * of keeping an object taken at construction.
     */
    private val state get() = AppTest.server.state()

    @Test
    fun fansAndFollowsListTheStandInsFollowsAndAFanIsFollowedBack() {
        val me = AppTest.signIn("13800000501").toString()
        val lin = account("13800000502", "小林")
        val jie = account("13800000503", "阿杰")
        state.setFollow(lin.id.toString(), me, true)
        state.setFollow(me, jie.id.toString(), true)
        val screen = open(FansActivity::class.java, Intent(AppTest.app, FansActivity::class.java).putExtra("fansType", 1))
        val tabs = screen.findViewById<XTabLayout>(R.id.fansTabLayout)
        // The tab titles carry the counts and fill in asynchronously, so the test waits until both
        // show the two seeded follows.
        runUntil { tabs.getTabAt(0)?.text == "关注 1" && tabs.getTabAt(1)?.text == "粉丝 1" }
        // Finds the first fragment of the given class in the activity, then its RecyclerView by
        // id. requireView throws if that fragment has no view yet.
        fun list(cls: Class<*>, id: Int) = screen.supportFragmentManager.fragments.first { cls.isInstance(it) }.requireView().findViewById<RecyclerView>(id)
        val follows = list(FollowFragment::class.java, R.id.rv_follow)
        runUntil { texts(follows).containsAll(listOf("阿杰", "已关注")) }

        val fans = list(FansFragment::class.java, R.id.rv_fans)
        runUntil { texts(fans).containsAll(listOf("小林", "关注")) }
        // Following a fan from its row makes the follow mutual.
        row(fans, "小林").findViewById<View>(R.id.tv_search_follow).performClick()
        // row is looked up again on every check, so the condition reads whichever child shows that
        // name after the list rebinds.
        runUntil { texts(row(fans, "小林")).contains("相互关注") }
        assertTrue(state.follows(me, lin.id.toString()))
        // My follows go from 1 to 2 once the fan is followed back.
        runUntil { tabs.getTabAt(0)?.text == "关注 2" }
    }

    @Test
    fun theTagLinkListsThePeopleOfTheTag() {
        val me = AppTest.signIn("13800000511").toString()
        val mu = account("13800000512", "木木")
        // Puts tag 7 in the account's extra map so that account belongs to the tag the link names.
        mu.extra["tag_ids"] = listOf("7")
        // The link carries its parameters as URI-encoded JSON in json_params. Its tag_id matches
        // the tag set above, and its title is the text the list screen must show.
        val url = "xiaozhuo://tag_acount_list.xiaozhuo?json_params=" + Uri.encode("{\"tag_id\":\"7\",\"title\":\"摄影\"}")
        // The main screen handles the VIEW intent and starts UserListActivity. The next line opens
        // the intent it started.
        openMain(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        val screen = open(UserListActivity::class.java, started(UserListActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rv_tag_user)
        runUntil { texts(screen.window.decorView).contains("摄影") && texts(list).containsAll(listOf("木木", "关注")) }
        row(list, "木木").findViewById<View>(R.id.tv_search_follow).performClick()
        runUntil { texts(list).contains("已关注") }
        assertTrue(state.follows(me, mu.id.toString()))
    }
}
