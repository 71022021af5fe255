/*
 * Builds and shows the free admission dialog from the alert's image URL, title and two
 * descriptions, storing it on the fragment. It then attaches a listener that reports the alert
 * once the dialog is dismissed.
 */
package com.quanedex.xiaozhuo.ui.homevideo

import androidx.lifecycle.Observer
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.dialog.FreeAdmissionDialog
import com.quanedex.xiaozhuo.ui.freeadmission.SpecialIdetityBean

class FreeAdmissionObserver(
    val fragment: HomeVideoFragment
) : Observer<ResponseBean<SpecialIdetityBean>> {
    override fun onChanged(bean: ResponseBean<SpecialIdetityBean>) {
        // Each !! throws a NullPointerException if the data, the alert or any of these four fields
        // is missing, so no dialog is shown.
        fragment.freeAdmissionDialog =
            FreeAdmissionDialog.Builder(fragment.context!!).setData(
                bean.data?.member_action_alert?.image_info?.image_url!!,
                bean.data?.member_action_alert?.title!!,
                bean.data?.member_action_alert?.top_desc!!,
                bean.data?.member_action_alert?.bottom_desc!!
            ).build()
        fragment.freeAdmissionDialog.show()
        fragment.freeAdmissionDialog.setOnDismissListener(FreeAdmissionDismissListener(this, bean))
    }

}
