/*
 * Keeps three ChatModel subscriptions alive in the background, for topic discussion, friend apply
 * and kick-out, all held in one CompositeDisposable. Topic and friend-apply messages each post a
 * fresh NewMessageEvent on the default EventBus, while a kick-out message leads to a login status
 * check. onStartCommand clears and rebuilds the subscriptions, onDestroy clears them, and
 * onTaskRemoved arranges for the service to start again.
 */
package com.quanedex.xiaozhuo.ui.im.chatservice

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.net.webscoket.WebSocketResponse
import com.quanedex.framework.util.iconutils.IconModel
import com.quanedex.xiaozhuo.ui.im.message.ChatModel
import com.quanedex.xiaozhuo.ui.im.message.MessageItem
import com.quanedex.xiaozhuo.utils.event.NewMessageEvent
import com.quanedex.xiaozhuo.utils.params.PublicParams
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.ResourceSubscriber
import org.greenrobot.eventbus.EventBus

/**
 * 后台接受话题讨论，或好友申请消息的服务
 * 接受到消息后，使用EventBus进行通知
 */
class FriendAndTopicService : Service() {
    /**
     * Created on first use; clear() rather than dispose() is used on it so the same container can
     * take new subscribers on later starts.
     */
    private val mCompositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Each call disposes the previous subscribers and registers three new ones, held until the next start or onDestroy.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without this, a repeated start would leave the old subscribers running beside the new
        // ones, so each message would post duplicate events.
        mCompositeDisposable.clear()

        makeRequest(ModelManager.getModel(ChatModel::class.java).receiveTopicDiscuss(object : ICallBack.CallBackImpl<WebSocketResponse<MessageItem>>() {
            override fun onNext(data: WebSocketResponse<MessageItem>) {
                //收到消息之后，使用EventBus通知
                EventBus.getDefault().post(NewMessageEvent())
            }
        }))

        makeRequest(ModelManager.getModel(ChatModel::class.java).receiveFriendApply(object : ICallBack.CallBackImpl<WebSocketResponse<MessageItem>>() {
            override fun onNext(data: WebSocketResponse<MessageItem>) {
                //收到消息之后，使用EventBus通知
                EventBus.getDefault().post(NewMessageEvent())
            }
        }))

        makeRequest(ModelManager.getModel(ChatModel::class.java).checkKickOut(object : ICallBack.CallBackImpl<WebSocketResponse<MessageItem>>() {
            override fun onNext(data: WebSocketResponse<MessageItem>) {
                // The second argument is passed as null, so nothing here reacts to the result of
                // the check.
                IconModel.checkLoginStatus(PublicParams.getParamsMap(), null)
            }
        }))


        // With START_STICKY the system may recreate the service after killing it and call this
        // with a null intent, which the code tolerates because it never reads the intent.
        return Service.START_STICKY
    }

    override fun onDestroy() {
        mCompositeDisposable.clear()
        super.onDestroy()
    }


    override fun onTaskRemoved(rootIntent: Intent?) {
        val intent = Intent(applicationContext, this.javaClass)
        intent.setPackage(packageName)
        // Request code 1 with FLAG_ONE_SHOT gives a PendingIntent that can be sent only once.
        val restartServiceIntent = PendingIntent.getService(applicationContext, 1, intent, PendingIntent.FLAG_ONE_SHOT)
        val alarmService = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME counts from boot and does not wake the device, so the restart fires
        // about 1000 ms later or at the next wake.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServiceIntent)
    }


    ///----------------------------以下是IO和销毁管理---------------------------------////////////////

    private fun <T> makeRequest(resourceSubscriber: ResourceSubscriber<T>) {
        // A ResourceSubscriber is itself a Disposable, so adding it here lets clear() cancel it.
        mCompositeDisposable.add(resourceSubscriber)
    }

    companion object {
        /**
         * 话题讨论有新消息
         */
        const val TOPIC_DISCUSS_EVENT = "topic_discuss"
        /**
         * 收到好友请求
         */
        const val FRIEND_APPLY_EVENT = "friend_apply"
    }
}
