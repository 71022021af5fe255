/*
 * Search data model: each method builds the Flowable from mService and passes it, with the
 * caller's callback, to the inherited request. It returns the ResourceSubscriber, which is
 * Disposable.
 */
package com.quanedex.xiaozhuo.ui.search

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import io.reactivex.subscribers.ResourceSubscriber

class SearchModel : BaseModelImpl<SearchApi>() {
    /**
     * Supplies the SearchApi class to the base model.
     */
    override fun getService(): Class<SearchApi> = SearchApi::class.java


    fun getSearchData(params: Map<String, String>, callback: ICallBack<ResponseBean<NewSearchBean>>): ResourceSubscriber<ResponseBean<NewSearchBean>> {
        return request(mService.getSearchData(params), callback)
    }

    /**
     * The follow response arrives as a bare FollowBean, not wrapped in ResponseBean like the
     * search result.
     */
    fun getFollowData(params: Map<String, String>, callback: ICallBack<FollowBean>): ResourceSubscriber<FollowBean> {
        return request(mService.getFollowData(params), callback)
    }

}
