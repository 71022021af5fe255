/*
 * Drives a detail screen for one inspiration entry identified by topicId. It loads the entry,
 * pages its top-level comments and the replies under each comment, and handles posting and
 * deleting comments, liking, following, blocking, deleting the entry and collecting or sharing for
 * coins. Each action builds a parameter map from PublicParams, sends it through makeRequest to a
 * model call, and in the callback hands results to the MutableLiveData fields or posts an EventBus
 * event for other screens. topicId and commentType are lateinit, so they must be set before the
 * methods that read them run. commentList is one shared list that paging, posting and deleting all
 * mutate in place.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.app.Application
import android.content.Context
import android.media.MediaPlayer
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.fans.FansModel
import com.quanedex.xiaozhuo.ui.im.hello.FollowChangeEvent
import com.quanedex.xiaozhuo.ui.inspiration.DeleteInsSuccessEvent
import com.quanedex.xiaozhuo.ui.inspiration.InspirationModel
import com.quanedex.xiaozhuo.ui.inspiration.NiceChangeEvent
import com.quanedex.xiaozhuo.ui.mine.mineprofile.CoinData
import com.quanedex.xiaozhuo.ui.mine.mineprofile.CoinListData
import com.quanedex.xiaozhuo.ui.mine.mineprofile.CollectResultData
import com.quanedex.xiaozhuo.ui.mine.mineprofile.MineProfileModel
import com.quanedex.xiaozhuo.ui.search.FollowBean
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.share.ShareData
import org.greenrobot.eventbus.EventBus

class InspirationDetailViewModel(application: Application) :
    BaseViewModel(application),
    IRequestReplies {

    private val mModel: InspirationModel by lazy {
        ModelManager.getModel(InspirationModel::class.java)
    }

    val blockData: MutableLiveData<ResponseBean<Any>> by lazy {
        MutableLiveData<ResponseBean<Any>>()
    }

    lateinit var topicId: String

    /**
     * Starts as an empty ArrayList because requestComments, createComment and deleteComment cast
     * the value to MutableList and change it in place, so any value put here must be a mutable
     * list.
     */
    val commentList: MutableLiveData<List<CommentItem>> by lazy {
        val lm = MutableLiveData<List<CommentItem>>()
        lm.value = ArrayList()
        lm
    }

    lateinit var commentType: String

    val coinsList: MutableLiveData<List<CoinData>> by lazy {
        MutableLiveData<List<CoinData>>()
    }

    val createSuccessIsComment = MutableLiveData<Boolean>()

    /**
     * p is the next page of top-level comments to request: requestComments resets it to 1 on a
     * first load and increments it after each successful page.
     */
    var p = 1

    var size = 20

    val headData = MutableLiveData<InspirationDetailData>()

    /**
     * commentEmptyText and defaultHintText are overwritten from empty_text and default_hint of the
     * latest successful comment page.
     */
    var commentEmptyText: String? = null

    var defaultHintText: String? = null

    /**
     * Receives the view passed to collectCoin on success and on three specific error codes,
     * alongside collectData on success.
     */
    val collectView: MutableLiveData<View> by lazy {
        MutableLiveData<View>()
    }

    val collectData: MutableLiveData<CollectResultData> by lazy {
        MutableLiveData<CollectResultData>()
    }

    val shareDataOrange by lazy {
        MutableLiveData<ShareData>()
    }

    val delInfo: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    /**
     * Next reply page for each comment id. An id starts at 1 on its first requestReplies call and
     * advances only after a successful response, so a failed request asks for the same page again.
     */
    private val mapP = HashMap<String, Int>()

    private val sizeReply = 10

    /**
     * With isFirst false the call continues from the current p, which is how load-more fetches the
     * following page.
     */
    fun requestComments(isFirst: Boolean) {
        if (isFirst) p = 1
        val map = PublicParams.getParamsMap()
        map["p"] = "$p"
        map["size"] = "$size"
        map["topic_id"] = topicId
        map["comment_type"] = commentType

        makeRequest(mModel.getCommentByTopicId(map, object : ICallBack.CallBackImpl<ResponseBean<CommentItemData>>() {
            override fun onNext(data: ResponseBean<CommentItemData>?) {
                // The loading dialog is hidden as soon as any response arrives, successful or not.
                update(mShowLoadingDialog, false)
                if (data != null && data.error_code == 0) {
                    // Page 1 clears the existing items before appending, so a refresh replaces the
                    // list while later pages extend it. Example: a first load sends p=1, clears,
                    // adds up to 20 items and leaves p at 2; the next call asks for page 2 and
                    // appends.
                    val list = (commentList.value as MutableList<CommentItem>).apply {
                        if (p == 1)
                            clear()
                    }
                    p++
                    if (data.data!!.next == 0)
                        update(mCloseLoadMore, true)
                    list.addAll(data.data!!.list)
                    commentEmptyText = data.data!!.empty_text
                    defaultHintText = data.data!!.default_hint
                    update(commentList, list)
                }
                // mFinishLoad is set for both success and error responses so the refresh indicator
                // always stops.
                update(mFinishLoad, true)
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
            }
        }))
    }

    /**
     * Results reach the caller only through func, with hasNext true only when next equals 1; for a
     * non-zero error_code func is never called and the page counter stays put.
     */
    override fun requestReplies(commentId: String, func: (hasNext: Boolean, list: List<CommentItem>) -> Unit) {
        val map = PublicParams.getParamsMap()
        if (mapP.containsKey(commentId)) {
            map["p"] = "${mapP[commentId]}"
        } else {
            mapP[commentId] = 1
            map["p"] = "1"
        }
        map["size"] = "$sizeReply"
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

    fun createComment(relationId: String, content: String, commentType: String, replyId: String? = null, toReplyId: String? = null) {
        // Content that is empty after trimming is rejected with a toast and no request is sent.
        if (content.trim().isEmpty()) {
            update(mToastString, "不能发送空白留言")
            return
        }
        val map = PublicParams.getParamsMap()
        map["relation_id"] = relationId
        map["content"] = content
        map["comment_type"] = commentType
        // reply_id and to_reply_id are added only when given, so a call without them creates a
        // top-level comment.
        if (replyId != null)
            map["reply_id"] = replyId
        if (toReplyId != null)
            map["to_reply_id"] = toReplyId
        makeRequest(mModel.createComment(map, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    val paramsMap = PublicParams.getParamsMap()
                    // The response data must be a map holding the new comment's id and a result
                    // message; if it is not a map the callback stops here.
                    val _map = data.data as? Map<String, Any> ?: return
                    paramsMap["comment_id"] = _map["id"] as String
                    update(mToastString, _map["result"] as String)
                    // The new comment is then fetched by its id so the list receives a full
                    // CommentItem instead of just the id.
                    makeRequest(mModel.getInsById(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<List<CommentItem>>>() {
                        override fun onNext(data: ResponseBean<List<CommentItem>>?) {
                            if (data != null && data.error_code == 0 && data.data!!.isNotEmpty()) {
                                val comment = data.data!![0]
                                val list = commentList.value!! as MutableList

                                // The code treats reply_id "0" as a top-level comment and inserts
                                // it at the head of the list; otherwise the comment is appended to
                                // the replies of the loaded parent with that id, and is dropped if
                                // no such parent is in the list.
                                if (comment.reply_id != "0") {
                                    val index = list.indexOfFirst { it.id == comment.reply_id }
                                    if (index >= 0) {
                                        list[index].replies!!.add(comment)
                                    }
                                } else
                                    list.add(0, comment)
                                update(commentList, list)
                                // createSuccessIsComment is true when this call was given a
                                // replyId.
                                update(createSuccessIsComment, replyId != null)
                            }
                        }
                    }))
                } else if (data != null) {
                    update(mToastString, data.message)
                    update(mShowLoadingDialog, false)
                }
            }
        }))
    }

    /**
     * Loads the header for topicId into headData and clears failed; for one specific error code
     * the server message goes to delInfo instead.
     */
    fun getInsDetail() {
        val map = PublicParams.getParamsMap()
        map["id"] = topicId

        makeRequest(mModel.getInsDetail(map, object : ICallBack.CallBackImpl<ResponseBean<InspirationDetailData>>() {
            override fun onNext(data: ResponseBean<InspirationDetailData>?) {
                update(mShowLoadingDialog, false)
                if (data != null) {
                    if (data.error_code == 0) {
                        update(headData, data.data!!)
                        update(failed, false)
                    } else if (data.error_code == 41507576) {
                        update(delInfo, data.message)
                    }
                }

                update(mFinishLoad, true)
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                // failed is set only on a transport error, so an error_code response leaves it
                // unchanged.
                update(failed, true)
            }
        }))
    }

    /**
     * On success posts FollowChangeEvent with the returned follow_status and accountId; the server
     * message is toasted for any non-null response, success included.
     */
    fun handleFollow(type: String, accountId: String) {
        val map = PublicParams.getParamsMap()
        map["type"] = type
        map["handle_account_id"] = accountId
        makeRequest(ModelManager.getModel(FansModel::class.java).handleFollow(map, object : ICallBack.CallBackImpl<FollowBean>() {
            override fun onNext(data: FollowBean?) {
                if (data != null) {
                    if (data.error_code == 0) {
                        EventBus.getDefault().post(FollowChangeEvent(data.data!!.follow_status, accountId))
                    }
                }
                if (data != null)
                    update(mToastString, data.message.orEmpty())
            }
        }))
    }

    fun deleteComment(commentId: String) {
        // The dialog is shown before the request and hidden when a response or an error arrives.
        update(mShowLoadingDialog, true)
        val map = PublicParams.getParamsMap()

        map["comment_id"] = commentId
        makeRequest(mModel.deleteComment(map, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    val list = commentList.value as MutableList<CommentItem>

                    var isReplyComment = false
                    // Top-level comments are checked first, then each comment's replies; the loop
                    // breaks right after a removal so iteration stops before the changed list
                    // would be read again.
                    for (comment in list) {
                        if (comment.id == commentId) {
                            (commentList.value as MutableList<CommentItem>).remove(comment)
                            break
                        } else if (!comment.replies.isNullOrEmpty()) {
                            for (reply in comment.replies!!) {
                                if (reply.id == commentId) {
                                    comment.replies!!.remove(reply)
                                    isReplyComment = true
                                    break
                                }
                            }
                            if (isReplyComment)
                                break
                        }
                    }
                    // The same list object is handed back to update so observers see the removal.
                    update(commentList, commentList.value!!)
                }
                update(mShowLoadingDialog, false)
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mShowLoadingDialog, false)
            }
        }))

    }

    /**
     * Success only posts DeleteInsSuccessEvent with topicId; no LiveData field changes here.
     */
    fun deleteFeed() {
        val map = PublicParams.getParamsMap()
        map["id"] = topicId
        makeRequest(mModel.deleteIns(map, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    EventBus.getDefault().post(DeleteInsSuccessEvent(topicId))
                }
            }
        }))
    }

    /**
     * 喜欢
     */
    fun handleLike(id: String, op: String, type: String) {
        // id, op and type go unchanged into both the request and NiceChangeEvent, so listeners
        // receive the same values that were sent.
        val map = PublicParams.getParamsMap()
        map["op"] = op
        map["target_id"] = id
        map["type"] = type
        makeRequest(mModel.likeCreate(map, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    EventBus.getDefault().post(NiceChangeEvent(type, op, id))
                } else if (data != null)
                    update(mToastString, data.message)
            }
        }))
    }

    /**
     * 获取金币列表
     */
    fun getInsCoins() {
        // The coin list of the current topic goes to coinsList; a response with an error code is
        // shown as a toast.
        val map = PublicParams.getParamsMap()

        map["target_id"] = topicId
        makeRequest(mModel.getInsCoins(map, object : ICallBack.CallBackImpl<ResponseBean<CoinListData>>() {
            override fun onNext(data: ResponseBean<CoinListData>?) {
                if (data != null && data.error_code == 0) {
                    update(coinsList, data.data!!.list)
                } else if (data != null)
                    update(mToastString, data.message)
            }
        }))
    }

    /**
     * 点金币
     */
    fun collectCoin(coinId: String, view: View) {
        // The dialog is shown before the request and hidden once any response arrives.
        update(mShowLoadingDialog, true)
        val map = PublicParams.getParamsMap()

        map["coin_id"] = coinId
        map["target_id"] = topicId
        makeRequest(mModel.collectInsCoin(map, object : ICallBack.CallBackImpl<ResponseBean<CollectResultData>>() {
            override fun onNext(data: ResponseBean<CollectResultData>?) {
                // The chosen value is an asset file name for a sound: the success sound after a
                // collect, the failure sound for any error response, and an empty string when data
                // is null, which skips playback.
                val url = if (data != null && data.error_code == 0) {
                    update(mToastString, data.data!!.msg)
                    update(collectView, view)
                    update(collectData, data.data!!)
                    "success_collect.wav"
                } else if (data != null) {
                    update(mToastString, data.message)
                    // For these three error codes collectView still receives the view, as on
                    // success.
                    if (data.error_code == 4160170 || data.error_code == 4160162 || data.error_code == 4160160)
                        update(collectView, view)
                    "failed_collect.mp3"
                } else
                    ""
                update(mShowLoadingDialog, false)

                if (url.isEmpty()) return
                // The asset descriptor is closed right after setDataSource, and the completion
                // listener releases the player once the sound finishes.
                val afd = XiaoZhuoApplication.instance!!.assets.openFd(url)
                val mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                afd.close()
                mediaPlayer.prepare()
                mediaPlayer.setOnCompletionListener { it.release() }
                mediaPlayer.start()
            }
        }))
    }

    /**
     * 分享获取金币
     */
    fun getShareCoin(coinType: Int, shareType: Int, context: Context) {
        // Both numeric types are sent as strings to MineProfileModel, and the returned ShareData
        // goes to shareDataOrange.
        val map = PublicParams.getParamsMap()
        map["share_type"] = shareType.toString()
        map["coin_type"] = coinType.toString()
        makeRequest(ModelManager.getModel(MineProfileModel::class.java)
                .getShareCoin(map, object : ICallBack.CallBackImpl<ResponseBean<ShareData>>() {
                    override fun onNext(data: ResponseBean<ShareData>?) {
                        if (data != null && data.error_code == 0) {

                            update(shareDataOrange, data.data!!)
                        } else if (data != null)
                            update(mToastString, data.message)
                    }
                }))
    }


    /**
     * 拉黑
     */
    fun requestBlock(report_type: Int, target_type: Int, target_id: String, status: Int) {
        // Every numeric argument is sent as a string. Success posts DeleteInsSuccessEvent with
        // topicId, the same event deleteFeed posts, so listeners handle a blocked entry the same
        // way as a deleted one.
        val map = PublicParams.getParamsMap()
        map["report_type"] = "$report_type"
        map["target_type"] = "$target_type"
        map["target_id"] = target_id
        map["status"] = "$status"
        makeRequest(mModel.requestBlock(map, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    EventBus.getDefault().post(DeleteInsSuccessEvent(topicId))
                } else if (data != null)
                    update(mToastString, data.message.orEmpty())
            }
        }))
    }
}
