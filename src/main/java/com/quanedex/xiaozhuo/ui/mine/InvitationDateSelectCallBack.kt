package com.quanedex.xiaozhuo.ui.mine

import com.quanedex.xiaozhuo.ui.mine.adapter.InvitationAdapter
import com.quanedex.xiaozhuo.ui.mine.bean.InvitationDateBean
import kotlin.jvm.internal.Ref

/**
 * Keeps exactly one selected entry. A position outside the list clears every selection.
 */
class InvitationDateSelectCallBack(private val data : MutableList<InvitationDateBean>,private val invitationAdapter:Ref.ObjectRef<InvitationAdapter>): InvitationAdapter.InvitationCallBack{
    override fun callBack(position: Int) {
        for (i in 0..data.size - 1){
            if (i == position){
                data[i].select = true
            }else{
                data[i].select = false
            }
        }
        // Two rows can change, the old and the new selection, so the whole list is refreshed.
        invitationAdapter.element.notifyDataSetChanged()

    }


}
