/*
 * Marks only the clicked position as selected in the shared date list, clears every other item's
 * flag, then redraws the whole list.
 */
package com.quanedex.xiaozhuo.ui.mine

import com.quanedex.xiaozhuo.ui.mine.adapter.InvitationAdapter
import com.quanedex.xiaozhuo.ui.mine.bean.InvitationDateBean

class InvitationDateSelectCallBack(private val data : List<InvitationDateBean>,private val invitationAdapter:InvitationAdapter): InvitationAdapter.InvitationCallBack{
    override fun callBack(position: Int) {
        // A position outside 0 until size matches no index, so every item ends up unselected.
        for (i in 0..data.size - 1){
            if (i == position){
                data[i].isSelect = true
            }else{
                data[i].isSelect = false
            }
        }
        invitationAdapter.notifyDataSetChanged()

    }


}
