/*
 * Loads images from a URL with Glide 4, either straight into an ImageView or through a callback
 * target that hands the loaded Bitmap, Drawable or GifDrawable to the caller. The show methods
 * form overload chains: the shorter forms fill in a white color resource for the placeholder or
 * error and forward to the longest form, which builds the RequestOptions. The get methods deliver
 * their result asynchronously, and each request is tied to the lifecycle of the given Context.
 */
package com.quanedex.framework.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.quanedex.framework.R

object ImageUtil {

    /**
     * 加载依赖于Glide4
     */

    private const val SAMPLING_WIDTH = 300
    /**
     * Target width and height in pixels for rounded-corner loads, so those images are decoded to
     * about 300x300 whatever the view's size.
     */
    private const val SAMPLING_HEIGHT = 300

    fun showImageView(context: Context, mImageView: ImageView, url: String?) {
        showImageView(context, mImageView, url, R.color.common_white)
    }

    fun showImageView(
        context: Context,
        mImageView: ImageView,
        url: String?,
        @DrawableRes placeholder: Int
    ) {
        showImageView(context, mImageView, url, placeholder, R.color.common_white)
    }

    /**
     * With a null url, Glide fails the load and shows the error resource.
     */
    fun showImageView(
        context: Context,
        mImageView: ImageView,
        url: String?,
        @DrawableRes placeholder: Int,
        @DrawableRes error: Int
    ) {
        val options = RequestOptions()
            .placeholder(placeholder)
            .error(error)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(context).load(url).apply(options).into(mImageView)
    }

    fun showCircleImage(context: Context, mImageView: ImageView, url: String?) {
        showCircleImage(context, mImageView, url, R.color.common_white)
    }

    fun showCircleImage(
        context: Context,
        mImageView: ImageView,
        url: String?,
        @DrawableRes placeholder: Int
    ) {
        // Unlike the other short overloads, this one reuses the placeholder as the error image
        // instead of falling back to white.
        showCircleImage(context, mImageView, url, placeholder, placeholder)
    }

    fun showCircleImage(
        context: Context,
        mImageView: ImageView,
        url: String?,
        @DrawableRes placeholder: Int,
        @DrawableRes error: Int
    ) {
        // circleCrop center-crops to a square and masks a circle, so the image fills a round view
        // whatever the source's aspect ratio.
        val options = RequestOptions()
            .placeholder(placeholder)
            .error(error)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .circleCrop()
        Glide.with(context).load(url).apply(options).into(mImageView)
    }

    fun showFilletImage(context: Context, mImageView: ImageView, url: String?, fillet: Float) {
        showFilletImage(context, mImageView, url, R.color.common_white, fillet)
    }

    fun showFilletImage(
        context: Context,
        mImageView: ImageView,
        url: String?,
        @DrawableRes placeholder: Int,
        fillet: Float
    ) {
        showFilletImage(context, mImageView, url, placeholder, R.color.common_white, fillet)
    }

    fun showFilletImage(
        context: Context,
        mImageView: ImageView,
        url: String?,
        @DrawableRes placeholder: Int,
        @DrawableRes error: Int,
        fillet: Float
    ) {
        // fillet goes through DensityUtil.dip2px, and its integer result becomes the
        // RoundedCorners radius in pixels; for example, if dip2px yields 24 for 8f, the corners
        // get a 24 px radius.
        val dip2px = DensityUtil.dip2px(context, fillet).toFloat()
        // Corners are rounded on the bitmap decoded for the 300x300 override, so a view that draws
        // it larger also enlarges the visible radius.
        val options = RequestOptions
            .bitmapTransform(RoundedCorners(dip2px.toInt()))
            .override(SAMPLING_WIDTH, SAMPLING_HEIGHT)
            .placeholder(placeholder)
            .error(error)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(context).load(url).apply(options).into(mImageView)
    }

    /**
     * 下载图片
     *
     * @param errorHolder 错误展位图，如果为null，那么下载失败则不会被func回调
     */
    fun getBitmap(
        context: Context,
        url: String?,
        errorHolder: Drawable? = null,
        func: (Bitmap) -> Unit
    ) {
        // override(1080) sets both target width and height to 1080, so large sources are
        // downsampled before func sees them.
        Glide.with(context).asBitmap().load(url)
            .override(1080)
            .error(errorHolder)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    func(resource)
                }

