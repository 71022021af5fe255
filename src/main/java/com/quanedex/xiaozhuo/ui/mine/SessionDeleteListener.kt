/*
 * On click, closes the dialog from the shared holder, shows the delete-success toast, then asks
 * the fragment's view model to delete the session by its toId.
 */
package com.quanedex.xiaozhuo.ui.mine

import android.view.View
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.im.session.bean.Session

class SessionDeleteListener(private val handler: SetAdapterCallBack, private val commonDialog: kotlin.jvm.internal.Ref.ObjectRef<CommonDialog>, private val session: Session) : View.OnClickListener {
    override fun onClick(it: View?) {
        (commonDialog.element
                ?: throw UninitializedPropertyAccessException("lateinit property commonDialog has not been initialized")).dismiss()
        (handler.fragment.activity!! as BaseActivity).showToast(handler.fragment.getString(R.string.delete_success))
        handler.fragment.mViewModel.deleteSession(session.toId.toString())
    }
}
