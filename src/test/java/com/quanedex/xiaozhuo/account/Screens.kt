package com.quanedex.xiaozhuo.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.login.SendCodeActivity
import com.quanedex.xiaozhuo.utils.edittext.VerificationCodeView
import com.quanedex.xiaozhuo.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import com.tencent.mm.opensdk.channel.a.a as WxChecksum

/** What the account area's tests share: screens opened and closed again, started screens, the code screen, WeChat's answers */
object Screens {
    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** Opens a screen as AppTest.open does; [closeAll] ends it */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(AppTest.app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().also { opened += it }.get().also { AppTest.runFor(500) }

    /** Destroys the screens a test opened (they leave EventBus, whose subscribers outlive a test) */
    fun closeAll() {
        for (c in opened.reversed()) if (!c.get().isDestroyed) c.pause().stop().destroy()
        opened.clear()
        pending.clear()
    }

    /** Screens started and not looked for yet, oldest first */
    private val pending = mutableListOf<Intent>()

    /** The first start of an activity of [cls] not looked for yet (the shadow hands out the newest first) */
    fun started(cls: Class<out Activity>): Intent {
        var found: Intent? = null
        runUntil {
            val fresh = mutableListOf<Intent>()
            while (true) fresh.add(0, shadowOf(AppTest.app).nextStartedActivity ?: break)
            pending += fresh
            found = pending.firstOrNull { it.component?.className == cls.name }?.also { pending.remove(it) }
            found != null
        }
        return found!!
    }

    /** Types [phone] on a login screen and asks for a code: the code screen opens */
    fun askCode(screen: Activity, field: Int, phone: String): SendCodeActivity {
        screen.findViewById<EditText>(field).setText(phone)
        screen.findViewById<View>(R.id.tv_get_code).performClick()
        return open(SendCodeActivity::class.java, started(SendCodeActivity::class.java))
    }

    /** Types [code] into the code boxes (which the user has tapped: they have the focus) */
    fun enter(screen: SendCodeActivity, code: String) = screen.findViewById<VerificationCodeView>(R.id.vet).editText.let {
        shadowOf(screen).setCurrentFocus(it)
        it.setText(code)
    }

    /** WeChat's answer to a sign-in of the WeChat user [wxUser] (a new code each time), as the WeChat app hands it to WXEntryActivity */
    fun weChatAnswers(wxUser: String) {
        val code = AppTest.server.wxCode(wxUser)
        val content = "weixin://sendresp?appid=" + XiaoZhuoApplication.APP_ID
        open(WXEntryActivity::class.java, Intent(AppTest.app, WXEntryActivity::class.java)
            .putExtras(Bundle().also { SendAuth.Resp().apply { errCode = 0; this.code = code }.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 0x27000D00).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxChecksum.a(content, 0x27000D00, "com.tencent.mm")))
    }

    /** The dialog on show with [text] in it */
    fun dialogWith(text: String): Dialog {
        runUntil { ShadowDialog.getShownDialogs().any { it.isShowing && AppTest.texts(it.window!!.decorView).contains(text) } }
        return ShadowDialog.getShownDialogs().last { it.isShowing && AppTest.texts(it.window!!.decorView).contains(text) }
    }

    /** Taps the view showing [text] in the dialog on show with it */
    fun tapInDialog(text: String) {
        AppTest.findText(dialogWith(text).window!!.decorView, text)!!.performClick()
    }
}
