/*
 * Shows orders as five OrderListFragment pages in a view pager, with an XTabLayout linked to it.
 * open() puts the starting page, title and filter flags into the intent. initPage reads them,
 * builds the pages in setTab, labels the tabs in setItem and jumps to the requested page. Moving
 * to another page tells that page's fragment to reload. A successful result from a launched screen
 * refreshes the page whose index is stored in position.
 */
package com.quanedex.xiaozhuo.ui.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.LifecycleObserver
import androidx.viewpager.widget.ViewPager

import com.androidkun.xtablayout.XTabLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.xiaozhuo.R

class OrderListActivity : BaseActivity(), XTabLayout.OnTabSelectedListener {

    private var allOrderFragment: OrderListFragment? = null
    private var payOrderFragment: OrderListFragment? = null
    private var sendOrderFragment: OrderListFragment? = null
    private var getOrderFragment: OrderListFragment? = null//待收货
    private var showOrderFragment: OrderListFragment? = null//待使用

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    override fun onTabReselected(tab: XTabLayout.Tab) {
    }

    /**
     * Moves the pager to the tapped tab's index. Tab and page indexes match because setTab links
     * the tab layout to this same pager.
     */
    override fun onTabSelected(tab: XTabLayout.Tab) {
        val viewPager: NoScrollViewPager = findViewById<NoScrollViewPager>(R.id.order_viewpager)
        viewPager.currentItem = tab.position
    }

    override fun onTabUnselected(tab: XTabLayout.Tab) {
    }

    private var isGift:Int = 0//是否是转赠界面

    private var orderType = 1

    private var OrderFromType = 0

    companion object {
        /**
         * These values are also page indexes, because setTab adds the fragments in this order. For
         * example, open() with orderListTypeNotSend (2) starts on the third page.
         */
        val orderListTypeAll = 0//全部
        val orderListTypeNotPay = 1//未支付
        val orderListTypeNotSend = 2//待发送
        val orderListTypeNotGet = 3//待收货
        val orderListTypeNotShow = 4//待出示

        fun open(context: Context,type : Int,title: String,isgift:Int,orderType:Int,orderFromType:Int){
            val intent = Intent(context,OrderListActivity::class.java)
            intent.putExtra("orderListType",type)
            intent.putExtra("title",title)
            intent.putExtra("isgift",isgift)
            intent.putExtra("orderType",orderType)
            intent.putExtra("orderFromType",orderFromType)
            context.startActivity(intent)
        }
    }

    override fun getViewPage(): Int {
        return R.layout.activity_order
    }

    private var position: Int = 0//当前fragment选中项
    override fun initPage() {
        // The activity title is replaced only when the extra is present. An empty title later
        // falls back to the literal label.
        if (intent.getStringExtra("title") != null) {
            title = intent.getStringExtra("title")
        }
        isGift = intent.getIntExtra("isgift",0)
        orderType = intent.getIntExtra("orderType",1)
        OrderFromType = intent.getIntExtra("orderFromType",0)
        findViewById<Toolbar>(R.id.common_toolbar).run {
            navigationIcon = BitmapUtil.getNavigationIcon(this@OrderListActivity)
            this@OrderListActivity.findViewById<Toolbar>(R.id.common_toolbar).setBackgroundColor(Color.WHITE)
            this@OrderListActivity.findViewById<Toolbar>(R.id.common_toolbar).setNavigationOnClickListener {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_common_toolbar_subtitle).visibility = View.GONE
        findViewById<TextView>(R.id.tv_common_toolbar_function).visibility = View.GONE

        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_common_toolbar_title).text = title
        } else {
            findViewById<TextView>(R.id.tv_common_toolbar_title).text = "秘店订单"
        }
        // setItem must run after setTab. The tabs exist only once setupWithViewPager has run;
        // before that getTabAt returns null and the safe calls skip every label.
        setTab()

        setItem()

        val startPager = findViewById<NoScrollViewPager>(R.id.order_viewpager)
        // The start page defaults to the all-orders page. position records it so onActivityResult
        // knows which fragment to refresh.
        startPager.currentItem = intent.getIntExtra("orderListType", orderListTypeAll)
        position = startPager.currentItem

