/*
 * Each call returns a new LiveData whose starting value is an empty ArrayList, so observers first
 * see an empty feed rather than null.
 */
package com.quanedex.xiaozhuo.ui.homevideo

import androidx.lifecycle.MutableLiveData
import com.quanedex.xiaozhuo.ui.homevideo.bean.HomeVideoFeedItem

object FeedDataProvider : () -> MutableLiveData<MutableList<HomeVideoFeedItem>> {
    override fun invoke(): MutableLiveData<MutableList<HomeVideoFeedItem>> {
        return MutableLiveData<MutableList<HomeVideoFeedItem>>().apply {
            value = ArrayList()
        }
    }

}
