/*
 * Sends requests that carry a "url_name" header to a base URL looked up in NetConfig.urlMap, signs
 * their query, and keeps a response cache on disk. intercept loads cacheMap from
 * NetClient.cacheFile on its first call and strips the "url_name" and "cache" headers.
 * getSignedParams parses the original query and getSign adds s_nonse and s_st, sorts the names,
 * hashes them through shaDigest and byte2hex, and add cuts s_sign out of the hex digest at offset
 * num(). GET bodies flagged "1" are written back to the file, and on a network error a stored body
 * can come back as a 200. Requests without "url_name" only get a User-Agent header.
 */
package com.quanedex.framework.data.net.interceptor

import android.text.TextUtils
import com.quanedex.framework.base.IActivityManager
import com.quanedex.framework.config.NetConfig
import com.quanedex.framework.data.net.netclient.NetClient
import com.quanedex.framework.util.NDKTools
import com.quanedex.framework.util.ToastUtil
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Collections
import java.util.Hashtable

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

class UrlInterceptor : Interceptor {

    companion object {
        private const val UTF8 = "UTF-8"
    }

    /**
     * Stays null until the first intercept call. Keys are rewritten URLs without the net_type
     * parameter and the s_* parameters; values are whole response bodies.
     */
    private var cacheMap: Hashtable<String, String>? = null
    /**
     * Both s_st and s_nonse are overwritten by each getSign call, and num() reads s_st, so it only
     * gives the matching offset after getSign has set it.
     */
    var s_st = System.currentTimeMillis() / 1000
    var s_nonse = (SecureRandom().nextDouble() * 100000).toInt()
    val SIGN_LENTH = 20

