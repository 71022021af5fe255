/*
 * Singleton click listener that reports each click to AspectHelper's aspect as a join point and
 * performs no other work. The join point comes from a static part built once at object
 * initialisation.
 */
package com.quanedex.xiaozhuo.scheme

import android.view.View
import com.quanedex.mybuglylib.core.AspectHelper
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

object WebViewFragmentShowCustomBtn16 : View.OnClickListener {
    private fun ajcPreClinit() {
        val factory = Factory("WebViewFragment.kt", WebViewFragmentShowCustomBtn16::class.java)
        ajcTjp0 = factory.makeSJP("method-execution", factory.makeMethodSig("11", "onClick", "com.quanedex.xiaozhuo.scheme.WebViewFragment\$showCustomBtn\$16", "android.view.View", "it", "", "void"), 538)
    }

    private var ajcTjp0: JoinPoint.StaticPart? = null

    /**
     * This must stay after the null initialiser of ajcTjp0, since initialisers run in textual
     * order.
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
