/* Stand-in for the EasyPhotos library (com.huantansheng.easyphotos), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

/** Receives the photos taken or picked; onCancel when the user backs out. */
public abstract class SelectCallback {
    public abstract void onResult(ArrayList<Photo> photos, ArrayList<String> paths, boolean isOriginal);

    public void onCancel() {
    }
}
