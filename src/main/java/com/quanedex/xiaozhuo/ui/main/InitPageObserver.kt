/*
 * Handles the ClickInBean response. On error_code 0 it builds a type-2 ClickInDialog from the
 * data, stores the dialog on the activity and shows it. The dialog's close and text buttons are
 * wired to the two InitPage listeners. Separately, a non-empty message is shown as a toast unless
 * the code is one of two excluded values.
 */
package com.quanedex.xiaozhuo.ui.main

import android.text.TextUtils
import androidx.lifecycle.Observer
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.util.ToastUtil
import com.quanedex.xiaozhuo.ui.dialog.ClickInDialog
import com.quanedex.xiaozhuo.ui.mine.bean.ClickInBean

internal class InitPageObserver(val activity: Main2Activity)
    : Observer<ResponseBean<ClickInBean>> {
    override fun onChanged(t: ResponseBean<ClickInBean>) {
        if (t.error_code == 0) {
            activity.clickInDialog = ClickInDialog.Builder(activity)
                .setData(t.data!!)
                .setType(2)
                .closeBtn(InitPageCloseListener(this))
                .tvBtn(InitPageTvListener(this)).build()
            activity.clickInDialog!!.show()
        }
        // The toast check is independent of the dialog, so a code-0 response that carries a
        // message shows both.
        if (!TextUtils.isEmpty(t.message))
            if (t.error_code != 4161222 && t.error_code != 4190027) {
                ToastUtil.show(activity, t.message)
            }
    }

}
