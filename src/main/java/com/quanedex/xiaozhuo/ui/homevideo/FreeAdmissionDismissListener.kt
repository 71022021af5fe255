/*
 * When the free admission dialog closes, asks the fragment's view model to report the alert's id
 * with the type "member_action_alert". It throws if the response data is null.
 */
package com.quanedex.xiaozhuo.ui.homevideo

import android.content.DialogInterface
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.freeadmission.SpecialIdetityBean

class FreeAdmissionDismissListener(
    private val owner: FreeAdmissionObserver,
    private val bean: ResponseBean<SpecialIdetityBean>,
): DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        owner.fragment.mViewModel.getAlertReport(bean.data!!.member_action_alert.id, "member_action_alert")
    }
}
