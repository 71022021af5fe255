/*
 * Holds the comment screen's state for one topic and sends its requests through CommentModel via
 * makeRequest, publishing results through LiveData. requestComments loads pages into commentList
 * and stores topicId, which deleteComment later compares against. createComment posts a comment or
 * reply, then fetches the created item by its returned id and inserts it into commentList, so it
 * relies on commentList already holding a value. deleteComment removes an entry from the list or
 * from a comment's replies. Create and delete both post EventBus events so other screens can
 * refresh.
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
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItemData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.IRequestReplies
import com.quanedex.xiaozhuo.ui.search.FollowBean
import com.quanedex.xiaozhuo.utils.params.PublicParams

import org.greenrobot.eventbus.EventBus

class CommentViewModel(application: Application): BaseViewModel(application), IRequestReplies{

    val mModel: CommentModel by lazy {
        ModelManager.getModel(CommentModel::class.java)
    }

    val follow by lazy { MutableLiveData<FollowBean>() }

    /**
     * Set to true after a new top-level comment is created and false after a reply, so observers
     * can tell whether the list should scroll to the top.
     */
    val top by lazy { MutableLiveData<Boolean>() }

    // 评论列表
    val commentList by lazy { MutableLiveData<MutableList<CommentItem>>() }

    // page
    var p = 1
    // size
    var size = 20
    // topicId
    var topicId = ""
    // 评论的空文案以及默认留言文案
    var commentEmptyText : String? = null
    var defaultHintText : String? = null

    // 是否添加品论成功， true 回复成功  false 评论成功
    val createSuccessIsComment = MutableLiveData<Boolean>()

    /**
     * 请求品论列表数据
     */
    fun requestComments(isFirst: Boolean, id: String, commentType: String) {
        this.topicId = id
        // A first load restarts paging. Later calls continue from whatever p the last successful
        // response left behind.
        if (isFirst) {
            p = 1
        }

        val map = PublicParams.getParamsMap().apply {
            put("p", p.toString())
            put("size", this@CommentViewModel.size.toString())
            put("topic_id", this@CommentViewModel.topicId)
            put("comment_type", commentType)
        }

        makeRequest(mModel.getCommentByTopicId(map, object: ICallBack.CallBackImpl<ResponseBean<CommentItemData>>() {
            override fun onNext(t: ResponseBean<CommentItemData>?) {
                if (t == null || t.error_code != 0) return

                // The same list instance is mutated in place and then posted again, so earlier
                // pages are kept when appending.
                val lst = commentList.value?: mutableListOf()

                // p is still the page that was just requested. Page 1 replaces the list and later
                // pages append to it. For example, the first call sends p=1, clears the list and
                // leaves p=2, and the next call sends 2 and appends.
                if (p == 1) {
                    lst.clear()
                }
                p++
                lst.addAll(t.data!!.list)
                commentEmptyText = t.data!!.empty_text
                defaultHintText = t.data!!.default_hint

                update(commentList, lst)

                // 没有更多数据，关闭加载更多
                if (t.data!!.list.isEmpty()) {
                    // An empty page closes load-more, although p has already been incremented.
                    update(mCloseLoadMore, true)
                }

            }
        }))
    }

    private val sizeReply = 10
    // 用于store回复中每一个p
    val mapP = HashMap<String, Int>()
    override fun requestReplies(
        commentId: String,
        func: (isHasNext: Boolean, list: List<CommentItem>) -> Unit
    ) {
        val map = PublicParams.getParamsMap().apply {
            if (mapP.containsKey(commentId)) {
                put("p", mapP[commentId].toString())
            } else {
                mapP[commentId] = 1
                put("p", "1")
            }
            put("size", sizeReply.toString())
            put("comment_id", commentId)
        }

        makeRequest(mModel.getReplyByCommentId(map, object: ICallBack.CallBackImpl<ResponseBean<CommentItemData>>() {
            override fun onNext(t: ResponseBean<CommentItemData>?) {
                if (t == null || t.error_code != 0) return

                mapP[commentId] = mapP[commentId]!! + 1
                // The server flags a further page with next == 1, and that flag is passed to the
                // caller with this page's replies.
                func(t.data!!.next == 1, t.data!!.list)

            }
        }))

    }

    /**
     * 创建评论或者回复，
     * 根据replyId toReplyId 判断创建评论还是回复
     * 其余的必须参数：评论类型comment_type、评论内容content、评论目标的id(relation_id)
     */
    fun createComment(relationId: String, content: String, commentType: String, replyId: String? = null, toReplyId: String? = null) {
        val map = PublicParams.getParamsMap().apply {
            put("relation_id", relationId)
            put("content", content)
            put("comment_type", commentType)
            // Sending reply_id makes the request a reply, and to_reply_id also names the reply
            // being answered. Without either, a top-level comment is created.
            if (replyId != null) {
                put("reply_id", replyId)
            }
            if (toReplyId != null) {
                put("to_reply_id", toReplyId)
            }
        }

        makeRequest(mModel.createComment(map, object: ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(t: ResponseBean<Any>?) {
                if (t != null && t.error_code == 0) {

                    // 获取新创建的评论返回的id  根据id再一次获取这条评论
                    val params = PublicParams.getParamsMap()
                    // The created id is read from a map-shaped data field. Any other shape ends
                    // here, before the refresh event and the refetch.
                    if (t.data !is Map<*, *>) return
                    params["comment_id"] = (t.data!! as Map<*, *>)["id"] as String

                    // Posted as soon as creation succeeds, before the new item has been fetched
                    // back.
                    EventBus.getDefault().post(CommentHandleRefreshEvent())

                    makeRequest(mModel.getInsById(params, object: ICallBack.CallBackImpl<ResponseBean<List<CommentItem>>>(){
                        override fun onNext(t: ResponseBean<List<CommentItem>>?) {
                            if (t == null) return

                            if (t.error_code == 0 && t.data!!.isNotEmpty()) {
                                val newCommentItem = t.data!![0]

                                val list = commentList.value!!
                                // A reply_id of "0" marks a top-level comment, which goes to the
                                // front of the list. A reply is appended to its parent only when
                                // the parent is among the loaded comments, but the list is posted
                                // again either way.
                                if (newCommentItem.reply_id != "0") {
                                    val index = list.indexOfFirst { it.id == newCommentItem.reply_id }
                                    if (index >= 0) {
                                        list[index].replies!!.add(newCommentItem)
                                    }
                                } else {
                                    // 对应情况是 ：新创建的评论
                                    list.add(0, newCommentItem)
                                }
                                update(commentList, list)
                                // True when a replyId was given, meaning a reply rather than a
                                // comment was created.
                                update(createSuccessIsComment, replyId != null)
                                if (replyId == null && toReplyId == null) {
                                    update(top, true)
                                } else {
                                    update(top, false)
                                }
                            }
                        }
                    }))

                } else {
                    // Failure shows the server's message as a toast.
                    update(mToastString, t!!.message)
                }

            }
        }))
    }

    fun deleteComment(commentId: String) {
        val map = PublicParams.getParamsMap().apply {
            put("comment_id", commentId)
        }

        makeRequest(mModel.deleteComment(map, object: ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(t: ResponseBean<Any>?) {
                if (t == null || t.error_code != 0) return

                // 同步灵感更新
                EventBus.getDefault().post(CommentHandleRefreshEvent())

                // 同步灵感详情
                EventBus.getDefault().post(DeleteCommentEvent( "comment", commentId))

                // 删除评论后，更新UI
                if (commentId == topicId) {
                    update(mFinishFlag, true)
                } else {
                    // A top-level comment with a different id has its replies searched, and a
                    // matching reply is removed from them. A top-level comment whose id matches
                    // falls through to be removed itself. The break right after each removal ends
                    // iteration before the iterator advances again.
                    for (commentItem in commentList.value!!) {
                        if (commentItem.id != commentId) {
                            if (commentItem.replies == null || commentItem.replies!!.isEmpty()) {
                                continue
                            } else {
                                // 在回复中查找要删除的条目
                                val replyItem = commentItem.replies!!.firstOrNull { it.id == commentId }
                                if (replyItem != null){
                                    commentItem.replies!!.remove(replyItem)
                                    break
                                } else {
                                    continue
                                }
                            }
                        }

                        commentList.value!!.remove(commentItem)
                        break
                    }

                    // Posted even when nothing matched, so observers always receive the current
                    // list.
                    update(commentList, commentList.value!!)
                    return
                }

            }
        }))
    }

}
