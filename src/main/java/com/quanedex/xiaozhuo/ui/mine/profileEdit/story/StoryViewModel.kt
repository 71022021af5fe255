/*
 * Holds the story text typed in StoryActivity and submits it through StoryModel when commitStory
 * runs, passing the resulting subscriber to makeRequest.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.story

import android.app.Application

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.utils.params.PublicParams

class StoryViewModel(application: Application) : BaseViewModel(application) {

    var mStoryString = ""

    fun commitStory() {
        makeRequest(
            ModelManager.getModel(StoryModel::class.java).commitStory(buildCommitStoryParams(),
                object :
                    ICallBack.CallBackImpl<ResponseBean<Any?>>() {
                    override fun onNext(t: ResponseBean<Any?>?) {
                        // Only a response with non-null data posts its message as a toast; any
                        // other response shows nothing here.
                        if (t?.data != null) {
                            update(mToastString, t.message)
                        }
                    }

                })
        )
    }

    private fun buildCommitStoryParams(): MutableMap<String, String> {
        return PublicParams.getParamsMap().apply {
            // Adds the tag type and the trimmed story text to the shared public parameters.
            put("tag_type", "5")
            put("tag_name", mStoryString)
        }
    }

}
