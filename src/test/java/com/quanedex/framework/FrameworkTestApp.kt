package com.quanedex.framework

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.quanedex.framework.base.IActivityManager
import com.quanedex.framework.config.NetConfig
import com.quanedex.framework.data.net.netclient.NetClient
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf

/** The host application of the framework tests: what the app's Application provides to the framework */
class FrameworkTestApp : Application(), IActivityManager {
    override var currentActivity: AppCompatActivity? = null
    override val publicParams: Map<String, String> = mapOf("cver" to "1.0")
}

/** A fresh loopback server for each network test, with NetClient pointed at it */
object TestNet {
    lateinit var server: MockWebServer

    fun init(app: Application) {
        server = MockWebServer().apply { start() }
        NetClient.xiaozhuoApplication = app
        val base = server.url("/").toString()
        NetConfig.urlMap = mapOf("v" to base, "vp" to base, "im" to base, "m" to base)
        val wsUrl = base.replace("http", "ws") + "ws/token"
        try {
            NetClient.getInstance().netConfig.wsUrl = wsUrl
        } catch (e: IllegalStateException) {
            NetClient.init(NetConfig(base, wsUrl), false)
        }
    }

    /** Runs the main looper until the condition holds (callbacks arrive there from the IO threads) */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
