/*
 * Implements the EasyPhotos ImageEngine callbacks on top of Glide. loadPhoto and loadGif load
 * asynchronously into an ImageView with a cross-fade, while loadGifAsBitmap shows only a still
 * frame. getCacheBitmap instead blocks until a sized bitmap is decoded. One lazily created
 * instance is shared through getInstance.
 */
package com.quanedex.xiaozhuo.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class GlideEngine implements ImageEngine {

    private GlideEngine() {
    }

    private static GlideEngine instance = null;

    public static GlideEngine getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // racing threads from both constructing it.
        if (null == instance) {
            synchronized (GlideEngine.class) {
                if (null == instance) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadPhoto(Context context, String photoPath, ImageView imageView) {
        Glide.with(context)
                .load(photoPath)
                .transition(DrawableTransitionOptions.withCrossFade())//渐变
                .into(imageView);
    }

    @Override
    public void loadGifAsBitmap(Context context, String gifPath, ImageView imageView) {
        // No transition is set here, unlike the other two loaders, so the still frame appears
        // without a fade.
        Glide.with(context)
                .asBitmap()//作为位图加载Gif的第一帧
                .load(gifPath)
                .into(imageView);
    }

    @Override
    public void loadGif(Context context, String gifPath, ImageView imageView) {
        Glide.with(context)
                .asGif()//强制Gif作为gif加载
                .load(gifPath)
                .transition(DrawableTransitionOptions.withCrossFade())//渐变
                .into(imageView);
    }

    @Override
    public Bitmap getCacheBitmap(Context context, String imagePath, int width, int height) throws Exception {
        // submit(width, height).get() waits on the calling thread and rethrows any load failure,
        // so this must be called off the main thread.
        return Glide.with(context)
                .asBitmap()
                .load(imagePath)
                .submit(width, height)
                .get();
    }
}
