/*
 * Runs a chat screen: it holds the conversation as one shared, mutable message list in LiveData,
 * loads history page by page, shows outgoing messages at once before the server answers, and
 * merges messages pushed over the web socket. Server items pass through convertToMessage or
 * convertMultiMessageToMessage into that list, which is then sorted by time, given time-line flags
 * by the five-minute gap rule and re-posted to observers. The peer id in accountId picks the mode:
 * the value "3333" uses the multi-person endpoints paged by p, and any other id uses the nextId
 * cursor. accountId must be set before most calls, since many of them return early while it is
 * null. Side requests load the peer profile, follow and friend status, the extended function list
 * and a paged order list, each into its own LiveData.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.annotation.SuppressLint
import android.app.Application
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.data.net.webscoket.WebSocketResponse
import com.quanedex.framework.util.iconutils.FileUtil
import com.quanedex.framework.util.iconutils.UploadIconReturnBean
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.fans.FansModel
import com.quanedex.xiaozhuo.ui.fans.FollowStatusEvent
import com.quanedex.xiaozhuo.ui.friendrequest.FriendRequestListModel
import com.quanedex.xiaozhuo.ui.friendrequest.RelationStatus
import com.quanedex.xiaozhuo.ui.friendrequest.SoulMate
import com.quanedex.xiaozhuo.ui.im.hello.FollowChangeEvent
import com.quanedex.xiaozhuo.ui.im.session.SessionModel
import com.quanedex.xiaozhuo.ui.im.util.IMClock
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ProfileModel
import com.quanedex.xiaozhuo.ui.mine.profileEdit.UserBean
import com.quanedex.xiaozhuo.ui.mine.profileEdit.UserData
import com.quanedex.xiaozhuo.ui.order.OrderListActivity
import com.quanedex.xiaozhuo.ui.order.OrderModel
import com.quanedex.xiaozhuo.ui.order.bean.OrderListBean
import com.quanedex.xiaozhuo.ui.order.bean.OrderListItem
import com.quanedex.xiaozhuo.ui.search.FollowBean
import com.quanedex.xiaozhuo.ui.search.FollowData
import com.quanedex.xiaozhuo.ui.visitor.EmptyInfo
import com.quanedex.xiaozhuo.ui.visitor.VisitorListModel
import com.quanedex.xiaozhuo.utils.event.NewMessageEvent
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.returnbean.FriendStatus
import com.quanedex.xiaozhuo.utils.returnbean.FriendStatusResult
import org.greenrobot.eventbus.EventBus

class ChatViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Id of the chat peer; "3333" switches every message method to the multi-person path, and null
     * makes most requests return without doing anything.
     */
    var accountId: String? = null
    /**
     * Starts as an empty list; all methods change this same list in place and then post it again,
     * so observers always get the same list object back.
     */
    val messages: MutableLiveData<MutableList<Message>> by lazy {
        MutableLiveData<MutableList<Message>>().apply { value = mutableListOf() }
    }

    /**
     * Every reminder added by addLocalRemind is recorded here, so a later call with isDeleteLast
     * can take all of them out of messages again.
     */
    val tempMessage = mutableListOf<Message>()

    /**
     * Default text; requestMessages replaces it with receiver_member_expired whenever the server
     * sends extra_tips.
     */
    var toNotVipTips: String? = "发送成功，但对方暂未缴纳会员\n费，回复可能不及时"

    /**
     * 1表示对方是vip
     */
    var toVipStatus: Int = 1

    private val mProfileModel: ProfileModel by lazy { ModelManager.getModel(ProfileModel::class.java) }
    private val mChatModel: ChatModel by lazy { ModelManager.getModel(ChatModel::class.java) }
    private val mOrderModel: OrderModel by lazy { ModelManager.getModel(OrderModel::class.java) }
    private val mFansModel: FansModel by lazy { ModelManager.getModel(FansModel::class.java) }
    val mFollowStatus: MutableLiveData<FollowData> by lazy { MutableLiveData() }
    val mToUserData: MutableLiveData<UserData> by lazy { MutableLiveData() }
    val mScrollFlag: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val mPublishFlag: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val mWarningData: MutableLiveData<WarningData> by lazy { MutableLiveData<WarningData>() }
    val mFunctionList: MutableLiveData<List<FunctionItem>> by lazy { MutableLiveData<List<FunctionItem>>() }
    val mMessageHint: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val mOrderEmptyString: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val mSoulMate: MutableLiveData<SoulMate> by lazy { MutableLiveData<SoulMate>() }
    val mFriendStatus: MutableLiveData<FriendStatusResult> by lazy { MutableLiveData<FriendStatusResult>() }
    private val mFriendRequestModel: FriendRequestListModel by lazy { ModelManager.getModel(FriendRequestListModel::class.java) }
    private val mVisitorModel: VisitorListModel by lazy { ModelManager.getModel(VisitorListModel::class.java) }

    /**
     * Paging cursor for one-to-one history; "0" means the first page, and the server's next_id is
     * stored here after each successful page.
     */
    private var nextId: String = "0"
    /**
     * Page size sent as "size" by buildRequestMessagesParams.
     */
    private var count: Int = 20

    // / 多人聊天页码相关变量（初始化1）
    var p = 1
    /**
     * Page size for multi-person history; p grows by one after each page that loads.
     */
    var size = 20

    val orderListData: MutableLiveData<MutableList<OrderListItem>> by lazy {
        MutableLiveData<MutableList<OrderListItem>>().apply { value = mutableListOf() }
    }
    /**
     * Posts true when an order page comes back empty, and false each time the order list is
     * reloaded from page 1.
     */
    val mOrderCloseLoadMore: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val mEmptyInfo: MutableLiveData<EmptyInfo> by lazy { MutableLiveData<EmptyInfo>() }

    // / 订单页码相关变量（初始化1）
    var order_p = 1
    /**
     * Page size sent as "size" by orderListParams.
     */
    var order_size = 20

    /**
     * 重新设置 nextId 拉取消息
     */
    fun requestMessagesForFirst() {
        // The multi-person chat is paged by p rather than nextId, so it is reloaded through
        // requestMultiMessagesForFirst instead.
        if (accountId == "3333") {
            return
        }
        nextId = "0"
        requestMessages()
    }

    /**
     * 拉取消息接口
     */
    fun requestMessages() {
        if (accountId == "3333") {
            return
        }
        if (nextId == "0") {
            // When the cursor is "0", the list is cleared before the request is sent, so the first
            // page replaces the old history instead of adding to it.
            messages.value!!.clear()
        }
        if (accountId == null) return
        makeRequest(
            mChatModel.requestMessages(buildRequestMessagesParams(accountId!!, nextId),
                object : ICallBack.CallBackImpl<RequestMessageBean>() {
                    @SuppressLint("NullSafeMutableLiveData")
                    override fun onNext(data: RequestMessageBean?) {
                        if (data == null) {
                            return
                        }
                        when (data.error_code) {
                            0 -> {
                                // The new page is merged into the existing list, and sorting by
                                // time puts older pages in order ahead of the newer messages
                                // already shown.
                                val messageItem = messages.value!!
                                if (data.data.is_last == 1) {
                                    update(mCloseLoadMore, true)
                                }
                                data.data.list.forEach {
                                    if (it != null) {
                                        messageItem.add(convertToMessage(it))
                                    }
                                }
                                if (messageItem.size > 1) {
                                    messageItem.sortBy {
                                        it.time
                                    }
                                }
                                // A message shows a time line only when it came more than 300000
                                // ms (5 × 60 × 1000) after the one before it; for example,
                                // 10:00:00 then 10:06:00 gives 360000 > 300000, so true. The first
                                // message keeps its flag.
                                for (i in 1 until messageItem.size) {
                                    messageItem[i].showTime =
                                        messageItem[i].time!! - messageItem[i - 1].time!! > 5 * 60 * 1000
                                }
                                // Removes greeting messages sent by the current user. The index
                                // only moves on when nothing was removed, so an item that shifts
                                // down into slot i is still checked.
                                var i = 0
                                while (i < messageItem.size) {
                                    if (messageItem[i].type == "sys_greet_text" && messageItem[i].chatFrom == XiaoZhuoApplication.account.accountId) {
                                        messageItem.removeAt(i)
                                    } else {
                                        i++
                                    }
                                }
                                update(messages, messageItem)
                                // Only the first page scrolls the view to the bottom; later pages
                                // are older history and leave the position alone.
                                if (nextId == "0") {
                                    update(mScrollFlag, true)
                                }
                                // This cursor goes into the next requestMessages call.
                                nextId = data.data.next_id
                                data.data.extra_tips?.apply { toNotVipTips = this.receiver_member_expired }
                            }
                        }
                    }
                })
        )
    }


    /**
     * 重新设置 p 拉取多人聊天消息
     */
    fun requestMultiMessagesForFirst() {
        // Only the multi-person chat uses this path; every other peer goes through
        // requestMessagesForFirst.
        if (accountId != "3333") {
            return
        }
        p = 1
        requestMultiMessages()
    }


    /**
     * 拉取多人聊天消息
     */
    fun requestMultiMessages() {
        if (accountId != "3333") {
            return
        }
        // "order" is "1", and p and size page the history; for example, p = 2 with size 20 asks
        // for the second group of 20.
        val map = PublicParams.getParamsMap().apply {
            this["order"] = "1"
            this["p"] = "" + p
            this["size"] = "" + this@ChatViewModel.size
        }
        makeRequest(mChatModel.requestMultiMessages(
            map,
            object : ICallBack.CallBackImpl<ResponseBean<RequestMultiMessageData>>() {
                @SuppressLint("NullSafeMutableLiveData")
                override fun onNext(data: ResponseBean<RequestMultiMessageData>?) {
                    if (data == null) {
                        return
                    }
                    when (data.error_code) {
                        0 -> data.data?.run {
                            // Unlike requestMessages, the list is cleared here only once the first
                            // page has arrived, so the old history stays on screen while the
                            // request runs.
                            if (p == 1) {
                                messages.value!!.clear()
                            }
                            val messageItem = messages.value!!
                            // A next of 0 means there are no further pages, so load-more is
                            // switched off.
                            if (data.data?.next == 0) {
                                update(mCloseLoadMore, true)
                            }
                            this.list.forEach {
                                messageItem.add(convertMultiMessageToMessage(it))
                            }
                            if (messageItem.size > 1) {
                                messageItem.sortBy {
                                    it.time
                                }
                            }
                            for (i in 1 until messageItem.size) {
                                messageItem[i].showTime =
                                    messageItem[i].time!! - messageItem[i - 1].time!! > 5 * 60 * 1000
                            }
                            update(messages, messageItem)
                            if (p == 1) {
                                update(mScrollFlag, true)
                            }
                            // The page counter goes up only after a successful page, so a failed
                            // request is retried with the same p.
                            this@ChatViewModel.p++
                        }
                    }
                }
            }))
    }


    /**
     * 拉取多人聊天发言条件
     */
    fun getMultiPublishWarning() {
        // Works as a cache: once warning data is loaded it is posted again without a request, so
        // the server is asked at most once per ViewModel unless mWarningData is cleared.
        when (mWarningData.value != null) {
            true -> update(mWarningData, mWarningData.value!!)
            false -> {
                val map = PublicParams.getParamsMap()
                makeRequest(mChatModel.requestMultiPublishWarning(
                    map,
                    object : ICallBack.CallBackImpl<ResponseBean<WarningData>>() {
                        override fun onNext(data: ResponseBean<WarningData>?) {
                            if (data != null) {
                                when (data.error_code) {
                                    0 -> {
                                        update(mWarningData, data.data!!)
                                    }
                                }
                            }
                        }
                    }))
            }
        }
    }

    /**
     * 进行 内部多人发言逻辑
     */
    fun publishMultiMessage(message: Message, autoRetry: Boolean) {
        // Adds the message to the list at once, marked SENDING with the current time, before the
        // server call.
        if (accountId == null) return
        // 添加到消息中并刷新消息列表
        messages.value!!.add(message)
        message.time = System.currentTimeMillis()
        // isShowTime runs before the new message is sorted into place, and showTime is then forced
        // to true, so a multi-person message always shows its time line.
        isShowTime()
        message.showTime = true
        message.status = Message.MessageStatus.SENDING
        // Sets the recipient to the current peer; publishMultiMessageInternal reads chatTo with
        // !!, so it must be set before that call.
        message.chatTo = accountId!!
        messages.value!!.sortBy { it.time }
        update(messages, messages.value!!)
        update(mScrollFlag, true)

        // 请求服务器
        publishMultiMessageInternal(message, autoRetry)
    }

    /**
     * 多人发送消息
     */
    fun publishMultiMessageInternal(message: Message, autoRetry: Boolean) {
        // Builds the same fields as buildPublishMessageParams but skips its token check. The sign
        // comes from IMClock over the recipient id and the current sign time.
        val paramsMap = PublicParams.getParamsMap().apply {
            this["to_id"] = message.chatTo!!
            this["sign"] = IMClock.sign(message.chatTo!!, IMClock.getSignTime())
            this["type"] = message.type
            this["text"] = message.content
            if (message.ext != null) {
                // The ext type decides the extra fields: "order" sends item_id and, when present,
                // item_type and pay_id; "image" sends image_id; "goods" sends goods_id and, when
                // present, higo_goods. Any other type sends only the text fields.
                when (message.ext!!.type) {
                    "order" -> {
                        this["item_id"] = message.ext!!.item_id!!
                        if (message.ext!!.item_type != null) {
                            this["item_type"] = message.ext!!.item_type!!
                        }
                        if (message.ext!!.pay_id != null) {
                            this["pay_id"] = message.ext!!.pay_id!!
                        }
                    }
                    "image" -> {
                        this["image_id"] = message.ext!!.image_id!!
                    }
                    "goods" -> {
                        this["goods_id"] = message.ext!!.goods_id!!
                        if (message.ext!!.higo_goods != null) {
                            this["higo_goods"] = message.ext!!.higo_goods!!
                        }
                    }
                }
            }
        }
        // The outcome of the send is handled by PublishMultiMessageCallback, which gets this
        // ViewModel, the message and autoRetry.
        makeRequest(mChatModel.sendMultiMessage(paramsMap, PublishMultiMessageCallback(this, message, autoRetry)))
    }


    /**  构建请求消息的参数  */
    private fun buildRequestMessagesParams(id: String, nextId: String): Map<String, String> = PublicParams.getParamsMap().apply {
        if (XiaoZhuoApplication.account.token == null)
            return@apply
        this["channel_id"] = "3"
        this["to_id"] = id
        this["size"] = count.toString()
        this["order"] = "1"
        // With order "1" and next_id "0" the server returns the first page of count (20) messages;
        // later calls pass the stored cursor.
        this["next_id"] = nextId
    }


    /**
     * 发送消息
     * @param message 消息数据对象
     * @param autoRetry 是否需要重复发送 false 无需重复 true 需要重复
     */
    fun publishMessage(message: Message, autoRetry: Boolean) {
        // Shows the message at once as SENDING, before the server call, so the user sees it
        // immediately.
        if (accountId == null) return
        // 添加到消息中并刷新消息列表
        messages.value!!.add(message)

        message.time = System.currentTimeMillis()
        // 去除文本最后的换行
        val ctx = message.content
        // Removes just one trailing newline: "hi\n\n" becomes "hi\n" and "hi" stays the same.
        if (ctx.isNotEmpty()) {
            val demo = when {
                ctx.endsWith("\n") -> ctx.substring(0, ctx.length - 1)
                else -> ctx
            }
            message.content = demo
        }

        message.showTime = true
        message.status = Message.MessageStatus.SENDING
        message.chatTo = accountId!!

        messages.value!!.sortBy { it.time }
        // isShowTime runs after showTime was set to true, so for this path the five-minute gap
        // rule decides the final flag of the new message.
        isShowTime()
        update(mPublishFlag, true)
        update(messages, messages.value!!)
        update(mScrollFlag, true)

        // 请求服务器
        publishMessageInternal(message, autoRetry)
    }


    /**
     * Sends the message through the chat model; PublishMessageCallback receives the result
     * together with the message and autoRetry.
     */
    fun publishMessageInternal(message: Message, autoRetry: Boolean) {
        makeRequest(mChatModel.publishMessage(
            buildPublishMessageParams(
                message
            ), PublishMessageCallback(this, message, autoRetry))
        )
    }


    /**
     * Adds a local reminder line that the server does not store. A null or empty text does
     * nothing.
     */
    fun addLocalRemind(isDeleteLast: Boolean, msg: String?) {
        if (msg.isNullOrEmpty()) {
            return
        }
        // Takes out every reminder added earlier, so only the new reminder is left in the list.
        // tempMessage itself keeps its old entries, and removing a message that is already gone
        // changes nothing.
        if (isDeleteLast) {
            tempMessage.forEach {
                messages.value!!.remove(it)
            }
        }
        // A reminder carries the id "999"; rePublishMessage looks for this id to remove a reminder
        // that sits right after a message being resent.
        val message = Message("999", msg, System.currentTimeMillis(), Message.MessageType.REMIND.ordinal)
        messages.value!!.add(message)

        tempMessage.add(message)

        messages.value!!.sortBy { it.time }
        isShowTime()

        // Set after isShowTime, so a reminder never shows a time line, whatever the gap before it.
        message.showTime = false
        update(mPublishFlag, true)
        update(messages, messages.value!!)
        update(mScrollFlag, true)
    }


    /**
     * Sends an image in two steps: the message is shown as SENDING, the local file is uploaded,
     * and only after the upload returns an image_id is the chat message sent.
     */
    fun publishImage(message: Message, autoRetry: Boolean) {
        if (accountId == null) return
        // 添加到消息中并刷新消息列表
        messages.value!!.add(message)
        message.time = System.currentTimeMillis()
        message.showTime = true
        message.status = Message.MessageStatus.SENDING
        message.chatTo = accountId!!
        messages.value!!.sortBy { it.time }
        isShowTime()
        update(mPublishFlag, true)
        update(messages, messages.value!!)
        update(mScrollFlag, true)


        // Uploads from ext.image_path; ext and image_path must be non-null here.
        FileUtil.uploadIcon(message.ext!!.image_path!!, object : ICallBack.CallBackImpl<UploadIconReturnBean>() {
            override fun onNext(data: UploadIconReturnBean?) {
                if (data?.code == 0) {
                    // Setting the type to "image" and storing image_id makes the parameter
                    // builders add the image_id field. The send then goes to the multi-person or
                    // one-to-one endpoint according to accountId.
                    message.ext!!.type = "image"
                    message.ext!!.image_id = data.data.image_id
                    // 请求服务器
                    if (accountId == "3333") {
                        publishMultiMessageInternal(message, autoRetry)
                    } else {
                        publishMessageInternal(message, autoRetry)
                    }
                } else {
                    // A non-zero upload code marks the message as failed, and the change is shown
                    // without any toast.
                    message.status = Message.MessageStatus.FAILD
                    update(mPublishFlag, true)
                    update(messages, messages.value!!)
                }
            }

            override fun onError(e: String) {
                message.status = Message.MessageStatus.FAILD
                update(mPublishFlag, true)
                update(messages, messages.value!!)
                // Only errors whose text contains "java.net" also show the no-network toast; other
                // upload errors just mark the message as failed.
                if (e.contains("java.net")) {
                    update(mToastString, "无网络连接")
                }
            }
        })
    }

    /**
     * 设置对象是否显示时间标线
     */
    fun isShowTime() {
        // Expects the list to be sorted by time with no null times. Each message after the first
        // gets showTime = true when the gap to the one before it is more than 300000 ms.
        val messageItem = messages.value!!
        for (i in 1 until messageItem.size) {
            messageItem[i].showTime = messageItem[i].time!! - messageItem[i - 1].time!! > 5 * 60 * 1000
        }
    }


    /**
     * With no token, only the common parameters are returned. Otherwise the fields match
     * publishMultiMessageInternal: to_id, a sign over to_id, type, text, and extra fields chosen
     * by ext.type.
     */
    private fun buildPublishMessageParams(message: Message): Map<String, String> = PublicParams.getParamsMap().apply {
        if (XiaoZhuoApplication.account.token == null)
            return@apply
        this["to_id"] = message.chatTo!!
        this["sign"] = IMClock.sign(message.chatTo!!, IMClock.getSignTime())
        this["type"] = message.type
        this["text"] = message.content
        if (message.ext != null) {
            when (message.ext!!.type) {
                "order" -> {
                    this["item_id"] = message.ext!!.item_id!!
                    if (message.ext!!.item_type != null) {
                        this["item_type"] = message.ext!!.item_type!!
                    }
                    if (message.ext!!.pay_id != null) {
                        this["pay_id"] = message.ext!!.pay_id!!
                    }
                }
                "image" -> {
                    this["image_id"] = message.ext!!.image_id!!
                }
                "goods" -> {
                    this["goods_id"] = message.ext!!.goods_id!!
                    if (message.ext!!.higo_goods != null) {
                        this["higo_goods"] = message.ext!!.higo_goods!!
                    }
                }
            }
        }
    }

    /**
     * 获取对方用户信息
     */
    fun getAccountById() {
        // The multi-person chat has no single peer profile, so nothing is requested for it.
        if (accountId == null || accountId == "3333") {
            return
        }
        makeRequest(
            mProfileModel.getBriefById(buildGetAccountParams(accountId!!), object : ICallBack.CallBackImpl<UserBean>() {
                @SuppressLint("NullSafeMutableLiveData")
                override fun onNext(data: UserBean?) {
                    if (data == null) {
                        return
                    }
                    when (data.error_code) {
                        0 -> data.data?.run {
                            update(mToUserData, data.data!!)
                            // Stored so that onMessageReceive can tell when the peer changes from
                            // not VIP (any value other than 1) to VIP.
                            toVipStatus = data.data!!.to_member_status
                        }
                    }
                }
            }
            )
        )
    }


    /**
     * Only show_account_id is added to the common parameters.
     */
    private fun buildGetAccountParams(id: String): Map<String, String> = PublicParams.getParamsMap().apply {
        this["show_account_id"] = id
    }

    /**
     * 接收 webSocket 推送的消息，展示给用户
     */
    @SuppressLint("NullSafeMutableLiveData")
    fun onMessageReceive() {

        // Web socket pushes are handled only in one-to-one chats.
        if (accountId == "3333") {
            return
        }
        makeRequest(
            mChatModel.receiveMessage(object : ICallBack.CallBackImpl<WebSocketResponse<MessageItem>>() {
                override fun onNext(data: WebSocketResponse<MessageItem>?) {
                    data?.run {
                        // Takes only messages from the peer or from the current user; pushes from
                        // any other conversation are ignored.
                        if (this.data.from_id == accountId || this.data.from_id == XiaoZhuoApplication.account.accountId) {
                            // 对方由非会员变为会员时，重新拉取消息
                            if (toVipStatus != 1 && this.data.from_member_status == 1 && this.data.to_member_status == 1) {
                                toVipStatus = 1
                                requestMessagesForFirst()
                            } else {
                                // Every accepted push also marks the conversation as read on the
                                // server and posts NewMessageEvent.
                                EventBus.getDefault().post(NewMessageEvent())
                                val map = PublicParams.getParamsMap().apply {
                                    this["to_id"] = accountId!!
                                }
                                ModelManager.getModel(SessionModel::class.java).updateMessageRead(map, null)
                                val messageItem = messages.value!!
                                val message = convertToMessage(this.data)
                                // Duplicates are skipped using Message equality, so a push that
                                // matches a message already shown changes nothing.
                                if (!messageItem.contains(message)) {
                                    // Keeps the fold item at the end of the list. For example, [A,
                                    // F, B] plus text C becomes [A, F, B, C], then F is removed at
                                    // index 1 and added again with the current time: [A, B, C, F].
                                    // If the new message is itself a fold, the old F is dropped
                                    // and the new one stays.
                                    val index = messageItem.indexOfFirst {
                                        it.showType == Message.MessageType.FOLD.ordinal
                                    }
                                    messageItem.add(message)
                                    if (index != -1) {
                                        val foldMessage = messageItem[index]
                                        messageItem.removeAt(index)
                                        // 如果新消息不是折叠，就把折叠消息放到最后
                                        if (message.showType != Message.MessageType.FOLD.ordinal) {
                                            foldMessage.time = System.currentTimeMillis()
                                            messageItem.add(foldMessage)
                                        }
                                    }
                                    // No sort happens here; pushed messages are appended in the
                                    // order they arrive, and only the time-line flags are
                                    // recalculated.
                                    for (i in 1 until messageItem.size) {
                                        messageItem[i].showTime =
                                            messageItem[i].time!! - messageItem[i - 1].time!! > 5 * 60 * 1000
                                    }
                                    update(messages, messageItem)
                                    update(mScrollFlag, true)
                                }
                            }
                        }
                    }
                }
            }))
    }


    /**
     * Finds the failed message by its time. If a reminder with id "999" comes right after it, that
     * reminder is removed too, and then the message is sent again, which gives it a new time and
     * puts it at the end.
     */
    fun rePublishMessage(message: Message, b: Boolean) {
        val msgContext = messages.value!!
        val index = msgContext.indexOfFirst { it.time == message.time }
        if (index + 1 < msgContext.size && msgContext[index + 1].id == "999") {
            msgContext.removeAt(index + 1)
        }
        msgContext.removeAt(index)
        if (accountId == "3333") {
            publishMultiMessage(message, b)
        } else {
            publishMessage(message, b)
        }
    }

    // -----------------------------订单相关代码-----------------------------

    @SuppressLint("NullSafeMutableLiveData")
    fun requestOrderListForFirst() {
        // Reset to page 1; load-more is switched back on right away, without waiting for the
        // response.
        order_p = 1
        requestOrderList()
        update(mOrderCloseLoadMore, false)
    }

    // 获取订单列表数据
    @SuppressLint("NullSafeMutableLiveData")
    fun requestOrderList() {
        makeRequest(
            mOrderModel.getOrderList(orderListParams(order_p),
                object : ICallBack.CallBackImpl<OrderListBean>() {
                    @SuppressLint("NullSafeMutableLiveData")
                    override fun onNext(data: OrderListBean?) {
                        if (data == null) {
                            return
                        }
                        when (data.error_code) {
                            0 -> {
                                // On page 1 the old orders are cleared inside the callback, so the
                                // previous list stays visible until new data arrives.
                                val list = orderListData.value
                                if (order_p == 1) {
                                    list!!.clear()
                                }
                                // The page counter goes up as soon as the response has error_code
                                // 0, even when data turns out to be null.
                                order_p++
                                when (data.error_code) {
                                    0 ->
                                        when (data.data) {
                                            null -> {
                                                update(mToastString, data.message.orEmpty())
                                            }
                                            else -> {
                                                update(mEmptyInfo, data.data!!.empty_info)
                                                // An empty page switches off load-more, but the list
                                                // and the empty title are still posted.
                                                if (data.data!!.list.isEmpty()) {
                                                    update(mOrderCloseLoadMore, true)
                                                }
                                                list!!.addAll(data.data!!.list)

                                                update(mOrderEmptyString, data.data!!.empty_list_title!!)
                                                update(orderListData, list)
                                            }
                                        }
                                    else -> update(mToastString, data.message.orEmpty())
                                }
                            }
                        }
                    }
                }))
    }

    /**
     * Always asks for the "all" order list type with order_type "1"; p is the page and order_size
     * the page size.
     */
    private fun orderListParams(p: Int): Map<String, String> = PublicParams.getParamsMap().apply {
        this["size"] = order_size.toString()
        this["order_list_type"] = OrderListActivity.orderListTypeAll.toString()
        this["order_type"] = "1"
        this["p"] = "" + p
    }


    /**
     * 申请成为好友
     */
    @SuppressLint("NullSafeMutableLiveData")
    fun applyFriend() {

        // On success, shows the server message and, when a soul mate with a title is returned,
        // tags it with the peer id before posting it to mSoulMate.
        makeRequest(
            mVisitorModel.applyFriend(buildApplyFriendParams(), object : ICallBack.CallBackImpl<ResponseBean<RelationStatus>>() {
                override fun onNext(data: ResponseBean<RelationStatus>?) {
                    if (data == null) {
                        return
                    }
                    when (data.error_code) {
                        0 -> {
                            update(mToastString, data.message)
                            if (data.data?.soul_mate?.title != null) {
                                data.data?.soul_mate?.accountId = accountId
                                update(mSoulMate, data.data?.soul_mate!!)
                            }
                        }
                    }
                }
            }))
    }

    /**
     * 修改好友申请状态
     */
    @SuppressLint("NullSafeMutableLiveData")
    fun changeFriendStatus(status: Int) {
        // Sends the status value for the peer's friend request; the success handling matches
        // applyFriend.
        makeRequest(
            mFriendRequestModel.agreeFriend(buildChangeFriendStatusParams(status), object : ICallBack.CallBackImpl<ResponseBean<RelationStatus>>() {
                override fun onNext(data: ResponseBean<RelationStatus>?) {
                    if (data == null) {
                        return
                    }
                    when (data.error_code) {
                        0 -> {
                            update(mToastString, data.message)
                            if (data.data?.soul_mate?.title != null) {
                                data.data?.soul_mate?.accountId = accountId
                                update(mSoulMate, data.data?.soul_mate!!)
                            }
                        }
                    }
                }
            }))
    }


    @SuppressLint("NullSafeMutableLiveData")
    fun getFriendStatus() {
        // Posts the result whenever data is present; error_code is not checked here.
        makeRequest(
            mFriendRequestModel.getFriendStatus(buildFriendStatusParams(), object : ICallBack.CallBackImpl<ResponseBean<FriendStatus>>() {
                override fun onNext(data: ResponseBean<FriendStatus>?) {
                    if (data?.data != null) {
                        update(mFriendStatus, data.data!!.result)
                    }
                }
            }))
    }


    /**
     * 获取ta的关注状态
     */
    @SuppressLint("NullSafeMutableLiveData")
    fun getFollowStatus() {
        // Does nothing while no peer id is set.
        if (accountId != null) {
            val map = PublicParams.getParamsMap().apply {
                this["relation_account_id"] = accountId!!
            }
            makeRequest(
                mFansModel.getFollowStatus(map, object : ICallBack.CallBackImpl<FollowBean>() {
                    override fun onNext(data: FollowBean?) {
                        if (data != null) {
                            when (data.error_code) {
                                0 -> update(mFollowStatus, data.data!!)
                            }
                        }
                    }
                }))
        }
    }

    /**
     * 关注
     */
    @SuppressLint("NullSafeMutableLiveData")
    fun handleFollow(type: String) {
        // type is passed to the server unchanged as "type".
        if (accountId != null) {
            val map = PublicParams.getParamsMap().apply {
                this["type"] = type
                this["handle_account_id"] = accountId!!
            }
            makeRequest(
                mFansModel.handleFollow(map, object : ICallBack.CallBackImpl<FollowBean>() {
                    override fun onNext(data: FollowBean?) {
                        if (data != null) {
                            when (data.error_code) {
                                0 -> {
                                    // Two events are posted so that other screens can update this
                                    // peer's follow state, and then mFollowStatus is updated here.
                                    EventBus.getDefault().post(FollowChangeEvent(data.data!!.follow_status, accountId))
                                    EventBus.getDefault().post(FollowStatusEvent().apply {
                                        this.status = data.data!!.follow_status!!
                                        this.accountId = this@ChatViewModel.accountId!!
                                    })
                                    update(mFollowStatus, data.data!!)
                                }
                                else -> update(mToastString, data.message.orEmpty())
                            }
                        }
                    }
                }))
        }
    }

    /**
     * 获取扩展功能列表
     */
    fun extendFriend() {
        // The elvis return leaves extendFriend itself, not just the apply block, so with no
        // accountId no request is made.
        val map = PublicParams.getParamsMap().apply {
            this["to_id"] = accountId ?: return
        }
        makeRequest(
            mChatModel.extendFunction(map, object : ICallBack.CallBackImpl<ResponseBean<FunctionData>>() {
                override fun onNext(data: ResponseBean<FunctionData>?) {
                    if (data == null)
                        return
                    when (data.error_code) {
                        0 -> {
                            update(mFunctionList, data.data!!.list)
                            // Posts the function list and the input hint from the same response.
                            update(mMessageHint, data.data!!.message_hint)
                        }
                    }
                }
            })
        )
    }

    /**
     * As in extendFriend, a null accountId returns from the whole method before any request. On
     * success, can_five_back is turned off on this message and func is run so the caller can
     * refresh the view.
     */
    fun sendHiFive(view: View, message: Message, func: () -> Unit) {
        val map = PublicParams.getParamsMap().apply {
            this["hi_account_id"] = accountId ?: return
            this["hi_type"] = "2"
        }
        makeRequest(
            mChatModel.sendHiFive(map, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
                override fun onNext(data: ResponseBean<Any>?) {
                    if (data == null) return
                    when (data.error_code) {
                        0 -> {
                            message.ext!!.can_five_back = false
                            func()
                        }
                        else -> update(mToastString, data.message)
                    }
                }
            })
        )
    }


    /**
     * add_account_id is added only when both a token and accountId exist; otherwise only the
     * common parameters go out.
     */
    private fun buildApplyFriendParams() = PublicParams.getParamsMap().apply {
        if (XiaoZhuoApplication.account.token != null)
            if (accountId != null) {
                this["add_account_id"] = accountId!!
            }
    }

    /**
     * status is sent in every case, but update_account_id only when both a token and accountId
     * exist.
     */
    private fun buildChangeFriendStatusParams(status: Int) = PublicParams.getParamsMap().apply {
        if (XiaoZhuoApplication.account.token != null)
            if (accountId != null) {
                this["update_account_id"] = accountId!!
            }
        this["status"] = "" + status
    }


    /**
     * With no accountId, only the common parameters are sent.
     */
    private fun buildFriendStatusParams() = PublicParams.getParamsMap().apply {
        if (accountId != null) {
            this["friend_account_id"] = accountId!!
        }
    }

    /**
     * Each time the screen resumes, the conversation with the peer is marked as read on the
     * server.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (accountId != null) {
            val map = PublicParams.getParamsMap().apply {
                this["to_id"] = accountId!!
            }
            ModelManager.getModel(SessionModel::class.java).updateMessageRead(map, null)
        }
    }

    /**
     * The converters live here so they can be called without a ViewModel instance.
     */
    companion object {

        /**
         * result: 无效的聊天对象
         */
        const val INVALID_CHAT_TO = 4190021

        /**
         * result: 需要对方添加好友才能发送消息
         */
        const val NEED_ADD_FRIEND_BY_OTHER_TO_SEND_MESSAGE = 4190024

        /**
         * result: 需要添加对方为好友才能发送消息
         */
        const val NEED_ADD_FRIEND_TO_SEND_MESSAGE = 4190023

        /**
         * result: 不支持的聊天关系
         */
        const val UNSUPPORTED_CHAT_RELATIONSHIP = 4190022

        /**
         * result: 打招呼消息发送超出限制
         */
        const val SEND_GREET_MESSAGE_LIMIT = 4190025

        /**
         * result: 系统错误
         */
        const val SYSTEM_ERROR = 4190026

        /**
         * result: 聊天语句中含有敏感词
         */
        const val SENSITIVE_WORDS = 4190051

        /**
         * result: 签名验证失败
         */
        const val SIGN_VALIDATE_ERROR = 4190004

        /**
         * Maps a server item to a Message. The type string and whether from_id equals the current
         * account pick the display type; for example, "image" from the current user gives
         * IMAGE_MINE.ordinal. The three system types map to REMIND, and unknown types map to
         * DEFAULT.
         */
        fun convertToMessage(msg: MessageItem): Message = Message(
            msg.msg_id,
            null,
            msg.ctime,
            msg.msg,
            msg.from_id,
            msg.to_id,
            when (msg.type) {
                "text" -> when (msg.from_id) {
                    XiaoZhuoApplication.account.accountId -> Message.MessageType.TEXT_MINE
                    else -> Message.MessageType.TEXT_OTHER
                }
                "sys_greet_text" -> Message.MessageType.REMIND
                "gift" -> when (msg.from_id) {
                    XiaoZhuoApplication.account.accountId -> Message.MessageType.GIFT_MINE
                    else -> Message.MessageType.GIFT_OTHER
                }
                "image" -> when (msg.from_id) {
                    XiaoZhuoApplication.account.accountId -> Message.MessageType.IMAGE_MINE
                    else -> Message.MessageType.IMAGE_OTHER
                }
                "goods" -> when (msg.from_id) {
                    XiaoZhuoApplication.account.accountId -> Message.MessageType.GOODS_MINE
                    else -> Message.MessageType.GOODS_OTHER
                }
                "order" -> when (msg.from_id) {
                    XiaoZhuoApplication.account.accountId -> Message.MessageType.ORDER_MINE
                    else -> Message.MessageType.ORDER_OTHER
                }
                "sys_add_friend" -> Message.MessageType.REMIND
                "fold" -> Message.MessageType.FOLD
                "hifive" -> when (msg.from_id) {
                    XiaoZhuoApplication.account.accountId -> Message.MessageType.HIFIVE_MINE
                    else -> Message.MessageType.HIFIVE_OTHER
                }
                "sys_error_text" -> Message.MessageType.REMIND
                else -> Message.MessageType.DEFAULT
            }.ordinal,
            msg.type,
            msg.ext?.apply { this.type = msg.type },
            true,
            Message.MessageStatus.SUCCESS,
            msg.time_text
        )


        /**
         * Same mapping as convertToMessage, except the sender field is filled from account_id; the
         * mine-or-other choice still compares from_id with the current account.
         */
        fun convertMultiMessageToMessage(msg: MessageItem): Message = Message(
            msg.msg_id,
            null,
            msg.ctime,
            msg.msg,
            msg.account_id,
            msg.to_id,
            when (msg.type) {
                "text" -> when (msg.from_id) {
                    XiaoZhuoApplication.account.accountId -> Message.MessageType.TEXT_MINE
                    else -> Message.MessageType.TEXT_OTHER
                }
                "sys_greet_text" -> Message.MessageType.REMIND
                "gift" -> when (msg.from_id) {
                    XiaoZhuoApplication.account.accountId -> Message.MessageType.GIFT_MINE
                    else -> Message.MessageType.GIFT_OTHER
                }
                "image" -> when (msg.from_id) {
                    XiaoZhuoApplication.account.accountId -> Message.MessageType.IMAGE_MINE
                    else -> Message.MessageType.IMAGE_OTHER
                }
                "goods" -> when (msg.from_id) {
                    XiaoZhuoApplication.account.accountId -> Message.MessageType.GOODS_MINE
                    else -> Message.MessageType.GOODS_OTHER
                }
                "order" -> when (msg.from_id) {
                    XiaoZhuoApplication.account.accountId -> Message.MessageType.ORDER_MINE
                    else -> Message.MessageType.ORDER_OTHER
                }
                "sys_add_friend" -> Message.MessageType.REMIND
                "fold" -> Message.MessageType.FOLD
                "hifive" -> when (msg.from_id) {
                    XiaoZhuoApplication.account.accountId -> Message.MessageType.HIFIVE_MINE
                    else -> Message.MessageType.HIFIVE_OTHER
                }
                "sys_error_text" -> Message.MessageType.REMIND
                else -> Message.MessageType.DEFAULT
            }.ordinal,
            msg.type,
            msg.ext?.apply { this.type = msg.type },
            true,
            Message.MessageStatus.SUCCESS,
            msg.time_text
        )
    }

}
