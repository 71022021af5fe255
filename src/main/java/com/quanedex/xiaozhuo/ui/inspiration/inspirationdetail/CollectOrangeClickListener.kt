/*
 * Throttles taps on the collect dialog's button. The first tap after the activity changes, or any
 * later tap more than ViewClickDelay.SPACE_TIME after the last accepted one, shows a loading
 * dialog and requests the share coin for the result's coin_type.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View

import com.quanedex.framework.util.ViewClickDelay
import com.quanedex.xiaozhuo.ui.mine.mineprofile.CollectResultData

class CollectOrangeClickListener(private val owner: CollectResultObserver, private val data: CollectResultData) : View.OnClickListener {
    override fun onClick(it: View?) {
        // ViewClickDelay.hash is shared and records which activity accepted the last click, so a
        // different activity's tap passes at once.
        if (owner.activity.hashCode() != ViewClickDelay.hash) {
            ViewClickDelay.hash = owner.activity.hashCode()
            ViewClickDelay.lastClickTime = System.currentTimeMillis()
            owner.activity.showLoadingDialog()
            owner.activity.mViewModel.getShareCoin(data.coin_type, 2,owner.activity)
        } else {
            val difference = System.currentTimeMillis() - ViewClickDelay.lastClickTime
            // A tap within SPACE_TIME ms of the last accepted tap is dropped without feedback.
            if (difference > ViewClickDelay.SPACE_TIME) {
                ViewClickDelay.lastClickTime = System.currentTimeMillis()
                owner.activity.showLoadingDialog()
                owner.activity.mViewModel.getShareCoin(data.coin_type, 2,owner.activity)
            }
        }
    }
}
