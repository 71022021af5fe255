/*
 * Opens the order list overlay above the chat. It darkens the status bar and shows a mask and the
 * list panel with the activity's slide-in animation. Both the mask and the close button call
 * closeOrderDialog, and it ends by calling requestOrderListForFirst on the view model.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.im.message.chatexpand.BottomItemModel
import com.quanedex.xiaozhuo.utils.pictureUtil.MaxHeightRecyclerView

class ChatOrderItemClickListener(val chatActivity: ChatActivity) : BottomItemModel.ClickListener {
    override fun onClick(view: View) {
        // statusBarColor is only available from API 21, so older devices keep their status bar
        // color.
        if (Build.VERSION.SDK_INT >= 21) {
            chatActivity.window.statusBarColor = chatActivity.resources.getColor(R.color.black_60)
        }
        // The click handlers are attached again on each open, replacing any earlier ones.
        chatActivity.findViewById<View>(R.id.view_chat_order_mask).clickDelay {
            chatActivity.closeOrderDialog()
        }
        chatActivity.findViewById<View>(R.id.view_chat_order_mask).visibility = View.VISIBLE

        chatActivity.findViewById<ConstraintLayout>(R.id.cl_chat_order_list).visibility = View.VISIBLE
        chatActivity.findViewById<ConstraintLayout>(R.id.cl_chat_order_list).startAnimation(chatActivity.moveInAni)
        chatActivity.findViewById<ImageView>(R.id.iv_chat_order_list_close).clickDelay {
            chatActivity.closeOrderDialog()
        }
        // A new LinearLayoutManager is attached every time the overlay opens.
        chatActivity.findViewById<MaxHeightRecyclerView>(R.id.rv_chat_order_list).layoutManager =
            LinearLayoutManager(chatActivity)

        chatActivity.mViewModel.requestOrderListForFirst()
    }

}