                // The target keeps no reference to the bitmap, so there is nothing to release here
                // when Glide clears the load.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // Only a BitmapDrawable can supply a Bitmap, so with a null errorHolder or a
                    // drawable of another kind, such as a color, func is never called on failure.
                    if (errorDrawable != null && errorDrawable is BitmapDrawable) {
                        val bitmap = errorDrawable.bitmap
                        func(bitmap)
                    }
                }
            })
    }

    /**
     * 同[getBitmap]，唯一区别是如果出错，直接返回null，而不是返回错误展位图
     *
     */
    fun getBitmapFailedNull(
        context: Context,
        url: String?,
        func: (Bitmap?) -> Unit
    ) {
        Glide.with(context).asBitmap().load(url)
            .override(1080)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    func(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // Failures reach func as null, so callers get a callback on success and on
                    // failure, unless the request is cleared first.
                    func(null)
                }
            })
    }

    /**
     * 下载Drawable，出错直接吞掉
     *
     * @param priority 图片加载优先级
     */
    fun getDrawable(
        context: Context,
        url: String?,
        priority: Priority = Priority.NORMAL,
        func: (Drawable) -> Unit
    ) {
        // Priority only changes the order in which Glide runs queued requests.
        Glide.with(context).load(url).priority(priority).override(1080)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    func(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /**
     * 加载GifDrawable
     */
    fun getGifDrawable(
        context: Context,
        url: String?,
        drawable: Drawable? = null,
        priority: Priority = Priority.NORMAL,
        func: (GifDrawable) -> Unit
    ) {
        // asGif decodes only GIF data, so other formats fail and never reach func. DATA caches the
        // downloaded bytes, not the decoded result.
        Glide.with(context)
            .asGif()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .load(url)
            .placeholder(drawable)
            .priority(priority)
            .into(object : CustomTarget<GifDrawable>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(
                    resource: GifDrawable,
                    transition: Transition<in GifDrawable>?
                ) {
                    func(resource)
                }

            })
    }

    /**
     * 加载Gif图，支持Webp动图
     */
    fun getGifWebp(
        context: Context,
        url: String?,
        placeholder: Drawable? = null,
        priority: Priority = Priority.NORMAL,
        func: (Drawable) -> Unit
    ) {
        // One FitCenter is applied to plain bitmaps and, wrapped in WebpDrawableTransformation, to
        // animated WebP drawables, which the bitmap transform alone does not cover.
        val fitCenter = FitCenter()
        val transformation = WebpDrawableTransformation(fitCenter)

        // optionalTransform skips resource types that have no matching transformation instead of
        // failing the load. The no-argument CustomTarget asks for the original size.
        Glide.with(context)
            .load(url)
            .placeholder(placeholder)
            .optionalTransform(fitCenter)
            .priority(priority)
            .optionalTransform(WebpDrawable::class.java, transformation)
            .into(object : CustomTarget<Drawable>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    func(resource)
                }

            })
    }

    fun showGifWebp(
        context: Context,
        url: String?,
        placeholder: Drawable? = null,
        priority: Priority = Priority.NORMAL,
        imageView: ImageView,
        errorDrawable: Drawable? = null,
        thumbnailRequest: RequestBuilder<Drawable>? = null
    ) {
        // Same transformation setup as getGifWebp, but the ImageView sets the target size.
        // thumbnailRequest, when given, shows until the full image loads, and errorDrawable
        // appears on failure.
        val fitCenter = FitCenter()
        val transformation = WebpDrawableTransformation(fitCenter)

        Glide.with(context)
            .load(url)
            .placeholder(placeholder)
            .optionalTransform(fitCenter)
            .priority(priority)
            .thumbnail(thumbnailRequest)
            .error(errorDrawable)
            .optionalTransform(WebpDrawable::class.java, transformation)
            .into(imageView)
    }

    fun showBitmap(context: Context, url: String) {
    }

}
