package com.quanedex.xiaozhuo.messages

import com.quanedex.xiaozhuo.AppTest.started
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.dialog.DialogActivity
import com.quanedex.xiaozhuo.ui.im.chatservice.ChatService
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The socket from the start: Main2Activity connects it with the im conf (a chat opened before it hears its messages too) and starts ChatService, which turns the stand-in's events into a notification, the gift dialog and, on kick_out, signing out */
@RunWith(RobolectricTestRunner::class)
class SocketTest {
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    @Test
    fun chatServiceNotifiesOpensGiftsAndSignsOutWhenKickedOut() {
        val state = AppTest.server.state()
        val me = AppTest.signIn("13800000301")
        val token = XiaoZhuoApplication.account.token
        val lin = account("13800000302", "小林")
        val jie = account("13800000303", "阿杰")
        // a chat opened before the main screen (from a link, or a task restored on it) listens from its start
        val chat = AppTest.open(ChatActivity::class.java, ChatActivity.newIntent(AppTest.app, jie.id))
        openMain()
        val service = generateSequence { shadowOf(AppTest.app).nextStartedService }.first { it.component?.className == ChatService::class.java.name }
        Robolectric.buildService(ChatService::class.java, service).create().startCommand(0, 1)
        runUntil { AppTest.server.sockets().connected(token) }
        state.im.post(jie.id, me, "text", "到楼下了", null)
        runUntil { AppTest.texts(chat.window.decorView).contains("到楼下了") }

        // with notifications turned off a message goes to a silent channel; turned on, the next is heard
        val manager = AppTest.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = shadowOf(manager)
        PreferenceUtils.setOpenNotify(false)
        state.im.post(lin.id, me, "text", "在吗", null)
        runUntil { notifications.allNotifications.isNotEmpty() }
        PreferenceUtils.setOpenNotify(true)
        state.im.post(lin.id, me, "text", "明天见", null)
        runUntil { notifications.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString() == "明天见" }
        val shown = notifications.allNotifications.single().extras
        assertEquals(listOf("小林", "明天见"), listOf(shown.getString(Notification.EXTRA_TITLE), shown.getCharSequence(Notification.EXTRA_TEXT).toString()))
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(notifications.allNotifications.single().channelId).importance)

        state.im.post(lin.id, me, "gift", "", mutableMapOf<String, Any?>("gift_id" to "c1"))
        assertEquals(666666, started(DialogActivity::class.java).getIntExtra("code", 0))
        state.messages.apply(lin, state.account(me))
        // every event reached the app, which answered each with its id
        runUntil { AppTest.server.sockets().unacknowledged(token).isEmpty() }

        AppTest.server.sockets().kickOut(token, mutableMapOf<String, Any?>())
        assertEquals(4161107, started(DialogActivity::class.java).getIntExtra("code", 0))
        assertFalse(XiaoZhuoApplication.account.isLogin)
    }
}