    override fun intercept(chain: Interceptor.Chain): Response {
        if (cacheMap == null) {
            if (NetClient.cacheFile != null) {
                cacheMap = try {
                    // A Hashtable is used as it is. Any other non-null, non-Map object deletes the
                    // file. Other Maps and IOExceptions leave an empty table in memory.
                    val readObject = ObjectInputStream(FileInputStream(NetClient.cacheFile!!)).use { it.readObject() }
                    if (readObject != null && readObject is Hashtable<*, *>) {
                        readObject as Hashtable<String, String>
                    } else {
                        if (readObject != null && readObject !is Map<*, *>) {
                            NetClient.cacheFile?.delete()
                        }
                        Hashtable()
                    }
                } catch (e: IOException) {
                    Hashtable()
                }

            } else {
                cacheMap = Hashtable()
            }
        }

        val request = chain.request()
        val newRequestBuilder = request.newBuilder()
        newRequestBuilder.addHeader("User-Agent",NetConfig.ua)
        val new_url = request.headers("url_name")
        val cache_switch = request.headers("cache")
        if (new_url != null && new_url.size > 0) {
            newRequestBuilder.removeHeader("url_name")
            val cacheSwitchFlag: String
            if (cache_switch != null && cache_switch.size > 0) {
                newRequestBuilder.removeHeader("cache")
                cacheSwitchFlag = cache_switch[0]
            } else {
                // Any value other than "1" turns off both storing and cache fallback.
                cacheSwitchFlag = "0"
            }
            val url_name = new_url[0]
            // An unknown name gives null, so the request goes out with its original URL and is not
            // signed.
            val newUrl = getNewBaseUrl(url_name)
            val oldHttpUrl = request.url()
            var cacheKey = oldHttpUrl.toString()
            var newInterfaceUrl: HttpUrl? = null
            var response: Response?= null
            var ex: IOException?= null

            if (newUrl != null) {
                val newHttpUrlBuilder = oldHttpUrl.newBuilder()
                newHttpUrlBuilder.scheme(newUrl.scheme()).host(newUrl.host())
                if (newUrl.encodedPath() != "/") {
                    newHttpUrlBuilder.encodedPath(newUrl.encodedPath() + oldHttpUrl.encodedPath())
                }

                val url = newHttpUrlBuilder.port(newUrl.port()).build()
                        .url().toString()
                // The key is taken before the s_* parameters are added, so the same request maps
                // to the same key even though each call has a new nonce.
                cacheKey = url
                // 缓存key去掉net_type参数
                val index = url.indexOf("net_type")
                if (index != -1) {
                    val endIndex = url.indexOf("&", index) + 1
                    // For "?a=1&net_type=2&b=3", the text from net_type through its "&" is cut
                    // out, leaving "?a=1&b=3".
                    cacheKey = url.substring(0, index) + url.substring(endIndex)
                }

                try {
                    //对链接参数进行签名
                    var params = oldHttpUrl.url().toString()
                    val signedParams = getSignedParams(params)

                    //timestrap、signature参数也请按照添加到url
                    newHttpUrlBuilder.addQueryParameter("s_nonse", signedParams.get("s_nonse"))
                    newHttpUrlBuilder.addQueryParameter("s_st", signedParams.get("s_st"))
                    newHttpUrlBuilder.addQueryParameter("s_sign", signedParams.get("s_sign"))

                    // Kept outside the try so the retry further down can send the same signed URL
                    // again.
                    newInterfaceUrl = newHttpUrlBuilder.port(newUrl.port()).build()
                    val newFullUrlRequest = newRequestBuilder.url(newInterfaceUrl).build()
                    response = chain.proceed(newFullUrlRequest)

                } catch (e: IOException) {
                    ex = e
                }

            } else {
                try {
                    response = chain.proceed(newRequestBuilder.build())
                } catch (e: IOException) {
                    ex = e
                }

            }
            //使用缓存
            if (ex == null) {
                try {
                    // peekBody copies the body without using it up, so the returned response can
                    // still be read. Long.MAX_VALUE buffers the whole body.
                    val body = response!!.peekBody(java.lang.Long.MAX_VALUE).string()
                    if (cacheMap != null) {
                        // The lock on the class covers every instance, so writes to the shared
                        // file never overlap. Each store rewrites the whole map.
                        if (request.method() == "GET" && cacheSwitchFlag == "1" && NetClient.cacheFile != null && NetClient.cacheFile!!.exists()) synchronized(UrlInterceptor::class.java) {
                            cacheMap!!.put(cacheKey, body)
                            ObjectOutputStream(FileOutputStream(NetClient.cacheFile!!)).use { objectOutputStream ->
                                objectOutputStream.writeObject(cacheMap)
                                objectOutputStream.flush()
                            }
                        }
                    }
                    return response
                } catch (e: IOException) {
                    // The response is closed here because it will not be returned.
                    response?.close()
                    ex = e
                }

            }
            ex!!.printStackTrace()
            // Fallback needs a stored key, the flag "1", and error text that does not suggest a
            // cancel, an interrupt or a closed socket.
            if (cacheMap != null
                    && cacheMap!!.containsKey(cacheKey)
                    && !ex.toString().contains("Canceled")
                    && !ex.toString().contains("InterruptedIOException")
                    && !ex.toString().contains("Socket closed")
                    && !ex.toString().contains("CANCEL")
                    && cacheSwitchFlag == "1") {
                val then = System.currentTimeMillis()
                val cacheResponse = cacheMap!![cacheKey]?:throw IllegalStateException("cacheMap not contain this key")
                val now = then + 150
                val cacheResponse1 = Response.Builder()
                        .request(chain.request())
                        .protocol(Protocol.HTTP_1_1)
                        .code(200)
                        .message("use cache")
                        .body(ResponseBody.create(MediaType.parse("application/json; charset=UTF-8"), cacheResponse)).build()
                // Spins until about 150 ms have passed, then returns the cached body.
                while (true) {
                    if (System.currentTimeMillis() < now) {
                        continue
                    } else break
                }
                // The toast runs on the UI thread of the current activity, and any exception from
                // posting it is ignored.
                val activity = ((NetClient.xiaozhuoApplication) as IActivityManager).currentActivity
                if (activity != null) {
                    try {
                        activity.runOnUiThread { ToastUtil.show(activity, "网络连接出错，请检查网络") }
                    } catch (e: Exception) {
                    }

                }
                return cacheResponse1
            }
            if (newInterfaceUrl != null) {
                // Retries once with the same signed URL, so the nonce and timestamp are the same
                // as before. A second IOException goes to the caller.
                val newInterfaceUrlResponse = chain.proceed(newRequestBuilder.url(newInterfaceUrl).build())
                if (newInterfaceUrlResponse != null) {
                    return newInterfaceUrlResponse
                }
            }
            // Sends the original URL again, without the removed headers.
            return chain.proceed(newRequestBuilder.build())
        }

        return chain.proceed(newRequestBuilder.build())
    }

    /**
     * 对参数进行签名
     */
    private fun getSignedParams(url: String): Map<String, String> {
        // Insertion order follows the query. A repeated name keeps its last value, a name without
        // "=" gets "", and values are URL-decoded. "a=1&b" gives {a=1, b=}.
        val params = LinkedHashMap<String, String>() as HashMap<String,String>
        val splitFirst = url.split("?")
        if(splitFirst.size > 1){
            val queryStr = splitFirst[1]?.split("&")
            queryStr?.forEachIndexed { index, it ->
                val splitSecond = it.split("=")
                if (splitSecond.size > 1) {
                    params.put(splitSecond.get(0), URLDecoder.decode(splitSecond.get(1), UTF8))
                }else{
                    params.put(splitSecond.get(0), "")
                }
            }
        }
        return getSign(params)
    }

