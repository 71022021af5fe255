/*
 * Reacts to each click-in response: on error_code 0 it shows a click-in dialog, then asks the
 * fragment's view model to reload via requestMineData, then toasts the server message unless it is
 * empty or carries a listed code.
 */
package com.quanedex.xiaozhuo.ui.mine

import android.text.TextUtils
import androidx.lifecycle.Observer
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.util.ToastUtil
import com.quanedex.xiaozhuo.ui.dialog.ClickInDialog
import com.quanedex.xiaozhuo.ui.mine.bean.ClickInBean

class ClickInObserver(val fragment: MineFragment) : Observer<ResponseBean<ClickInBean>> {
    override fun onChanged(response: ResponseBean<ClickInBean>) {
        if (response.error_code == 0) {
            // The dialog is kept on the fragment so that ClickInDismissListener can reach and
            // dismiss it later.
            fragment.clickInDialog = ClickInDialog.Builder(fragment.activity!!)
                    .setData(response.data!!)
                    .setType(1)
                    .closeBtn(ClickInDismissListener(this))
                    .build()
            fragment.clickInDialog!!.show()

        }
        // This runs whether or not the request succeeded, so the data reloads after every
        // response.
        fragment.mViewModel.requestMineData()
        // These click-in error codes are not shown as a toast
        if (!TextUtils.isEmpty(response.message) && response.error_code != 4161222
                && response.error_code != 4190027 && response?.error_code != 4133205
                && response.error_code != 4161240 &&
                response.error_code != 4161241
        ) {
            ToastUtil.show(fragment.activity!!, response.message)
        }

    }
}
