/*
 * Shows a dialog that plays an animated GIF loaded from a URL and then closes on its own.
 * Construction starts a Glide load and shows a lazily created progress dialog. The load callback
 * hides the progress dialog, then either shows the GIF and posts runnable to dismiss after a fixed
 * delay, or dismisses at once if the load fails or the result is not a GIF.
 */
package com.quanedex.xiaozhuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.quanedex.framework.ui.progressdialog.ProgressDialog
import com.quanedex.xiaozhuo.R

class GifImageDialog private constructor(context: Context?, url: String) :
    Dialog(context, R.style.dialog_share) {
    private var mProgressDialog: Dialog? = null

    init {
        setContentView(R.layout.image_gif_dialog)
        // An empty URL skips the load, so there is no progress dialog, no image and no automatic
        // dismiss.
        if (!TextUtils.isEmpty(url)) {
            showLoadingDialog("")
            // Disk and memory caching are both turned off, so each dialog loads the image from its
            // source.
            Glide.with(context!!).setDefaultRequestOptions(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
            ).load(url).into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    // Only a GifDrawable is displayed and schedules the auto-dismiss; any other
                    // drawable closes the dialog.
                    dismissLoadingDialog()
                    if (resource is GifDrawable) {
                        val drawable: GifDrawable = resource
                        // The two plays and the 2000 ms timer run independently. A 1500 ms loop is
                        // cut off partway through its second play. An 800 ms loop ends at 1600 ms
                        // and then stays still for 400 ms before the dialog closes.
                        drawable.setLoopCount(2)
                        findViewById<ImageView>(R.id.img_gif).setImageDrawable(resource)
                        drawable.start()
                        findViewById<ImageView>(R.id.img_gif).postDelayed(runnable, 2000L)
                    } else {
                        dismiss()
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    dismissLoadingDialog()
                    dismiss()
                }


                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })

        }
    }

    fun showLoadingDialog(message: String) {
        // Returns early while the progress dialog is visible. It is created only on the first call
        // and reused afterwards.
        if (mProgressDialog != null && mProgressDialog!!.isShowing()) {
            return
        }
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(context!!)
        }
        if (message.length > 0) {
        }
        mProgressDialog!!.show()
    }

    fun dismissLoadingDialog() {
        // Does nothing if the progress dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog!!.isShowing()) {
            mProgressDialog!!.dismiss()
        }
    }

    var runnable: Runnable

    /**
     * onResourceReady posts runnable, so runnable must be assigned before that callback runs.
     * Kotlin runs this block after the earlier init block has started the load.
     */
    init {
        runnable=Runnable { dismiss() }
    }

    /**
     * @param title CharSequence?
     */
    data class ImageDialogBean(var title: CharSequence?) {
        var imgUrl: String? = null

    }

    class Builder(context: Context) {
        var context: Context = context
        private val dialogData: ImageDialogBean = ImageDialogBean(
            null
        )


        fun imgUrl(url: String): Builder {
            dialogData.imgUrl = url
            return this
        }

        fun build(): GifImageDialog{
            // Throws NullPointerException unless imgUrl() was called first.
            return GifImageDialog(context, dialogData.imgUrl!!)
        }

    }
}
