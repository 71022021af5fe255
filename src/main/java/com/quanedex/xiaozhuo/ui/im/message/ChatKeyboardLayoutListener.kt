/*
 * Watches layout changes on the chat screen and, 200 ms after each one, compares whether the soft
 * keyboard is showing with the activity's lastKeyboardStatus (0 hidden, 1 shown). When the
 * keyboard appears, it hides the function panel and gift button, drops the adapter footer and
 * scrolls to the last message. When the keyboard hides, it restores the footer and gift button and
 * scrolls again.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.SoftKeyboardUtils

class ChatKeyboardLayoutListener(val chatActivity: ChatActivity) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Layout passes can happen before the adapter is set, and the branches below dereference
        // it with !!.
        if (chatActivity.mChatAdapter == null) return
        chatActivity.findViewById<ConstraintLayout>(R.id.cl_chat_root).postDelayed({
            // Matching on lastKeyboardStatus makes each branch run once per change, even though
            // layout callbacks keep firing while the keyboard state stays the same.
            if (SoftKeyboardUtils.isSoftShowing(
                    chatActivity,
                    chatActivity.findViewById<ConstraintLayout>(R.id.cl_chat_root)
                )
                && chatActivity.lastKeyboardStatus == 0
            ) {
                chatActivity.findViewById<FrameLayout>(R.id.fl_chat_func_container).visibility = View.GONE
                chatActivity.findViewById<ImageView>(R.id.iv_chat_gift_btn).visibility = View.GONE
                chatActivity.mChatAdapter!!.isShowFooter = false
                chatActivity.findViewById<RecyclerView>(R.id.recycler_view_message)
                    .scrollToPosition(chatActivity.mChatAdapter!!.itemCount - 1)
                chatActivity.lastKeyboardStatus = 1
            } else if (!SoftKeyboardUtils.isSoftShowing(
                    chatActivity,
                    chatActivity.findViewById<ConstraintLayout>(R.id.cl_chat_root)
                )
                && chatActivity.lastKeyboardStatus == 1
            ) {
                // Only the footer and the gift button come back here; the function container stays
                // hidden.
                chatActivity.mChatAdapter!!.isShowFooter = true
                chatActivity.findViewById<ImageView>(R.id.iv_chat_gift_btn).visibility = View.VISIBLE
                chatActivity.findViewById<RecyclerView>(R.id.recycler_view_message)
                    .scrollToPosition(chatActivity.mChatAdapter!!.itemCount - 1)
                chatActivity.lastKeyboardStatus = 0
            }
        }, 200)
    }

}
