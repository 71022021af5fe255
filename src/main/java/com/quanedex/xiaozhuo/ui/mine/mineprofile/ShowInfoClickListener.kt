package com.quanedex.xiaozhuo.ui.mine.mineprofile

import android.view.View

// Consumes the click without further action
object ShowInfoClickListener : View.OnClickListener {
    /**
     * Setting it as a listener still makes the view clickable.
     */
    override fun onClick(it: View?) {
    }

}
