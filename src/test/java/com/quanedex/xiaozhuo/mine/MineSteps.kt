package com.quanedex.xiaozhuo.mine

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.stub.server.Account
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.AppTest.texts
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URLEncoder

/** What the mine area's tests share: accounts on the stand-in, scheme URLs, started screens, dialogs, toasts. */
object Mine {
    val state get() = AppTest.server.state()
    val mine get() = state.mine

    fun user(mobile: String): Account = state.findOrCreateAccount(mobile, "")

    fun account(id: Long): Account = state.account(id)

    fun member(id: Long, endsAt: Long? = null) = synchronized(state) {
        account(id).memberStatus = "1"
        if (endsAt != null) account(id).extra["member_end"] = endsAt
    }

    /** A picture on the device, as a gallery hands it on */
    fun picture(): File = File(app.cacheDir, "pick.png").apply { writeBytes(state.file("seed/avatar.png").bytes) }

    /** The app's scheme URL: xiaozhuo://key.xiaozhuo?json_params=<json> */
    fun scheme(key: String, json: String = "{}") = "xiaozhuo://$key.xiaozhuo?json_params=" + URLEncoder.encode(json, "UTF-8")

    /** The main screen, signed in, its tabs arrived */
    fun main(): Main2Activity = AppTest.open(Main2Activity::class.java).also { main -> runUntil { main.fragmentList.size == 4 } }

    /** The main screen on its Mine tab: rows 0 header, 1 shoot, 2 invite, 3 gifts, 4 classes, 5 orders, 6 messages */
    fun mineTab(main: Main2Activity = main()): RecyclerView {
        main.findViewById<View>(R.id.ll_main_bar_mine).performClick()
        runUntil { (main.findViewById<RecyclerView>(R.id.rv_mine)?.adapter?.itemCount ?: 0) == 7 }
        runFor(500)
        return main.findViewById(R.id.rv_mine)
    }

    /** Opens a scheme URL from a screen (by default the main one) through the app's SchemeUtil, then the screen it starts */
    fun <T : Activity> open(url: String, cls: Class<T>, from: Context? = null): T {
        SchemeUtil.openWebViewOrScheme(from ?: main(), url)
        return AppTest.open(cls, AppTest.started(cls, 15_000))
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The showing dialog that shows text */
    fun dialog(text: String): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && texts(it.window!!.decorView).contains(text) }

    /** Clicks the view showing text, or its nearest parent that takes clicks */
    fun click(root: View, text: String) {
        var view: View = AppTest.findText(root, text) ?: error("no view shows $text")
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        click(view)
    }

    /** Clicks a view (clickDelay lets the same view fire again only after 500 ms) */
    fun click(view: View) {
        Thread.sleep(600)
        view.performClick()
        runFor(300)
    }

    /** The item view at position of a list, scrolled to */
    fun row(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        runFor(300)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
