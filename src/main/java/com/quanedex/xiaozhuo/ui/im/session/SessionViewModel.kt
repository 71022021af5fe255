/*
 * Loads the chat session list page by page and publishes it as Session rows through the mSessions
 * LiveData. requestSessionsForFirst resets paging and calls requestSessions, whose callback merges
 * each response into the list held by mSessions. The response can carry up to three pinned entries
 * plus a list of conversations, and the convert functions turn each of these into a Session.
 * Marking a conversation read or deleting it reloads the list from the first page. The offset
 * field is shared state: requestSessions reads it to build the request, and the callback both
 * reads and advances it.
 */
package com.quanedex.xiaozhuo.ui.im.session

import android.app.Application

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.im.session.bean.FriendApply
import com.quanedex.xiaozhuo.ui.im.session.bean.MultiPublish
import com.quanedex.xiaozhuo.ui.im.session.bean.Session
import com.quanedex.xiaozhuo.ui.im.session.bean.SessionBean
import com.quanedex.xiaozhuo.ui.im.session.bean.SessionItem
import com.quanedex.xiaozhuo.ui.im.session.bean.TopicDiscuss
import com.quanedex.xiaozhuo.utils.params.PublicParams

import io.reactivex.subscribers.ResourceSubscriber

class SessionViewModel(application: Application): BaseViewModel(application) {
    val mModel: SessionModel by lazy {
        ModelManager.getModel(SessionModel::class.java)
    }

    /**
     * Starts as an empty list so the callback can use value!! safely, and that same list instance
     * is mutated and re-posted on every page.
     */
    val mSessions: MutableLiveData<MutableList<Session>> by lazy {
        MutableLiveData<MutableList<Session>>().apply {
            this.value = mutableListOf()
        }
    }
    /**
     * Paging position sent with each request, and it is 0 exactly while the first page is being
     * loaded.
     */
    var offset = 0
    var size = 20

    /**
     * Only the session list request is kept here, so it can be cancelled on reload and in
     * onDestroy.
     */
    private var sessionRequest: ResourceSubscriber<SessionBean>? = null
    /**
     * Disposes any request still in flight before resetting, so an old page cannot append to the
     * freshly cleared list, and clears the closed state of load more.
     */
    fun requestSessionsForFirst() {
        offset = 0
        sessionRequest?.dispose()
        update(mCloseLoadMore, false)
        requestSessions()
    }

    fun requestSessions() {
        sessionRequest = mModel.getChatList(buildRequestSessionsParams(), object : ICallBack.CallBackImpl<SessionBean>() {
            override fun onNext(data: SessionBean?) {
                update(mFinishLoad, true)
                // This clear must stay before the offset advances: once a first page succeeds,
                // offset is already 20 and the check would never match.
                val dataSet = mSessions.value!!
                if (offset == 0) dataSet.clear()
                // The offset moves forward by size only on a response with error code 0,
                // so with size 20 the requests ask for 0, 20, 40 and so on.
                if (data?.error_code == 0) offset += size
                data?.let {
                    if (it.error_code == 0) {
                        // Counts pinned entries added from this response, and each one is added
                        // only when its title is non-null.
                        var postCount = 0
                        it.data.multi_publish?.run {
                            if (it.data.multi_publish!!.title != null) {
                                dataSet.add(convertMultiPublishToSession(it.data.multi_publish!!))
                                postCount++
                            }
                        }

                        it.data.friend_apply?.run {
                            if (it.data.friend_apply!!.title != null) {
                                dataSet.add(convertFriendApplyToSession(it.data.friend_apply!!))
                                postCount++
                            }
                        }

                        it.data.topic_discuss?.run {
                            if (it.data.topic_discuss!!.title != null) {
                                dataSet.add(convertTopicToSession(it.data.topic_discuss!!))
                                postCount++
                            }
                        }

                        // Load more closes when the response has no pinned entries and no
                        // conversations.
                        if (postCount == 0 && it.data.list.isEmpty()) {
                            update(mCloseLoadMore, true)
                        }

                        for (msg in it.data.list) {
                            // The next flag is checked only inside the loop, so an empty list
                            // never reaches it. For example, three items with next == 0 close load
                            // more three times and still add all three rows.
                            it.data.next?.let { next ->
                                if (next == 0) {
                                    update(mCloseLoadMore, true)
                                }
                            }
                            dataSet.add(convertSessionItemToSession(msg))
                        }

                        // Posts the same mutated list again so observers are notified. A response
                        // whose error_code is not 0 leaves mSessions and failed untouched.
                        update(mSessions, dataSet)
                        update(failed, false)
                    }
                }
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                update(failed, true)
            }
        })
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        sessionRequest?.dispose()
    }