        // The listener is attached after the start page is set, so choosing the start page
        // triggers no reload. It relies on the fragment manager listing the order fragments in
        // page order.
        viewpagerListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                this@OrderListActivity.position = position
                val fragment = this@OrderListActivity.supportFragmentManager.fragments[position] as OrderListFragment
                fragment.updateData()
            }
        }
        // A limit of 5 keeps all five pages alive while switching, so their fragments are not torn
        // down.
        findViewById<NoScrollViewPager>(R.id.order_viewpager).offscreenPageLimit = 5
        //设置交易界面viewpager的页面切换监听
        findViewById<androidx.viewpager.widget.ViewPager>(R.id.order_viewpager).addOnPageChangeListener(viewpagerListener)
    }

    /**
     * Assigned in initPage and read in onDestroy, so initPage must have run before the activity is
     * destroyed.
     */
    private lateinit var viewpagerListener: androidx.viewpager.widget.ViewPager.OnPageChangeListener

    override fun onDestroy() {
        super.onDestroy()
        findViewById<androidx.viewpager.widget.ViewPager>(R.id.order_viewpager).removeOnPageChangeListener(viewpagerListener)
    }
    /**
     * 配置fragment
     */
    private fun setTab() {
        // After recreation the fragment manager already holds the restored fragments, so they are
        // reused instead of adding a second set. On a fresh start, five fragments are built in
        // type order 0 to 4, each given isGift and orderType.
        val fragments = supportFragmentManager.fragments
        val mFragmentList = arrayListOf<Fragment>()

        if (fragments != null && fragments.isNotEmpty()) {
            for (fragment in fragments) {
                if (fragment is OrderListFragment) {
                    mFragmentList.add(fragment)
                }
            }
        } else {
            mFragmentList.add(OrderListFragment.newFragment(orderListTypeAll,isGift,orderType))
            mFragmentList.add(OrderListFragment.newFragment(orderListTypeNotPay,isGift,orderType))
            mFragmentList.add(OrderListFragment.newFragment(orderListTypeNotSend,isGift,orderType))
            mFragmentList.add(OrderListFragment.newFragment(orderListTypeNotGet,isGift,orderType))
            mFragmentList.add(OrderListFragment.newFragment(orderListTypeNotShow,isGift,orderType))
        }
        val adapter = OredrFragmentPagesAdapter(mFragmentList, supportFragmentManager)
        findViewById<NoScrollViewPager>(R.id.order_viewpager).adapter = adapter
        findViewById<XTabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<NoScrollViewPager>(R.id.order_viewpager))

    }

    /**
     * Serves a fixed, prebuilt list. getItem hands back those instances instead of creating new
     * ones, and the page count is the list size.
     */
    class OredrFragmentPagesAdapter(var mList: List<Fragment>, fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return mList[position]
        }

        override fun getCount(): Int {
            return mList.size
        }
    }

    fun setItem() {
        // Labels are applied by index, so their order must match the fragment order from setTab.
        val TAB_TITLES = listOf("全部", "待付款", "待发货", "待收货", "交易成功")
        findViewById<XTabLayout>(R.id.tabLayout).getTabAt(0)?.setText(TAB_TITLES[0])
        findViewById<XTabLayout>(R.id.tabLayout).getTabAt(1)?.setText(TAB_TITLES[1])
        findViewById<XTabLayout>(R.id.tabLayout).getTabAt(2)?.setText(TAB_TITLES[2])
        findViewById<XTabLayout>(R.id.tabLayout).getTabAt(3)?.setText(TAB_TITLES[3])
        findViewById<XTabLayout>(R.id.tabLayout).getTabAt(4)?.setText(TAB_TITLES[4])
    }

    // 返回结果成功时刷新当前订单项
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A refresh needs RESULT_OK, non-null data and an error_code of 0 or 4111059. A missing
        // error_code reads as 0, so it refreshes too. The refreshed fragment is the one at the
        // last recorded position.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val errorCode = data.getIntExtra("error_code", 0)
            when (errorCode) {
                4111059, 0 -> {
                    val fragment =
                        supportFragmentManager.fragments[position] as OrderListFragment
                    fragment.updateItemData()
                }
            }
        }
    }

}
