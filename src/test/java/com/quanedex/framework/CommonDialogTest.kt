/*
 * Checks that CommonDialog's builder wires its layout correctly. Each button calls its own
 * listener, and the content text lands in the content view. The divider between the buttons shows
 * only when both buttons are given, and the content area is hidden when no content is set. A fresh
 * activity, set up once per test instance, hosts the dialogs.
 */
package com.quanedex.framework

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.quanedex.framework.ui.commondialog.CommonDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkTestApp::class)
class CommonDialogTest {
    /**
     * A dialog needs an activity's window; Robolectric's setup takes the activity through create,
     * start and resume.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun eachButtonCallsItsListener() {
        val clicks = mutableListOf<String>()
        val dialog = CommonDialog.Builder(activity).title("标题").content("内容")
            .leftBtn("取消", View.OnClickListener { clicks += "left" })
            .rightBtn("确定", View.OnClickListener { clicks += "right" })
            .build()
        dialog.show()
        // Right is clicked before left, so the expected order shows that each listener is bound to
        // its own button and not simply called in the order the buttons were added.
        dialog.findViewById<TextView>(R.id.tv_common_dialog_right_btn).performClick()
        dialog.findViewById<TextView>(R.id.tv_common_dialog_left_btn).performClick()
        assertEquals(listOf("right", "left"), clicks)
        assertEquals("内容", dialog.findViewById<TextView>(R.id.tv_common_dialog_content).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.view_common_dialog_div).visibility)
    }

    @Test
    fun aLoneLeftButtonLosesTheDividerAndEmptyContentHidesTheText() {
        // show is never called here, so the test expects build alone to have inflated the views
        // and set their visibility.
        val dialog = CommonDialog.Builder(activity).title("只有一个").leftBtn("知道了", View.OnClickListener { }).build()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.view_div_line_left).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.sv_common_dialog_content).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_common_dialog_right_btn).visibility)
    }
}
