/*
 * Shows a transparent loading dialog built from progress_dialog_loadview, with an optional
 * message, that outside touches do not close. It closes itself 15 seconds after each start unless
 * dismissed sooner.
 */
package com.quanedex.framework.ui.progressdialog

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.annotation.StyleRes

import com.quanedex.framework.R

class ProgressDialog : Dialog {
    /**
     * Handler() binds to the looper of the thread that builds the dialog, so the timeout runs on
     * that thread.
     */
    private val handler = Handler()

    constructor(context: Context) : super(context, R.style.progress_dialog) {
        setAttribute()
    }

    constructor(context: Context, @StyleRes themeResId: Int) : super(context, themeResId) {
        setAttribute()
    }

    fun setText(msg: String) {
        findViewById<TextView>(R.id.tv_loading_msg).text = msg
        findViewById<TextView>(R.id.tv_loading_msg).visibility = View.VISIBLE
    }

    private fun setAttribute() {

        setContentView(R.layout.progress_dialog_loadview)

        window!!.setBackgroundDrawableResource(android.R.color.transparent)

        setCanceledOnTouchOutside(false)
    }

    /**
     * Stops the loading view's animation before closing; the cast requires lv_loading_pic to be a
     * LoadingView.
     */
    override fun dismiss() {
        (findViewById<View>(R.id.lv_loading_pic) as LoadingView).stopAnimation()
        super.dismiss()
    }

    override fun onStart() {
        super.onStart()
        // Auto-dismiss after 15 seconds
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            if (isShowing) {
                // Any exception from dismiss is discarded so the delayed task cannot crash the
                // thread.
                try {
                    dismiss()
                } catch (e: Exception) {
                }

            }
        }, 15000)
    }
}
