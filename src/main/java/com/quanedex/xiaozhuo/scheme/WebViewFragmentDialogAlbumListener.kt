/*
 * Handles clicks on the album entry of the fragment's bottom picker dialog. Each click reports a
 * join point to AspectHelper's aspect, opens PhotoJustGalleryActivity for a result under
 * ChatActivity.PHOTO_REQUEST, then dismisses the dialog. The join point's static part is built
 * once per class, when the companion object initialises, and is reused on every click. The
 * fragment and dialog are reached through the shared WebViewFragmentDialogViewListener.
 */
package com.quanedex.xiaozhuo.scheme

import android.content.Intent
import android.view.View
import com.quanedex.mybuglylib.core.AspectHelper
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.photogallery.PhotoJustGalleryActivity
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

class WebViewFragmentDialogAlbumListener(private val listener: WebViewFragmentDialogViewListener) : View.OnClickListener {


    companion object{

        private fun ajcPreClinit() {
            val factory = Factory("WebViewFragment.kt", WebViewFragmentDialogAlbumListener::class.java)
            ajcTjp0 = factory.makeSJP("method-execution", factory.makeMethodSig("11", "onClick", "com.quanedex.xiaozhuo.scheme.WebViewFragment\$showDialog\$1\$3", "android.view.View", "v3", "", "void"), 864)
        }

        private var ajcTjp0: JoinPoint.StaticPart? = null

        /**
         * This block must stay below the ajcTjp0 declaration, because initialisers run in textual
         * order and a later null initialiser would overwrite the static part.
         */
        init {
            ajcPreClinit()
        }

    }
    override fun onClick(view: android.view.View?) {
        val point = Factory.makeJP(ajcTjp0, this, this, view)
        AspectHelper.aspectOf().onClick(point)

        // This throws NullPointerException when the fragment has no activity; the dismiss below is
        // then skipped and the dialog stays open.
        listener.fragment.startActivityForResult(Intent(listener.fragment.activity ?: throw NullPointerException(), PhotoJustGalleryActivity::class.java), ChatActivity.PHOTO_REQUEST)
        listener.bottomDialog.dismiss()
    }
}
