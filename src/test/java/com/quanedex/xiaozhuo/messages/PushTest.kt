/*
 * Tests the two push receivers by broadcasting intents straight to them with the extras their SDK
 * base classes read. The server's push records then show whether each push was reported shown and
 * clicked. A Xiaomi register command must bind the device to the signed-in account. A click must
 * start the main screen with the push link, and the main screen must turn that link into the
 * sessions screen. For the XG path, clicks go through XGClickDispatchActivity, which must finish
 * without starting anything on empty or unusable input.
 */
package com.quanedex.xiaozhuo.messages

import com.quanedex.xiaozhuo.AppTest.started
import android.content.Intent
import android.net.Uri
import com.quanedex.stub.server.Reply
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.ui.im.session.SessionActivity
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import com.quanedex.xiaozhuo.utils.xg.XGClickDispatchActivity
import com.quanedex.xiaozhuo.utils.xg.XGMessageReceiver
import com.quanedex.xiaozhuo.xmpush.XzMessageReceiver
import com.tencent.android.tpush.XGPushBaseReceiver
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The push receivers (the push services are stand-ins): registration, shown and clicked reports, a click opening its link */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * One server for the class.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    /**
     * A getter, so each use reads the messages part of the server's current state.
     */
    private val messages get() = AppTest.server.state().messages
    /**
     * The link each push carries. Opening it must end on SessionActivity.
     */
    private val link = "xiaozhuo://my_message.xiaozhuo"

    /**
     * setClass makes the broadcast explicit, so it reaches only the named receiver.
     */
    private fun deliver(receiver: Class<*>, extras: Intent) = AppTest.app.sendBroadcast(extras.setClass(AppTest.app, receiver))

    /**
     * Waits until the server's record for the push has the flag set to true. The !! throws if the
     * server has no record with that id.
     */
    private fun reported(pushId: String, what: String) = runUntil { messages.push(pushId)!![what] == true }

    @Test
    fun xiaomiPushRegistersReportsAndItsClickOpensTheLink() {
        val me = AppTest.signIn("13800000601")
        // the app's start asked the stand-in for this device's id, which its requests carry
        runUntil { PreferenceUtils.getDeviceId().isNotEmpty() }
        // A register command with a single registration id, result code 0 and no reason.
        deliver(XzMessageReceiver::class.java, Intent().putExtra(PushMessageReceiver.EXTRA_COMMAND,
            MiPushCommandMessage("register", listOf("mi-reg-1"), 0, null)))
        // The registration must reach the server and be tied to the signed-in account.
        runUntil { messages.device("mi-reg-1")?.get("account_id") == me }
        // The device id stored on the phone is the one sent with the registration.
        assertEquals(PreferenceUtils.getDeviceId(), messages.device("mi-reg-1")!!["device_id"])

        // The server's push record, serialized to JSON, becomes the message content the receiver
        // parses.
        val push = Reply.GSON.toJson(messages.sendPush(me, link))
        // Delivers the arrival event and then the click event, so the push gets reported first as
        // shown and then as clicked.
        for (event in listOf(PushMessageReceiver.EVENT_ARRIVED, PushMessageReceiver.EVENT_CLICKED)) {
            deliver(XzMessageReceiver::class.java, Intent().putExtra(PushMessageReceiver.EXTRA_EVENT, event)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, MiPushMessage("m1", "小着", push)))
        }
        // The server's record for the push made above is read under the id p1.
        reported("p1", "shown")
        reported("p1", "clicked")
        // The click starts Main2Activity with the push link in its url extra.
        val main = started(Main2Activity::class.java)
        assertEquals(link, main.getStringExtra("url"))
        openMain(main)
        started(SessionActivity::class.java)
    }

    @Test
    fun xgPushReportsAndItsClickOpensTheLink() {
        val me = AppTest.signIn("13800000611")
        // This time the push id is taken from the map the server returns.
        val pushId = messages.sendPush(me, link)["push_id"] as String
        // The XG custom content is JSON that carries only the push id.
        val custom = "{\"push_id\":\"$pushId\"}"
        deliver(XGMessageReceiver::class.java, Intent().putExtra(XGPushBaseReceiver.EXTRA_EVENT, XGPushBaseReceiver.EVENT_NOTIFICATION_SHOWED)
            .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom))
        deliver(XGMessageReceiver::class.java, Intent().putExtra(XGPushBaseReceiver.EXTRA_EVENT, XGPushBaseReceiver.EVENT_NOTIFICATION_CLICKED)
            .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom).putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0L))
        reported(pushId, "shown")
        reported(pushId, "clicked")
        // A click that comes back through the dispatch scheme carries the link as its url query
        // parameter.
        Robolectric.buildActivity(XGClickDispatchActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("xgscheme://click/dispatch?url=$link"))).setup()
        started(SessionActivity::class.java)
    }

    @Test
    fun anXgPushWithoutContentOrLinkOpensNothing() {
        // Both events arrive without any custom content, so there is no push id to report.
        deliver(XGMessageReceiver::class.java, Intent().putExtra(XGPushBaseReceiver.EXTRA_EVENT, XGPushBaseReceiver.EVENT_NOTIFICATION_SHOWED))
        deliver(XGMessageReceiver::class.java, Intent().putExtra(XGPushBaseReceiver.EXTRA_EVENT, XGPushBaseReceiver.EVENT_NOTIFICATION_CLICKED)
            .putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0L))
        // Gives the receiver time to act before the test checks that nothing started.
        AppTest.runFor(300)
        // Neither an intent without data nor a url that is not a link should start anything, and
        // each dispatch screen must finish.
        for (click in listOf(Intent(), Intent(Intent.ACTION_VIEW, Uri.parse("xgscheme://click/dispatch?url=hello")))) {
            assertTrue(Robolectric.buildActivity(XGClickDispatchActivity::class.java, click).setup().get().isFinishing)
        }
        assertNull(shadowOf(AppTest.app).nextStartedActivity)
        // a payload naming an activity opens it, with its params, only where other apps could: an exported one
        for (cls in listOf(Main2Activity::class.java, SessionActivity::class.java)) {
            // The payload names an activity class and a list of parameters, each with a key and a
            // value, to pass as extras.
            val payload = "{\"activity\":\"${cls.name}\",\"params\":[{\"param_key\":\"url\",\"params_value\":\"$link\"}]}"
            val dispatch = Robolectric.buildActivity(XGClickDispatchActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("xgscheme://click/dispatch?url=$payload"))).setup().get()
            // Only Main2Activity gets started with the url extra. For SessionActivity nothing
            // starts, so the result is null.
            assertEquals(if (cls == Main2Activity::class.java) link else null, shadowOf(dispatch).nextStartedActivity?.getStringExtra("url"))
        }
    }
}
