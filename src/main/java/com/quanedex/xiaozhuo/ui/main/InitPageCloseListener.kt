/*
 * Close-button handler that dismisses the ClickInDialog that InitPageObserver stored on the
 * activity.
 */
package com.quanedex.xiaozhuo.ui.main

import android.view.View

internal class InitPageCloseListener(private val observer: InitPageObserver) : View.OnClickListener {
    override fun onClick(v: View?) {
        observer.activity.clickInDialog!!.dismiss()

    }


}
