/*
 * Handles an add tap on one goods entry of the drink list, where position picks the outer item and
 * subposition picks the entry inside its goods_list. If the entry carries alert text, a one-button
 * dialog showing that text is stored on the activity and shown. Otherwise the entry's goods id is
 * sent to the activity's view model as a SKU request.
 */
package com.quanedex.xiaozhuo.ui.volist

import android.text.TextUtils

import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.drinklist.GoodsItem
import com.quanedex.xiaozhuo.ui.drinklist.adapter.DrinkListAdapter

class VOAddClickListener(private val activity: VOListActivity,private val list : List<GoodsItem>?) : DrinkListAdapter.OnAddClickListener {
    override fun onAddClick(position: Int, subposition: Int) {
        // A null or empty alert_text takes the SKU request branch instead of the dialog.
        if (!TextUtils.isEmpty(list?.get(position)?.goods_list?.get(subposition)?.alert_text)) {
            activity.commonDialog = CommonDialog.Builder(activity)
                .title(
                    list?.get(position)?.goods_list?.get(subposition)?.alert_text!!,
                    activity.resources.getColor(
                        R.color.common_333333
                    ),
                    true
                )
                .leftBtn(
                    "知道了",
                    activity.resources.getColor(
                        R.color.main_color
                    ),
                    activity.resources.getColor(R.color.white),
                    VODialogDismissListener(activity)
                )
                .build()
            activity.commonDialog.show()
        } else {
            var goodsId =
                list?.get(position)?.goods_list?.get(subposition)?.goods_id!!
            // The first argument is always the fixed string "1", and only the goods id varies.
            activity.mViewModel.requestSkuData(
                "1",
                goodsId
            )
        }
    }
}
