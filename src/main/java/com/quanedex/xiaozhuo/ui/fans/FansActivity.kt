/*
 * Shows a two-page screen: a follow list at page 0 and a fans list at page 1, in a
 * NoScrollViewPager linked to an XTabLayout. FansViewModel loads both lists' totals. Two LiveData
 * observers write the totals into the tab titles. Totals are requested in initPage and again on
 * every onResume. getLifecycleObserver reads mViewModel, so it only works after initPage has
 * assigned that lateinit field.
 */
package com.quanedex.xiaozhuo.ui.fans

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.androidkun.xtablayout.XTabLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.NoScrollViewPager

class FansActivity : BaseActivity(), XTabLayout.OnTabSelectedListener {
    companion object {
        private val fansType = 1
        private val followType = 2
        fun getFansType() = fansType
        fun getFollowType() = followType

        /**
         * Starts the screen with the page choice carried in the "fansType" extra, read back at the
         * end of initPage.
         */
        fun open(context: Context, type: Int) {
            Intent(context, FansActivity::class.java).apply {
                putExtra("fansType", type)
            }.also { context.startActivity(it) }
        }

    }

    private var fansNum = 0
    private var followNum = 0

    private var isFresh = false

    private lateinit var mViewModel: FansViewModel

    private lateinit var followFragment: FollowFragment
    private lateinit var fansFragment: FansFragment
    private var list: MutableList<Fragment>? = null

    override fun getLifecycleObserver(): LifecycleObserver = mViewModel

    override fun initPage() {
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(FansViewModel::class.java)
        // Assumes the response carries data.total; the !! throws if either is null. Tab 1 is the
        // fans page, matching the order set in setTab.
        mViewModel.fansData.observe(this, Observer {
            fansNum = it.data?.total!!
            findViewById<XTabLayout>(R.id.fansTabLayout).getTabAt(1)?.text = "粉丝 $fansNum"
        })
        // Same as the fans observer, but writes the follow total into tab 0.
        mViewModel.followData.observe(this, Observer {
            followNum = it.data?.total!!
            findViewById<XTabLayout>(R.id.fansTabLayout).getTabAt(0)?.text = "关注 $followNum"
        })

        setTitleData()

        findViewById<ImageView>(R.id.img_fans_back).clickDelay {
            this@FansActivity.finish()
        }
        setTab()
        // The extra is used as the pager index, except that the follow type maps to the follow page;
        // 0 (the default) also opens the follow page.
        val type = intent.getIntExtra("fansType", 0).let { if (it == followType) 0 else it }
        findViewById<NoScrollViewPager>(R.id.fans_viewpager).currentItem = type
    }

    /**
     * After recreation, the FragmentManager already holds the restored pages, so those instances
     * are reused rather than adding duplicates. In that case the pager order follows the manager's
     * order. The new instances created above are then left unused.
     */
    private fun setTab() {
        followFragment = FollowFragment()
        fansFragment = FansFragment()
        list = ArrayList()
        val fragments = supportFragmentManager.fragments
        if(fragments != null && fragments.isNotEmpty()){
            for (item in fragments){
                if(item is FollowFragment || item is FansFragment){
                    list?.add(item)
                }
            }
        } else{
            list?.add(followFragment)
            list?.add(fansFragment)
        }

        findViewById<NoScrollViewPager>(R.id.fans_viewpager).adapter =
            FansFragmentPagesAdapter(supportFragmentManager)
        findViewById<XTabLayout>(R.id.fansTabLayout)
            .setupWithViewPager(findViewById<NoScrollViewPager>(R.id.fans_viewpager))
    }

    /**
     * Sends both requests on each call. The results arrive only through the observers registered
     * in initPage.
     */
    fun setTitleData() {
        mViewModel.requestFollowData("1", 1)
        mViewModel.requestFansData("2", 1)
    }

    override fun onTabReselected(tab: XTabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: XTabLayout.Tab?) {

    }

    override fun onTabSelected(tab: XTabLayout.Tab?) {
        // Jumps the pager to the tapped tab; a null tab would throw.
        findViewById<NoScrollViewPager>(R.id.fans_viewpager).currentItem = tab!!.position
    }


    /**
     * Serves pages straight from the activity's list, so the count and order are exactly those
     * chosen in setTab.
     */
    inner class FansFragmentPagesAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        override fun getItem(p0: Int): Fragment {
            return list!![p0]
        }

        override fun getCount(): Int {
            return list!!.size
        }

    }

    override fun onResume() {
        super.onResume()
        // Refetches both totals whenever the screen returns, so the tab titles pick up changes
        // made on other screens.
        setTitleData()
    }

    override fun getViewPage(): Int = R.layout.activity_fans
}
