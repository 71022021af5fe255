/*
 * Handles taps on a hot-list item's add control by looking up the tapped goods by position and
 * either showing a one-button notice dialog or asking the activity's view model for SKU data. The
 * dialog is stored on the activity so its button listener can dismiss that same instance.
 */
package com.quanedex.xiaozhuo.ui.volist

import android.text.TextUtils
import android.view.View
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.drinklist.Goods

// Shows the goods' alert text in a dialog if it has one, otherwise requests its SKU data
class HotListAddClickListener(val activity: VOListActivity,val list: List<*>?) : HotListItemAdapter.OnAddClickListener<Int> {
    override fun onAddClick(position: Int, view: View) {
        // The list is untyped, so the element is cast to Goods; a null list gives null goods
        // instead of throwing.
        val goods=list?.get(position) as Goods?
        if (!TextUtils.isEmpty(goods?.alert_text)) {
            activity.commonDialog = CommonDialog.Builder(activity)
                .title(
                    goods?.alert_text!!,
                    activity.resources.getColor(R.color.common_333333), true
                )
                .leftBtn(
                    "知道了",
                    activity.resources.getColor(R.color.main_color),
                    activity.resources.getColor(R.color.white),
                    View.OnClickListener {
                        activity.commonDialog.dismiss()
                    })
                .build()
            activity.commonDialog.show()
        } else {
            // Reached when alert_text is null or empty; the !! throws if goods or its goods_id is
            // null.
            activity.mViewModel.requestSkuData("1",goods?.goods_id!!)
        }
    }
}
