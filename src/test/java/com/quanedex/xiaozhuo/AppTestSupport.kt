package com.quanedex.xiaozhuo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quanedex.framework.data.net.netclient.NetClient
import com.quanedex.stub.server.Reply
import com.quanedex.stub.server.StubServer
import com.quanedex.xiaozhuo.config.AccountInfoBean
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.Properties

/**
 * What the app's job tests share: the server stand-in on a free loopback port with the app's hosts
 * pointed at it (through the xiaozhuo.<setting> system properties that XiaoZhuoApplication reads over
 * assets/config.properties), a signed-in user, and running the main looper and the network threads.
 */
object AppTest {
    lateinit var server: StubServer
    private val keys = listOf("host.v", "host.vp", "host.im", "host.m", "host.wx", "ws", "upload", "demo_download")

    /** Starts a server stand-in (call from @BeforeClass) */
    fun startServer(): StubServer {
        val settings = Properties().apply { File("src/main/assets/config.properties").inputStream().use { load(it) } }
        server = StubServer(settings.getProperty("secret_key")).apply { start(0) }
        for (host in keys.filter { it.startsWith("host.") }) System.setProperty("xiaozhuo.$host", server.baseUrl())
        System.setProperty("xiaozhuo.ws", server.wsUrl())
        System.setProperty("xiaozhuo.upload", server.uploadUrl())
        System.setProperty("xiaozhuo.demo_download", server.baseUrl() + java.net.URI(settings.getProperty("demo_download")).path.drop(1))
        return server
    }

    /** Stops it (call from @AfterClass) */
    fun stopServer() {
        server.shutdown()
        for (key in keys) System.clearProperty("xiaozhuo.$key")
    }

    /** Runs [block] while the stand-in answers the route [method] [path] with an error (code 4000001) */
    fun <T> refusing(method: String, path: String, block: () -> T): T {
        val had = server.router().replace(method, path) { Reply.error(Reply.BAD_PARAM, "请稍后再试") }
        try {
            return block()
        } finally {
            server.router().replace(method, path, had)
        }
    }

    val app: XiaoZhuoApplication get() = RuntimeEnvironment.getApplication() as XiaoZhuoApplication

    /** Signs a user in as the app keeps it after an SMS sign-in: an account on the stand-in, its token in the app and in the socket URL (LoginViewModel) */
    fun signIn(mobile: String = "13800000001"): Long {
        val account = server.state().findOrCreateAccount(mobile, "")
        val info = AccountInfoBean().apply {
            account_id = account.id.toString()
            token = server.state().issueToken(account)
            this.mobile = mobile
            nick_name = account.nickName
        }
        XiaoZhuoApplication.account.setAccountInfo(info)
        XiaoZhuoApplication.account.saveToPreference()
        NetClient.getInstance().netConfig.wsUrl = XiaoZhuoApplication.wsUrl + info.token
        return account.id
    }

    /** Opens a screen and lets its first requests come back */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { runFor(500) }

    /** Lets the main looper's clock and the network threads run for ms */
    fun runFor(ms: Long) {
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
            left -= 50
        }
    }

    fun runUntil(ms: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            runFor(100)
        }
    }

    /** The next start of an activity of [cls] within ms; the others started meanwhile are passed over */
    fun started(cls: Class<*>, ms: Long = 30_000): Intent {
        var found: Intent? = null
        runUntil(ms) { found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }; found != null }
        return found!!
    }

    /** The text view showing [text] under [root], depth first, or null */
    fun findText(root: View, text: String): View? = if (root is TextView && root.text.toString() == text) root
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findText(g.getChildAt(it), text) } }

    /** The texts a view shows, depth first */
    fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        val out = mutableListOf<String>()
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) out += texts(view.getChildAt(i))
        return out
    }
}
