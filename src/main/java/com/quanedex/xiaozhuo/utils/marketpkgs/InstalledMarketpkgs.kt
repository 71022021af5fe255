package com.quanedex.xiaozhuo.utils.marketpkgs

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri

/**
 * Finds the installed app markets: the apps that can open a market://details link.
 */
class InstalledMarketpkgs {

    class AppInfoMarket(val pakName: String, val appName: String, val icon: Drawable)

    /**
     * One entry per market package, with its label and icon, in the order the system lists them.
     */
    fun getInstalledMarketPkgs(context: Context): ArrayList<AppInfoMarket> {
        val pkgs = ArrayList<AppInfoMarket>()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=android.browser"))
        val packageManager = context.packageManager
        for (info in packageManager.queryIntentActivities(intent, 0)) {
            val pkgName = info.activityInfo.packageName
            if (pkgs.none { it.pakName == pkgName }) {
                pkgs.add(AppInfoMarket(pkgName, info.loadLabel(packageManager).toString(), info.loadIcon(packageManager)))
            }
        }
        return pkgs
    }
}
