package com.quanedex.framework.util

import com.quanedex.framework.data.net.netclient.NetClient
import java.util.Properties

/**
 * The signing key that UrlInterceptor mixes into s_sign. It lived in a native library that can't
 * be had: it is the `secret_key` setting of assets/config.properties.
 */
object NDKTools {
    const val SETTINGS_FILE = "config.properties"
    private var secretKey: String? = null

    @JvmStatic
    fun getSecretKey(): String {
        return secretKey ?: Properties().apply {
            NetClient.xiaozhuoApplication!!.assets.open(SETTINGS_FILE).use { load(it) }
        }.getProperty("secret_key", "").also { secretKey = it }
    }
}
