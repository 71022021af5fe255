package com.quanedex.xiaozhuo.utils.params

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import com.quanedex.framework.util.AppUtil
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.utils.PreferenceUtils

/**
 * The public parameters every request starts from: the user's token, client version, platform,
 * device and network. Each read gives a new mutable map, so callers add their own keys to it.
 */
object PublicParams {
    /** Device facts read by retrievePublicInfo (model, system version, screen size, Android id) */
    private val deviceInfo = mutableMapOf<String, String>()

    /** Screen height in pixels, from retrievePublicInfo */
    var height = 0

    /** Push registration id, set when the push service registers */
    var reg_id = ""

    @get:JvmName("cverValue")
    val cver: String
        get() = getCver()

    fun getCver(): String = AppUtil.getVersionName(XiaoZhuoApplication.instance!!) ?: ""

    @get:JvmName("paramsMapValue")
    val paramsMap: MutableMap<String, String>
        get() = getParamsMap()

    fun getParamsMap(): MutableMap<String, String> {
        val map = mutableMapOf<String, String>()
        map["xz_access_token"] = XiaoZhuoApplication.account.token ?: ""
        map["cver"] = getCver()
        map["platform"] = "android"
        map.putAll(deviceInfo)
        map["device_id"] = PreferenceUtils.getDeviceId()
        map["net_type"] = netType(XiaoZhuoApplication.instance!!)
        return map
    }

    /** The public parameters plus the push registration id */
    val pushParamsMap: MutableMap<String, String>
        get() = getParamsMap().apply { put("reg_id", reg_id) }

    /** Reads the device facts once the user has granted the device permissions */
    fun retrievePublicInfo(context: Context) {
        val dm = DisplayMetrics()
        if (context is Activity) context.windowManager.defaultDisplay.getRealMetrics(dm) else dm.setTo(context.resources.displayMetrics)
        height = dm.heightPixels
        deviceInfo["os_version"] = Build.VERSION.RELEASE ?: ""
        deviceInfo["model"] = Build.MODEL ?: ""
        deviceInfo["brand"] = Build.BRAND ?: ""
        deviceInfo["screen_width"] = dm.widthPixels.toString()
        deviceInfo["screen_height"] = dm.heightPixels.toString()
        deviceInfo["android_id"] = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    private fun netType(context: Context): String {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return when {
            info == null || !info.isConnected -> "none"
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            else -> "mobile"
        }
    }
}
