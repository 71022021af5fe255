/*
 * Backs a screen that shows an inspiration feed with its head banner, new-friend suggestions and
 * comment threads. Each public method builds a parameter map from PublicParams, sends it through
 * makeRequest, and pushes the result into a LiveData field or the base class's flags (mFinishLoad,
 * failed, mToastString, mShowLoadingDialog). Paging lives in shared mutable fields: p and time for
 * the feed, commentp for comments, and mapP for replies, keyed by comment id. Like, follow and
 * delete results are also posted on EventBus so other screens can update. Creating or deleting a
 * comment changes the local list first and then reloads the first comments through
 * requestFirstComments.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.fans.FansModel
import com.quanedex.xiaozhuo.ui.find.FindHeadBannerBean
import com.quanedex.xiaozhuo.ui.im.hello.FollowChangeEvent
import com.quanedex.xiaozhuo.ui.inspiration.DeleteCommentEvent
import com.quanedex.xiaozhuo.ui.inspiration.DeleteInsSuccessEvent
import com.quanedex.xiaozhuo.ui.inspiration.InspirationModel
import com.quanedex.xiaozhuo.ui.inspiration.NiceChangeEvent
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItemData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.IRequestReplies
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.NewFriendData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.NewFriendItem
import com.quanedex.xiaozhuo.ui.search.FollowBean
import com.quanedex.xiaozhuo.ui.search.FollowData
import com.quanedex.xiaozhuo.utils.params.PublicParams
import org.greenrobot.eventbus.EventBus

class InsListNewViewModel(application: Application) : BaseViewModel(application), IRequestReplies {

    /**
     * Fetched from ModelManager on first use, then reused for every request in this class.
     */
    private val mModel: InspirationModel by lazy { ModelManager.getModel(InspirationModel::class.java) }

    val headBannerData: MutableLiveData<FindHeadBannerBean> by lazy { MutableLiveData<FindHeadBannerBean>() }
    /**
     * Holds the whole list shown so far; each page is appended to the same list instance, which is
     * then posted again.
     */
    val feeds: MutableLiveData<MutableList<InspirationFeedItem>> by lazy { MutableLiveData<MutableList<InspirationFeedItem>>() }
    val newFriends: MutableLiveData<NewFriendData> by lazy { MutableLiveData<NewFriendData>() }
    val commentList: MutableLiveData<CommentItemData> by lazy { MutableLiveData<CommentItemData>() }
    val commentLists: MutableLiveData<MutableList<CommentItem>> by lazy { MutableLiveData<MutableList<CommentItem>>() }

    /**
     * These four image URLs are copied from the first item of any non-empty feed page, so a later
     * page overwrites them.
     */
    var unLikeImg: String? = null
    var likedImg: String? = null
    var followImg: String? = null
    var chatImg: String? = null
    var commentEmptyText: String? = null
    var defaultHintText: String? = null
    /**
     * Next comment page for requestComments. It resets to 1 only on a first request and goes up by
     * one after each successful response.
     */
    var commentp = 1
    var commentsize = 20
    /**
     * Set by requestComments; deleteCommentDialog compares a deleted id with it to tell whether
     * the topic itself was deleted.
     */
    var topicId = ""
    private var commentType = "2"
    var size = 20
    var p = 1
    var time = ""
    var defaultString = ""
    /**
     * Next reply page per comment id. Entries are added by requestReplies and are never removed
     * here, so asking again for the same comment continues from its stored page.
     */
    val mapP = HashMap<String, Int>()
    private val sizeReply = 10
    /**
     * Receives whether a replyId was passed to the createComment call that just succeeded.
     */
    val createSuccessIsComment = MutableLiveData<Boolean>()

    /**
     * Example: a first call sets p to 1 and sends no time; on success the list is cleared, p
     * becomes 2 and time is saved. The next call sends p=2 with that time.
     */
    fun requestInspirations(isFirst: Boolean) {
        if (isFirst) p = 1
        val map = PublicParams.getParamsMap()
        map["p"] = p.toString()
        map["size"] = size.toString()
        // time is only sent when loading more, so a refresh always starts from the latest feed.
        if (!isFirst && time.isNotEmpty()) {
            map["time"] = time
        }
        makeRequest(mModel.getFeed(map, object : ICallBack.CallBackImpl<ResponseBean<InspirationFeedData>>() {
            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                update(failed, true)
            }

            override fun onNext(data: ResponseBean<InspirationFeedData>?) {
                if (data != null && data.error_code == 0) {
                    update(mFinishLoad, true)
                    val list = feeds.value ?: arrayListOf()
                    // Checks p when the response arrives, not when it was sent, so a page-1
                    // response replaces the old list.
                    if (p == 1) {
                        list.clear()
                    }
                    // p only goes up on success, so a failed page is asked for again with the same
                    // number.
                    p++
                    time = data.data!!.time
                    // next == 0 means the server has no more pages, so load-more is turned off.
                    if (data.data!!.next == 0) {
                        update(mCloseLoadMoreRefresh, true)
                    }
                    if (data.data!!.list.isNotEmpty()) {
                        unLikeImg = data.data!!.list[0].un_favorite_image_info.image_original
                        likedImg = data.data!!.list[0].favorite_image_info.image_original
                        chatImg = data.data!!.list[0].follow_image_info.image_original
                        followImg = data.data!!.list[0].un_follow_image_info.image_original
                    }
                    list += data.data!!.list
                    defaultString = data.data!!.no_inspiration_text ?: ""
                    update(feeds, list)
                    update(failed, false)
                } else if (data != null) {
                    update(mToastString, data.message)
                }
            }

        }))
    }

    fun requestHeadBanner() {
        makeRequest(mModel.getHeadBanner(headBannerParams(), object : ICallBack.CallBackImpl<FindHeadBannerBean>() {
            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                update(failed, true)
            }

            override fun onNext(data: FindHeadBannerBean?) {
                // A null body still finishes loading, but failed is only cleared when a banner
                // arrives.
                data?.apply {
                    update(failed, false)
                    update(headBannerData, this)
                }
                update(mFinishLoad, true)
            }

        }))
    }

    fun requestNewFriend() {
        val map = PublicParams.getParamsMap()
        makeRequest(mModel.getNewFriend(map, object : ICallBack.CallBackImpl<ResponseBean<NewFriendData>>() {
            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                update(failed, true)
            }

            override fun onNext(data: ResponseBean<NewFriendData>?) {
                if (data != null && data.error_code == 0) {
                    update(failed, false)
                    update(newFriends, data.data!!)
                } else if (data != null) {
                    update(mToastString, data.message)
                }
                update(mFinishLoad, true)
            }

        }))
    }

    /**
     * Same common parameters with banner_type fixed to "2".
     */
    private fun headBannerParams(): Map<String, String> {
        val result = PublicParams.getParamsMap()
        result["banner_type"] = "2"
        return result
    }

    fun handleLike(feed: InspirationFeedItem) {
        val map = PublicParams.getParamsMap()
        // Sends op "1" to like an item whose like_status is 0, and "0" otherwise. The item is not
        // changed here; the new state goes out only through NiceChangeEvent, with the same op
        // value.
        map["op"] = if (feed.like_status == 0) "1" else "0"
        map["target_id"] = feed.id
        map["type"] = "xz_feed"
        makeRequest(mModel.likeCreate(map, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    EventBus.getDefault().post(NiceChangeEvent("xz_feed", if (feed.like_status == 0) "1" else "0", feed.id))
                } else if (data != null) {
                    update(mToastString, data.message)
                }
            }

        }))
    }

    fun deleteFeed(topicId: String) {
        val map = PublicParams.getParamsMap()
        map["id"] = topicId
        makeRequest(mModel.deleteIns(map, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    EventBus.getDefault().post(DeleteInsSuccessEvent(topicId))
                }
                // The server message is shown on success and on failure alike.
                update(mToastString, data!!.message)
            }

        }))
    }

    /**
     * The caller chooses the follow type. On success the friend item gets the server's
     * follow_status in place, and a FollowChangeEvent tells other screens.
     */
    fun handleFollowFriend(type: String, friendItem: NewFriendItem) {
        val map = PublicParams.getParamsMap()
        map["type"] = type
        map["handle_account_id"] = friendItem.account_id
        makeRequest(ModelManager.getModel(FansModel::class.java).handleFollow(map, object : ICallBack.CallBackImpl<FollowBean>() {
            override fun onNext(data: FollowBean?) {
                if (data?.error_code == 0) {
                    friendItem.follow_status = data.data!!.follow_status!!
                    EventBus.getDefault().post(FollowChangeEvent(data.data!!.follow_status, friendItem.account_id))
                }
                data?.apply {
                    update(mToastString, message.orEmpty())
                }
            }
        }))
    }

    /**
     * Like handleFollowFriend, but type is fixed to "1" and the returned follow_status is stored
     * on the feed as an Int.
     */
    fun handleFollow(feed: InspirationFeedItem) {
        val map = PublicParams.getParamsMap()
        map["type"] = "1"
        map["handle_account_id"] = feed.account_info.account_id
        makeRequest(ModelManager.getModel(FansModel::class.java).handleFollow(map, object : ICallBack.CallBackImpl<FollowBean>() {
            override fun onNext(data: FollowBean?) {
                if (data?.error_code == 0) {
                    feed.follow_status = data.data!!.follow_status!!.toInt()
                    EventBus.getDefault().post(FollowChangeEvent(data.data!!.follow_status, feed.account_info.account_id))
                }
                data?.apply {
                    update(mToastString, message.orEmpty())
                }
            }
        }))
    }

    /**
     * Asks for a topic's first comments with no p or size, and stamps topic_id onto the result so
     * observers know which topic it belongs to.
     */
    fun requestFirstComments(topicId: String) {
        val map = PublicParams.getParamsMap()
        map["topic_id"] = topicId
        map["comment_type"] = 2.toString()
        map["from_inspiration"] = "1"
        makeRequest(mModel.getCommentByTopicId(map, object : ICallBack.CallBackImpl<ResponseBean<CommentItemData>>() {
            override fun onNext(data: ResponseBean<CommentItemData>?) {
                // Hides the loading dialog that deleteComment shows, because deleteComment reloads
                // through this method.
                update(mShowLoadingDialog, false)
                if (data != null && data.error_code == 0) {
                    data.data?.topic_id = topicId
                    update(commentList, data.data!!)
                } else if (data != null) {
                    update(mToastString, data.message)
                }
                update(mFinishLoad, true)
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
            }
        }))
    }

    /**
     * On success the thread is reloaded by the comment's feed_id. The dialog is hidden once any
     * response arrives.
     */
    fun deleteComment(commentItem: CommentItem) {
        update(mShowLoadingDialog, true)
        val map = PublicParams.getParamsMap()
        map["comment_id"] = commentItem.id
        makeRequest(mModel.deleteComment(map, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    requestFirstComments(commentItem.feed_id)
                }
                update(mShowLoadingDialog, false)
            }

        }))
    }

    /**
     * Example: commentp=1 clears the list before the page is appended and becomes 2. A later call
     * with isFirst false then asks for p=2 and appends to the same list.
     */
    fun requestComments(isFirst: Boolean, id: String) {
        topicId = id
        if (isFirst) commentp = 1
        val map = PublicParams.getParamsMap()
        map["p"] = commentp.toString()
        map["size"] = commentsize.toString()
        map["topic_id"] = topicId
        map["comment_type"] = commentType
        makeRequest(mModel.getCommentByTopicId(map, object : ICallBack.CallBackImpl<ResponseBean<CommentItemData>>() {
            override fun onNext(data: ResponseBean<CommentItemData>?) {
                if (data != null && data.error_code == 0) {
                    val list = commentLists.value ?: arrayListOf()
                    if (commentp == 1) {
                        list.clear()
                    }
                    commentp++
                    list += data.data!!.list
                    commentEmptyText = data.data!!.empty_text
                    defaultHintText = data.data!!.default_hint
                    update(commentLists, list)
                    // An empty page is taken as the end of the comments and closes load-more.
                    if (data.data!!.list.isEmpty()) {
                        update(mCloseLoadMore, true)
                    }
                }
            }

        }))
    }

    /**
     * The first request for a comment id starts at page 1. After each success that id's page goes
     * up by one, so the next call asks for the following page of 10. func gets whether more
     * replies exist (next == 1) and the replies of this page. Failures leave the page unchanged
     * and func is not called.
     */
    override fun requestReplies(commentId: String, func: (Boolean, List<CommentItem>) -> Unit) {
        val map = PublicParams.getParamsMap()
        if (mapP.containsKey(commentId)) {
            map["p"] = mapP[commentId].toString()
        } else {
            mapP[commentId] = 1
            map["p"] = 1.toString()
        }
        map["size"] = sizeReply.toString()
        map["comment_id"] = commentId
        makeRequest(mModel.getReplyByCommentId(map, object : ICallBack.CallBackImpl<ResponseBean<CommentItemData>>() {
            override fun onNext(data: ResponseBean<CommentItemData>?) {
                if (data != null && data.error_code == 0) {
                    mapP[commentId] = mapP[commentId]!! + 1
                    func(data.data!!.next == 1, data.data!!.list)
                }
            }

        }))
    }

    fun createComment(relationId: String, content: String, commentType: String, replyId: String? = null,
                      toReplyId: String? = null, outComment: Boolean = false) {
        // Content that is blank after trimming is rejected before any request is made.
        if (content.trim().isEmpty()) {
            update(mToastString, "不能发送空白留言")
            return
        }
        val map = PublicParams.getParamsMap()
        map["relation_id"] = relationId
        map["content"] = content
        map["comment_type"] = commentType
        // reply_id and to_reply_id are only sent when the caller passes them.
        replyId?.apply { map["reply_id"] = replyId }
        toReplyId?.apply { map["to_reply_id"] = toReplyId }
        makeRequest(mModel.createComment(map, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    // A comment made from outside the list just reloads the first comments and
                    // leaves the local list as it is.
                    if (outComment) {
                        requestFirstComments(relationId)
                    } else {
                        // Load the newly created comment by its id and insert it into the local list
                        val paramsMap = PublicParams.getParamsMap()
                        // The new comment's id is read from a map in the response body. If the
                        // body is not a map, nothing more happens.
                        if (data.data !is Map<*, *>) {
                            return
                        }
                        val commentId = (data.data as Map<*, *>)["id"] as String
                        paramsMap["comment_id"] = commentId
                        makeRequest(mModel.getInsById(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<List<CommentItem>>>() {
                            override fun onNext(data: ResponseBean<List<CommentItem>>?) {
                                if (data != null && data.error_code == 0) {
                                    if (!data.data!!.isEmpty()) {
                                        val commentItem = data.data!![0]
                                        val lists = commentLists.value ?: arrayListOf()
                                        // reply_id "0" marks a top-level comment, which goes to
                                        // the head of the list. Otherwise it is appended to the
                                        // replies of the parent with that id, if that parent is
                                        // in the loaded list.
                                        if (commentItem.reply_id != "0") {
                                            val index = lists.indexOfFirst { it.id == commentItem.reply_id }
                                            if (index >= 0) {
                                                // A reply whose parent is not loaded is dropped, but
                                                // the flag and the reload below still run.
                                                lists[index].replies!!.add(commentItem)
                                            }
                                        } else {
                                            lists.add(0, commentItem)
                                        }
                                        update(commentLists, lists)
                                        update(createSuccessIsComment, replyId != null)
                                        requestFirstComments(relationId)
                                    }
                                }
                            }

                        }))
                    }
                } else {
                    update(mToastString, data!!.message)
                }
            }

        }))
    }

    /**
     * On success, a DeleteCommentEvent with the kind "comment" and the id is posted before the
     * local list is changed.
     */
    fun deleteCommentDialog(commentItem: CommentItem) {
        val paramsMap = PublicParams.getParamsMap()
        val id = commentItem.id
        paramsMap["comment_id"] = id
        makeRequest(mModel.deleteComment(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    EventBus.getDefault().post(DeleteCommentEvent("comment", id))
                    // When the deleted id equals topicId, the list is left as is and mFinishFlag
                    // is raised.
                    if (id != topicId) {
                        // Remove the deleted comment, either top-level or from the replies of a comment
                        for (i in commentLists.value!!) {
                            if (i.id == id) {
                                commentLists.value!!.remove(i)
                                // Leaving the loop right after a removal stops iteration over a
                                // list that was just changed. Only the first match is removed,
                                // either at the top level or inside one item's replies.
                                break
                            } else {
                                var removed = false
                                if (i.replies != null && i.replies!!.isNotEmpty()) {
                                    for (j in i.replies!!) {
                                        if (j.id == id) {
                                            i.replies!!.remove(j)
                                            removed = true
                                            break
                                        }
                                    }
                                    if (removed) {
                                        break
                                    }
                                }
                            }
                        }
                        // Posts the same list again so observers see the removal.
                        update(commentLists, commentLists.value!!)
                    } else {
                        update(mFinishFlag, true)
                    }
                    // Reloads the first comments by feed_id in both branches.
                    requestFirstComments(commentItem.feed_id)
                }
            }

        }))
    }
}
