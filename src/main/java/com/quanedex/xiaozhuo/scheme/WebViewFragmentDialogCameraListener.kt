/*
 * Handles clicks on the camera entry of the bottom picker dialog. It reports the click to
 * AspectHelper's aspect, closes the dialog and, on newer devices, opens the EasyPhotos camera. The
 * result is delivered to the fragment's callback under request code 0. The fragment and dialog
 * come from the shared WebViewFragmentDialogViewListener, and the static part is prepared once by
 * the companion object.
 */
package com.quanedex.xiaozhuo.scheme

import android.os.Build
import android.view.View
import com.huantansheng.easyphotos.EasyPhotos
import com.quanedex.mybuglylib.core.AspectHelper
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

class WebViewFragmentDialogCameraListener(private val listener: WebViewFragmentDialogViewListener) : View.OnClickListener {


    companion object{

        private fun ajcPreClinit() {
            val factory = Factory("WebViewFragment.kt", WebViewFragmentDialogCameraListener::class.java)
            ajcTjp0 = factory.makeSJP("method-execution", factory.makeMethodSig("11", "onClick", "com.quanedex.xiaozhuo.scheme.WebViewFragment\$showDialog\$1\$2", "android.view.View", "v2", "", "void"), 851)
        }

        private var ajcTjp0: JoinPoint.StaticPart? = null

        /**
         * This runs after the null initialiser above, so onClick sees the built static part.
         */
        init {
            ajcPreClinit()
        }
    }

    override fun onClick(view: android.view.View?) {
        val point = Factory.makeJP(ajcTjp0, this, this, view)
        AspectHelper.aspectOf().onClick(point)

        listener.bottomDialog.dismiss()
        // Below Android 6.0 (API 23) the camera is not opened, and the click only closes the
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // 拍照模式
            EasyPhotos.createCamera(listener.fragment.activity ?: throw NullPointerException())
                .start(listener.fragment.callback, 0)
        }
        listener.bottomDialog.dismiss()
    }
}
