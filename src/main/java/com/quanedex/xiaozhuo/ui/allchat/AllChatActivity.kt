/*
 * Shows the comment list for one thread, whose id is passed in through an Intent extra. The screen
 * wires its views to LiveData from AllChatViewModel and sends the first request at the end of
 * initPage. Pull-to-refresh and the reload button call requestCommentDataForFirst, and load-more
 * calls requestCommentData. Each list that arrives goes to updateTopicNotifies, which replaces the
 * adapter's data. Two flags, isFirst and isShow, decide when the empty view and the failure view
 * may appear.
 */
package com.quanedex.xiaozhuo.ui.allchat

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.home.CommentItem

class AllChatActivity : BaseActivity() {


    companion object {
        private const val THREAD_ID = "thread_id"
        /**
         * Starts this screen with the thread id as an extra; initPage reads it back under the same
         * key.
         */
        fun open(context:Context,threadId:String){
            val intent = Intent(context, AllChatActivity::class.java)
            intent.putExtra(THREAD_ID, threadId)
            context.startActivity(intent)
        }
    }
    private var threadId = ""
    /**
     * Scoped to this activity through the AndroidViewModelFactory and created on first access. It
     * is also returned as the lifecycle observer, so it receives this activity's lifecycle events.
     */
    private val mViewModel: AllChatViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )[AllChatViewModel::class.java]
    }

    /**
     * Becomes true once any non-empty list arrives and is never reset, so later failures keep the
     * failure layout hidden.
     */
    private var isShow = false

    private var mTopicNotifyListAdapter: AllChatAdapter? = null
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun getViewPage(): Int {
        return R.layout.topic_notify_list_activity
    }

    /**
     * True until the first commentData delivery. On that delivery the empty view stays hidden and
     * the loading dialog is left for mFinishLoad to dismiss.
     */
    var isFirst = true
    override fun initPage() {
         // If the extra is missing, threadId stays empty and the requests are still sent with it.
         if (intent.getStringExtra(THREAD_ID) != null){
             threadId = intent.getStringExtra(THREAD_ID)!!
         }
        showLoadingDialog()
        findViewById<Toolbar>(R.id.common_toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<Toolbar>(R.id.common_toolbar).navigationIcon =
            BitmapUtil.getNavigationIcon(this)
        findViewById<RecyclerView>(R.id.recycler_view_topic_notify).layoutManager =
            LinearLayoutManager(this)
        findViewById<TextView>(R.id.tv_common_toolbar_title).text = "大家都在聊"
        mViewModel.toastString.observe(this) {
            showToast(it)
        }
        // Nothing in this screen turns load-more back on after the view model signals this.
        mViewModel.mCloseLoadMore.observe(this) {
            findViewById<SmartRefreshLayout>(R.id.refresh_topic_notify).setEnableLoadMore(false)
        }
        mViewModel.mEmptyInfo.observe(this) {
            ImageUtil.showImageView(this, findViewById<ImageView>(R.id.iv_no_topic_notify), it.image_url)
            findViewById<TextView>(R.id.tv_no_topic_notify).text = it.empty_text
        }
        // Example: failed=true before any items arrive shows the layout, while failed=true after a
        // 3-item list stays hidden because isShow is true.
        mViewModel.failed.observe(this) {
            if (it && !isShow) {
                findViewById<LinearLayout>(R.id.ll_notify_failed).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_notify_failed).visibility = View.GONE
            }
        }
        mViewModel.commentData.observe(this) {
            updateTopicNotifies(it)
        }
        // Ends both the refresh and load-more indicators, whichever one started the request.
        mViewModel.mFinishLoad.observe(this) {
            dismissLoadingDialog()
            findViewById<SmartRefreshLayout>(R.id.refresh_topic_notify).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.refresh_topic_notify).finishRefresh()

        }
        findViewById<TextView>(R.id.tv_notify_reload).clickDelay {
            showLoadingDialog()
            mViewModel.requestCommentDataForFirst(threadId)
        }

        findViewById<SmartRefreshLayout>(R.id.refresh_topic_notify).setOnRefreshListener {
            mViewModel.requestCommentDataForFirst(threadId)
        }

        findViewById<SmartRefreshLayout>(R.id.refresh_topic_notify).setOnLoadMoreListener {
            mViewModel.requestCommentData(threadId)
        }
        // Sent only after every observer above has been registered.
        mViewModel.requestCommentDataForFirst(threadId)
    }

    override fun onResume() {
        super.onResume()
    }

    private fun updateTopicNotifies(it: MutableList<CommentItem>) {
        findViewById<SmartRefreshLayout>(R.id.refresh_topic_notify).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh_topic_notify).finishLoadMore()
        // Example: an empty first delivery keeps the empty view hidden, while an empty later
        // delivery shows it.
        findViewById<LinearLayout>(R.id.ll_no_topic_notify).visibility =
            if (it.size == 0 && !isFirst) LinearLayout.VISIBLE else View.GONE
        if (!isFirst){
            dismissLoadingDialog()
        }
        isFirst = false

        // once data has been shown, a later failure no longer shows the failure view
        if (it.size > 0) {
            isShow = true
        }
        // The first call creates the adapter with a no-op click listener and attaches it. Later
        // calls reuse it and redraw the whole list with notifyDataSetChanged.
        if (mTopicNotifyListAdapter == null) {
            mTopicNotifyListAdapter = AllChatAdapter(this)
            mTopicNotifyListAdapter!!.setItemClickListener(object : AllChatAdapter.OnItemClickListener{
                override fun onItemClick(topicNotify: CommentItem, view: View) {

                }
            })
            mTopicNotifyListAdapter!!.setData(it)
            findViewById<RecyclerView>(R.id.recycler_view_topic_notify).adapter = mTopicNotifyListAdapter!!
        } else {
            mTopicNotifyListAdapter!!.setData(it)
            mTopicNotifyListAdapter!!.notifyDataSetChanged()
        }
    }
}
