/*
 * Binds StoryApi as the service and wraps its commit call in the base request helper. It returns
 * the subscriber so the caller can hand it on for tracking.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.story

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.subscribers.ResourceSubscriber

class StoryModel : BaseModelImpl<StoryApi>() {

    override fun getService(): Class<StoryApi> = StoryApi::class.java

    fun commitStory(params: Map<String, String>, callBack: ICallBack<ResponseBean<Any?>>
    ): ResourceSubscriber<ResponseBean<Any?>> {
        return request(mService.commitStory(params), callBack)
    }


}
