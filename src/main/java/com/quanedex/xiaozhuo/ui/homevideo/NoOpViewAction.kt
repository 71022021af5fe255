/*
 * A view callback that ignores its argument and has no effect.
 */
package com.quanedex.xiaozhuo.ui.homevideo

import android.view.View

object NoOpViewAction : (View) -> Unit {
    override fun invoke(it: View) {
    }

}
