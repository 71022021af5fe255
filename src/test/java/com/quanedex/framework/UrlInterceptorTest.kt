/*
 * Drives NetClient's OkHttp client directly against the mock server to check its interceptors. A
 * url_name header is expected to replace the host with the urlMap entry, to be removed from the
 * request, and to add a nonce, a timestamp and a signature to the query. A request without the
 * header is expected to go out unchanged. When cacheFile is set and a request has a "cache"
 * header, GET replies are expected to be stored per URL and replayed once the server can no longer
 * be reached.
 */
package com.quanedex.framework

import org.robolectric.RuntimeEnvironment
import com.quanedex.framework.data.net.netclient.NetClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.security.MessageDigest
import java.util.Properties

@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkTestApp::class)
class UrlInterceptorTest {
    private val app = RuntimeEnvironment.getApplication() as FrameworkTestApp

    @Before
    fun setUp() = TestNet.init(app)

    /**
     * execute runs synchronously on the test thread, so no looper has to be run. The headers are
     * added before build.
     */
    private fun call(url: String, vararg headers: Pair<String, String>) =
        NetClient.getInstance().getHttpClient().newCall(
            Request.Builder().url(url).apply { headers.forEach { addHeader(it.first, it.second) } }.build()
        ).execute()

    @Test
    fun urlNameHeaderPicksTheHostAndTheQueryIsSigned() {
        TestNet.server.enqueue(MockResponse().setBody("{}"))
        // The host cannot resolve, so the request reaching the mock server shows that the host was
        // replaced from urlMap under "v". The query includes a non-ASCII value and an empty one.
        call("http://unknown.invalid/api/v1/x?b=2&a=%E4%B8%AD&empty=", "url_name" to "v").close()

        val url = TestNet.server.takeRequest().requestUrl
        assertEquals("/api/v1/x", url.encodedPath())
        assertNull(url.queryParameter("url_name"))
        // The test expects the signature to use secret_key from the app's config.properties asset.
        val key = Properties().apply { app.assets.open("config.properties").use { load(it) } }.getProperty("secret_key")
        val st = url.queryParameter("s_st")!!.toLong()
        // The values are in their decoded form, and "empty" is left out, so parameters with empty
        // values are expected to stay out of the signature. The nonce, the timestamp and the
        // secret key are added to it.
        val signed = mapOf("a" to "中", "b" to "2", "s_nonse" to url.queryParameter("s_nonse")!!,
            "s_st" to st.toString(), "s_secretKey" to key)
        // Keys are sorted, and each key is followed directly by its value with no separators.
        val text = signed.toSortedMap().entries.joinToString("") { it.key + it.value }
        val sha = MessageDigest.getInstance("SHA1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
        // The start index comes from the timestamp's last two digits. A timestamp ending in 47
        // gives (4 + 7) % 10 = 1, so s_sign is the 20 hex characters starting at index 1 of the
        // SHA-1. The largest start, 9, still ends within the 40 characters.
        val from = ((st % 100 / 10) + (st % 10)).toInt() % 10
        assertEquals(sha.substring(from, from + 20), url.queryParameter("s_sign"))
    }

    @Test
    fun withoutUrlNameTheRequestGoesAsItIs() {
        TestNet.server.enqueue(MockResponse().setBody("{}"))
        // The server's own URL with no url_name header: the query should keep x and gain no
        // signature.
        call(TestNet.server.url("/plain?x=1").toString()).close()
        val url = TestNet.server.takeRequest().requestUrl
        assertNull(url.queryParameter("s_sign"))
        assertEquals("1", url.queryParameter("x"))
    }

    @Test
    fun cachedGetAnswersWhenTheServerIsUnreachable() {
        // cacheFile is static on NetClient, so the finally block clears it and other tests run
        // without a cache.
        NetClient.cacheFile = File.createTempFile("netcache", ".bin")
        try {
            val url = "http://unknown.invalid/api/v1/cached?net_type=wifi&page=1"
            TestNet.server.enqueue(MockResponse().setBody("{\"data\":\"fresh\"}"))
            call(url, "url_name" to "v", "cache" to "1").use { assertEquals("{\"data\":\"fresh\"}", it.body()!!.string()) }

            // After shutdown the upstream cannot be reached, so the second reply can come only
            // from the cache, marked by the message "use cache".
            TestNet.server.shutdown()
            call(url, "url_name" to "v", "cache" to "1").use {
                assertEquals("use cache", it.message())
                assertEquals("{\"data\":\"fresh\"}", it.body()!!.string())
            }
        } finally {
            NetClient.cacheFile = null
        }
    }

    @Test
    fun eachCachedGetWithoutNetTypeKeepsItsOwnBody() {
        NetClient.cacheFile = File.createTempFile("netcache", ".bin")
        try {
            // This URL has no net_type, and another cached GET is stored between the two calls.
            // The feed body is expected to survive, so entries are kept per URL.
            val feed = "http://unknown.invalid/api/v1/feed?p=1"
            TestNet.server.enqueue(MockResponse().setBody("{\"data\":\"feed\"}"))
            TestNet.server.enqueue(MockResponse().setBody("{\"data\":\"banner\"}"))
            call(feed, "url_name" to "v", "cache" to "1").close()
            call("http://unknown.invalid/api/v1/banner", "url_name" to "v", "cache" to "1").close()

            TestNet.server.shutdown()
            call(feed, "url_name" to "v", "cache" to "1").use { assertEquals("{\"data\":\"feed\"}", it.body()!!.string()) }
        } finally {
            NetClient.cacheFile = null
        }
    }
}
