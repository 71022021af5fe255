/*
 * Fetches the tag list for the current tagType and submits a chosen set of tags back, publishing
 * results through LiveData. Both calls run through makeRequest with a parameter map from
 * PublicParams.getParamsMap plus "tag_type", so tagType must be set before either call. A fetched
 * result reaches mTagData only when error_code is 0 and data is present. A commit response posts
 * its message to mToastString and raises mFinishFlag.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.tag

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.utils.params.PublicParams

/**
 * 标签列表
 */
class TagViewModel(application: Application): BaseViewModel(application) {

    /**
     * Read when the parameters are built, so it must hold the right type before requestTags or
     * commitTags runs.
     */
    var tagType: Int = 0

    val mTagData: MutableLiveData<TagData> by lazy {
        MutableLiveData<TagData>()
    }

    private val mModel: TagModel by lazy {
        ModelManager.getModel(TagModel::class.java)
    }

    fun requestTags() {
        makeRequest(mModel.getTag(buildRequestTagParams(),
            object : ICallBack.CallBackImpl<TagBean>() {
                override fun onNext(data: TagBean?) {
                    if (data != null) {
                        // Only error_code 0 counts as success; any other code, or missing data, is
                        // dropped and mTagData keeps its previous value.
                        if (data.error_code != null && data.error_code == 0) {
                            if (data.data != null) {
                                update(mTagData, data.data!!)
                            }
                        }
                    }
                }
            }))
    }

    fun commitTags(tags: List<String>) {
        makeRequest(mModel.commitTag(buildCommitTagParams(tags),
            object : ICallBack.CallBackImpl<ResponseBean<Boolean>>(){
                override fun onNext(data: ResponseBean<Boolean>?) {
                    if (data != null) {
                        update(mToastString, data.message)
                        // Set for every non-null response, whatever its message says.
                        update(mFinishFlag, true)
                    }
                }
            }))
    }

    private fun buildRequestTagParams(): MutableMap<String, String> {
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["tag_type"] = tagType.toString()
        paramsMap["p"] = 1.toString()
        paramsMap["size"] = 1.toString()
        return paramsMap
    }

    private fun buildCommitTagParams(tags: List<String>): MutableMap<String, String> {
        val paramsMap = PublicParams.getParamsMap()

        val tagStringBuilder: StringBuilder = StringBuilder()
        // Puts commas only between entries: ["a","b","c"] gives "a,b,c", and an empty list gives
        // an empty tag_name.
        for (index in tags.indices) {
            tagStringBuilder.append(tags[index])
            if (index != tags.size-1) {
                tagStringBuilder.append(",")
            }
        }

        paramsMap["tag_type"] = tagType.toString()
        paramsMap["tag_name"] = tagStringBuilder.toString()
        return paramsMap
    }

}
