/*
 * Backs the home screen and its comment views. Each request method builds a parameter map from
 * PublicParams.getParamsMap(), passes a model call with an ICallBack.CallBackImpl to makeRequest,
 * and on success pushes the result into one of the MutableLiveData fields through update. Most
 * calls go through HomeModel (mModel); follow goes through SearchModel and feed deletion through
 * InspirationModel. requestComments, createComment and deleteComment share the comment state:
 * commentList holds the loaded items, p is the next page, and topicId is set by requestComments
 * and later compared in deleteComment. Reply paging is tracked per comment in mapP, and likes and
 * deletions are also posted as events on the default EventBus.
 */
package com.quanedex.xiaozhuo.ui.home

import android.app.Application
import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.xiaozhuo.ui.find.FindLikeBean
import com.quanedex.xiaozhuo.ui.freeadmission.SpecialIdetityBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.CreateHiFiveBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HiFiveDialogBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HiFiveUserBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HomeArticleBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HomeVideoFeedBean
import com.quanedex.xiaozhuo.ui.inspiration.DeleteCommentEvent
import com.quanedex.xiaozhuo.ui.inspiration.InspirationModel
import com.quanedex.xiaozhuo.ui.inspiration.NiceChangeEvent
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItemData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.IRequestReplies
import com.quanedex.xiaozhuo.ui.search.FollowBean
import com.quanedex.xiaozhuo.ui.search.SearchModel
import com.quanedex.xiaozhuo.utils.params.PublicParams

import org.greenrobot.eventbus.EventBus

/**
 * Implements IRequestReplies through requestReplies, so views that page replies can call into this
 * view model directly.
 */
