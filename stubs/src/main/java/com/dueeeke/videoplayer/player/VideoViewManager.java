/* Stand-in for the DKVideoPlayer library (com.dueeeke.videoplayer.player), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.dueeeke.videoplayer.player;

import java.util.HashMap;
import java.util.Map;

/** Keeps the shared VideoViews by tag, so other screens can find (and release) them. */
public class VideoViewManager {
    private static VideoViewManager sInstance;

    private final Map<String, VideoView<?>> videoViews = new HashMap<>();

    private VideoViewManager() {
    }

    public static synchronized VideoViewManager instance() {
        if (sInstance == null) sInstance = new VideoViewManager();
        return sInstance;
    }

    /** Registers videoView under tag, replacing any earlier one there. */
    public void add(VideoView<?> videoView, String tag) {
        if (videoView == null) videoViews.remove(tag);
        else videoViews.put(tag, videoView);
    }

    /** Forgets the VideoView under tag. */
    public void remove(String tag) {
        videoViews.remove(tag);
    }

    /** The VideoView last added under tag, or null. */
    public VideoView<?> get(String tag) {
        return videoViews.get(tag);
    }
}
