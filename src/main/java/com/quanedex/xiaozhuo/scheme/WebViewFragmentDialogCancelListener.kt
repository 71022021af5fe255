/*
 * Handles the cancel entry of the bottom picker dialog: it reports the click as a join point to
 * AspectHelper's aspect and then dismisses the dialog. The join point's static part is prepared
 * once, when the companion object initialises, and is shared by every click.
 */
package com.quanedex.xiaozhuo.scheme

import android.view.View
import com.quanedex.mybuglylib.core.AspectHelper
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

class WebViewFragmentDialogCancelListener(private val listener: WebViewFragmentDialogViewListener) : View.OnClickListener {


    companion object{

        private fun ajcPreClinit() {
            val factory = Factory("WebViewFragment.kt", WebViewFragmentDialogCancelListener::class.java)
            ajcTjp0 = factory.makeSJP("method-execution", factory.makeMethodSig("11", "onClick", "com.quanedex.xiaozhuo.scheme.WebViewFragment\$showDialog\$1\$1", "android.view.View", "v1", "", "void"), 810)
        }

        private var ajcTjp0: JoinPoint.StaticPart? = null

        /**
         * This has to follow the null initialiser of ajcTjp0, or the value set here would be
         * reset.
         */
        init {
            ajcPreClinit()
        }

    }
    override fun onClick(view: android.view.View?) {
        val point = Factory.makeJP(ajcTjp0, this, this, view)
        AspectHelper.aspectOf().onClick(point)

        listener.bottomDialog.dismiss()
    }
}
