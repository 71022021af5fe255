/*
 * Routes a WebView's navigation and resource loading, and tells registered callbacks when a page
 * starts, finishes or fails. Plain http and https links load in place and fire the load-other
 * callback. Every other URL, and any link ending in ".apk", goes to handleUrl: apk links open in
 * an outside viewer, app schemes run through SchemeUtil, and anything else goes to browsable apps.
 * onPageStarted records the page host that handleUrl checks before it runs a scheme.
 * onPageFinished injects a JS bridge whose invoke navigates to scheme URLs, so page calls come
 * back through shouldOverrideUrlLoading.
 */
package com.quanedex.framework.scheme.webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.base.IActivityManager
import com.quanedex.framework.bi.BIUtil
import com.quanedex.framework.config.NetConfig
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.scheme.webview.db.AppDataBase
import com.quanedex.framework.scheme.webview.db.UrlTypeDao
import com.quanedex.framework.scheme.webview.db.Wget
import com.quanedex.framework.util.StringUtil
import java.io.ByteArrayInputStream

class WebViewClient(private val activity: BaseActivity?) : android.webkit.WebViewClient() {
    private var listenerStart: (() -> Unit)? = null
    private var listenerFinish: OnWebLoadFinishListener? = null
    private var listenerLoadOther: (() -> Unit)? = null
    private var listener: OnWebLoadFailedListener? = null
    /**
     * Set when a page starts; it is not read anywhere in this class.
     */
    private var startTime = 0L
    /** The host of the page shown, which navigates; null before any page */
    private var pageHost: String? = null
    /**
     * Set only by the main-frame error handlers and never reset here, so after one failure it
     * stays true for later pages too.
     */
    var isLoadFailed = false

    /**
     * Read once, when the client is built.
     */
    private val typeDao: UrlTypeDao = AppDataBase.get().urlTypeDao()
    /**
     * Emptied each time a page starts.
     */
    private var typeMap = mutableMapOf<String, Int>()

    interface OnWebLoadFailedListener {
        fun onLoadFailed()
    }

    fun register(loadFailedListener: OnWebLoadFailedListener) {
        this.listener = loadFailedListener
    }

    fun registerStart(func: () -> Unit) {
        this.listenerStart = func
    }

    fun registerFinish(loadFinishListener: OnWebLoadFinishListener) {
        this.listenerFinish = loadFinishListener
    }

    fun registerLoadOther(func: () -> Unit) {
        this.listenerLoadOther = func
    }

    interface OnWebLoadFinishListener {
        fun onLoadFinish()
    }

    companion object {
        const val HTTP_URL_PREFIX = "http"
        /**
         * Shared by every instance and passed to SchemeUtil.openScheme, so whichever fragment was
         * assigned last receives the schemes from all clients.
         */
        var fragment: Fragment? = null

        private const val TAG = "WebView"
        private const val APK_URL_SUFFIX = ".apk"
        /**
         * Read once, when the companion is first initialised, so a later change to
         * SchemeUtil.mSchemeUrlPrefix is not seen here.
         */
        private var schemeUrlPrefix = SchemeUtil.mSchemeUrlPrefix
        /**
         * Changing these renames the bridge object, the ready event and the scheme host suffix,
         * but only for pages that finish after the change.
         */
        var schemeUpper = "Scheme"
        var schemeLower = "scheme"
    }

