/*
 * Finds the content type of a URL, first in the url_type cache keyed by the URL's MD5 and
 * otherwise by a HEAD request through the shared NetClient HTTP client. Successful answers are
 * stored, so later calls for the same URL skip the network. The DAO is fetched when the object
 * first loads, so AppDataBase.init must already have run.
 */
package com.quanedex.framework.scheme.webview.db

import com.quanedex.framework.data.net.netclient.NetClient
import com.quanedex.framework.util.StringUtil

import okhttp3.Request

object Wget {
    private val typeDao: UrlTypeDao = AppDataBase.get().urlTypeDao()

    fun head(url: String): String? {
        val md5 = StringUtil.toMd5(url)
        var type = typeDao.getType(md5)
        if (type == null) {
            val client = NetClient.getInstance().getHttpClient()
            val builder = Request.Builder()
                    .url(url)
                    .addHeader("Connection", "keep-alive")
                    .addHeader("Accept", "*/*")
                    .addHeader("Access-Control-Allow-Origin", "*")
                    .addHeader("Access-Control-Allow-Headers", "X-Requested-With")
                    .addHeader("Vary", "Accept-Encoding")
                    .header("user-agent", "Mozilla/5.0 (Linux; Android 8.0; Pixel 2 Build/OPD3.170816.012) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3887.7 Mobile Safari/537.36")
            val request = builder
                    .head()
                    .build()
            // A network failure returns null and caches nothing, so a later call retries.
            val execute = try {
                client.newCall(request).execute()
            } catch (e: Exception) {
                return null
            }
            val contentType = execute.header("content-type")
            // An error status returns null and stores nothing, so the next call tries again.
            if (!execute.isSuccessful) {
                execute.close()
                return null
            }
            // A missing content-length counts as Long.MAX_VALUE, so a video with no length is
            // treated as oversized; a non-numeric value throws out of head, and the response is
            // closed in either case.
            val contentLength = try {
                (execute.header("content-length") ?: Long.MAX_VALUE.toString()).toLong()
            } finally {
                execute.close()
            }
            // A response without content-type is stored and returned as an empty string, not null.
            type = contentType ?: ""
            // Videos larger than 10 MB are neither cached nor reported
            if (contentType != null && contentType.startsWith("video") && contentLength > 1024 * 1024 * 10) {
                type = null
            } else {
                typeDao.insert(UrlTypeVO(md5, type, contentLength))
            }
        }
        return type
    }

}
