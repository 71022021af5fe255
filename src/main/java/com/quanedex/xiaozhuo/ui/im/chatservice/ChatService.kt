/*
 * Runs as a long-lived, unbound Android service that listens on the chat model's websocket streams
 * and reacts to each incoming frame. Depending on the frame, it posts EventBus events, opens a
 * gift dialog, or fetches the sender's brief profile and avatar and then posts a system
 * notification. Every subscription goes through makeRequest into one CompositeDisposable.
 * onStartCommand clears that container before subscribing again, and onDestroy clears it on
 * shutdown. onCreate prepares overlay window layout parameters sized to the display, and
 * onTaskRemoved schedules a restart through AlarmManager.
 */
package com.quanedex.xiaozhuo.ui.im.chatservice

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.net.webscoket.WebSocketResponse
import com.quanedex.framework.util.iconutils.IconModel
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.dialog.DialogActivity
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.im.message.ChatModel
import com.quanedex.xiaozhuo.ui.im.message.MessageItem
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ProfileModel
import com.quanedex.xiaozhuo.ui.mine.profileEdit.UserBean
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import com.quanedex.xiaozhuo.utils.event.NewMessageEvent
import com.quanedex.xiaozhuo.utils.params.PublicParams

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.ResourceSubscriber

import java.util.Random

import org.greenrobot.eventbus.EventBus

class ChatService : Service() {

    companion object {
        /**
         * Shared by all instances through the companion object; onDestroy resets it to false.
         */
        var shown : Boolean = false
    }

    /**
     * Holds every subscriber passed to makeRequest. clear() disposes them all but leaves the
     * container usable, so onStartCommand can clear it and add new subscribers.
     */
    private val mCompositeDisposable by lazy { CompositeDisposable() }
    private lateinit var mWindowManager: WindowManager
    private var mView: View? = null
    /**
     * Assigned only in onCreate; as a lateinit, reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mParams: WindowManager.LayoutParams

    /**
     * These lateinit views hold a value only after a Butterknife bind call has assigned them;
     * reading one before that throws.
     */
    @BindView(R.id.iv_message_popup_avatar)
    lateinit var mIvIcon: ImageView
    @BindView(R.id.tv_message_popup_content)
    lateinit var mTvContent: TextView
    @BindView(R.id.tv_message_popup_name)
    lateinit var mTvName: TextView
    @BindView(R.id.tv_message_popup_job_company)
    lateinit var mTvJobCompany: TextView

    /**
     * Fetched again from getSystemService for each message that qualifies for a notification;
     * notification keeps the last one built.
     */
    lateinit var notificationManager: NotificationManager
    lateinit var notification: Notification

