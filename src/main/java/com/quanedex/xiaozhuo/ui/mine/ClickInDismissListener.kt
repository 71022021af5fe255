/*
 * On click, dismisses the click-in dialog that the observer stored on its fragment.
 */
package com.quanedex.xiaozhuo.ui.mine

import android.view.View

class ClickInDismissListener(private val observer: ClickInObserver) : View.OnClickListener {
    override fun onClick(it: View?) {
        observer.fragment.clickInDialog!!.dismiss()
    }
}
