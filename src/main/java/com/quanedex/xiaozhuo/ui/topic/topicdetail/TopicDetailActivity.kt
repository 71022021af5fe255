/*
 * Topic detail screen that only inflates its layout. It sets up nothing and has no lifecycle
 * observer.
 */
package com.quanedex.xiaozhuo.ui.topic.topicdetail

import androidx.lifecycle.LifecycleObserver
import com.quanedex.framework.base.BaseActivity
import com.quanedex.xiaozhuo.R

class TopicDetailActivity : BaseActivity() {
    override fun getViewPage(): Int = R.layout.topic_detail_content_item


    override fun initPage() {
    }

    override fun getLifecycleObserver(): LifecycleObserver? = null

}
