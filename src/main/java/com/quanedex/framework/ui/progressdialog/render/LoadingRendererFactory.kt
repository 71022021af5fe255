/*
 * Maps integer ids to LoadingRenderer subclasses and builds instances by reflection. The init
 * block registers ids 1 and 6, and createLoadingRenderer looks up the class for an id and calls
 * its single-Context constructor.
 */
package com.quanedex.framework.ui.progressdialog.render

import android.content.Context
import android.util.SparseArray

/**
 * Create LoadingRenderer by the loadingRenderId
 */
object LoadingRendererFactory {

    private val LOADING_RENDERERS = SparseArray<Class<out LoadingRenderer>>()

    init {
        LOADING_RENDERERS.put(1, LevelLoadingRenderer::class.java)
        LOADING_RENDERERS.put(6, DanceLoadingRenderer::class.java)
    }

    @Throws(InstantiationException::class)
    fun createLoadingRenderer(context: Context, loadingRendererId: Int): LoadingRenderer {
        val c = LOADING_RENDERERS.get(loadingRendererId)
        // Uses the first declared constructor, private ones included, that takes exactly one
        // Context; if none matches, InstantiationException is thrown.
        for (constructor in c.declaredConstructors) {
            val types = constructor.parameterTypes
            if (types.size == 1 && types[0] == Context::class.java) {
                //is accessible for a private class contructor
                constructor.isAccessible = true
                return constructor.newInstance(context) as LoadingRenderer
            }
        }
        throw InstantiationException()
    }
}
