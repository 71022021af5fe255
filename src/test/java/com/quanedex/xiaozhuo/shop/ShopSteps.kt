package com.quanedex.xiaozhuo.shop

import com.quanedex.xiaozhuo.AppTest.started
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.stub.server.ShopHandlers
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.utils.params.PublicParams
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What the shop and order tests share: the stand-in's shop, clicks by text, toasts, started screens. */
object ShopSteps {
    val shop: ShopHandlers get() = ShopHandlers.of(AppTest.server.state())

    /** Clicks a view; waits out the app's click debounce (the same view twice within its span is ignored) */
    fun click(view: View) {
        Thread.sleep(600)
        view.performClick()
        runFor(300)
    }

    fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text && root.isShown) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Clicks the shown view with this text, or its nearest clickable parent */
    fun clickText(root: View, text: String) {
        var v: View? = find(root, text)
        assertNotNull("no \"$text\" shown", v)
        while (v != null && !v.isClickable) v = v.parent as? View
        click(v!!)
    }

    fun dialog(): Dialog {
        runUntil { ShadowDialog.getShownDialogs().any { it.isShowing } }
        return ShadowDialog.getShownDialogs().last { it.isShowing }
    }

    /** Whether a toast with this text was shown in this test */
    fun toasted(text: String): Boolean = ShadowToast.showedToast(text)

    fun clearStarted() {
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    fun <T : Activity> openStarted(cls: Class<T>, intent: Intent = started(cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { runFor(800) }

    /** Runs one of the app's model calls and waits for its answer */
    fun <T> await(call: (ICallBack.CallBackImpl<T>) -> Unit): T {
        var got: T? = null
        call(object : ICallBack.CallBackImpl<T>() {
            override fun onNext(data: T?) { got = data }
        })
        runUntil { got != null }
        return got!!
    }

    fun params(vararg kv: Pair<String, String>): MutableMap<String, String> = PublicParams.getParamsMap().apply { putAll(kv) }

    /** The item view at a position of a list, laid out */
    fun item(list: RecyclerView, position: Int): View {
        runUntil { (list.adapter?.itemCount ?: 0) > position }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
