/*
 * Handles a follow tap on the master row. It fetches the activity-scoped
 * InspirationDetailViewModel and calls handleFollow with "2" and the author's account_id.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.quanedex.framework.base.BaseActivity

class InspirationDetailMasterFollowTwoAltClickListener(
    private val holder: InspirationDetailAdapter.InspirationDetailMasterViewHolder,
    private val data: Any
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Using the activity as the ViewModelProvider owner shares the activity's existing
        // ViewModel instance rather than creating a new one per click.
        ViewModelProvider(
            holder.adapter.mContext as BaseActivity,
            ViewModelProvider.AndroidViewModelFactory.getInstance(
                (holder.adapter.mContext as BaseActivity).application
            )
        ).get(InspirationDetailViewModel::class.java).handleFollow(
            "2",
            (data as InspirationDetailData).account_info.account_id
        )
    }
}
