/*
 * Text-button handler for the ClickInDialog that calls requestClick on the activity's view model.
 */
package com.quanedex.xiaozhuo.ui.main

import android.view.View

internal class InitPageTvListener(private val observer: InitPageObserver) : View.OnClickListener {
    override fun onClick(v: View?) {
        observer.activity.mViewModel.requestClick()
    }


}
