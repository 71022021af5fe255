/*
 * Handles a tap on the master row's hello control by opening HelloActivity for the author's
 * account_id taken from InspirationDetailData.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View
import com.quanedex.xiaozhuo.ui.im.hello.HelloActivity

class InspirationDetailMasterHelloClickListener(
    private val holder: InspirationDetailAdapter.InspirationDetailMasterViewHolder,
    private val data: Any
) : (View) -> Unit {
    override fun invoke(view: View) {
        HelloActivity.open(holder.adapter.mContext, (data as InspirationDetailData).account_info.account_id)
    }
}
