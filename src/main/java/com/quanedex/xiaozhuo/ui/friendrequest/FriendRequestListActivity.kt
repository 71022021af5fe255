/*
 * Shows a pull-to-refresh, load-more list of friend requests whose rows, empty-state content,
 * toasts and soul-mate events all arrive as FriendRequestListViewModel LiveData observed in
 * initPage. The first page is requested in onStart and on refresh, and both re-enable load more.
 * Load more calls requestFriendRequestList, and any mCloseLoadMore emission switches load more
 * off. Every list emission goes through updateFriendRequests, which ends both spinners, toggles
 * the empty view and feeds the adapter.
 */
package com.quanedex.xiaozhuo.ui.friendrequest

import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.utils.OnItemClickListener

import kotlinx.android.synthetic.main.friend_request_list_activity.*

class FriendRequestListActivity : BaseActivity() {

  // Created lazily on first access and also returned by getLifecycleObserver, so the lifecycle
  // observer and the LiveData source are one instance.
  private val mViewModel by lazy {
    ViewModelProvider(
      this,
      ViewModelProvider.AndroidViewModelFactory.getInstance(application)
    )[FriendRequestListViewModel::class.java]
  }
  private var mFriendRequestListAdapter: FriendRequestListAdapter? = null

  override fun getViewPage(): Int {
    return R.layout.friend_request_list_activity
  }

  override fun getLifecycleObserver(): LifecycleObserver {
    return mViewModel
  }

  override fun initPage() {
    findViewById<Toolbar>(R.id.common_toolbar).setNavigationOnClickListener {
      finish()
    }
    common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
    recycler_view_friend_request.layoutManager = LinearLayoutManager(this)
    tv_common_toolbar_title.text = getString(R.string.friend_request)

    mViewModel.mFriendRequests.observe(this) {
      updateFriendRequests(it)
    }
    // The emitted value is ignored; load more stays off until a refresh or the next onStart turns
    // it back on.
    mViewModel.mCloseLoadMore.observe(this) {
      refresh_friend_request.setEnableLoadMore(false)
    }
    mViewModel.toastString.observe(this) {
      showToast(it)
    }

    mViewModel.mSoulMate.observe(this) {
      SoulMateDialogActivity.open(this, it)
    }

    mViewModel.mEmptyInfo.observe(this) {
      ImageUtil.showImageView(this, iv_no_friend_request, it.image_url)
      tv_no_friend_request.text = it.empty_text
    }

    // Load more is re-enabled before the first page is requested because an earlier mCloseLoadMore
    // may have disabled it.
    refresh_friend_request.setOnRefreshListener {
      refresh_friend_request.setEnableLoadMore(true)
      mViewModel.requestFriendRequestListForFirst()
    }
    refresh_friend_request.setOnLoadMoreListener {
      mViewModel.requestFriendRequestList()
    }
  }

  // This runs every time the activity becomes visible, so coming back from a chat or web page
  // reloads the list from its first page.
  override fun onStart() {
    super.onStart()
    refresh_friend_request.setEnableLoadMore(true)
    mViewModel.requestFriendRequestListForFirst()
  }

  private fun updateFriendRequests(it: List<FriendRequest>) {
    // Both spinners are stopped because the same observer handles results from a refresh and from
    // a load more.
    refresh_friend_request.finishRefresh()
    refresh_friend_request.finishLoadMore()
    ll_no_friend_request.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
    // The adapter and its click listener are built only on the first emission; later emissions
    // reuse them and redraw every row with notifyDataSetChanged.
    if (mFriendRequestListAdapter == null) {
      mFriendRequestListAdapter = FriendRequestListAdapter(this)
      mFriendRequestListAdapter?.setItemClickListener(object : OnItemClickListener<FriendRequest> {
        override fun onAvatarItemClick(data: FriendRequest, view: View?) {
          SchemeUtil.openWebViewOrScheme(this@FriendRequestListActivity, data.personal_link, null)
        }

        override fun onItemClick(data: FriendRequest, view: View?) {
          SchemeUtil.openWebViewOrScheme(this@FriendRequestListActivity, data.personal_link, null)
        }

        override fun onFunctionItemClick(data: FriendRequest, view: View?) {
          when (view?.id) {
            R.id.tv_friend_request_list_agree -> {
              // The agree button passes the account id as text with status 1 to the view model.
              mViewModel.changeFriendStatus(data.account_id.toString(), 1)
            }

            R.id.tv_friend_request_list_send_message -> {
              ChatActivity.open(this@FriendRequestListActivity, data.account_id)
            }
          }
        }
      })
      mFriendRequestListAdapter?.setData(it)
      recycler_view_friend_request.adapter = mFriendRequestListAdapter
    } else {
      mFriendRequestListAdapter?.setData(it)
      mFriendRequestListAdapter?.notifyDataSetChanged()
    }
  }
}
