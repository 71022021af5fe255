/*
 * Singleton click listener that reports each click to AspectHelper's aspect, using a static part
 * built a single time at object initialisation, and does nothing else.
 */
package com.quanedex.xiaozhuo.scheme

import android.view.View
import com.quanedex.mybuglylib.core.AspectHelper
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

object WebViewFragmentHiddenBackInvoke2 : View.OnClickListener {
    private fun ajcPreClinit() {
        val factory = Factory("WebViewFragment.kt", WebViewFragmentHiddenBackInvoke2::class.java)
        ajcTjp0 = factory.makeSJP("method-execution", factory.makeMethodSig("11", "onClick", "com.quanedex.xiaozhuo.scheme.WebViewFragment\$hiddenBackInvoke\$2", "android.view.View", "it", "", "void"), 564)
    }

    private var ajcTjp0: JoinPoint.StaticPart? = null

    /**
     * Declaration order matters: this must come after the null initialiser of ajcTjp0, or the
     * built value is lost.
     */
    init {
        ajcPreClinit()
    }

    // Hands the click join point to the tracking aspect
    override fun onClick(view: android.view.View?) {
        val point = Factory.makeJP(ajcTjp0, this, this, view)
        AspectHelper.aspectOf().onClick(point)
    }
}
