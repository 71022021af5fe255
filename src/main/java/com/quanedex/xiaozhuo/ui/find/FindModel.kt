/*
 * Fetches three kinds of find-page data (head banner, item list and like data) by building a
 * FindApi call from the caller's query map. It hands that call and the callback to the inherited
 * request helper and returns the ResourceSubscriber that request produces.
 */
package com.quanedex.xiaozhuo.ui.find

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import io.reactivex.subscribers.ResourceSubscriber

class FindModel : BaseModelImpl<FindApi>() {
    /**
     * Names FindApi as the service interface for the inherited base class.
     */
    override fun getService(): Class<FindApi> = FindApi::class.java

    fun getFindHeadBanner(params: Map<String, String>, callback: ICallBack<FindHeadBannerBean>): ResourceSubscriber<FindHeadBannerBean> {
        return request(mService.getFindHeadBannerData(params), callback)
    }
    fun getFindData(params: Map<String, String>, callback: ICallBack<ResponseBean<FindItemData>>)
            : ResourceSubscriber<ResponseBean<FindItemData>> {
        return request(mService.getFindData(params), callback)
    }

    fun getFindLikeData(params: Map<String, String>
                        , callback: ICallBack<FindLikeBean>): ResourceSubscriber<FindLikeBean> {
        return request(mService.getFindLikeData(params), callback)
    }
}
