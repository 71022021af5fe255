package com.quanedex.framework.util

import android.content.Context

object AppUtil {
    /** The label the app is installed under */
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    /** versionName of the installed package, or null when the package manager does not know it */
    fun getVersionName(context: Context): String? = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: Exception) {
        null
    }
}
