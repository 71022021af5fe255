/*
 * Feeds the "mine" screen. Each request method builds a parameter map from
 * PublicParams.getParamsMap(), passes it with a callback to MineModel or SessionModel, and the
 * callback posts the result into a LiveData that the screen observes. Most requests go through
 * makeRequest. The session list request is kept in sessionRequest instead, so a fresh first-page
 * load and onCleared can dispose it. Marking messages read or deleting a session both reload the
 * session list from offset 0 on success. Session responses are flattened into one List<Session>,
 * with up to three aggregate entries placed ahead of the per-conversation items.
 */
package com.quanedex.xiaozhuo.ui.mine

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.im.session.SessionModel
import com.quanedex.xiaozhuo.ui.im.session.bean.FriendApply
import com.quanedex.xiaozhuo.ui.im.session.bean.MultiPublish
import com.quanedex.xiaozhuo.ui.im.session.bean.Session
import com.quanedex.xiaozhuo.ui.im.session.bean.SessionBean
import com.quanedex.xiaozhuo.ui.im.session.bean.SessionItem
import com.quanedex.xiaozhuo.ui.im.session.bean.TopicDiscuss
import com.quanedex.xiaozhuo.ui.mine.bean.ClickInBean
import com.quanedex.xiaozhuo.ui.mine.bean.MineBean
import com.quanedex.xiaozhuo.ui.mine.bean.MineDateBean
import com.quanedex.xiaozhuo.ui.mine.bean.MineGiftBean
import com.quanedex.xiaozhuo.ui.mine.bean.SmallClassOrderBean
import com.quanedex.xiaozhuo.ui.order.bean.OrderListBean
import com.quanedex.xiaozhuo.utils.params.PublicParams
import io.reactivex.subscribers.ResourceSubscriber

class MineViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Set only when a non-null MineBean arrives, so a null response keeps the previous value.
     */
    val mineData by lazy {
        MutableLiveData<MineBean>()
    }
    val orderData by lazy {
        MutableLiveData<OrderListBean>()
    }
    val dateData by lazy {
        MutableLiveData<ResponseBean<MineDateBean>>()
    }
    val appointmentData by lazy {
        MutableLiveData<ResponseBean<Int>>()
    }
    val inviteData by lazy {
        MutableLiveData<ResponseBean<Any>>()
    }
    val giftData by lazy {
        MutableLiveData<ResponseBean<MineGiftBean>>()
    }
    val clickInData by lazy {
        MutableLiveData<ResponseBean<ClickInBean>>()
    }
    val smallClassOrderData by lazy { MutableLiveData<ResponseBean<SmallClassOrderBean>>() }

    //session
    val mineSessions by lazy {
        MutableLiveData<List<Session>>()
    }
    private val sModel by lazy {
        ModelManager.getModel(SessionModel::class.java)
    }
    private val mModel by lazy {
        ModelManager.getModel(MineModel::class.java)
    }
    /**
     * Nullable; mirrors has_more_unread from the last session response whose error_code was 0.
     */
    val hasMoreUnread by lazy {
        MutableLiveData<Boolean?>()
    }
    /**
     * Holds total_not_read_count from the last session response whose error_code was 0.
     */
    private val nowTotalUnreadCount by lazy {
        MutableLiveData<Int>()
    }
    /**
     * Only the latest session subscriber is kept. requestSessions overwrites it without disposing
     * the old one; only requestSessionsForFirst and onCleared dispose it.
     */
    private var sessionRequest: ResourceSubscriber<SessionBean>? = null
    /**
     * Read when the session parameters are built. This class only ever resets it to 0, so a caller
     * that pages must change it before calling requestSessions.
     */
    var offset: Int = 0 //偏移量
    /**
     * Page size for the session list, sent as "size".
     */
    var size = 4
    /**
     * mFinishLoad is set true on success, on null data and on error, so loading stops in every
     * case. failed is cleared only when real data arrives and is set on error.
     */
    fun requestMineData() {
        makeRequest(mModel.getMineData(PublicParams.getParamsMap(),
            object : ICallBack.CallBackImpl<MineBean>() {
                override fun onNext(data: MineBean?) {
                    if (data != null) {
                        update(mineData, data)
                        update(failed, false)
                    }
                    update(mFinishLoad, true)
                }

                override fun onError(e: String) {
                    // The base error handling runs first, and only then are the screen flags
                    // updated.
                    super.onError(e)
                    update(mFinishLoad, true)
                    update(failed, true)
                }
            }))
    }

    //请求礼物列表
    fun requestGiftData() {
        makeRequest(mModel.getGiftData(gift(), object : ICallBack.CallBackImpl<ResponseBean<MineGiftBean>>() {
            override fun onNext(data: ResponseBean<MineGiftBean>?) {
                update(giftData, data!!)
            }
        }))
    }

    /**
     * Asks for page 1 with 100 entries; nothing here asks for later pages.
     */
    private fun gift(): MutableMap<String, String> {
        val map = PublicParams.getParamsMap()
        map["p"] = "1"
        map["size"] = "100"
        return map
    }

    //请求小班课订单
    fun requestSmallClassOrderData() {
        makeRequest(mModel.getSmallClassOrderData(smallClassOrder(), object : ICallBack.CallBackImpl<ResponseBean<SmallClassOrderBean>>() {
            override fun onNext(data: ResponseBean<SmallClassOrderBean>?) {
                update(smallClassOrderData, data!!)
            }
        }))
    }
    /**
     * Uses the same paging as gift(): page 1 with up to 100 orders.
     */
    private fun smallClassOrder(): MutableMap<String, String> {
        val map = PublicParams.getParamsMap()
        map["p"] = "1"
        map["size"] = "100"
        return map
    }

    fun requestDateData() {
        // A null response is ignored, so dateData keeps its last value.
        makeRequest(mModel.getDateData(PublicParams.getParamsMap(),
            object : ICallBack.CallBackImpl<ResponseBean<MineDateBean>>() {
                override fun onNext(data: ResponseBean<MineDateBean>?) {
                    if (data != null)
                        update(dateData, data)
                }
            }))
    }

    fun requestClickIn() {
        makeRequest(mModel.getClickIn(PublicParams.getParamsMap(),
            object : ICallBack.CallBackImpl<ResponseBean<ClickInBean>>() {
                override fun onNext(data: ResponseBean<ClickInBean>?) {
                    update(clickInData, data!!)
                }
            }))
    }

    fun requestAppointment(appointmentId: String) {
        makeRequest(mModel.getAppointmentData(appointment(appointmentId),
            object : ICallBack.CallBackImpl<ResponseBean<Int>>() {
                override fun onNext(data: ResponseBean<Int>?) {
                    update(appointmentData, data!!)
                }
            }))
    }

    /**
     * One-argument overload: adds appointment_id to the shared public parameters.
     */
    private fun appointment(appointmentId: String): MutableMap<String, String> {
        val map = PublicParams.getParamsMap()
        map["appointment_id"] = appointmentId
        return map
    }

    //开启邀请
    fun requestInvite(name: String, work: String, inviteDate: String) {
        makeRequest(mModel.getInviteData(appointment(name, work, inviteDate),
            object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
                override fun onNext(data: ResponseBean<Any>?) {
                    update(inviteData, data!!)
                }
            }))
    }

    /**
     * Three-argument overload, used by requestInvite: sends the name, job and visit time under the
     * user_ keys.
     */
    private fun appointment(name: String, work: String, inviteDate: String): MutableMap<String, String> {
        val map = PublicParams.getParamsMap()
        map["user_name"] = name
        map["user_job"] = work
        map["user_visit_time"] = inviteDate
        return map
    }

    //请求订单列表
    fun requestOrder() {
        makeRequest(mModel.getOrderList(orderListParams(),
            object : ICallBack.CallBackImpl<OrderListBean>() {
                override fun onNext(data: OrderListBean?) {
                    update(orderData, data!!)
                }
            }))
    }

    /**
     * size "1" with page "1" means orderData carries at most the first order of the list.
     */
    private fun orderListParams(): MutableMap<String, String> {
        val map = PublicParams.getParamsMap()
        map["size"] = "1"
        map["order_list_type"] = "0"
        map["order_type"] = "0"
        map["p"] = "1"
        return map
    }

    /* 以下为聊天 */
    //重置偏移量并重新请求session列表
    fun requestSessionsForFirst() {
        // Reset before the request is built, because buildRequestSessionsParams reads offset at
        // call time. The old subscriber is then disposed so that it stops delivering into
        // mineSessions.
        offset = 0
        sessionRequest?.dispose()
        requestSessions()
    }

    //请求消息列表
    fun requestSessions() {
        // Each successful response replaces mineSessions as a whole instead of appending to it. A
        // null body, or an error_code that is null or non-zero, leaves every LiveData untouched.
        // Entry order is multi_publish, friend_apply, topic_discuss, then the items. For example,
        // a response with a titled friend_apply and two items gives three sessions, with the
        // friend apply at index 0.
        sessionRequest = sModel.getChatList(buildRequestSessionsParams(),
            object : ICallBack.CallBackImpl<SessionBean>() {
                override fun onNext(data: SessionBean?) {
                    val list = ArrayList<Session>()
                    if (data != null) {
                        if (data.error_code != null && data.error_code == 0) {
                            update(hasMoreUnread, data.data.has_more_unread)
                            update(nowTotalUnreadCount, data.data.total_not_read_count)
                            // An aggregate entry is added only when it exists and has a title; a
                            // null title drops it.
                            if (data.data.multi_publish != null && data.data.multi_publish!!.title != null) {
                                list.add(convertMultiPublishToSession(data.data.multi_publish!!))
                            }
                            if (data.data.friend_apply != null && data.data.friend_apply!!.title != null) {
                                list.add(convertFriendApplyToSession(data.data.friend_apply!!))
                            }
                            if (data.data.topic_discuss != null && data.data.topic_discuss!!.title != null)
                                list.add(convertTopicToSession(data.data.topic_discuss!!))
                            data.data.list.forEach {
                                list.add(convertSessionItemToSession(it))
                            }
                            update(mineSessions, list)
                        }
                    }
                }
            })
    }

    override fun onCleared() {
        // The session subscriber is not registered through makeRequest, so it is disposed here.
        super.onCleared()
        sessionRequest?.dispose()
    }

    /**
     * With the defaults this yields offset "0" and size "4" on top of the public parameters.
     */
    private fun buildRequestSessionsParams(): MutableMap<String, String> {
        val map = PublicParams.getParamsMap()
        map["offset"] = offset.toString()
        map["size"] = size.toString()
        return map
    }

    //更新消息已读
    fun updateMessageRead(accountId: String) {
        // On success the list restarts from the first page so the read state shows. On error the
        // list is not refreshed.
        makeRequest(sModel.updateMessageRead(buildUpdateMessageRead(accountId),
            object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
                override fun onNext(data: ResponseBean<Any>?) {
                    requestSessionsForFirst()
                }
            }))

    }

    private fun buildUpdateMessageRead(accountId: String): MutableMap<String, String> {
        val map = PublicParams.getParamsMap()
        // Fixed source "mob"; to_id is the other account.
        map["source"] = "mob"
        map["to_id"] = accountId
        return map
    }

    //删除session
    fun deleteSession(accountId: String) {
        // A successful delete reloads the list from offset 0, so the removed session disappears.
        makeRequest(sModel.deleteMessage(buildDeleteMessage(accountId),
            object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
                override fun onNext(data: ResponseBean<Any>?) {
                    requestSessionsForFirst()
                }
            }))
    }

    private fun buildDeleteMessage(accountId: String): MutableMap<String, String> {
        val map = PublicParams.getParamsMap()
        map["to_id"] = accountId
        // Fixed type "3" sent with each delete.
        map["type"] = "3"
        return map
    }

    //转换为Session
    private fun convertMultiPublishToSession(multiPublish: MultiPublish): Session {
        // The first Session argument tags the origin: "3333" here, "0" for friend apply, "1" for
        // topic and "2" for a chat item. This entry always carries an unread count of 0 and no
        // preview text.
        return Session("3333", multiPublish.title,
            multiPublish.time_text, multiPublish.icon_url,
            0, null)
    }

    private fun convertSessionItemToSession(sessionItem: SessionItem): Session {
        val msg = sessionItem.msg!!
        var chatListText: String? = null
        // Picks the preview line by message type. For "gift", a sender id equal to the current
        // account gives the sent-a-gift wording, and any other id gives the received wording. Any
        // type not listed falls through to a fixed unsupported-type text.
        when (msg.type) {
            "hifive" -> {
                // Uses the server-supplied chat_list_text when it is non-empty, and otherwise a
                // fixed greeting.
                chatListText = if (!msg.ext?.chat_list_text.isNullOrEmpty()) {
                    msg.ext?.chat_list_text
                } else {
                    "[Hi Five!]很高兴认识你！"
                }
            }
            "sys_greet_text", "sys_error_text", "sys_add_friend" -> {
                // When someone else sent the message, the receiver's to_text is shown; for one's
                // own message, from_text is shown.
                chatListText = if (XiaoZhuoApplication.getAccount().accountId != msg.from_id)
                    msg.ext?.to_text
                else
                    msg.ext?.from_text
            }
            "text" -> {
                chatListText = msg.msg
            }
            "image" -> {
                chatListText = "[图片]"
            }
            "gift" -> {
                chatListText = if (XiaoZhuoApplication.getAccount().accountId == msg.from_id)
                    "[礼物]送出一份礼物"
                else
                    "[礼物]送你一份礼物"
            }
            "order" -> {
                chatListText = "[订单信息]"
            }
            "goods" -> {
                chatListText = "[商品信息]"
            }
            else -> {
                chatListText = "不支持的消息类型"
            }
        }
        // Chat items take the name, avatar, job, distance and link from account_info. Any of these
        // is null when account_info is null.
        return Session("2", sessionItem.account_info?.nick_name,
            sessionItem.account_id, sessionItem.msg?.time_text,
            sessionItem.msg_num, chatListText, sessionItem.account_info?.company,
            sessionItem.account_info?.avatar, false, false,
            sessionItem.account_info?.job, sessionItem.account_info?.distance,
            sessionItem.account_info?.personal_link)
    }

    private fun convertFriendApplyToSession(friendApply: FriendApply): Session {
        // Passes the server's not_read_count as this entry's unread count.
        return Session("0", friendApply.title,
            friendApply.time_text, friendApply.icon_url,
            friendApply.not_read_count)
    }

    private fun convertTopicToSession(topicDiscuss: TopicDiscuss): Session {
        // Also passes newest_msg as the preview text, unlike the friend-apply entry.
        return Session("1", topicDiscuss.title,
            topicDiscuss.time_text, topicDiscuss.icon_url,
            topicDiscuss.not_read_count,
            topicDiscuss.newest_msg)
    }
}
