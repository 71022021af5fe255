/*
 * Loads a thread's comments one page at a time and publishes them through LiveData.
 * requestCommentDataForFirst resets the page counter, then requestCommentData sends p, size and
 * threadId through the model inside makeRequest. The callback replaces the list on page 1 and
 * appends on later pages. Both paths report loading and failure through mFinishLoad and failed.
 * The counter p is shared state that every response advances, so each request reads whatever page
 * the previous response left behind.
 */
package com.quanedex.xiaozhuo.ui.allchat

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.home.CommentBean
import com.quanedex.xiaozhuo.ui.home.CommentItem
import com.quanedex.xiaozhuo.ui.visitor.EmptyInfo
import com.quanedex.xiaozhuo.utils.params.PublicParams

class AllChatViewModel(
    application: Application
) : BaseViewModel(application) {

    /**
     * Starts as an empty list so the callback's list!! never meets null, and the same list
     * instance is mutated and re-posted on every page.
     */
    val commentData: MutableLiveData<MutableList<CommentItem>> by lazy {
        MutableLiveData<MutableList<CommentItem>>().apply {
            value = mutableListOf()
        }
    }

    private val mModel: AllChatModel by lazy {
        ModelManager.getModel(AllChatModel::class.java)
    }

    val mEmptyInfo: MutableLiveData<EmptyInfo> by lazy {
        MutableLiveData<EmptyInfo>()
    }

    // 分页页码
    var p = 1
    /**
     * Page size sent as the size parameter.
     */
    var size = 20

    /**
     * 请求评论列表-从第一页开始
     */
    fun requestCommentDataForFirst(threadId: String) {
        // Resetting to 1 makes the callback clear the old items instead of appending.
        p = 1
        requestCommentData(threadId)
    }

    /**
     * 请求评论列表
     */
    fun requestCommentData(threadId: String) {
        makeRequest(
            mModel.getTopicNotifyList(
                this.buildParams(p, size, threadId),
                object : ICallBack.CallBackImpl<ResponseBean<CommentBean>>() {
                    override fun onNext(responseBean: ResponseBean<CommentBean>?) {
                        update(mFinishLoad, true)
                        val list = commentData.value
                        // Captured before p++; for example p = 1 gives firstPage true, and the
                        // next call then asks for page 2.
                        val firstPage = p == 1
                        p++
                        if (responseBean != null && responseBean.error_code == 0 && responseBean.data != null) {
                            val bean = responseBean.data
                            if (firstPage) {
                                // Clearing only on page 1 lets a refresh replace the list while
                                // later pages extend it.
                                list!!.clear()
                            }
                            list!!.addAll(bean!!.list)
                            update(commentData, list)
                            update(failed, false)
                        } else {
                            // On a non-zero error_code the list is left unchanged and only the
                            // server message, if any, is shown.
                            responseBean?.message?.let { update(mToastString, it) }
                        }
                    }

                    // p is not advanced here, so a retry asks for the same page again.
                    override fun onError(e: String) {
                        super.onError(e)
                        update(mFinishLoad, true)
                        update(failed, true)
                    }
                }
        ))
    }

    /**
     * build request params
     */
    private fun buildParams(p: Int, size: Int, threadId: String): Map<String, String> {
        // The shared public parameter map gets p, size and thread_id added on top, replacing any
        // entries with those keys.
        val param = PublicParams.getParamsMap()
        param["p"] = p.toString()
        param["size"] = size.toString()
        param["thread_id"] = threadId
        return param
    }

}