    override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
        // Each overload acts only on its own side of API 24 and returns false otherwise, so a URL
        // is routed only once.
        return if (Build.VERSION.SDK_INT >= 24) {
            val url = request.url.toString()
            if (url.startsWith(HTTP_URL_PREFIX) && !url.endsWith(APK_URL_SUFFIX)) {
                listenerLoadOther?.invoke()
                super.shouldOverrideUrlLoading(webView, request)
            } else {
                handleUrl(url)
            }
        } else {
            false
        }
    }

    @SuppressWarnings("deprecation")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        return if (Build.VERSION.SDK_INT < 24) {
            if (url.startsWith(HTTP_URL_PREFIX) && !url.endsWith(APK_URL_SUFFIX)) {
                listenerLoadOther?.invoke()
                super.shouldOverrideUrlLoading(view, url)
            } else {
                handleUrl(url)
            }
        } else {
            false
        }
    }

    @SuppressWarnings("deprecation")
    override fun shouldInterceptRequest(
        view: WebView?,
        url: String?
    ): WebResourceResponse? {
        // This runs on WebView's network thread, so the HEAD request and the image load below
        // block only that request.
        if (Build.VERSION.SDK_INT < 24 && url != null && view != null) {
            StringUtil.toMd5(url)

            // The string returned by Wget.head is used as the MIME type, and only values starting
            // with "image" take the Glide path.
            val contentType = Wget.head(url)
            var byte: ByteArray? = null
            if (contentType?.startsWith("image") == true) {
                byte = GlideUtil.syncLoad(view, url, contentType)
            }
            // If the type is not an image, or no bytes came back, the request falls through to the
            // default, which loads from the network.
            if (null != byte) {
                return WebResourceResponse(contentType, "utf-8", ByteArrayInputStream(byte))
            }
            return super.shouldInterceptRequest(view, url)
        }
        return null
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        if (Build.VERSION.SDK_INT >= 24 && null != request && view != null) {
            val url = request.url.toString()
            StringUtil.toMd5(url)

            val contentType = Wget.head(url)
            var byte: ByteArray? = null
            if (contentType?.startsWith("image") == true) {
                byte = GlideUtil.syncLoad(view, url, contentType)
            }
            if (null != byte) {
                return WebResourceResponse(contentType, "utf-8", ByteArrayInputStream(byte))
            }
            return super.shouldInterceptRequest(view, request)
        }
        return null
    }

    /**
     * Always returns true, so WebView never loads any of these URLs itself.
     */
    private fun handleUrl(url: String): Boolean {
        Log.i(TAG, "shouldOverrideUrlLoading: $url")
        if (url.endsWith(APK_URL_SUFFIX)) {
            // apk文件、安卓web开启原生unknown apk intent
            try {
                activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
            return true
        }

        if (url.startsWith(schemeUrlPrefix)) {
            // only a page of the app's own hosts may run the app's schemes; others' are dropped
            if (NetConfig.urlMap.values.any { Uri.parse(it).host == pageHost }) {
                // If activity is null this throws instead of silently dropping the scheme.
                SchemeUtil.openScheme(activity ?: throw java.lang.NullPointerException(), url, fragment)
            }
            return true
        } else {
            try {
                // 处理非scheme跳转链接: only apps that take links from a browser may answer
                activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
            return true
        }
    }


    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // This must run before the page's scripts can navigate, because the scheme check in
        // handleUrl compares against this host.
        pageHost = Uri.parse(url).host
        typeMap.clear()
        listenerStart?.invoke()
        startTime = System.currentTimeMillis()
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // Below API 23 only this legacy callback reports failures; from API 23 the request
        // overload reports them, so each error is counted once.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            listener?.onLoadFailed()
            //加异常页面统计
            BIUtil.setMap((activity!!.application as IActivityManager).publicParams)
            BIUtil()
                .setAction("show")
                .setCtx(
                    BIUtil.CtxBuilder()
                        .kv("url", failingUrl)
                        .kv("view_status", "exception")
                        .kv("errmsg", "${errorCode}__${description}")
                        .build()
                )
                .setPage("A_WebView")
                .setSpm("parentpage:module=webview:pos=-20:frame=-1")
                .execute()
            isLoadFailed = true
        }

    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        super.onReceivedError(view, request, error)
        // Subresource failures, such as a missing image, are ignored; only a failed main document
        // marks the load as failed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame) {
            listener?.onLoadFailed()
            //加异常页面统计
            BIUtil.setMap((activity!!.application as IActivityManager).publicParams)
            BIUtil()
                .setAction("show")
                .setCtx(
                    BIUtil.CtxBuilder()
                        .kv("url", request.url.toString())
                        .kv("view_status", "exception")
                        .kv("errmsg", "${error.errorCode}__${error.description}")
                        .build()
                )
                .setPage("A_WebView")
                .setSpm("parentpage:module=webview:pos=-20:frame=-1")
                .execute()
            isLoadFailed = true
        }

    }

    /**
     * The order matters: the polyfill first, then the bridge, then apiList, and last the ready
     * event, because that event needs both CustomEvent and the bridge to exist.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        listenerFinish?.onLoadFinish()

        // CustomEvent polyfill for older WebViews
        val customEvent = "(function(){if(typeof window.CustomEvent==='function')return false;" +
                "function CustomEvent(event,params){params=params||{bubbles:false,cancelable:false,detail:undefined};" +
                "var evt=document.createEvent('CustomEvent');" +
                "evt.initCustomEvent(event,params.bubbles,params.cancelable,params.detail);return evt;}" +
                "CustomEvent.prototype=window.Event.prototype;window.CustomEvent=CustomEvent;})();"

        // The !! throws if WebView passes a null view.
        view!!.loadUrl("javascript:$customEvent")
        val utils = "(function() {  window.${schemeUpper}JSBridge = {  " +
                "\tapiList : [],  " +
                "\tinvoke : function(name, params, callback) {  " +
                "\t\tvar url = this._scheme + '://' + name + '.$schemeLower';  " +
                "\t\tif (params) {  " +
                "\t\t\turl += '?json_params=' + encodeURIComponent(JSON.stringify(params));  " +
                "\t\t}  " +
                "\t\tlocation.href = url;  " +
                "\t\tif (callback) {" +
                "\t\tthis._invokeMap[name] = callback;  " +
                "\t\t}  " +
                "\t},  " +
                "\ton : function(eventName, callback) {  " +
                "\t\tif (! this._onMap[eventName]) {  " +
                "\t\t\tthis._onMap[eventName] = [];  " +
                "\t\t}  " +
                "\t\tthis._onMap[eventName].push(callback);  " +
                "\t\treturn this;  " +
                "\t},  " +
                "\t_scheme : '$schemeLower',  " +
                "\t_invokeMap : {},  " +
                "\t_onMap : {},   " +
                "\t_invokeCallback : function(name, result) {  " +
                "\t\tif (this._invokeMap[name]) {  " +
                "\t\t\tvar callback = this._invokeMap[name];  " +
                "\t\t\tif ('function' == typeof callback) {  " +
                "\t\t\t\tcallback(result);  " +
                "\t\t\t}  " +
                "\t\t\tdelete this._invokeMap[name];  " +
                "\t\t}  " +
                "\t},  " +
                "\t_onCallback : function(eventName, result) {  " +
                "\t\tvar callbackList = this._onMap[eventName];  " +
                "\t\tif (callbackList) {  " +
                "\t\t\tfor (var i = 0; i < callbackList.length; i++) {  " +
                "\t\t\t\tvar callback = callbackList[i];  " +
                "\t\t\t\tif ('function' == typeof callback) {  " +
                "\t\t\t\t\tcallback(result);  " +
                "\t\t\t\t}  " +
                "\t\t\t};  " +
                "\t\t}  " +
                "\t},  " +
                "\t  };})();"
        view.loadUrl("javascript:$utils")


        view.loadUrl("javascript:window.${schemeUpper}JSBridge.apiList = [${getSchemelList()}];")
        //暴露JSBridge ready事件
        view.loadUrl("javascript:window.document.dispatchEvent(new CustomEvent('${schemeUpper}JSBridgeReady'));")
        super.onPageFinished(view, url)
    }

    /**
     * Quotes each scheme key and joins them with commas: keys share and pay give "'share','pay'".
     * An empty map gives "", so apiList becomes [].
     */
    private fun getSchemelList(): String {
        var schemes = StringBuilder()
        for (scheme in SchemeUtil.schemeMap.keys) {
            schemes.append("'").append(scheme).append("',")
        }
        // A non-empty builder always ends with a comma, so only that trailing comma is dropped.
        if (schemes.length > 1) {
            //去除最后的"，"
            schemes = schemes.delete(schemes.length - 1, schemes.length)
        }
        return schemes.toString()
    }
}