    /**
     * On success, the list reloads from offset 0 so the unread counts shown come from the server.
     */
    fun updateMessageRead(accountId: String) {
        makeRequest(mModel.updateMessageRead(buildUpdateMessageRead(accountId), object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>) {
                requestSessionsForFirst()
            }
        }))
    }

    /**
     * Like updateMessageRead, a successful delete reloads the list from the first page.
     */
    fun deleteSession(accountId: String) {
        makeRequest(mModel.deleteMessage(buildDeleteMessage(accountId), object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>) {
                requestSessionsForFirst()
            }
        }))
    }

    private fun buildDeleteMessage(accountId: String): MutableMap<String, String> {
        return PublicParams.getParamsMap().apply {
            put("to_id", accountId)
            put("type", "3")
        }
    }

    private fun buildUpdateMessageRead(accountId: String): MutableMap<String, String> {
        return PublicParams.getParamsMap().apply {
            put("to_id", accountId)
        }
    }

    private fun buildRequestSessionsParams(): MutableMap<String, String> {
        return PublicParams.getParamsMap().apply {
            put("offset", offset.toString())
            // The qualified this is needed because inside apply on a map, a bare size would
            // resolve to the map's entry count instead of the page size.
            put("size", this@SessionViewModel.size.toString())
        }
    }

    /**
     * These values go into Session.id to tell row kinds apart, and every conversation row shares
     * NORMAL_SESSION, so toId is what separates one conversation from another.
     */
    companion object {
        // friend_apply
        const val FRIEND_APPLY = "0"
        // topic_discuss
        const val TOPIC_DISCUSS = "1"
        const val NORMAL_SESSION = "2"
        const val MULTI_PUBLISH = "3333"
    }

    private fun convertFriendApplyToSession(friendApply: FriendApply): Session {
        return Session(
            id = FRIEND_APPLY,
            name = friendApply.title,
            time = friendApply.time_text,
            avatar = friendApply.icon_url,
            unReadCount = friendApply.not_read_count
        )
    }

    private fun convertTopicToSession(topicDiscuss: TopicDiscuss): Session {
        return Session(
            id = TOPIC_DISCUSS,
            name = topicDiscuss.title,
            time = topicDiscuss.time_text,
            avatar = topicDiscuss.icon_url,
            unReadCount = topicDiscuss.not_read_count,
            content = topicDiscuss.newest_msg
        )
    }

    /**
     * Builds the preview text from the latest message's type, and msg!! throws if a conversation
     * arrives without a message.
     */
    private fun convertSessionItemToSession(sessionItem: SessionItem): Session {
        var message: String? = null
        sessionItem.msg!!.let {
            message = when (it.type) {
                "hifive" -> {
                    // A hifive message with a null or empty chat_list_text falls back to a fixed
                    // greeting.
                    if (it.ext?.chat_list_text.isNullOrEmpty()) {
                        "[Hi Five!]很高兴认识你！"
                    } else { it.ext?.chat_list_text }
                }
                "text" -> { it.msg }
                "sys_greet_text", "sys_error_text", "sys_add_friend" -> {
                    // System messages show to_text when the logged-in account is not the sender,
                    // and from_text when it is.
                    if (XiaoZhuoApplication.getAccount().accountId != it.from_id) {
                        it.ext?.to_text
                    } else {
                        it.ext?.from_text
                    }
                }
                "image" -> { "[图片]" }
                "goods" -> { "[商品信息]" }
                "order" -> { "[订单信息]" }
                "gift" -> {
                    // Gift wording depends on whether the logged-in account sent the gift or
                    // received it.
                    if (XiaoZhuoApplication.getAccount().accountId == it.from_id) {
                        "[礼物]送出一份礼物"
                    } else {
                        "[礼物]送你一份礼物"
                    }
                }
                else -> { "不支持的消息类型" }
            }
        }

        // Official and VIP flags are always false for rows built here.
        return Session(
            id = NORMAL_SESSION,
            name = sessionItem.account_info?.nick_name,
            toId = sessionItem.account_id,
            time = sessionItem.msg?.time_text,
            unReadCount = sessionItem.msg_num,
            content = message,
            company = sessionItem.account_info?.company,
            avatar = sessionItem.account_info?.avatar,
            isOfficial = false,
            isVip = false,
            position = sessionItem.account_info?.job,
            location = sessionItem.account_info?.distance,
            personalLink = sessionItem.account_info?.personal_link,
        )
    }

    /**
     * The multi-publish row always shows zero unread and no preview text.
     */
    private fun convertMultiPublishToSession(multiPublish: MultiPublish): Session {
        return Session(
            id = MULTI_PUBLISH,
            name = multiPublish.title,
            time = multiPublish.time_text,
            avatar = multiPublish.icon_url,
            unReadCount = 0,
            content = null
        )
    }
}
