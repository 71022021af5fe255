/*
 * Shows a pull-to-refresh list of TopicParticipateItem entries backed by
 * TopicParticipateViewModel. initPage creates the view model, subscribes to its LiveData and
 * requests the first page. Each list the view model posts replaces the adapter's data, and a close
 * signal turns paging off until the next refresh.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

import android.view.View
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.xiaozhuo.R
import kotlinx.android.synthetic.main.activity_topic_participate.*

class TopicParticipateActivity : BaseActivity() {
    private lateinit var mViewModel: TopicParticipateViewModel
    private var adapter: TopicParticipateAdapter? = null
    // This reads the lateinit mViewModel, so it must be called only after initPage has assigned
    // it.
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun getViewPage(): Int {
        return R.layout.activity_topic_participate
    }

    override fun initPage() {
        showLoadingDialog()
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(TopicParticipateViewModel::class.java)
        // Once the view model signals there are no more pages, load-more stays off until a refresh
        // turns it back on.
        mViewModel.mCloseLoadMore.observe(this, Observer {
            topic_swiperefresh.setEnableLoadMore(false)
        })
        // 首次获取话题列表
        mViewModel.requestTopicParticpateListForFirst()
        common_toolbar.setNavigationIcon(BitmapUtil.getNavigationIcon(this))
        common_toolbar.setNavigationOnClickListener { finish() }
        tv_common_toolbar_title.text = "我参与的话题"
        tv_common_toolbar_subtitle.visibility = View.GONE
        mViewModel.mTopicNotifies.observe(this, Observer {
            dismissLoadingDialog()
            setTopicAdapter(it)
        })
        // A refresh turns load-more back on and restarts from the first page.
        topic_swiperefresh.setOnRefreshListener {
            topic_swiperefresh.setEnableLoadMore(true)
            mViewModel.requestTopicParticpateListForFirst()
        }
        topic_swiperefresh.setOnLoadMoreListener {
            mViewModel.requestParticpateTopic()
            adapter!!.notifyDataSetChanged()
        }
    }

    private fun setTopicAdapter(list: List<TopicParticipateItem>) {
        // Both indicators are stopped on every delivery, because one observer handles both refresh
        // and load-more results.
        topic_swiperefresh.finishLoadMore()
        topic_swiperefresh.finishRefresh()
        ll_topic_nothing.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        // The adapter and layout manager are set up once, on the first delivery; later lists
        // replace the data and redraw the whole list.
        if (adapter == null) {
            adapter = TopicParticipateAdapter(this)
            adapter!!.setData(list)
            rv_topic.layoutManager = LinearLayoutManager(this)
            rv_topic.adapter = adapter
        } else {
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
        }
    }
}
