package com.quanedex.xiaozhuo.scheme

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.net.URLEncoder

/**
 * Robolectric's WebView fetches and runs nothing. This plays its engine for a page of the stand-in:
 * it fetches the page the app loaded (with the app's cookies), reports start, progress, title and finish to the app's clients,
 * then runs the page's XiaoZhuoJSBridge calls as the bridge the app injects does (location.href =
 * xiaozhuo://<name>.xiaozhuo?json_params=<encodeURIComponent(JSON)>), on ready and on a button's tap.
 */
class PageEngine(private val view: WebView) {
    val url: String = shadowOf(view).lastLoadedUrl
    val html = fetch()
    val title = Regex("<title>(.*?)</title>").find(html)!!.groupValues[1]

    /** The page as the stand-in serves it now, fetched with the cookies the app gave the web view */
    fun fetch(): String = OkHttpClient().newCall(Request.Builder().url(url)
        .apply { CookieManager.getInstance().getCookie(url)?.let { header("Cookie", it) } }.build()).execute().use { it.body()!!.string() }

    fun load(): PageEngine {
        // the engine's progress, which the app reads when the page finishes, is complete
        val provider = WebView::class.java.getDeclaredField("mProvider").apply { isAccessible = true }
        val engine = provider.get(view)
        val type = Class.forName("android.webkit.WebViewProvider")
        provider.set(view, Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
            if (m.name == "getProgress") 100 else m.invoke(engine, *(args ?: emptyArray()))
        })
        val shadow = shadowOf(view)
        shadow.webViewClient.onPageStarted(view, url, null)
        shadow.webChromeClient.onProgressChanged(view, 100)
        shadow.webChromeClient.onReceivedTitle(view, title)
        shadow.webViewClient.onPageFinished(view, url)
        for (line in html.lines()) if (line.trim().startsWith("window.XiaoZhuoJSBridge.invoke(")) run(line.trim().removeSuffix(";"))
        return this
    }

    /** Taps the page's button labelled [label] */
    fun tap(label: String) {
        val onclick = Regex("<button onclick=\"(.*?)\">(.*?)</button>").findAll(html).first { it.groupValues[2] == label }.groupValues[1]
        run(onclick.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"))
    }

    fun images(): List<String> = Regex("<img src=\"(.*?)\">").findAll(html).map { it.groupValues[1] }.toList()

    private fun run(call: String) {
        val name = call.substringAfter("invoke('").substringBefore("'")
        val json = call.substringAfter("', ").removeSuffix(")")
        open("xiaozhuo://$name.xiaozhuo?json_params=" + URLEncoder.encode(json, "UTF-8").replace("+", "%20"))
    }

    /** The page navigating to [target], as location.href does */
    fun open(target: String) = shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request(target))

    companion object {
        fun request(target: String) = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(target)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
    }
}
