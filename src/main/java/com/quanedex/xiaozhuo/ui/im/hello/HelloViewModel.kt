/*
 * Drives a one-to-one chat screen with the account held in accountId. It loads that person's
 * profile and friend status, pages through chat history, sends messages and hi-fives, and appends
 * live messages pushed over the WebSocket. Each request goes through makeRequest, and its callback
 * writes results into LiveData fields with update so the screen can observe them. Every message
 * operation works on the one mutable list inside messages. History paging depends on nextId, which
 * requestMessagesForFirst resets before the first page. Calls that need accountId do nothing when
 * it is null, while the friend calls still send their request without the id.
 */
package com.quanedex.xiaozhuo.ui.im.hello

import android.app.Application
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.data.net.webscoket.WebSocketResponse
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.friendrequest.FriendRequestListModel
import com.quanedex.xiaozhuo.ui.friendrequest.RelationStatus
import com.quanedex.xiaozhuo.ui.im.message.ChatModel
import com.quanedex.xiaozhuo.ui.im.message.ChatViewModel
import com.quanedex.xiaozhuo.ui.im.message.Message
import com.quanedex.xiaozhuo.ui.im.message.MessageItem
import com.quanedex.xiaozhuo.ui.im.message.RequestMessageBean
import com.quanedex.xiaozhuo.ui.im.message.SendMessageResponseBean
import com.quanedex.xiaozhuo.ui.im.util.IMClock
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ProfileModel
import com.quanedex.xiaozhuo.ui.mine.profileEdit.UserBean
import com.quanedex.xiaozhuo.ui.mine.profileEdit.UserData
import com.quanedex.xiaozhuo.ui.visitor.VisitorListModel
import com.quanedex.xiaozhuo.utils.event.NewMessageEvent
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.returnbean.FriendStatus
import com.quanedex.xiaozhuo.utils.returnbean.FriendStatusResult
import org.greenrobot.eventbus.EventBus

class HelloViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Account id of the other person in the chat; when null, loading, sending, history and hi-five
     * calls return without making a request.
     */
    var accountId: String? = null

    /**
     * 消息详情列表
     */
    val messages: MutableLiveData<MutableList<Message>> by lazy {
        // Starts with an empty list so the many messages.value!! reads find a list; that same list
        // object is changed in place and then posted again through update.
        MutableLiveData<MutableList<Message>>().apply {
            value = mutableListOf()
        }
    }

    /**
     * Paging cursor returned by the server; the value "0" marks the first page and makes
     * requestMessages clear the list.
     */
    private var nextId = "0"
    /**
     * Page size sent as the count parameter of each history request.
     */
    private var count = 20

    /**
     * 获取账户信息的数据模型
     */
    private val mProfileModel: ProfileModel by lazy {
        ModelManager.getModel(ProfileModel::class.java)
    }

    /**
     * 聊天模型
     */
    private val mChatModel by lazy {
        ModelManager.getModel(ChatModel::class.java)
    }

    /**
     * 访客列表的数据模型
     */
    private val mVisitorModel by lazy { ModelManager.getModel(VisitorListModel::class.java) }

    /**
     * 好友请求和获取某人的好友状态的数据模型
     */
    private val mFriendRequestModel by lazy { ModelManager.getModel(FriendRequestListModel::class.java) }

    /**
     * 发布消息的标志
     */
    val mPublishFlag by lazy { MutableLiveData<Boolean>() }

    /**
     * 某人的信息
     */
    val mToUserData by lazy { MutableLiveData<UserData>() }

    /**
     * 和某人的好友状态
     */
    val mFriendStatus by lazy { MutableLiveData<FriendStatusResult>() }

    /**
     * 控制消息列表是否滚到底部
     */
    val mScrollFlag by lazy { MutableLiveData<Boolean>() }

    /**
     * 获取某人的信息
     */
    fun getAccountById() {
        // mToUserData changes only when error_code is 0 and the body carries data; other replies
        // are ignored.
        accountId?.let {
            this.makeRequest(
                mProfileModel.getBriefById(
                    buildGetAccountParams(it),
                    object : ICallBack.CallBackImpl<UserBean>() {
                        override fun onNext(data: UserBean?) {
                            if (data?.error_code == 0 && data.data != null) {
                                update(mToUserData, data.data!!)
                            }
                        }
                    }
                )
            )
        }
    }

    /**
     * 第一次请求和某人的聊天记录，初始化操作
     */
    fun requestMessagesForFirst() {
        // Resetting the cursor first makes requestMessages clear any earlier history before
        // loading page one.
        nextId = "0"
        requestMessages()
    }

    /**
     * 请求和某人的聊天记录
     */
    fun requestMessages() {
        //nextId为0时是首次请求
        if (nextId == "0") {
            messages.value!!.clear()
        }
        // Captured before the request, so the callback appends to this same list object even if
        // the screen reads messages in the meantime.
        val datas = messages.value
        accountId?.let {
            this.makeRequest(
                mChatModel.requestMessages(
                    buildRequestMessagesParams(it, this.nextId),
                    object : ICallBack.CallBackImpl<RequestMessageBean>() {
                        override fun onNext(data: RequestMessageBean?) {
                            if (data?.error_code == 0) {
                                if (data.data.is_last == 1) {
                                    /**
                                     * 0 没有停止  1 停止
                                     */
                                    update(mCloseLoadMore, true)
                                }
                                // Stored for the next requestMessages call, which continues from
                                // this cursor.
                                nextId = data.data.next_id
                                data.data.list.forEach {
                                    if (it != null) {
                                        datas!!.add(ChatViewModel.convertToMessage(it))
                                    }
                                }
                                // The new page is appended and then the whole list is sorted by
                                // time, so older pages end up merged in time order.
                                if (datas!!.size > 1) {
                                    datas.sortBy { it.time }
                                }
                                datas.forEachIndexed { index, message ->
                                    if (index > 0) {
                                        // Example: previous message at 10:00:00 and this one at
                                        // 10:06:00 gives a gap of 360000 ms, over 300000, so the
                                        // time is shown; a gap of exactly 5 minutes is not. The
                                        // first message keeps whatever showTime it already had.
                                        message.showTime = (message.time!! - datas[index - 1].time!! > 5 * 60 * 1000)//超过5分钟
                                    }
                                }
                                val iterator = datas.iterator()
                                while (iterator.hasNext()) {
                                    val next = iterator.next()
                                    // Drops system greeting messages whose sender is the logged-in
                                    // account, so they are removed from the list before it is
                                    // posted.
                                    if (next.type == "sys_greet_text" && next.chatFrom == XiaoZhuoApplication.account.accountId) {
                                        iterator.remove()
                                    }
                                }
                                update(messages, datas)
                                update(mScrollFlag, true)
                            }
                        }
                    }
                )
            )
        }
    }

    /**
     * 给某人发送消息
     */
    fun publishMessage(
        message: Message,
        autoRetry: Boolean
    ) {
        // Without a recipient nothing is added or sent.
        accountId ?: return
        // The message is shown before the server answers, with status SENDING and the local clock
        // as its time until the reply replaces it.
        messages.value!!.add(message)
        message.also {
            it.time = System.currentTimeMillis()
            it.status = Message.MessageStatus.SENDING
            it.chatTo = accountId
            messages.value!!.sortBy { it.time }//按时间排序
            isShowTime()
        }
        // The flag, list and scroll updates let the screen redraw and jump to the new message at
        // once.
        update(mPublishFlag, true)
        update(messages, messages.value!!)
        update(mScrollFlag, true)
        this.makeRequest(
            mChatModel.publishMessage(
                buildPublishMessageParams(message),
                object : ICallBack.CallBackImpl<SendMessageResponseBean>() {
                    override fun onNext(data: SendMessageResponseBean?) {
                        if (data?.error_code == 0 && data.data != null) {
                            // On success the server id, time, sender and receiver overwrite the
                            // local values.
                            val item = data.data!!
                            message.also {
                                it.id = item.msg_id
                                it.status = Message.MessageStatus.SUCCESS
                                it.time = item.ctime
                                it.chatFrom = item.from_id
                                it.chatTo = item.to_id
                            }
                        } else {
                            // On a sign error the IM clock is reset and synced again. After the
                            // sync, if autoRetry is set, this exact object is removed by identity
                            // and published again with autoRetry false, so a message is retried at
                            // most once.
                            if (data?.error_code == ChatViewModel.SIGN_VALIDATE_ERROR) {//重新同步IM时钟后重试
                                IMClock.reset()
                                IMClock.syncTime(object :
                                    ICallBack.CallBackImpl<Any?>() {
                                    override fun onNext(data: Any?) {
                                        if (autoRetry) {
                                            messages.value!!.removeAll { it === message }
                                            publishMessage(message, false)
                                        }
                                    }
                                })
                            }
                            // Set for every failed reply, including the sign-error case, so the
                            // message reads as failed until a retry re-adds it as SENDING.
                            message.status = Message.MessageStatus.FAILD
                            // When the greeting limit is hit, a reminder row with id "999",
                            // stamped with the current time, is added; rePublishMessage looks for
                            // this id to remove it.
                            if (data?.error_code == ChatViewModel.SEND_GREET_MESSAGE_LIMIT) {
                                //添加一行提示文字
                                messages.value!!.add(
                                    Message(
                                        "999",
                                        data!!.message,
                                        System.currentTimeMillis(),
                                        Message.MessageType.REMIND.ordinal
                                    )
                                )
                            }

                        }
                        // Sorting again is needed because a successful reply may have replaced the
                        // local time with the server ctime.
                        messages.value!!.sortBy { it.time }//按时间排序
                        isShowTime()
                        update(mPublishFlag, true)
                        update(messages, messages.value!!)
                        update(mScrollFlag, true)
                    }

                    // A transport error only marks the message failed and posts the list; order
                    // and time labels are left as they were.
                    override fun onError(e: String) {
                        message.status = Message.MessageStatus.FAILD
                        update(messages, messages.value!!)
                    }
                }
            )
        )

    }

    /**
     * 重新发送消息
     */
    fun rePublishMessage(
        message: Message,
        autoRetry: Boolean
    ) {
        // The message is found by its time value, and the first entry with an equal time is taken.
        var position = -1
        for (i in 0 until messages.value!!.size) {
            if (messages.value!![i].time == message.time) {
                position = i
                break
            }
        }
        // A reminder row directly after the failed message belongs to that failure and is removed
        // with it.
        if (position + 1 < messages.value!!.size && messages.value!![position + 1].id == "999") {
            messages.value!!.removeAt(position + 1)
        }
        // The old entry is removed because publishMessage adds the message again with a new time
        // and SENDING status.
        messages.value!!.removeAt(position)
        publishMessage(message, autoRetry)
    }

    /**
     * 申请对方为好友
     */
    fun applyFriend() {
        // The server's message text is shown as a toast whatever the error code.
        this.makeRequest(
            mVisitorModel.applyFriend(
                buildApplyFriendParams(),
                object : ICallBack.CallBackImpl<ResponseBean<RelationStatus>>() {
                    override fun onNext(data: ResponseBean<RelationStatus>?) {
                        data?.run {
                            update(mToastString, message)
                        }
                    }
                }
            )
        )
    }

    /**
     * 改变和某人的好友状态
     */
    fun changeFriendStatus(status: Int) {
        // The new status is sent as its decimal string under status, together with the peer id.
        this.makeRequest(
            mFriendRequestModel.agreeFriend(
                buildChangeFriendStatusParams(status),
                object : ICallBack.CallBackImpl<ResponseBean<RelationStatus>>() {
                    override fun onNext(data: ResponseBean<RelationStatus>?) {
                        data?.run {
                            update(mToastString, message)
                        }
                    }
                }
            )
        )
    }

    /**
     * 获取自己和某人的好友状态
     */
    fun getFriendStatus() {
        // mFriendStatus changes only when the reply has a data body.
        this.makeRequest(
            mFriendRequestModel.getFriendStatus(
                buildFriendStatusParams(),
                object : ICallBack.CallBackImpl<ResponseBean<FriendStatus>>() {
                    override fun onNext(data: ResponseBean<FriendStatus>?) {
                        if (data?.data != null) {
                            update(mFriendStatus, data.data!!.result)
                        }
                    }
                }
            )
        )
    }

    /**
     * 回击掌：成功后消息不可再回击，再执行 func
     */
    fun sendHiFive(view: View, message: Message, func: () -> Unit) {
        // hi_type "2" is sent with the peer id; without an accountId the method returns before any
        // request.
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["hi_account_id"] = accountId ?: return
        paramsMap["hi_type"] = "2"
        this.makeRequest(
            mChatModel.sendHiFive(
                paramsMap,
                object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
                    override fun onNext(data: ResponseBean<Any>?) {
                        if (data?.error_code == 0) {
                            // On success the message can no longer be hi-fived back, and then func
                            // runs; on failure the server message is shown instead.
                            message.ext!!.can_five_back = false
                            func()
                        } else if (data != null) {
                            update(mToastString, data.message)
                        }
                    }
                }
            )
        )
    }

    /**
     * Asks for the brief profile of the given id under show_account_id.
     */
    private fun buildGetAccountParams(id: String): MutableMap<String, String> {
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["show_account_id"] = id
        return paramsMap
    }

    /**
     * 获取消息列表
     */
    private fun buildRequestMessagesParams(
        accountId: String,
        nextId: String
    ): MutableMap<String, String> {
        // Builds the history query from the peer id, the page size, order "1" and the current
        // cursor.
        return PublicParams.getParamsMap().apply {
            this["to"] = accountId
            this["count"] = "${count}"
            this["order"] = "1"
            this["next_id"] = nextId
        }
    }


    /**
     * 发送消息
     */
    private fun buildPublishMessageParams(message: Message): MutableMap<String, String> {
        return PublicParams.getParamsMap().apply {
            this["to_id"] = message.chatTo!!
            // The sign is computed from the recipient id and the IM clock time; a stale clock
            // leads to the sign error that publishMessage handles by syncing and retrying.
            this["sign"] = IMClock.sign(message.chatTo!!, IMClock.getSignTime())
            this["type"] = message.type
            this["text"] = message.content
        }
    }

    /**
     * 邀请成为好友
     */
    private fun buildApplyFriendParams(): MutableMap<String, String> {
        val paramsMap = PublicParams.getParamsMap()
        // The peer id is added only when the logged-in account has a token; otherwise the request
        // goes out without it.
        if (XiaoZhuoApplication.account.token != null) {
            accountId?.let {
                paramsMap["add_account_id"] = it
            }
        }
        return paramsMap
    }

    /**
     * 改变和某人的好友状态
     */
    private fun buildChangeFriendStatusParams(status: Int): MutableMap<String, String> {
        val paramsMap = PublicParams.getParamsMap()
        if (XiaoZhuoApplication.account.token != null) {
            accountId?.let {
                paramsMap["update_account_id"] = it
            }
        }
        // Unlike the peer id, the status is always added.
        paramsMap["status"] = status.toString()
        return paramsMap
    }

    /**
     * 获取好友状态
     */
    private fun buildFriendStatusParams(): MutableMap<String, String> {
        val paramsMap = PublicParams.getParamsMap()
        if (XiaoZhuoApplication.account.token != null) {
            accountId?.let {
                paramsMap["friend_account_id"] = it
            }
        }
        return paramsMap
    }

    /**
     * WebSocket 接收到新消息
     */
    fun onMessageReceive() {
        this.makeRequest(
            mChatModel.receiveMessage(
                object :
                    ICallBack.CallBackImpl<WebSocketResponse<MessageItem>>() {
                    override fun onNext(data: WebSocketResponse<MessageItem>?) {
                        // Only messages from the current peer are handled; NewMessageEvent is
                        // posted for each of them, before the duplicate check.
                        if (data != null && data.data.from_id == accountId) {
                            EventBus.getDefault().post(NewMessageEvent())
                            val list = messages.value!!
                            val message = ChatViewModel.convertToMessage(data.data)
                            // Duplicate detection uses the list's contains, so it depends on how
                            // Message defines equality.
                            if (!list.contains(message)) {//防止重复显示
                                // Live messages are appended at the end without sorting, and then
                                // time labels are recomputed for the whole list.
                                list.add(message)
                                list.forEachIndexed { index, switchable ->
                                    if (index > 0) {
                                        switchable.showTime =
                                            (list[index].time!! - list[index - 1].time!! > 5 * 60 * 1000)//超过5分钟
                                    }
                                }
                                update(messages, list)
                                update(mScrollFlag, true)
                            }

                        }
                    }
                }
            )
        )
    }

    /**
     * Recomputes showTime for every message after the first using the same 5-minute rule, then
     * posts the list.
     */
    fun isShowTime() {
        messages.value!!.forEachIndexed { index, switchable ->
            if (index > 0)
                switchable.showTime =
                    (messages.value!![index].time!! - messages.value!![index - 1].time!! > 5 * 60 * 1000)//超过5分钟
        }
        update(messages, messages.value!!)
    }
}
