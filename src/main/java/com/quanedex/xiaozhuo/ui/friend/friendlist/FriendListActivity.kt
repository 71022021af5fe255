/*
 * Shows a pull-to-refresh, paged list of friends driven by FriendListViewModel's LiveData. Each
 * friends emission ends any refresh or load-more and redraws the list, mCloseLoadMore switches
 * paging, and mEmptyInfo fills the empty-state image and text. Refresh and onStart both turn
 * load-more back on and request the first page, while load-more asks the view model for the next
 * one. The adapter is created on the first friends emission and reused after that.
 */
package com.quanedex.xiaozhuo.ui.friend.friendlist

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.visitor.EmptyInfo
import com.quanedex.xiaozhuo.utils.OnItemClickListener

class FriendListActivity : BaseActivity() {
    /**
     * The view model comes from ViewModelProvider, so the same instance survives configuration
     * changes; lazy waits until first use, when application is available.
     */
    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(FriendListViewModel::class.java) }
    private var mFriendListAdapter: FriendListAdapter? = null

    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun initPage() {
        findViewById<Toolbar>(R.id.common_toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<Toolbar>(R.id.common_toolbar).navigationIcon = BitmapUtil.getNavigationIcon(this)
        findViewById<RecyclerView>(R.id.recycler_view_friend).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.tv_common_toolbar_title).text = getString(R.string.friend)
        // With this activity as owner, LiveData delivers values only while the activity is at
        // least started.
        mViewModel.friends.observe(this, Observer<List<Friend>> {
            updateFriends(it)
        })
        // A true emission turns load-more off; a false one turns it back on.
        mViewModel.mCloseLoadMore.observe(this, Observer<Boolean> {
            findViewById<SmartRefreshLayout>(R.id.refresh_friend).setEnableLoadMore(it != true)
        })
        mViewModel.mEmptyInfo.observe(this, Observer<EmptyInfo> {
            ImageUtil.showImageView(this@FriendListActivity, findViewById(R.id.iv_no_friend), it.image_url)
            findViewById<TextView>(R.id.tv_no_friend).text = it.empty_text
        })
        findViewById<SmartRefreshLayout>(R.id.refresh_friend).setOnRefreshListener {
            // Load-more is turned back on first because an earlier true from mCloseLoadMore would
            // otherwise keep paging off after a refresh.
            findViewById<SmartRefreshLayout>(R.id.refresh_friend).setEnableLoadMore(true)
            mViewModel.requestFriendListForFirst()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_friend).setOnLoadMoreListener {
            mViewModel.requestFriendList()
        }
    }

    /**
     * This runs each time the screen returns to the foreground, so the list reloads from the first
     * page then, not only on creation.
     */
    override fun onStart() {
        super.onStart()
        findViewById<SmartRefreshLayout>(R.id.refresh_friend).setEnableLoadMore(true)
        mViewModel.requestFriendListForFirst()
    }

    private fun updateFriends(friendResponseBodyData: List<Friend>) {
        // Both finish calls run whichever gesture started the load, so no spinner is left running.
        findViewById<SmartRefreshLayout>(R.id.refresh_friend).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh_friend).finishLoadMore()
        // Only an empty list shows the placeholder; its image and text are set separately from
        // mEmptyInfo.
        findViewById<LinearLayout>(R.id.ll_no_friend).visibility = if (friendResponseBodyData.isEmpty()) View.VISIBLE else View.GONE
        // The adapter gets its data before it is attached, because its lateinit list would throw
        // if getItemCount ran first. Later emissions replace the whole list and redraw every row.
        if (mFriendListAdapter == null) {
            mFriendListAdapter = FriendListAdapter(this)
            mFriendListAdapter?.setItemClickListener(object : OnItemClickListener<Friend> {
                override fun onAvatarItemClick(data: Friend, view: View?) {
                    SchemeUtil.openWebViewOrScheme(this@FriendListActivity, data.personal_link, null)
                }

                override fun onItemClick(data: Friend, view: View?) {
                    SchemeUtil.openWebViewOrScheme(this@FriendListActivity, data.personal_link, null)
                }

                override fun onFunctionItemClick(data: Friend, view: View?) {
                }
            })
            mFriendListAdapter?.setData(friendResponseBodyData)
            findViewById<RecyclerView>(R.id.recycler_view_friend).adapter = mFriendListAdapter
        } else {
            mFriendListAdapter?.setData(friendResponseBodyData)
            mFriendListAdapter?.notifyDataSetChanged()
        }
    }

    override fun getViewPage(): Int {
        return R.layout.friend_list_activity
    }
}
