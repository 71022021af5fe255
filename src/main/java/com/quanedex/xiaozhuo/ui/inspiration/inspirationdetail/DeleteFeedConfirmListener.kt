/*
 * Confirms feed deletion: closes the activity's commonDialog, shows the delete-success toast, then
 * asks the view model to delete the feed.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View

class DeleteFeedConfirmListener(private val activity : InspirationDetailActivity) : View.OnClickListener {
    override fun onClick(it: View?) {
        activity.commonDialog.dismiss()
        activity.showToast(activity.getString(com.quanedex.xiaozhuo.R.string.delete_success))
        activity.mViewModel.deleteFeed()
    }
}
