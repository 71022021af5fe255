/*
 * On click, swaps the app-wide extra share entries for one delete entry, then opens the share card
 * screen. Tapping delete closes the share sheet if it is the current activity and shows a
 * confirmation dialog; confirming dismisses it and passes the feed to the adapter's delete
 * callback. A shared reference holds the dialog so its cancel listener, built before the dialog
 * exists, can close it.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.view.View

import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedItem
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareCardView
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel
import com.quanedex.xiaozhuo.utils.share.shareview.ShareViewItemModel

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Opens the share card with an extra "delete" entry that asks for confirmation before deleting the feed.
 */
class ShareCardClick(private val holder: InsListNewAdapter.InsListViewHolder, private val commonDialog: Ref.ObjectRef<CommonDialog?>, private val feed: InspirationFeedItem, private val shareModel: ShareModel) : Lambda<Unit>(1), Function1<View, Unit> {
    override fun invoke(it: View) {
        // Clearing first stops entries from earlier clicks piling up, because shareExtra is held
        // on the application class, not per screen.
        XiaoZhuoApplication.shareExtra.clear()
        XiaoZhuoApplication.shareExtra.add(ShareViewItemModel(R.drawable.icon_share_delete, holder.adapter.context.getString(R.string.delete), object : ShareViewItemModel.ClickListener {
            override fun onClick(view: View) {
                // Close the share sheet before showing the confirmation dialog
                if (XiaoZhuoApplication.instance!!.currentActivity is ActivityShareView) {
                    (XiaoZhuoApplication.instance!!.currentActivity as ActivityShareView).dismiss()
                }
                // Each delete tap builds a new dialog and overwrites the reference, so both
                // buttons act on the latest dialog.
                commonDialog.element = CommonDialog.Builder(holder.adapter.context)
                        .title(holder.adapter.context.getString(R.string.delete_ins_confirm_title), holder.adapter.context.resources.getColor(R.color.common_333333), true)
                        .content(holder.adapter.context.getString(R.string.delete_ins_confirm_content), holder.adapter.context.resources.getColor(R.color.common_999999))
                        .leftBtn(holder.adapter.context.getString(R.string.cancel), holder.adapter.context.resources.getColor(R.color.common_999999), holder.adapter.context.resources.getColor(R.color.white), CancelClickListener(commonDialog))
                        .rightBtn(holder.adapter.context.getString(R.string.confirm), holder.adapter.context.resources.getColor(R.color.main_color), holder.adapter.context.resources.getColor(R.color.white), object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // Dismissing before the callback closes the dialog even when the
                                // adapter has no delete handler set and the safe call does
                                // nothing.
                                commonDialog.element?.dismiss()
                                holder.adapter.onDeleteClick?.invoke(feed)
                            }
                        }).build()
                // With cancel and outside-touch dismissal off, back presses and outside taps leave
                // the dialog open.
                commonDialog.element?.setCancelable(false)
                commonDialog.element?.setCanceledOnTouchOutside(false)
                commonDialog.element?.show()
            }
        }))
        // Opened after shareExtra is filled, so the delete entry is already in place.
        ActivityShareCardView.open(holder.adapter.context, shareModel, 3, "ins_card")
    }
}
