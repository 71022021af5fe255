/*
 * A (View, Int) callback that ignores both arguments and does nothing.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

import android.view.View

object NoOpViewAction : (View, Int) -> Unit {
    override fun invoke(p1: View, p2: Int) {
    }
}
