/*
 * Shows a CollectOrangeDialog for each collect result that arrives, and routes the dialog's click
 * to CollectOrangeClickListener.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import androidx.lifecycle.Observer

import com.quanedex.xiaozhuo.ui.dialog.CollectOrangeDialog
import com.quanedex.xiaozhuo.ui.mine.mineprofile.CollectResultData

class CollectResultObserver(val activity: InspirationDetailActivity) : Observer<CollectResultData> {
    override fun onChanged(data: CollectResultData) {
        // A result with no dialog_info shows nothing.
        if (data.dialog_info != null) {
            CollectOrangeDialog.Builder(activity).setData(data.dialog_info).click(CollectOrangeClickListener(this, data)).build().show()
        }
    }

}
