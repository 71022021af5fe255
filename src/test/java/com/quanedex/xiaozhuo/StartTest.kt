package com.quanedex.xiaozhuo

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.quanedex.stub.server.StubServer
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.ui.main.WelcomeActivity
import com.quanedex.xiaozhuo.ui.mine.MineFragment
import com.quanedex.xiaozhuo.ui.newhome.NewHomeFragment
import com.quanedex.xiaozhuo.ui.product.ProductFragment
import com.quanedex.xiaozhuo.ui.talk.TalkFragment
import com.quanedex.xiaozhuo.utils.edittext.VerificationCodeView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start, from its launcher, against the server stand-in (stubs/server) on a free loopback
 * port: XiaoZhuoApplication, WelcomeActivity (permissions granted, the launch banner), the first-run
 * guide when the app sends the user there, then Main2Activity and its four tabs; Mine asks the signed-out
 * user to sign in, which the walk does through the login screens with the SMS code the stand-in issued.
 * A second start goes straight to Main2Activity, signed in.
 *
 * The stand-in's URLs reach the app through the system properties xiaozhuo.<setting>, which override
 * the settings of assets/config.properties. With -Dxiaozhuo.start.print=true each screen reached is
 * printed with the texts it shows (the README's start command).
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        private lateinit var server: StubServer
        private val print = System.getProperty("xiaozhuo.start.print") == "true"

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = AppTest.startServer()
            say("[start] server stand-in at ${server.baseUrl()}")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            AppTest.stopServer()
        }

        private fun say(line: String) {
            if (print) println(line)
        }
    }

    private val app get() = AppTest.app
    private val open = mutableListOf<ActivityController<out Activity>>()
    private val reached = mutableListOf<String>()

    @Test
    fun startsFromTheLauncherToTheMainScreenAndAgainStraightToIt() {
        say("[start] ${app.javaClass.simpleName}: hosts ${com.quanedex.framework.config.NetConfig.urlMap}")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        val main = walkFromLauncher()
        assertEquals(WelcomeActivity::class.java.simpleName, reached.first())
        val login = showsTheMainScreen(main)
        signIn(main, login)

        // second start: the launcher again, after the first run
        finishAll()
        reached.clear()
        say("[start] second start")
        val main2 = walkFromLauncher()
        assertEquals(listOf(WelcomeActivity::class.java.simpleName, Main2Activity::class.java.simpleName), reached)
        assertEquals(0, main2.fragmentList.indexOf(currentFragment(main2)))
        tab(main2, R.id.ll_main_bar_mine, MineFragment::class.java)
        // the terms were agreed to on the first start
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && texts(it.window!!.decorView).contains("用户协议与隐私政策") })
        finishAll()
    }

    @Test
    fun aPermissionRefusedForGoodIsNamedInTheDialogThatLeadsToTheSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val asked = shadowOf(welcome).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), asked.requestedPermissions.toList())
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).any { t -> t.endsWith("获取设备信息权限") } })
    }

    /** Opens the launcher's activity and each activity the screens start, until Main2Activity is shown */
    private fun walkFromLauncher(): Main2Activity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertNotNull("no launcher activity", launch)
        var current: Activity = openScreen(launch!!)
        val end = System.currentTimeMillis() + 60_000
        while (current !is Main2Activity) {
            assertTrue("stuck at ${current.javaClass.simpleName}", System.currentTimeMillis() < end)
            runFor(200)
            val next = shadowOf(app).nextStartedActivity ?: continue
            val cls = Class.forName(next.component!!.className)
            if (cls == Main2Activity::class.java || current.isFinishing) {
                printScreen(current)
                current = openScreen(next)
            } else {
                say("[start]   ${current.javaClass.simpleName} also started ${cls.simpleName}")
            }
        }
        // the main screen's requests (tabs, server config) come back
        val main = current
        runUntil(30_000) { main.fragmentList.size == 4 }
        runFor(2_000)
        printScreen(main)
        return main
    }

    private fun showsTheMainScreen(main: Main2Activity): Intent {
        // four tabs: home, product, talk, mine; the home tab is shown first
        assertEquals(listOf(NewHomeFragment::class.java, ProductFragment::class.java, TalkFragment::class.java, MineFragment::class.java),
            main.fragmentList.map { it.javaClass })
        assertTrue(currentFragment(main) is NewHomeFragment)
        // the stand-in's tabs arrived (the Mine tab's unread mark follows their count: none)
        assertEquals(View.GONE, main.findViewById<View>(R.id.mine_tips)!!.visibility)
        // the tab icons come from the stand-in's navigation
        for (id in listOf(R.id.img_main_bar_space, R.id.img_main_bar_topic, R.id.img_main_bar_product, R.id.img_main_bar_mine)) {
            assertNotNull(main.findViewById<ImageView>(id)!!.drawable)
        }
        // the stand-in's server config: the privacy terms the user has not agreed to yet
        val privacy = ShadowDialog.getShownDialogs().firstOrNull { texts(it.window!!.decorView).contains("用户协议与隐私政策") }
        assertNotNull("the privacy dialog of the server config is not shown", privacy)
        assertEquals(server.baseUrl() + "h5/know", XiaoZhuoApplication.know_url)
        clickText(privacy!!, "同意")
        runFor(500)
        assertTrue(!privacy.isShowing)

        // each tab in turn; Mine needs a signed-in user
        tab(main, R.id.ll_main_bar_topic, ProductFragment::class.java)
        tab(main, R.id.ll_main_bar_product, TalkFragment::class.java)
        tab(main, R.id.ll_main_bar_space, NewHomeFragment::class.java)
        main.findViewById<View>(R.id.ll_main_bar_mine)!!.performClick()
        runFor(500)
        val login = shadowOf(app).nextStartedActivity
        assertEquals("com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity", login?.component?.className)
        say("[start]   Mine, signed out: ${login!!.component!!.shortClassName}")
        return login
    }

    /** Signs in by phone and SMS code through PhoneLoginActivity and SendCodeActivity, back to the main screen */
    private fun signIn(main: Main2Activity, loginIntent: Intent) {
        val phone = "13800138000"
        val login = openScreen(loginIntent)
        login.findViewById<EditText>(R.id.et_login_phone)!!.setText(phone)
        login.findViewById<View>(R.id.tv_get_code)!!.performClick()
        val sendCode = openScreen(awaitStarted("com.quanedex.xiaozhuo.ui.login.SendCodeActivity"))
        val code = server.lastSmsCode(phone)
        assertNotNull("the stand-in sent no SMS code", code)
        sendCode.findViewById<VerificationCodeView>(R.id.vet)!!.editText.setText(code)
        val back = awaitStarted(Main2Activity::class.java.name)
        assertTrue(XiaoZhuoApplication.account.isLogin)
        say("[start]   signed in as ${XiaoZhuoApplication.account.mobile} (account ${XiaoZhuoApplication.account.accountId})")
        // Main2Activity is singleTask: the running one gets the intent
        open.first { it.get() === main }.newIntent(back)
        tab(main, R.id.ll_main_bar_mine, MineFragment::class.java)
    }

    /** Runs until an activity of className is started; the others started meanwhile are printed */
    private fun awaitStarted(className: String): Intent {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            assertTrue("$className not started", System.currentTimeMillis() < end)
            runFor(200)
            val next = shadowOf(app).nextStartedActivity ?: continue
            if (next.component?.className == className) return next
            say("[start]   also started ${next.component?.shortClassName}")
        }
    }

    private fun tab(main: Main2Activity, bar: Int, shows: Class<out Fragment>) {
        main.findViewById<View>(bar)!!.performClick()
        runFor(2_000)
        val fragment = currentFragment(main)
        assertEquals(shows, fragment?.javaClass)
        say("[start]   tab ${shows.simpleName}: ${fragment?.view?.let { texts(it) } ?: emptyList<String>()}")
    }

    private fun currentFragment(main: Main2Activity): Fragment? =
        main.supportFragmentManager.fragments.firstOrNull { it.isAdded && !it.isHidden && it.javaClass in main.fragmentList.map { f -> f.javaClass } }

    private fun openScreen(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        open += controller
        reached += cls.simpleName
        say("[start] screen ${cls.simpleName}")
        return controller.get()
    }

    private fun printScreen(activity: Activity) {
        say("[start] ${activity.javaClass.simpleName} shows: ${texts(activity.window.decorView)}")
        if (activity is WelcomeActivity) {
            val banner = activity.findViewById<View>(R.id.fl_welcome_event)!!.visibility == View.VISIBLE
            say("[start]   launch banner ${if (banner) "shown: " + activity.bannerData?.banner?.banner_pic?.image_original else "not shown"}")
        }
        for (dialog in ShadowDialog.getShownDialogs().filter { it.isShowing }) {
            say("[start]   dialog: ${texts(dialog.window!!.decorView)}")
        }
    }

    private fun clickText(dialog: Dialog, text: String) {
        AppTest.findText(dialog.window!!.decorView, text)!!.performClick()
    }

    private fun finishAll() {
        for (c in open.reversed()) {
            if (!c.get().isDestroyed) c.pause().stop().destroy()
        }
        open.clear()
        while (shadowOf(app).nextStartedActivity != null) Unit
    }
}
