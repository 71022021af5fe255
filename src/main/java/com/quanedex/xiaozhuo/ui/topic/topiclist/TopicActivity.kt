/*
 * Topic list screen. A TopicViewModel fetches pages and publishes the list through mTopicNotifies,
 * and this activity renders that list into rv_topic. Pull-to-refresh requests the first page again
 * and turns load-more back on. Load-more requests another page, and an emission on mCloseLoadMore
 * turns load-more off. A loading dialog stays up until the first list arrives, decorative bubbles
 * animate in after two seconds, and a bottom mask hides once the list reaches its end.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.xiaozhuo.R

class TopicActivity : BaseActivity() {

    private lateinit var mViewModel: TopicViewModel
    private var adapter: TopicHomeAdapter? = null

    override fun getViewPage(): Int = R.layout.topic_activity

    /**
     * This reads the lateinit mViewModel, so it is valid only after initPage has assigned it.
     */
    override fun getLifecycleObserver(): LifecycleObserver? = mViewModel

    override fun initPage() {
        showLoadingDialog()


        // AndroidViewModelFactory keeps the model in this activity's ViewModelStore, so a rotation
        // reuses the same instance.
        mViewModel =
            ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
                .get(TopicViewModel::class.java)


        //关流
        mViewModel.mCloseLoadMore.observe(this, Observer {
            // Once load-more is switched off, only pull-to-refresh turns it back on.
            findViewById<SmartRefreshLayout>(R.id.topic_swiperefresh).setEnableLoadMore(false)
        })
        // The request starts before mTopicNotifies is observed. LiveData still hands the latest
        // value to the observer once it becomes active.
        mViewModel.requestTopicListForFirst()

        findViewById<Toolbar>(R.id.common_toolbar).navigationIcon = BitmapUtil.getNavigationIcon(this)



        findViewById<Toolbar>(R.id.common_toolbar).setNavigationOnClickListener {
            finish()
        }
        //title设置
        findViewById<TextView>(R.id.tv_common_toolbar_title).text = "话题"
        //副标题
        findViewById<TextView>(R.id.tv_common_toolbar_subtitle).visibility = View.GONE
        // Every emission, whether from the first page, a refresh or a load-more, closes the
        // loading dialog and redraws the list.
        mViewModel.mTopicNotifies.observe(this, Observer { topicBeans ->  //数据变化通知
            dismissLoadingDialog()
            setTopicAdapter(topicBeans)
        })

        findViewById<SmartRefreshLayout>(R.id.topic_swiperefresh).setOnRefreshListener {
            //下拉刷新
            findViewById<SmartRefreshLayout>(R.id.topic_swiperefresh).setEnableLoadMore(true)
            mViewModel.requestTopicListForFirst()
        }

        findViewById<SmartRefreshLayout>(R.id.topic_swiperefresh).setOnLoadMoreListener {
            //加载更多
            mViewModel.requestTopic()
        }

        // This runs 2000 ms after posting, through the view's handler. The bubbles become visible
        // just before their zoom-in animations start.
        findViewById<ImageView>(R.id.bubble_left_dis).postDelayed({
            //显示之前不显示气泡
            findViewById<ImageView>(R.id.bubble_left_dis).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.bubble_right_dis).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.bubble_left_dis).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in_left
                )
            )
            findViewById<ImageView>(R.id.bubble_right_dis).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in_right
                )
            )
        }, 2000)

        //用户滑动监听
        findViewById<RecyclerView>(R.id.rv_topic).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false when no content lies below, so the mask is
                // hidden at the bottom and shown everywhere else.
                if (!recyclerView.canScrollVertically(1)) {
                    findViewById<ImageView>(R.id.iv_topic_mask).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_topic_mask).visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * This ends both the refresh and the load-more indicator, whichever one triggered the load.
     * The first call creates the adapter and layout manager. Later calls replace the data and
     * rebind every row with notifyDataSetChanged.
     */
    private fun setTopicAdapter(topicBeans: List<TopicItem>) {
        findViewById<SmartRefreshLayout>(R.id.topic_swiperefresh).finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.topic_swiperefresh).finishRefresh()
        if (adapter == null) {
            adapter = TopicHomeAdapter(this)
            adapter!!.setData(topicBeans)
            findViewById<RecyclerView>(R.id.rv_topic).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rv_topic).adapter = adapter
        } else {
            adapter!!.setData(topicBeans)
            adapter!!.notifyDataSetChanged()
        }
    }

}
