/*
 * Routes tag requests through the base model's shared request helper. Each method hands the
 * endpoint's Flowable and the callback to the inherited request and returns its
 * ResourceSubscriber, which the caller can dispose.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.tag

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.subscribers.ResourceSubscriber

class TagModel : BaseModelImpl<TagApi>() {

    /**
     * Gives the base model the TagApi class matching its type argument.
     */
    override fun getService(): Class<TagApi> {
        return TagApi::class.java
    }

    fun getTag(
        params: Map<String, String>,
        callback: ICallBack<TagBean>
    ): ResourceSubscriber<TagBean> {
        return request(mService.getTag(params), callback)
    }

    fun commitTag(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<Boolean>>
    ): ResourceSubscriber<ResponseBean<Boolean>> {
        return request(mService.commitTag(params), callback)
    }


}
