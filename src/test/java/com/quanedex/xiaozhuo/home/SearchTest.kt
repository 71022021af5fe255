package com.quanedex.xiaozhuo.home

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.search.SearchActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** SearchActivity: users by name, paged by the stand-in, follow; an empty or unmatched keyword. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    private fun name(mobile: String, nick: String): String {
        val a = AppTest.server.state().findOrCreateAccount(mobile, "")
        synchronized(AppTest.server.state()) { a.nickName = nick }
        return a.id.toString()
    }

    private fun search(text: String): SearchActivity {
        val screen = AppTest.open(SearchActivity::class.java)
        screen.findViewById<EditText>(R.id.et_search).setText(text)
        return screen
    }

    @Test
    fun findsUsersByNamePageByPageAndFollowsOne() {
        val ids = (1..25).map { name("139000000%02d".format(it), "阿橙$it") }
        val me = AppTest.signIn().toString()
        val screen = search("阿橙")
        val list = screen.findViewById<RecyclerView>(R.id.rv_search)
        val more = screen.findViewById<SmartRefreshLayout>(R.id.search_swiperefresh)
        runUntil { list.adapter?.itemCount == 20 }
        assertFalse(AppTest.texts(screen.window.decorView).any { it.startsWith("正在搜索") || it == "暂无搜索结果" })
        assertTrue(more.autoLoadMore())
        runUntil { list.adapter?.itemCount == 25 }
        // the next page is empty: load-more closes
        more.finishLoadMore()
        assertTrue(more.autoLoadMore())
        runUntil { !more.isEnableLoadMore }
        // newest first: 阿橙25 heads the list
        runFor(300)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("阿橙25", row.findViewById<TextView>(R.id.tv_search_item_name).text)
        val follow = row.findViewById<TextView>(R.id.tv_search_follow)
        assertEquals("关注", follow.text)
        follow.performClick()
        runUntil { follow.text == "已关注" }
        assertTrue(AppTest.server.state().follows(me, ids.last()))
        assertTrue(ShadowToast.showedToast("关注成功"))
    }

    @Test
    fun followStatesShowMutualAndOneselfHasNoButton() {
        val other = name("13700000001", "柚子")
        val me = AppTest.signIn("13700000002").toString()
        synchronized(AppTest.server.state()) { AppTest.server.state().account(me.toLong()).nickName = "柚子皮" }
        AppTest.server.state().setFollow(other, me, true)
        AppTest.server.state().setFollow(me, other, true)
        val screen = search("柚子")
        val list = screen.findViewById<RecyclerView>(R.id.rv_search)
        runUntil { list.adapter?.itemCount == 2 }
        runFor(300)
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        val byName = rows.associate { it.findViewById<TextView>(R.id.tv_search_item_name).text.toString() to it.findViewById<TextView>(R.id.tv_search_follow) }
        assertEquals(View.GONE, byName["柚子皮"]!!.visibility)
        assertEquals("相互关注", byName["柚子"]!!.text)
        // unfollow: back to a plain follow button
        byName["柚子"]!!.performClick()
        runUntil { byName["柚子"]!!.text == "关注" }
        assertFalse(AppTest.server.state().follows(me, other))
    }

    @Test
    fun unmatchedKeywordShowsTheEmptyTextAndAnEmptyOneHidesTheList() {
        AppTest.signIn()
        val screen = search("没有这个人")
        runUntil { screen.findViewById<View>(R.id.tv_search_null).visibility == View.VISIBLE }
        screen.findViewById<EditText>(R.id.et_search).setText("")
        runFor(1_000)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rv_search).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_search_null).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rl_search_loading).visibility)
    }
}