class HomeViewModel(
    application: Application
) : BaseViewModel(application),
    IRequestReplies {
    /**
     * Each of these LiveData holders is built lazily on first access, so observers and request
     * callbacks share the same instance from then on.
     */
    val homeData by lazy { MutableLiveData<HomeBean>() }
    val homeAccountData by lazy { MutableLiveData<HomeAccountBean>() }
    val homeRollNoticeData by lazy { MutableLiveData<HomeRollNoticeBean>() }
    val homeArticleData by lazy { MutableLiveData<HomeArticleBean>() }
    val homeFeedData by lazy { MutableLiveData<HomeVideoFeedBean>() }
    val commentData by lazy { MutableLiveData<ResponseBean<CommentBean>>() }
    val findLikeData by lazy { MutableLiveData<FindLikeBean>() }
    val follow by lazy { MutableLiveData<FollowBean>() }
    val hiFiveData by lazy { MutableLiveData<ResponseBean<HiFiveDialogBean>>() }
    val hiFiveUserData by lazy { MutableLiveData<ResponseBean<HiFiveUserBean>>() }
    val createhiFive by lazy { MutableLiveData<ResponseBean<CreateHiFiveBean>>() }
    /**
     * Internal rather than private, so code elsewhere in the module can reach the HomeModel
     * instance that ModelManager supplies.
     */
    internal val mModel by lazy { ModelManager.getModel(HomeModel::class.java) }
    private val fModel by lazy { ModelManager.getModel(SearchModel::class.java) }
    val specialIdetityData by lazy { MutableLiveData<ResponseBean<SpecialIdetityBean>>() }

    /**
     * Publishes homeData and clears failed only when error_code is exactly 0. A response with any
     * other code changes neither value. onError runs the base handling first, then sets
     * mFinishLoad and failed to true.
     */
    fun requestHomeData() {
        makeRequest(mModel.getHomeData(homeParams(), object : ICallBack.CallBackImpl<HomeBean>() {
            override fun onNext(data: HomeBean?) {
                if (data != null && data.error_code != null && data.error_code == 0) {
                    update(homeData, data)
                    update(failed, false)
                }
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                update(failed, true)
            }
        }))
    }

    /**
     * Only the shared public parameters are sent; nothing page-specific is added.
     */
    private fun homeParams(): Map<String, String> {
        val params = PublicParams.getParamsMap()
        return params
    }

    /**
     * Any non-null bean is published without checking error_code, unlike requestHomeData.
     */
    fun requestAccountData(p: Int, size: Int) {
        makeRequest(mModel.getHomeAccountData(
            homeAccountParams(p, size),
            object : ICallBack.CallBackImpl<HomeAccountBean>() {
                override fun onNext(data: HomeAccountBean?) {
                    data?.let {
                        update(homeAccountData, it)
                    }
                }
            }))
    }

    /**
     * Adds the page and size as strings. For example, p = 2 and size = 10 send "2" and "10".
     */
    private fun homeAccountParams(p: Int, size: Int): MutableMap<String, String> {
        var params = PublicParams.getParamsMap()
        params["p"] = p.toString()
        params["size"] = size.toString()
        return params
    }

    /**
     * Like requestAccountData, publishes any non-null bean, with no error_code check.
     */
    fun requestRollNoticeData() {
        makeRequest(mModel.getHomeRollNoticeData(
            homeRollNoticeParams(),
            object : ICallBack.CallBackImpl<HomeRollNoticeBean>() {
                override fun onNext(data: HomeRollNoticeBean?) {
                    data?.let {
                        update(homeRollNoticeData, it)
                    }
                }
            }))
    }

    private fun homeRollNoticeParams(): Map<String, String> {
        val params = PublicParams.getParamsMap()
        return params
    }


    /**
     * When error_code is 0 and link_value is non-empty, the link is opened through
     * SchemeUtil.openWebViewOrScheme. Any other response shows its message as a toast. The passed
     * context is used inside the callback, so it has to stay usable until the response arrives.
     */
    fun requestQrcodeData(context: Context, qrcode: String) {
        makeRequest(mModel.getQrcodeData(qrcodeParams(qrcode),
            object : ICallBack.CallBackImpl<QrcodeBean>() {
                override fun onNext(data: QrcodeBean?) {
                    if (data != null && data.error_code != null && data.error_code == 0) {
                        if (!TextUtils.isEmpty(data.data?.link_value)) {
                            data.data?.link_value?.let {
                                SchemeUtil.openWebViewOrScheme(context, it, null)
                            }
                        }
                    } else {
                        // TextUtils.isEmpty treats null as empty. A null bean or null message
                        // therefore skips the toast, and the !! below is only reached when a
                        // message is present.
                        if (!TextUtils.isEmpty(data?.message)) {
                            ToastUtil.show(context, data?.message!!)
                        }
                    }
                }
            }))
    }

    private fun qrcodeParams(qrcode: String): MutableMap<String, String> {
        var params = PublicParams.getParamsMap()
        params["qrcode"] = qrcode
        return params
    }

    /**
     * Publishes articles only on error_code 0. The request always asks for the first page.
     */
    fun requestArticleData() {
        makeRequest(mModel.getArticleData(
            articleParams(),
            object : ICallBack.CallBackImpl<HomeArticleBean>() {
                override fun onNext(data: HomeArticleBean?) {
                    if (data != null && data.error_code != null && data.error_code == 0) {
                        update(homeArticleData, data)
                    }
                }
            }))
    }

    /**
     * Fixed at page "1" with 20 items, so this call never pages further.
     */
    private fun articleParams(): MutableMap<String, String> {
        val params = PublicParams.getParamsMap()
        params["p"] = "1"
        params["size"] = "20"
        return params
    }

    /**
     * On success, failed is cleared before the feed is published and mFinishLoad is set last. On
     * error, mFinishLoad and failed are both set to true after the base error handling.
     */
    fun requestHomeFeedData(p: Int) {
        makeRequest(mModel.getHomeFeedData(
            homeFeedParams(p),
            object : ICallBack.CallBackImpl<HomeVideoFeedBean>() {
                override fun onNext(data: HomeVideoFeedBean?) {
                    update(failed, false)
                    update(homeFeedData, data!!)
                    update(mFinishLoad, true)
                }

                override fun onError(e: String) {
                    super.onError(e)
                    update(mFinishLoad, true)
                    update(failed, true)
                }
            }))
    }

    /**
     * The page number comes from the caller, while the page size stays fixed at 20.
     */
    private fun homeFeedParams(p: Int): MutableMap<String, String> {
        val params = PublicParams.getParamsMap()
        params["p"] = p.toString()
        params["size"] = "20"
        return params
    }

    /**
     * Goes through SearchModel (fModel) rather than HomeModel. type and handle_account_id are
     * passed through unchanged.
     */
    fun requestFollow(type: String, handle_account_id: String) {
        makeRequest(fModel.getFollowData(
            followParams(type, handle_account_id),
            object : ICallBack.CallBackImpl<FollowBean>() {
                override fun onNext(data: FollowBean?) {
                    update(follow, data!!)
                }
            }))
    }

    private fun followParams(type: String, handle_account_id: String): MutableMap<String, String> {
        var params = PublicParams.getParamsMap()
        params["type"] = type
        params["handle_account_id"] = handle_account_id
        return params
    }

    fun requestComment() {
        makeRequest(mModel.getCommentData(
            commentParams(),
            object : ICallBack.CallBackImpl<ResponseBean<CommentBean>>() {
                override fun onNext(data: ResponseBean<CommentBean>?) {
                    update(commentData, data!!)
                }
            }))
    }

    /**
     * Fixed first page of 20, matching articleParams.
     */
    private fun commentParams(): MutableMap<String, String> {
        var params = PublicParams.getParamsMap()
        params["p"] = "1"
        params["size"] = "20"
        return params
    }

    /**
     * Sends a like request for the "xz_feed" type and publishes any non-null result. handleLike is
     * the variant that takes the type from the caller and posts an event.
     */
    fun requestLike(targetId: String, op: String) {
        makeRequest(mModel.getFindLikeData(
            findLikeParams(targetId, op),
            object : ICallBack.CallBackImpl<FindLikeBean>() {
                override fun onNext(data: FindLikeBean?) {
                    if (data != null) {
                        update(findLikeData, data)
                    }
                }
            }))
    }

    private fun findLikeParams(targetId: String, op: String): MutableMap<String, String> {
        var params = PublicParams.getParamsMap()
        params["type"] = "xz_feed"
        params["target_id"] = targetId
        params["op"] = op
        return params
    }

    /**
     * Starts as an empty ArrayList, so the callbacks below can cast value to a MutableList. They
     * mutate that same list in place and republish it.
     */
    val commentList by lazy {
        MutableLiveData<List<CommentItem>>().apply {
            value = arrayListOf()
        }
    }
    /**
     * Next page for requestComments, counted from 1. It advances after each successful page.
     */
    var p = 1

    var size = 20

    /**
     * The id last passed to requestComments. deleteComment compares against it to tell the topic
     * itself apart from one of its comments.
     */
    var topicId = ""
    /**
     * These two texts are overwritten by every successful requestComments response.
     */
    var commentEmptyText: String? = null
    var defaultHintText: String? = null
    /**
     * Sent as comment_type for every topic comment load.
     */
    private var commentType = "2"

    /**
     * With isFirst, the request restarts at page 1. Example: the first call sends p = 1, the
     * response clears the list, appends the items and moves p to 2. A later call without isFirst
     * sends p = 2 and appends. An empty page sets mCloseLoadMore.
     */
    fun requestComments(isFirst: Boolean, id: String) {
        topicId = id
        if (isFirst) {
            p = 1
        }
        val map = PublicParams.getParamsMap().apply {
            put("p", p.toString())
            // The qualifier is required: inside apply on the map, a bare size would resolve to the
            // map's own size property.
            put("size", this@HomeViewModel.size.toString())
            put("topic_id", topicId)
            put("comment_type", commentType)
        }
        makeRequest(mModel.getCommentByTopicId(map, object :
            ICallBack.CallBackImpl<ResponseBean<CommentItemData>>() {
            override fun onNext(data: ResponseBean<CommentItemData>?) {

                if (data != null && data.error_code == 0) {
                    val list = commentList.value as MutableList

                    // The first page replaces the list
                    if (p == 1) {
                        list.clear()
                    }
                    // p advances even when the page comes back empty.
                    p++
                    list.addAll(data.data!!.list)

                    commentEmptyText = data.data!!.empty_text
                    defaultHintText = data.data!!.default_hint
                    update(commentList, list)
                    if (data.data!!.list.isEmpty()) {
                        update(mCloseLoadMore, true)
                    }
                }

            }
        }))
    }

    // Next reply page to load, per comment id
    val mapP = hashMapOf<String, Int>()
    /**
     * Replies are requested 10 at a time.
     */
    private val sizeReply = 10

    /**
     * The first call for a commentId records page 1 in mapP and sends "1". Each successful
     * response bumps the stored page, so the next call sends 2, then 3. A failed response leaves
     * the page unchanged, so a retry asks for the same page. func receives whether next equals 1,
     * plus the new items.
     */
    override fun requestReplies(commentId: String, func: (Boolean, List<CommentItem>) -> Unit) {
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
        makeRequest(mModel.getReplyByCommentId(map, object :
            ICallBack.CallBackImpl<ResponseBean<CommentItemData>>() {
            override fun onNext(data: ResponseBean<CommentItemData>?) {
                if (null != data && data.error_code == 0) {
                    // The entry always exists by now, because the request above stored it before
                    // sending.
                    val i = mapP[commentId]
                    mapP[commentId] = i!!.plus(1)
                    func(data.data!!.next == 1, data.data!!.list)
                }
            }
        }))
    }

    /**
     * Content that is blank after trimming is rejected with a toast and nothing is sent. replyId
     * and toReplyId are added only when non-null. After the server accepts the comment, the new id
     * is read from the response and the full item is fetched with getInsById, then merged into
     * commentList.
     */
    fun createComment(
        relationId: String,
        content: String,
        commentType: String,
        replyId: String? = null,
        toReplyId: String? = null
    ) {
        if (content.trim().isEmpty()) {
            update(mToastString, "不能发送空白留言")
            return
        }
        val map = PublicParams.getParamsMap().apply {
            put("relation_id", relationId)
            put("content", content)
            put("comment_type", commentType)
            if (replyId != null) {
                put("reply_id", replyId)
            }
            if (toReplyId != null) {
                put("to_reply_id", toReplyId)
            }
        }

        makeRequest(mModel.createComment(map, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    val map1 = PublicParams.getParamsMap().apply {
                        // A bare return inside this inline apply lambda exits onNext itself. If
                        // data is not a map, the follow-up fetch below is never started.
                        if (data.data is Map<*, *>) {
                            val id = (data.data as Map<*, *>)["id"] as String
                            put("comment_id", id)
                        } else {
                            return
                        }
                    }
                    // Load the created comment and insert it into the list
                    makeRequest(mModel.getInsById(
                        map1,
                        object : ICallBack.CallBackImpl<ResponseBean<List<CommentItem>>>() {
                            override fun onNext(data: ResponseBean<List<CommentItem>>?) {
                                if (null != data && data.error_code == 0) {
                                    val list: List<CommentItem>? = data.data
                                    if (!list!!.isEmpty()) {
                                        val commentItem = list[0]
                                        val newC = commentList.value as MutableList<CommentItem>
                                        // A reply_id of "0" marks a top-level comment, which goes
                                        // to the top of the list. Any other value names the
                                        // parent, and the item is appended to that parent's
                                        // replies.
                                        if (commentItem.reply_id != "0") {
                                            val indexOfFirst = newC.indexOfFirst {
                                                it.id == commentItem.reply_id
                                            }
                                            newC[indexOfFirst].replies!!.add(commentItem)
                                        } else {
                                            newC.add(0, commentItem)
                                        }
                                        update(this@HomeViewModel.commentList, newC)
                                        // Publishes true when createComment was called with a
                                        // replyId, and false otherwise.
                                        update(createSuccessIsComment,replyId!=null)
                                    }
                                }
                            }
                        }
                    ))
                } else {
                    // Any non-zero error_code shows the server's message as a toast.
                    update(mToastString, data!!.message)
                }

            }
        }))

    }

    /**
     * Unlike the other holders, this one is created eagerly when the view model is constructed.
     */
    val createSuccessIsComment = MutableLiveData<Boolean>();

    /**
     * After a successful delete, a DeleteCommentEvent is always posted. If the id equals topicId,
     * only mFinishFlag is set. Otherwise the matching top-level comment is removed, or else the
     * first matching reply inside some comment's replies, and commentList is republished.
     */
    fun deleteComment(commentId: String) {
        val map = PublicParams.getParamsMap().apply {
            put("comment_id", commentId)
        }

        makeRequest(mModel.deleteComment(map, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    // The event carries the "comment" kind and the deleted id.
                    EventBus.getDefault().post(DeleteCommentEvent("comment", commentId))
                    if (commentId != topicId) {
                        var flag = false
                        for (index in commentList.value!!) {
                            if (index.id != commentId) {
                                if (index.replies != null && index.replies!!.isNotEmpty()) {
                                    for (index1 in index.replies!!) {
                                        if (index1.id == commentId) {
                                            index.replies!!.remove(index1)
                                            flag = true
                                            // Breaking right after remove stops the for loop
                                            // before it touches the modified list again, avoiding
                                            // a ConcurrentModificationException.
                                            break
                                        }
                                    }
                                    // flag carries the inner match out, so the outer loop also
                                    // stops once a reply has been removed.
                                    if (flag) {
                                        break
                                    }
                                }
                            } else {
                                var list = commentList.value as MutableList
                                // Removes the top-level item, then leaves the loop at once for the
                                // same reason as the reply removal above.
                                list.remove(index)
                                break
                            }
                        }
                        update(commentList, commentList.value!!)
                    } else {
                        update(mFinishFlag, true)
                    }
                }
            }
        }))

    }

    /**
     * Asks for deletion of the item with the given id through InspirationModel. That model is
     * fetched from ModelManager at call time rather than held in a field like mModel and fModel.
     */
    fun deleteFeed(topicId: String) {
        val map = PublicParams.getParamsMap().apply {
            put("id", topicId)
        }

        makeRequest(
            ModelManager.getModel(InspirationModel::class.java).deleteIns(map, object :
                ICallBack.CallBackImpl<ResponseBean<Any>>() {
                override fun onNext(data: ResponseBean<Any>?) {
                    if (data != null) {
                        if (data.error_code == 0) {
                        }
                    }
                }
            })
        )
    }

    /**
     * On error_code 0, posts a NiceChangeEvent(type, op, id) on the default EventBus. Otherwise
     * shows the message as a toast when the response is non-null. No LiveData in this class is
     * updated.
     */
    fun handleLike(id: String, op: String, type: String) {
        val map = PublicParams.getParamsMap().apply {
            put("op", op)
            put("target_id", id)
            put("type", type)
        }
        makeRequest(mModel.likeCreate(map, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    EventBus.getDefault().post(NiceChangeEvent(type, op, id))
                } else {
                    data?.let { update(mToastString, it.message) }
                }

            }
        }))
    }

    /**
     * Requires both a non-null payload and error_code 0 before publishing to hiFiveData. Otherwise
     * the message is shown as a toast if there is one.
     */
    fun getHiFiveDialogData() {
        makeRequest(mModel.getHiFiveData(hiFiveParams(),
            object : ICallBack.CallBackImpl<ResponseBean<HiFiveDialogBean>>() {
                override fun onNext(data: ResponseBean<HiFiveDialogBean>?) {
                    if (data != null && data.data != null && data.error_code == 0) {
                        update(hiFiveData, data!!)
                    } else {
                        data?.message?.let { update(mToastString, it) }
                    }
                }
            }))
    }

    /**
     * Shared public parameters only. getEventAlert reuses this same map builder.
     */
    private fun hiFiveParams(): Map<String, String> {
        val params = PublicParams.getParamsMap()
        return params
    }

    /**
     * Same acceptance rule as getHiFiveDialogData, but the result goes to hiFiveUserData for the
     * given hi_account_id.
     */
    fun getHiFiveUserData(hi_account_id: String) {
        makeRequest(mModel.getHiFiveUserData(hiFiveUserParams(hi_account_id),
            object : ICallBack.CallBackImpl<ResponseBean<HiFiveUserBean>>() {
                override fun onNext(data: ResponseBean<HiFiveUserBean>?) {
                    if (data != null && data.data != null && data.error_code == 0) {
                        update(hiFiveUserData, data!!)
                    } else {
                        data?.message?.let { update(mToastString, it) }
                    }
                }
            }))
    }

    private fun hiFiveUserParams(hi_account_id: String): MutableMap<String, String> {
        val params = PublicParams.getParamsMap()
        params.put("hi_account_id", hi_account_id)
        return params
    }

    /**
     * Sends pop_type and hi_account_id. The response body is not read.
     */
    fun updateHiFive(hi_account_id: String, pop_type: String) {
        val params = PublicParams.getParamsMap()
        params.put("pop_type", pop_type)
        params.put("hi_account_id", hi_account_id)
        makeRequest(mModel.updateHiFive(params,
            object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
                override fun onNext(data: ResponseBean<Any>?) {

                }
            }))
    }

    /**
     * Publishes createhiFive on error_code 0. The message toast below runs in both branches
     * whenever the response carries a message.
     */
    fun sendHiFive(hi_type: String, hi_account_id: String) {
        val params = PublicParams.getParamsMap()
        params.put("hi_account_id", hi_account_id)
        params.put("hi_type", hi_type)
        makeRequest(mModel.sendHiFive(params,
            object : ICallBack.CallBackImpl<ResponseBean<CreateHiFiveBean>>() {
                override fun onNext(data: ResponseBean<CreateHiFiveBean>?) {
                    if (data != null && data.error_code == 0) {
                        update(createhiFive, data!!)
                    }
                    data?.message?.let { update(mToastString, it) }
                }
            }))
    }

    /**
     * Reports the given id through requestFeedWatch. The response body is not read.
     */
    fun requestFeedWatch(id: String) {
        val params = PublicParams.getParamsMap()
        params.put("id", id)
        makeRequest(mModel.requestFeedWatch(params,
            object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
                override fun onNext(data: ResponseBean<Any>?) {

                }
            }))
    }

    /**
     * Publishes to specialIdetityData only on error_code 0 with a non-null payload whose
     * member_action_alert has image_info. Any other response, and any error after the base
     * handling, leaves the value unchanged.
     */
    fun getEventAlert() {
        makeRequest(mModel.getEventAlert(hiFiveParams(),
            object : ICallBack.CallBackImpl<ResponseBean<SpecialIdetityBean>>() {
                override fun onNext(data: ResponseBean<SpecialIdetityBean>?) {
                    if (data != null && data.data != null && data.error_code == 0) {

                        if (data?.data?.member_action_alert?.image_info != null) {
                            update(specialIdetityData, data!!)
                        }

                    }
                }

                override fun onError(e: String) {
                    super.onError(e)

                }
            }))
    }

    /**
     * Sends id and alert_type. onNext does nothing, and onError only runs the base handling.
     */
    fun getAlertReport(id: String,alert_type: String) {
        val params = PublicParams.getParamsMap()
        params.put("id",id )
        params.put("alert_type", alert_type)
        makeRequest(mModel.getAlertReport(params,
            object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
                override fun onNext(data: ResponseBean<Any>?) {}
                override fun onError(e: String) {
                    super.onError(e)

                }
            }))
    }
}
