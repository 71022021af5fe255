/*
 * Shows the visitors of the current account in a pull-to-refresh list backed by
 * VisitorListViewModel. The ViewModel is the single source of state: its LiveData fields drive the
 * list, toasts, the end-of-list signal, the soul-mate dialog and the empty-state view. onStart and
 * pull-to-refresh both re-enable load-more and request the first page, while load-more asks for
 * the next one. Every list emission passes through updateVisitors, which stops the loading
 * indicators and creates the adapter on first use.
 */
package com.quanedex.xiaozhuo.ui.visitor

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.friendrequest.SoulMateDialogActivity
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.utils.OnItemClickListener

class VisitorListActivity : BaseActivity() {

    /**
     * Obtained through ViewModelProvider on first access, so the instance is kept across
     * configuration changes for this activity.
     */
    private val mViewModel: VisitorListViewModel by lazy {
        ViewModelProvider(this,ViewModelProvider.AndroidViewModelFactory.getInstance(application))[VisitorListViewModel::class.java]
    }

    /**
     * Stays null until the first list arrives; updateVisitors creates and attaches it exactly
     * once.
     */
    private var mVisitorListAdapter: VisitorListAdapter? = null
    /**
     * Hands the ViewModel to the base class as this page's lifecycle observer.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun initPage() {
        this.findViewById<Toolbar>(R.id.common_toolbar).setNavigationOnClickListener {
            this.finish()
        }

        val toolbar = this.findViewById<Toolbar>(R.id.common_toolbar)
        toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view_visitor)
        recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.tv_common_toolbar_title).text = getString(R.string.visitor)
        // Every emission goes to updateVisitors, whether it answers onStart, a refresh or a
        // load-more.
        mViewModel.visitors.observe(this){
            updateVisitors(it)
        }

        mViewModel.apply {
            toastString.observe(this@VisitorListActivity) {
                showToast(it)
            }

            // Once the ViewModel signals the end of the list, load-more is switched off. A reload
            // of the first page turns it back on.
            mCloseLoadMore.observe(this@VisitorListActivity){
                findViewById<SmartRefreshLayout>(R.id.refresh_visitor).setEnableLoadMore(false)
            }

            mSoulMate.observe(this@VisitorListActivity) {
                SoulMateDialogActivity.open(this@VisitorListActivity, it)
            }

            mEmptyInfo.observe(this@VisitorListActivity) {
                ImageUtil.showImageView(this@VisitorListActivity, findViewById(R.id.iv_no_visitor), it.image_url)
                findViewById<TextView>(R.id.tv_no_visitor).text = it.empty_text
            }
        }

        // Load-more is re-enabled before page one is requested, undoing any earlier end-of-list
        // signal.
        findViewById<SmartRefreshLayout>(R.id.refresh_visitor).setOnRefreshListener {
            findViewById<SmartRefreshLayout>(R.id.refresh_visitor).setEnableLoadMore(true)
            mViewModel.requestVisitorListForFirst()
        }

        findViewById<SmartRefreshLayout>(R.id.refresh_visitor).setOnLoadMoreListener {
            mViewModel.requestVisitorList()
        }
    }

    /**
     * Runs each time the activity becomes visible again, for example after returning from a chat
     * or profile page, so the list restarts from page one.
     */
    override fun onStart() {
        super.onStart()
        findViewById<SmartRefreshLayout>(R.id.refresh_visitor).setEnableLoadMore(true)
        mViewModel.requestVisitorListForFirst()

    }

    override fun getViewPage() = R.layout.visitor_list_activity


    private fun updateVisitors(it: List<Visitor>) {

        // Both indicators are stopped because the same LiveData answers refresh and load-more
        // requests alike.
        findViewById<SmartRefreshLayout>(R.id.refresh_visitor).apply {
            finishRefresh()
            finishLoadMore()
        }

        // The empty-state view's image and text come from mEmptyInfo; here only its visibility
        // follows the list size.
        findViewById<LinearLayout>(R.id.ll_no_visitor).visibility = if(it.isEmpty()) View.VISIBLE else View.GONE

        // The first delivery builds the adapter and its click handlers, then attaches it. Later
        // deliveries reuse it and redraw every row with notifyDataSetChanged.
        if (mVisitorListAdapter == null) {
            mVisitorListAdapter = VisitorListAdapter(this)
            mVisitorListAdapter!!.setItemClickListener(object : OnItemClickListener<Visitor> {
                override fun onItemClick(data: Visitor, view: View?) {
                    // A tap on the row and a tap on the avatar both open the visitor's
                    // personal_link.
                    SchemeUtil.openWebViewOrScheme(this@VisitorListActivity,data.personal_link, null)
                }

                override fun onAvatarItemClick(data: Visitor, view: View?) {
                    SchemeUtil.openWebViewOrScheme(this@VisitorListActivity,data.personal_link, null)
                }

                override fun onFunctionItemClick(data: Visitor, view: View?) {
                    // The function buttons are told apart by view id. A button_type other than "1"
                    // or "4" does nothing.
                    if (view?.id == R.id.tv_visitor_list_add_friend) {
                        // button type "1": apply again, "4": accept the incoming request
                        if (data.relation_status?.button_type == "1") {
                            mViewModel.applyFriend(data.account_id)
                        } else if (data.relation_status?.button_type == "4") {
                            // The account id is passed as a string, with status 1, to accept the
                            // request.
                            mViewModel.changeFriendStatus(data.account_id.toString(), 1)
                        }

                    } else if (view?.id == R.id.tv_visitor_list_send_message){
                        ChatActivity.open(this@VisitorListActivity, data.account_id)
                    }
                }
            })
            mVisitorListAdapter!!.setData(it)
            findViewById<RecyclerView>(R.id.recycler_view_visitor).adapter = mVisitorListAdapter
        } else {
            mVisitorListAdapter!!.setData(it)
            mVisitorListAdapter!!.notifyDataSetChanged()
        }
    }
}