    /**
     * 根据header 拼接出新baseUrl
     *
     * @param headerValue url_name header的值
     * @return 新baseUrl
     */
    private fun getNewBaseUrl(headerValue: String): HttpUrl? {
        var newBaseUrl: HttpUrl? = null
        // A known name with an unparseable URL throws NullPointerException instead of falling
        // back.
        if (NetConfig.urlMap.get(headerValue) != null) {
            newBaseUrl = HttpUrl.parse(NetConfig.urlMap.get(headerValue)!!)
            if (newBaseUrl == null) {
                throw NullPointerException()
            }
        }
        return newBaseUrl
    }

    /**
     * 添加随机数和时间戳，按参数名排序后计算签名
     */
    @Synchronized
    fun getSign(params: MutableMap<String, String>): Map<String, String> {
        // tempMap is the caller's map, so s_nonse and s_st are added to it, and add later puts
        // s_sign into that same map and returns it.
        var tempMap: MutableMap<String, String> = params
        s_nonse = (SecureRandom().nextDouble() * 100000).toInt()
        tempMap.put("s_nonse", s_nonse.toString())
        s_st = System.currentTimeMillis() / 1000
        tempMap.put("s_st", s_st.toString())
        var tempStrList = mutableListOf<String>()

        var tempMap1 = HashMap<String, String>()
        for (m in tempMap) {
            // Empty values and the text "null" are left out of the digest but stay in the returned
            // map.
            if (TextUtils.isEmpty(m.value) || m.value == "null") {
                continue
            }
            tempStrList.add(m.key)
            tempMap1.put(m.key, m.value)
        }

        // The secret goes only into the signing list and tempMap1, never into params, so it never
        // appears in the URL.
        addsk(tempStrList,tempMap1)
        sortList(tempStrList)
        val stringBuilder = StringBuffer()
        for (s in tempStrList) {
            // Pairs are joined with no separators: a=1, b=2 gives "a1b2" plus the s_* pairs in
            // sorted order.
            val one = s + tempMap1.get(s)
            stringBuilder.append(one)
        }

        val digest = shaDigest(stringBuilder.toString())
        return add(params, digest)
    }

    class LexiOrderComparator : Comparator<Any> {
        override fun compare(arg0: Any, arg1: Any): Int {
            // String.compareTo orders by UTF-16 code unit, so capitals come before lowercase
            // letters, and "s_nonse" < "s_secretKey" < "s_st".
            return arg0.toString().compareTo(arg1.toString())
        }
    }

    fun shaDigest(str: String): String {
        try {
            val digest: MessageDigest
            // SHA-1 gives 20 bytes, which become 40 hex characters.
            digest = MessageDigest.getInstance("SHA1")
            val result = digest.digest(str.toByteArray(Charset.forName(UTF8)))
            return byte2hex(result)
        } catch (exc: Exception) {
            throw RuntimeException("digest fail!", exc)
        }

    }

    /**
     * 从摘要中截取 SIGN_LENTH 位作为 s_sign
     */
    fun add(map: MutableMap<String, String>, sign: String): Map<String, String> {
        // For s_st ending in 47, num() is (4+7)%10=1, so s_sign is sign.substring(1, 21).
        val length = num() + SIGN_LENTH
        if (!TextUtils.isEmpty(sign) && sign.length >= length) {
            map.put("s_sign", sign.substring(num(), length))
        }
        return map
    }

    private fun byte2hex(b: ByteArray): String {
        var sign = ""
        for (i in b.indices) {
            // The "%02x" format gives two lowercase hex digits for each byte.
            var hex = String.format("%02x", b[i])
            if (hex.length == 1) {
                sign = sign + "0" + hex
            } else {
                sign = sign + hex
            }
        }
        return sign
    }

    /**
     * 签名截取起始位置：时间戳个位与十位之和取个位
     */
    fun num(): Int {
        // The sum of the last two decimal digits of s_st, taken mod 10, so the result is always
        // 0..9.
        return ((s_st % 100 / 10).toInt() + (s_st % 10).toInt()) % 10
    }

    private fun addsk(tempStrList: MutableList<String>,tempMap1: MutableMap<String, String>) {
        tempStrList.add("s_secretKey")
        // The key is read from native code on every getSign call.
        var sk = NDKTools.getSecretKey()
        tempMap1.put("s_secretKey", sk)
    }

    fun sortList(tempStrList: MutableList<String>): MutableList<String> {

        // Sorts the list in place; getSign does not use the return value.
        Collections.sort(tempStrList, LexiOrderComparator())
        return tempStrList
    }
}
