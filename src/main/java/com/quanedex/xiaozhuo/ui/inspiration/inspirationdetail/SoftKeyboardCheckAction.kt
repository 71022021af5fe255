/*
 * Adjusts the comment bar to the soft keyboard, 200 ms after being invoked. When the keyboard
 * shows, it hides the function buttons, shows the send button and sets the hint to a reply to
 * mComment or to the default. When the keyboard hides, it reverses the buttons, and if the input
 * is empty it drops focus and the reply target.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.SoftKeyboardUtils

class SoftKeyboardCheckAction (val activity: InspirationDetailActivity): () -> Unit {
    override fun invoke() {
        postSoftKeyboardCheck()
    }
    private fun postSoftKeyboardCheck() {
        // The check runs 200 ms after posting to the root view, so it reads the keyboard state as
        // of then rather than at invoke time.
        activity.findViewById<ConstraintLayout>(R.id.cl_root_ins_detail).postDelayed({
            if (SoftKeyboardUtils.isSoftShowing(activity,activity.findViewById<ConstraintLayout>(R.id.cl_root_ins_detail))) {
                //软键盘展开
                activity.findViewById<ConstraintLayout>(R.id.cl_comment_func_container).visibility = View.GONE
                activity.findViewById<TextView>(R.id.tv_comment_send).visibility = View.VISIBLE
                // With mComment set, the hint reads as a reply to its nick_name. Otherwise it
                // falls back to the view model's default hint.
                if (activity.mComment != null) {
                    activity.findViewById<EditText>(R.id.et_comment_input).hint = "回复 ${activity.mComment!!.nick_name}"
                } else {
                    activity.findViewById<EditText>(R.id.et_comment_input).hint = activity.mViewModel.defaultHintText
                }
            } else if (!SoftKeyboardUtils.isSoftShowing(activity,activity.findViewById<ConstraintLayout>(R.id.cl_root_ins_detail))) {
                //软键盘收起
                activity.findViewById<ConstraintLayout>(R.id.cl_comment_func_container).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tv_comment_send).visibility = View.GONE
                // Typed text keeps the focus and the reply target when the keyboard closes. Only
                // an empty input resets mComment and the hint.
                if (activity.findViewById<EditText>(R.id.et_comment_input).text.isNullOrEmpty()) {
                    activity.findViewById<EditText>(R.id.et_comment_input).clearFocus()
                    activity.mComment = null
                    activity.findViewById<EditText>(R.id.et_comment_input).hint = activity.mViewModel.defaultHintText
                }
            }
        },200)
    }
}
