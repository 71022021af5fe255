/* Stand-in for the EasyPhotos library (com.huantansheng.easyphotos), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** How the photo screens load images (the app gives a Glide one). */
public interface ImageEngine {
    void loadPhoto(Context context, String photoPath, ImageView imageView);

    void loadGifAsBitmap(Context context, String gifPath, ImageView imageView);

    void loadGif(Context context, String gifPath, ImageView imageView);

    Bitmap getCacheBitmap(Context context, String imagePath, int width, int height) throws Exception;
}
