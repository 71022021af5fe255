/* Stand-in for the EasyPhotos library (com.huantansheng.easyphotos), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.huantansheng.easyphotos.models.album.entity;

/** One photo handed to a SelectCallback: path is a readable file. */
public class Photo {
    public String path;

    public Photo(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "Photo{path='" + path + "'}";
    }
}
