/*
 * Shows a CollectOrangeDialog whenever an observed collect result carries dialog_info. The
 * dialog's click asks the activity's view model for share coins, passing the result's coin_type
 * and 2. Repeat clicks are throttled through hash and timestamp fields on ViewClickDelay, which
 * any caller can read and overwrite.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

import android.view.View
import androidx.lifecycle.Observer
import com.quanedex.framework.util.ViewClickDelay
import com.quanedex.xiaozhuo.ui.dialog.CollectOrangeDialog

class CollectResultObserver(
    private val activity: MineProfileActivity
) : Observer<CollectResultData> {
    override fun onChanged(data: CollectResultData) {
        data.dialog_info?.let {
            CollectOrangeDialog.Builder(activity)
                .setData(data.dialog_info)
                .click(View.OnClickListener { view ->
                    // Debounce repeated clicks on the same activity
                    if (activity.hashCode() != ViewClickDelay.hash) {
                        // A different stored hash means this activity has not clicked yet, so the
                        // request fires at once and the activity is recorded with the time.
                        ViewClickDelay.hash = activity.hashCode()
                        ViewClickDelay.lastClickTime = System.currentTimeMillis()
                        activity.mViewModel.getShareCoin(data.coin_type, 2,  activity)
                    } else if (System.currentTimeMillis() - ViewClickDelay.lastClickTime > ViewClickDelay.SPACE_TIME) {
                        // For the same activity, only clicks more than ViewClickDelay.SPACE_TIME
                        // milliseconds after the last accepted one get through, and each accepted
                        // click restarts that interval.
                        ViewClickDelay.lastClickTime = System.currentTimeMillis()
                        activity.mViewModel.getShareCoin(data.coin_type, 2, activity)
                    }
                })
                .build()
                .show()
        }

    }
}