    /**
     * Runs on every start request, including the sticky restart. Clearing first means a repeated
     * start replaces the four subscriptions instead of stacking duplicates, so each frame is
     * handled once.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("ChatService","service start")
        mCompositeDisposable.clear()
        makeRequest(ModelManager.getModel(ChatModel::class.java)
            .receiveMessage(object : ICallBack.CallBackImpl<WebSocketResponse<MessageItem>>() {
                override fun onNext(data: WebSocketResponse<MessageItem>?) {
                    // Only frames with error_code 0 are handled; a null frame or an error frame is
                    // dropped without any event or notification.
                    if (data != null && data.error_code == 0) {
                        val data1 = data.data
                        // The type checks are not exclusive, so a hifive or gift message also goes
                        // on to the notification check below.
                        if (data1.type == "hifive") {
                            EventBus.getDefault().post(ReceiveHiFive())
                        }
                        if (data1.type == "gift") {
                            // The gift dialog appears only while at least one activity is in the
                            // foreground and the gift came from another account. With
                            // foregroundActivities at 0, the gift still reaches the notification
                            // check.
                            if (XiaoZhuoApplication.foregroundActivities >= 1 && data1.from_id!=XiaoZhuoApplication.account.accountId) {
                                // In landscape no dialog is opened for the gift.
                                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    val intent = Intent(this@ChatService, DialogActivity::class.java)
                                    intent.putExtra("code", 666666)
                                    // ext must be non-null for a gift, or the !! throws inside
                                    // this callback.
                                    intent.putExtra("message", data1.ext!!.gift_id)
                                    intent.putExtra("msg_id", data1.msg_id)
                                    // Starting an activity from a Service context, which has no
                                    // task of its own, needs FLAG_ACTIVITY_NEW_TASK.
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                }
                            }
                        }
                        // Skips messages from the chat currently open and from the own account.
                        // For example, with nowChatTo equal to the sender's id, neither the unread
                        // event nor a notification is produced.
                        if (XiaoZhuoApplication.nowChatTo != data1.from_id && XiaoZhuoApplication.account.accountId!=data1.from_id) {
                            EventBus.getDefault().post(NewMessageEvent())
                            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            val i = Random()
                            // A random request code gives each message its own PendingIntent, so
                            // tapping an older notification still opens that sender's chat.
                            // from_id must parse as a Long, or toLong throws.
                            val pi = PendingIntent.getActivity(this@ChatService,i.nextInt(), ChatActivity.newIntent(this@ChatService,data1.from_id.toLong()), PendingIntent.FLAG_CANCEL_CURRENT)
                            // Registered through makeRequest like the websocket streams, so a
                            // clear() before the profile reply arrives also drops the
                            // notification.
                            this@ChatService.makeRequest(ModelManager.getModel(ProfileModel::class.java)
                                .getBriefById(this@ChatService.buildGetAccountParams(data1.from_id),
                                    object : ICallBack.CallBackImpl<UserBean>() {
                                        override fun onNext(data: UserBean?) {
                                            if (data != null) {
                                                // A null response, a missing or non-zero error_code,
                                                // or null data each end here without a notification.
                                                if (data!!.error_code != null && data!!.error_code == 0) {
                                                    if (data!!.data != null) {
                                                        Glide.with(this@ChatService)
                                                            .asBitmap()
                                                            .load(data!!.data!!.avatar)
                                                            .into(object : CustomTarget<Bitmap>() {
                                                                // The notification is built once the avatar bitmap
                                                                // is ready. If the avatar is missing or fails to
                                                                // load, onLoadFailed builds it with a blank bitmap.
                                                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                                                    // Maps the message type to the notification text.
                                                                    // Text messages show their body, and the media,
                                                                    // goods, order and gift types show fixed placeholder
                                                                    // strings. Hifive uses chat_list_text when
                                                                    // non-empty, otherwise a fixed greeting. The system
                                                                    // types pick from_text when the own account sent
                                                                    // them and to_text otherwise. Any other type gets a
                                                                    // generic fallback string.
                                                                    var notifyContent: String? = null
                                                                    when (data1.type) {
                                                                        "text" -> notifyContent = data1.msg
                                                                        "image" -> notifyContent = "[图片]"
                                                                        "goods" -> notifyContent = "[商品信息]"
                                                                        "order" -> notifyContent = "[订单信息]"
                                                                        "gift" -> notifyContent = "[礼物]收到一份礼物"
                                                                        "hifive" -> notifyContent =
                                                                                if (data1.ext?.chat_list_text.isNullOrEmpty())
                                                                                    "[Hi Five!]很高兴认识你！"
                                                                                else data1.ext?.chat_list_text
                                                                        "sys_add_friend", "sys_error_text", "sys_greet_text", "fold" -> notifyContent =
                                                                                if (data1.from_id == XiaoZhuoApplication.account.accountId)
                                                                                    data1.ext?.from_text
                                                                                else data1.ext?.to_text
                                                                        else -> notifyContent = "不支持的消息类型"
                                                                    }
                                                                    // From API 26, a notification must name a channel,
                                                                    // so the channel is created before the builder uses
                                                                    // its id.
                                                                    if (Build.VERSION.SDK_INT >= 26) {
                                                                        // Channel importance follows the user's sound and vibration settings.
                                                                        // A channel's importance can't be raised once made, so each
                                                                        // importance has a channel of its own.
                                                                        val channel: NotificationChannel
                                                                        // Example traces: notify on, noise on, vibration off
                                                                        // gives "chat" at default importance without
                                                                        // vibration; vibration only gives "chat_low"; both
                                                                        // give "chat_high"; neither, or notify off, gives
                                                                        // "chat_none".
                                                                        if (PreferenceUtils.isOpenNotify()) {
                                                                            if (PreferenceUtils.isOpenNoise() && !PreferenceUtils.isOpenVibrates()) {
                                                                                channel = NotificationChannel("chat", "chatMessage", NotificationManager.IMPORTANCE_DEFAULT)
                                                                                channel.enableVibration(false)
                                                                            } else if (PreferenceUtils.isOpenVibrates() && !PreferenceUtils.isOpenNoise()) {
                                                                                channel = NotificationChannel("chat_low", "chatMessage", NotificationManager.IMPORTANCE_LOW)
                                                                                channel.enableVibration(true)
                                                                            } else if (PreferenceUtils.isOpenVibrates() && PreferenceUtils.isOpenNoise()) {
                                                                                channel = NotificationChannel("chat_high", "chatMessage", NotificationManager.IMPORTANCE_HIGH)
                                                                            } else {
                                                                                channel = NotificationChannel("chat_none", "chatMessage", NotificationManager.IMPORTANCE_NONE)
                                                                            }
                                                                        } else {
                                                                            channel = NotificationChannel("chat_none", "chatMessage", NotificationManager.IMPORTANCE_NONE)
                                                                        }
                                                                        notificationManager!!.createNotificationChannel(channel)
                                                                        notification = Notification.Builder(this@ChatService, channel.id)
                                                                            .setContentTitle(data!!.data!!.nick_name)
                                                                            .setSmallIcon(R.mipmap.icon_notify_logo)
                                                                            .setLargeIcon(resource)
                                                                            .setContentText(notifyContent)
                                                                            .setAutoCancel(true)
                                                                            .setContentIntent(pi)
                                                                            .build()
                                                                    } else {
                                                                        // Before API 26 there are no channels; sound,
                                                                        // vibration and lights all follow the notify
                                                                        // preference through setDefaults, and the separate
                                                                        // noise and vibration preferences are not read.
                                                                        notification = Notification.Builder(this@ChatService)
                                                                            .setContentTitle(data!!.data!!.nick_name)
                                                                            .setSmallIcon(R.mipmap.icon_notify_logo)
                                                                            .setLargeIcon(resource)
                                                                            .setContentText(notifyContent)
                                                                            .setDefaults(if(PreferenceUtils.isOpenNotify()) Notification.DEFAULT_ALL else 0)
                                                                            .setAutoCancel(true)
                                                                            .setContentIntent(pi)
                                                                            .build()
                                                                    }
                                                                    // The fixed id 1 makes each new notification replace
                                                                    // the previous one, so only the latest message stays
                                                                    // in the shade.
                                                                    notificationManager!!.notify(1,notification)
                                                                }
                                                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                                                    // createBitmap returns a fully transparent 1×1
                                                                    // bitmap, so the notification is still posted, with
                                                                    // an empty large icon.
                                                                    onResourceReady(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), null)
                                                                }
                                                                // The bitmap is used only while building the
                                                                // notification, so there is nothing to release here.
                                                                override fun onLoadCleared(placeholder: Drawable?) {
                                                                }
                                                            })
                                                    }
                                                }
                                            }
                                        }
                                    }))
                        }
                    }
                }
            }))
        // Topic-discussion frames only signal unread state; their content and error code are not
        // inspected, so even a null frame posts the event.
        makeRequest(ModelManager.getModel(ChatModel::class.java)
            .receiveTopicDiscuss(object : ICallBack.CallBackImpl<WebSocketResponse<MessageItem>>() {
                override fun onNext(data: WebSocketResponse<MessageItem>?) {
                    EventBus.getDefault().post(NewMessageEvent())
                }
            }))
        // Friend-apply frames are treated the same way: any frame posts NewMessageEvent.
        makeRequest(ModelManager.getModel(ChatModel::class.java)
            .receiveFriendApply(object : ICallBack.CallBackImpl<WebSocketResponse<MessageItem>>() {
                override fun onNext(data: WebSocketResponse<MessageItem>?) {
                    EventBus.getDefault().post(NewMessageEvent())
                }
            }))
        // Any kick-out frame triggers a login-status check with a fresh common params map and a
        // null callback.
        makeRequest(ModelManager.getModel(ChatModel::class.java)
                   .checkKickOut(object : ICallBack.CallBackImpl<WebSocketResponse<MessageItem>>() {
                       override fun onNext(data: WebSocketResponse<MessageItem>?) {
                           IconModel.checkLoginStatus(PublicParams.getParamsMap(),null)
                       }
                   }))
        // With START_STICKY the system recreates the service after killing it and calls
        // onStartCommand with a null intent, which subscribes to the streams again.
        return Service.START_STICKY
    }

    /**
     * Runs once per instance, before the first onStartCommand.
     */
    override fun onCreate() {
        super.onCreate()
        this.mWindowManager = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        mParams = WindowManager.LayoutParams()
        // From API 26, overlay windows must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE applies only
        // to older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            mParams!!.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        mParams!!.format = PixelFormat.RGBA_8888
        // Not focusable keeps key input with the app underneath, not touch modal passes touches
        // outside the window through, and the last flag keeps the window visible over the lock
        // screen.
        mParams!!.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        val point = Point()
        // The width comes from the full display size, and the height is a fixed 200 pixels
        // anchored at the top.
        mWindowManager!!.defaultDisplay.getSize(point)
        mParams!!.width = point.x
        mParams!!.height = 200
        mParams!!.gravity = Gravity.TOP
    }

