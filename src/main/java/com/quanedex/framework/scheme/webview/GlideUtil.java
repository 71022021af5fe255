/*
 * Loads an image synchronously through Glide, tied to the given view's lifecycle, and returns it
 * as bytes chosen by a type string. Gif types come back as raw GIF bytes; png, jpeg and webp types
 * are decoded to a bitmap and re-compressed at quality 100. Any failure is printed and returns
 * null.
 */
package com.quanedex.framework.scheme.webview;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;

import java.io.ByteArrayOutputStream;

public class GlideUtil {
    public static byte[] syncLoad(View view, String imgUrl, String type) {
        // endsWith means a type such as image/gif takes this path, while the branches below match
        // png, jpeg or webp anywhere in the string.
        if (type.endsWith("gif")) {
            try {
                RequestBuilder<byte[]> request = Glide.with(view)
                        .as(byte[].class)
                        .load(imgUrl)
                        .decode(GifDrawable.class);
                // get() blocks the calling thread until Glide finishes loading or fails.
                return request.submit().get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        FutureTarget<Bitmap> futureTarget = Glide.with(view)
                .asBitmap()
                .load(imgUrl).submit();
        try {
            Bitmap bitmap = futureTarget.get();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // If type names none of png, jpeg or webp, null leaves the image to the web view.
            if (type.contains("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            } else if (type.contains("jpeg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            } else if (type.contains("webp")) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, baos);
            } else {
                return null;
            }
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
