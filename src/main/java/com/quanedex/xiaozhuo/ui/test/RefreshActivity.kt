/*
 * Demo screen for SmartRefreshLayout. Pull-to-refresh and load-more each show a toast and close
 * their indicator after a fixed delay. Neither loads any data.
 */
package com.quanedex.xiaozhuo.ui.test

import androidx.lifecycle.LifecycleObserver
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.xiaozhuo.R

class RefreshActivity : BaseActivity() {
    override fun initPage() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout_refresh).setOnRefreshListener {
            showToast("加载")
            // The 1000 ms delay keeps the spinner visible for a second.
            it.finishRefresh(1000)
        }

        findViewById<SmartRefreshLayout>(R.id.refresh_layout_refresh).setOnLoadMoreListener {
            showToast("加载更多")
            it.finishLoadMore(1000)
        }
    }

    override fun getViewPage() = R.layout.refresh_activity

    override fun getLifecycleObserver(): LifecycleObserver? = null
}