    override fun onDestroy() {
        // Clearing before super.onDestroy disposes every websocket and profile subscriber, so no
        // callback reaches this destroyed instance.
        mCompositeDisposable.clear()
        shown = false
        super.onDestroy()
    }

    /**
     * Binding is not offered; returning null means a bindService caller gets no binder.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Puts the target account id under show_account_id in the common params map and returns that
     * same map for the brief-profile lookup.
     */
    internal fun buildGetAccountParams(id: String): Map<String, String> {

        val params = PublicParams.getParamsMap()
        params["show_account_id"] = id
        return params
    }

    /**
     * Only tracks the subscriber so clear() can dispose it. Adding to a composite that is already
     * disposed would dispose the subscriber at once, but this class only ever clears its
     * composite.
     */
    internal fun <T> makeRequest(resourceSubscriber: ResourceSubscriber<T>) {
        mCompositeDisposable.add(resourceSubscriber)
    }

    // Schedules a restart of the service one second after the task is removed
    override fun onTaskRemoved(rootIntent: Intent?) {
        // An explicit intent for this same class, restricted to this package, so the alarm can
        // only start this service.
        val restartServiceIntent = Intent(applicationContext, javaClass)
        restartServiceIntent.setPackage(packageName)
        // Request code 1 with FLAG_ONE_SHOT makes the PendingIntent usable for one start only.
        val restartServicePendingIntent = PendingIntent.getService(applicationContext, 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT)
        val alarmService = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME does not wake the device, so if it is asleep the restart happens at the
        // next wake after the 1000 ms delay.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent)
    }
}
