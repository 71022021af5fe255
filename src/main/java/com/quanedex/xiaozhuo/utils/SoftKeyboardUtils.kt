package com.quanedex.xiaozhuo.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object SoftKeyboardUtils {

    /**
     * The keyboard counts as showing when the window's visible frame ends more than a quarter of
     * the screen above the bottom of rootView's window.
     */
    fun isSoftShowing(activity: Activity, rootView: View): Boolean {
        val screenHeight = activity.window.decorView.height
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        return screenHeight - rect.bottom > screenHeight / 4
    }

    /**
     * Focuses editText and opens the keyboard for it.
     */
    fun showSoftKeyboard(activity: Activity, editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
