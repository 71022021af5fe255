/*
 * Singleton click listener that wraps the clicked view in a join point, based on a static part
 * built once at object initialisation, and hands it to AspectHelper's aspect as its only action.
 */
package com.quanedex.xiaozhuo.scheme

import android.view.View
import com.quanedex.mybuglylib.core.AspectHelper
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

object WebViewFragmentInitPage11 : View.OnClickListener {
    private fun ajcPreClinit() {
        val factory = Factory("WebViewFragment.kt", WebViewFragmentInitPage11::class.java)
        ajcTjp0 = factory.makeSJP("method-execution", factory.makeMethodSig("11", "onClick", "com.quanedex.xiaozhuo.scheme.WebViewFragment\$initPage\$11", "android.view.View", "it", "", "void"), 232)
    }

    private var ajcTjp0: JoinPoint.StaticPart? = null

    /**
     * Initialisers run top to bottom, so this must stay below the null assignment of ajcTjp0.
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
