/*
 * Shows a refreshable, paged list of talk items under a header, fed by LiveData from
 * TalkViewModel. initPage creates the view model, sets status bar flags, subscribes to each
 * LiveData, connects reload, refresh and load-more to the view model's request methods, and then
 * makes the first request. Each data or finish signal closes the loading dialog and both refresh
 * indicators. The header info from talkTopData is kept and applied by setAdapter along with each
 * list.
 */
package com.quanedex.xiaozhuo.ui.talk

import android.os.Build
import android.view.View
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import kotlinx.android.synthetic.main.talk_fragment.*

class TalkFragment : BaseFragment() {
    // Becomes true after the first setAdapter call and is never reset in this class.
    private var isShow: Boolean = false
    private var talkAdapter: TalkAdapter? = null
    private var topInfo: TopInfo? = null

    override fun getViewPage(): Int {
        return R.layout.talk_fragment
    }

    // Assigned only in initPage, so getLifecycleObserver must not be called before initPage or
    // Kotlin throws UninitializedPropertyAccessException.
    private lateinit var mViewModel: TalkViewModel
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun initPage() {
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)).get(TalkViewModel :: class.java)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older devices get only the
        // fullscreen layout flag, which lets content draw under the status bar.
        if (Build.VERSION.SDK_INT >= 23) {
            val decorView = activity!!.window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            val decorView = activity!!.window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // The failure view only shows while no data has been displayed yet
        mViewModel.failed.observe(this, Observer {
            if (it && !isShow) {
                ll_talk_failed.visibility = View.VISIBLE
            } else {
                ll_talk_failed.visibility = View.GONE
            }
        })
        // Only closes the loading UI; no list or header data comes with this signal.
        mViewModel.mFinishLoad.observe(this, Observer {
            dismissLoadingDialog()
            sl_talk.finishRefresh()
            sl_talk.finishLoadMore()
        })
        // Only caches the header, which is shown at the next talkData delivery through setAdapter.
        mViewModel.talkTopData.observe(this, Observer {
            dismissLoadingDialog()
            sl_talk.finishRefresh()
            sl_talk.finishLoadMore()
            topInfo = it
        })
        mViewModel.talkData.observe(this, Observer {
            dismissLoadingDialog()
            sl_talk.finishRefresh()
            sl_talk.finishLoadMore()
            setAdapter(it)
        })
        mViewModel.next.observe(this, Observer {
            // Load-more is enabled only when next is exactly 1; null, 0 or any other value turns
            // it off.
            if (it == null || it != 1) {
                sl_talk.setEnableLoadMore(false)
            } else {
                sl_talk.setEnableLoadMore(true)
            }
        })
        tv_talk_reload.clickDelay {
            showLoadingDialog()
            mViewModel.requestTalkForFirst()
        }
        // Load-more asks for the following page, while pull-to-refresh and the reload button both
        // restart from the first request.
        sl_talk.setOnLoadMoreListener(OnLoadMoreListener {
            mViewModel.requestTalkData()
        })
        sl_talk.setOnRefreshListener(OnRefreshListener {
            mViewModel.requestTalkForFirst()
        })
        mViewModel.requestTalkForFirst()
    }

    // The first call creates the adapter and layout manager; later calls replace the data and
    // redraw the whole list. topInfo must already be set by the talkTopData observer.
    private fun setAdapter(data: List<TalkItem>) {
        if (talkAdapter == null) {
            talkAdapter = TalkAdapter(context!!)
            talkAdapter?.setData(data)
            talkAdapter?.setHeaderData(topInfo!!)
            rv_talk.layoutManager = LinearLayoutManager(context)
            rv_talk.adapter = talkAdapter
        } else {
            talkAdapter?.setData(data)
            talkAdapter?.setHeaderData(topInfo!!)
            talkAdapter?.notifyDataSetChanged()
        }
        isShow = true
    }

    // Sets the same window-wide status bar flags as initPage each time the fragment is shown
    // again.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (Build.VERSION.SDK_INT >= 23) {
                val decorView = activity!!.window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                val decorView = activity!!.window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }
    }

    // Jumps to the first position with no scroll animation.
    fun scrollToTop() {
        rv_talk.scrollToPosition(0)
    }
}
