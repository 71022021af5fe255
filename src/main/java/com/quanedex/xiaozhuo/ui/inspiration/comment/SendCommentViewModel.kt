/*
 * Sends a new comment or reply and deletes comments, publishing results through LiveData fields
 * that a screen observes. createComment builds request parameters from PublicParams and posts
 * them. On success it passes the new comment id to commentId and requests that comment by id.
 * deleteComment posts a DeleteCommentEvent first. If the deleted id equals topicId it raises
 * mFinishFlag; otherwise it removes the matching comment or reply from commentList in place and
 * republishes the list.
 */
package com.quanedex.xiaozhuo.ui.inspiration.comment

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.inspiration.DeleteCommentEvent
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.search.FollowBean
import com.quanedex.xiaozhuo.utils.params.PublicParams
import org.greenrobot.eventbus.EventBus

class SendCommentViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Resolved from ModelManager on first use, so no model is fetched until a request is made.
     */
    private val mModel: CommentModel by lazy {
        ModelManager.getModel(CommentModel::class.java)
    }

    val follow by lazy { MutableLiveData<FollowBean>() }
    val top by lazy { MutableLiveData<Boolean>() }
    val commentId by lazy { MutableLiveData<String>() }
    val commentList by lazy { MutableLiveData<MutableList<CommentItem>>() }
    val createSuccessIsComment = MutableLiveData<Boolean>()

    var p = 1
    var size = 20
    /**
     * Compared against the deleted id in deleteComment; a match finishes the screen instead of
     * editing the list.
     */
    var topicId = ""

    var defaultHintText: String? = null
    var commentEmptyText: String? = null

    fun createComment(
        relationId: String,
        content: String,
        commentType: String,
        replyId: String? = null,
        toReplyId: String? = null
    ) {
        val params = PublicParams.getParamsMap().apply {
            put("relation_id", relationId)
            put("content", content)
            put("comment_type", commentType)
            // The reply ids are added only when non-null, so a top-level comment is sent without
            // reply_id or to_reply_id.
            replyId?.let { put("reply_id", it) }
            toReplyId?.let { put("to_reply_id", it) }
        }
        makeRequest(
            mModel.createComment(params, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
                override fun onNext(data: ResponseBean<Any>?) {
                    if (data?.error_code == 0) {
                        val mParams = PublicParams.getParamsMap()
                        // The new id is read from a map payload; any other payload shape stops
                        // here, so commentId is not updated and no follow-up request is made.
                        if (data.data !is Map<*, *>) return
                        mParams["comment_id"] = (data.data!! as Map<*, *>)["id"] as String
                        update(commentId, (data.data!! as Map<*, *>)["id"] as String)
                        makeRequest(mModel.getInsById(mParams, object :
                            ICallBack.CallBackImpl<ResponseBean<List<CommentItem>>>() {
                            override fun onNext(data: ResponseBean<List<CommentItem>>?) {
                                if (data?.error_code == 0) {
                                    val hasComments = data.data!!.isNotEmpty()
                                }
                            }
                        }))
                    } else
                        update(mToastString, data!!.message)
                }
            })
        )
    }

    fun deleteComment(commentId: String) {
        val params = PublicParams.getParamsMap()
        params["comment_id"] = commentId
        makeRequest(mModel.deleteComment(params, object :
            ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                if (data?.error_code == 0) {
                    // Posted before the local list is touched, with the type "comment" and the
                    // deleted id, so subscribers elsewhere can drop the same item.
                    EventBus.getDefault().post(DeleteCommentEvent("comment", commentId))
                    if (commentId == topicId)
                        update(mFinishFlag, true)
                    else {
                        // Drop the deleted comment, or the deleted reply, from the loaded list
                        var haveFindReply = false
                        // Searches top-level items first, then each item's replies, and stops at
                        // the first match. Each break follows its remove directly, so iteration
                        // ends before the iterator advances over the changed list. Example: for
                        // [A(replies r1, r2), B], deleting r2 removes it from A's replies, sets
                        // haveFindReply, and B is never checked.
                        for (item in commentList.value!!) {
                            if (item.id == commentId) {
                                commentList.value!!.remove(item)
                                break
                            }
                            if (!item.replies.isNullOrEmpty()) {
                                for (reply in item.replies) {
                                    if (reply.id == commentId) {
                                        item.replies.remove(reply)
                                        haveFindReply = true
                                        break
                                    }
                                }
                                if (haveFindReply)
                                    break
                            }
                        }
                        // The same list instance is set again so observers are notified of the
                        // in-place removal.
                        update(commentList, commentList.value!!)
                    }
                }
            }
        }))
    }

}
