package com.quanedex.xiaozhuo.ui.photogallery.video.videoedit.utils;

import android.content.Context;

/**
 * Static toast for Java callers and for messages that may be null; shows through the framework's
 * toast, which ignores empty text.
 */
public class ToastUtil {
    public static void show(Context context, String text) {
        if (text != null) {
            com.quanedex.framework.util.ToastUtil.INSTANCE.show(context, text);
        }
    }
}
