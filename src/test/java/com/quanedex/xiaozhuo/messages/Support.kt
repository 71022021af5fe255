package com.quanedex.xiaozhuo.messages

import com.quanedex.xiaozhuo.AppTest.findText
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.stub.server.Account
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** An account on the stand-in with a name */
internal fun account(mobile: String, name: String): Account =
    AppTest.server.state().findOrCreateAccount(mobile, "").also { it.nickName = name }

/** Opens the main screen as a returning user opens it (the terms agreed to on an earlier start) */
internal fun openMain(intent: Intent = Intent(AppTest.app, Main2Activity::class.java)): Main2Activity {
    PreferenceUtils.setPrivacyVersion("1")
    return AppTest.open(Main2Activity::class.java, intent.setClass(AppTest.app, Main2Activity::class.java))
}

/** The row of a list that shows text */
internal fun row(list: RecyclerView, text: String): View =
    (0 until list.childCount).map { list.getChildAt(it) }.first { AppTest.texts(it).contains(text) }

/** Clicks the view showing text in the dialog shown last */
internal fun clickInDialog(text: String) {
    findText(ShadowDialog.getLatestDialog().window!!.decorView, text)!!.performClick()
}
