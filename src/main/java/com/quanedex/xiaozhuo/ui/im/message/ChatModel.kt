/*
 * Wraps each ChatApi call for callers. Every method takes the Flowable from the inherited
 * mService, hands it with the caller's callback to the inherited request, and returns the
 * ResourceSubscriber that request produces. That subscriber is a Disposable the caller can keep to
 * stop delivery. No method adds parameters or changes results, so the params map reaches the
 * endpoint as given. The push methods take no params, since their source is a WebSocket event
 * rather than a request.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.data.net.webscoket.WebSocketResponse
import com.quanedex.xiaozhuo.ui.gift.GiftItemData

import io.reactivex.subscribers.ResourceSubscriber

class ChatModel : BaseModelImpl<ChatApi>() {
    /**
     * Supplies the interface class to BaseModelImpl; it must name the same type as the class's
     * type argument.
     */
    override fun getService(): Class<ChatApi> = ChatApi::class.java

    /**
     * 发送消息
     */
    fun publishMessage(
        params: Map<String, String>,
        callback: ICallBack.CallBackImpl<SendMessageResponseBean>
    ): ResourceSubscriber<SendMessageResponseBean> {
        // Goes to the POST publish endpoint of the im group.
        return request(mService.sendMessage(params), callback)
    }

    /**
     * 请求聊天记录
     */
    fun requestMessages(
        params: Map<String, String>,
        callback: ICallBack.CallBackImpl<RequestMessageBean>
    ): ResourceSubscriber<RequestMessageBean> {
        // Fetches from the im chat_history endpoint with params passed unchanged.
        return request(mService.requestMessages(params), callback)
    }

    /**
     * 接收未读消息推送
     */
    fun receiveMessage(callback: ICallBack.CallBackImpl<WebSocketResponse<MessageItem>>): ResourceSubscriber<WebSocketResponse<MessageItem>> {
        // The source is a WebSocket stream, so callback may fire once per unread_msg push until
        // the subscriber is disposed.
        return request(mService.receiveMessage(), callback)
    }

    /**
     * 接受好友邀请
     */
    fun receiveFriendApply(callback: ICallBack.CallBackImpl<WebSocketResponse<MessageItem>>): ResourceSubscriber<WebSocketResponse<MessageItem>> {
        return request(mService.receiveFriendApply(), callback)
    }

    /**
     * 接受快讯
     */
    fun receiveTopicDiscuss(callback: ICallBack.CallBackImpl<WebSocketResponse<MessageItem>>): ResourceSubscriber<WebSocketResponse<MessageItem>> {
        // Subscribes to the topic_discuss event through receiveTopicNotify, despite the differing
        // method name.
        return request(mService.receiveTopicNotify(), callback)
    }

    /**
     * 接受被踢的消息
     */
    fun checkKickOut(callback: ICallBack.CallBackImpl<WebSocketResponse<MessageItem>>): ResourceSubscriber<WebSocketResponse<MessageItem>> {
        // Listens for kick_out pushes; what happens on one is left to the callback.
        return request(mService.kickOutEvent(), callback)
    }

    /**
     * 获取商品信息进行展示
     */
    fun getGoodsByIds(
        params: Map<String, String>,
        callback: ICallBack.CallBackImpl<ResponseBean<List<GoodsData>>>
    ): ResourceSubscriber<ResponseBean<List<GoodsData>>> {
        return request(mService.getGoodsByIds(params), callback)
    }

    /**
     * 获取订单信息进行展示
     */
    fun getOrdersByIds(
        params: Map<String, String>,
        callback: ICallBack.CallBackImpl<ResponseBean<List<OrderData>>>
    ): ResourceSubscriber<ResponseBean<List<OrderData>>> {
        // Calls getOrderItemByIds, the v group's batch order item detail endpoint.
        return request(mService.getOrderItemByIds(params), callback)
    }

    /**
     * 获取礼物信息进行展示
     */
    fun getGiftsByIds(
        params: Map<String, String>,
        callback: ICallBack.CallBackImpl<ResponseBean<List<GiftItemData>>>
    ): ResourceSubscriber<ResponseBean<List<GiftItemData>>> {
        return request(mService.getGiftByIds(params), callback)
    }

    /**
     * 修改礼物消息状态
     */
    fun updateGiftOpen(
        params: Map<String, String>,
        callback: ICallBack.CallBackImpl<ResponseBean<Any>>?
    ): ResourceSubscriber<ResponseBean<Any>> {
        // The callback is nullable here and in sendHiFive, so the call can be made without
        // handling its result.
        return request(mService.updateGiftOpen(params), callback)
    }

    /**
     * 招人接口
     */
    fun sendHiFive(
        params: Map<String, String>,
        callback: ICallBack.CallBackImpl<ResponseBean<Any>>?
    ): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.sendHiFive(params), callback)
    }

    /**
     * 召唤分配接口
     */
    fun requestMultiMessages(
        params: Map<String, String>,
        callback: ICallBack.CallBackImpl<ResponseBean<RequestMultiMessageData>>
    ): ResourceSubscriber<ResponseBean<RequestMultiMessageData>> {
        // Reads multi_publish_list; unlike the chat_history call, the reply is wrapped in
        // ResponseBean.
        return request(mService.requestMultiPublishes(params), callback)
    }

    /**
     * 发送群询价
     */
    fun sendMultiMessage(
        params: Map<String, String>,
        callback: ICallBack.CallBackImpl<ResponseBean<MessageItem>>
    ): ResourceSubscriber<ResponseBean<MessageItem>> {
        // Posts to multi_publish and gets back a MessageItem inside a ResponseBean.
        return request(mService.sendMultiPublish(params), callback)
    }


    /**
     * 群询价警告
     */
    fun requestMultiPublishWarning(
        params: Map<String, String>,
        callback: ICallBack.CallBackImpl<ResponseBean<WarningData>>
    ): ResourceSubscriber<ResponseBean<WarningData>> {
        return request(mService.requestMultiPublisheWarning(params), callback)
    }

    /**
     * 获取im-扩展功能
     */
    fun extendFunction(params: Map<String, String>,
                       callback: ICallBack.CallBackImpl<ResponseBean<FunctionData>>
    ): ResourceSubscriber<ResponseBean<FunctionData>> {
        return request(mService.extendFunction(params), callback)
    }

}
