/*
 * Compares the running device's Android API level against a given level, with a shortcut for
 * KitKat (API 19) and newer.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.handygridview.utils;

import android.os.Build;

public class SdkVerUtils {

    public static boolean isAboveVersion(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    public static boolean isAbove19() {
        return isAboveVersion(Build.VERSION_CODES.KITKAT);
    }
}
