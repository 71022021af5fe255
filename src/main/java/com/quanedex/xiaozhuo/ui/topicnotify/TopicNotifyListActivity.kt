/*
 * Shows a refreshable, pageable list of topic notifications driven by TopicNotifyListViewModel.
 * initPage registers the LiveData observers and then requests the first page. Each list from
 * mTopicNotifies goes through updateTopicNotifies. Pull-to-refresh and the reload button restart
 * from the first page, and load-more asks for the next one. The flags isFirst and isShow carry
 * state between the observers and decide when the empty view and the failure view appear.
 */
package com.quanedex.xiaozhuo.ui.topicnotify

import android.view.View
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import kotlinx.android.synthetic.main.topic_notify_list_activity.*

class TopicNotifyListActivity : BaseActivity() {
    // Hands the view model to BaseActivity as its lifecycle observer, and this first access also
    // creates mViewModel through the lazy block.
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }
    // Set to true once any non-empty list has been shown and never reset, so a later failure
    // leaves the loaded list on screen instead of showing the failure view.
    private var isShow = false
    private var mTopicNotifyListAdapter: TopicNotifyListAdapter? = null
    // Obtained through AndroidViewModelFactory, so the same instance is kept across configuration
    // changes of this activity.
    private val mViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )[TopicNotifyListViewModel::class.java]
    }
    override fun initPage() {
        // 标题栏设置
        showLoadingDialog()
        common_toolbar.setNavigationOnClickListener { finish() }
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        recycler_view_topic_notify.layoutManager = LinearLayoutManager(this)
        tv_common_toolbar_title.text = getString(R.string.topic_notify)
        mViewModel.mTopicNotifies.observe(this, { updateTopicNotifies(it) })
        mViewModel.toastString.observe(this, {
            showToast(it)
        })
        mViewModel.mCloseLoadMore.observe(this,{
            // A pull-to-refresh turns load-more back on.
            refresh_topic_notify.setEnableLoadMore(false)
        })
        mViewModel.mEmptyInfo.observe(this, {
            ImageUtil.showImageView(this, iv_no_topic_notify, it.image_url);
            tv_no_topic_notify.text = it.empty_text
        })

        mViewModel.failed.observe(this, {
            if(it && !isShow){
                ll_notify_failed.visibility = View.VISIBLE
            }else{
                ll_notify_failed.visibility = View.GONE
            }
        })

        mViewModel.mFinishLoad.observe(this,{
            dismissLoadingDialog()
            refresh_topic_notify.finishLoadMore()
            refresh_topic_notify.finishRefresh()
        })
        tv_notify_reload.clickDelay {
            showLoadingDialog()
            mViewModel.requestTopicNotifyListForFirst()
        }
        refresh_topic_notify.setOnRefreshListener {
            refresh_topic_notify.setEnableLoadMore(true)
            mViewModel.requestTopicNotifyListForFirst()
        }

        refresh_topic_notify.setOnLoadMoreListener {
            mViewModel.requestTopicNotifyList()
        }
        // Issued only after every observer is registered, while the loading dialog is already
        // showing.
        mViewModel.requestTopicNotifyListForFirst()
    }

    override fun onResume() {
        super.onResume()
    }

    // True only until the first list arrives.
    var isFirst = true;
    private fun updateTopicNotifies(topicNotifies: MutableList<TopicNotify>) {
        refresh_topic_notify.finishRefresh()
        refresh_topic_notify.finishLoadMore()
        // For example, an empty first delivery keeps the empty view GONE, and an empty list after
        // that shows it.
        ll_no_topic_notify.visibility = if(topicNotifies.size == 0 && !isFirst){
            View.VISIBLE
        }else{
            View.GONE
        }
        // The first delivery leaves the loading dialog up, and the mFinishLoad observer also
        // dismisses it.
        if(!isFirst){
            dismissLoadingDialog()
        }
        isFirst = false
        if(topicNotifies.size > 0){
            isShow = true
        }
        // The adapter is built on the first delivery and reused afterwards, so each later list
        // replaces its data and redraws the whole list with notifyDataSetChanged.
        if (mTopicNotifyListAdapter == null) {
            mTopicNotifyListAdapter = TopicNotifyListAdapter(this).also {
                it.setItemClickListener(object : TopicNotifyListAdapter.OnItemClickListener {
                    override fun onItemClick(topicNotify: TopicNotify, view: View) {
                        // item clicks trigger no action
                    }
                })
                it.setData(topicNotifies)
            }
            recycler_view_topic_notify.adapter = mTopicNotifyListAdapter
        } else {
            mTopicNotifyListAdapter?.setData(topicNotifies)
            mTopicNotifyListAdapter?.notifyDataSetChanged()
        }
    }

    override fun getViewPage(): Int {
        return R.layout.topic_notify_list_activity
    }
}
