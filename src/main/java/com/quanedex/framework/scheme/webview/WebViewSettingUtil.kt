/*
 * Collects a WebView and its clients in a Builder, then applies one fixed set of settings in
 * initWebViewSetting. That method enables JavaScript, DOM storage and wide viewport, blocks
 * network images, attaches both clients, turns remote debugging on or off, and appends the given
 * user agent. A WebView must be set on the builder before the call.
 */
package com.quanedex.framework.scheme.webview

import android.os.Build
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView

internal abstract class WebViewSettingUtil {
    internal class Builder {
        internal var webView: WebView? = null
        internal var webChromeClient: WebChromeClient? = null
        internal var webViewClient: WebViewClient? = null
        fun setWebView(webView: WebView): Builder {
            this.webView = webView
            return this
        }

        fun setWebChromeClient(webChromeClient: WebChromeClient?): Builder {
            this.webChromeClient = webChromeClient
            return this
        }

        fun setWebViewClient(webViewClient: WebViewClient?): Builder {
            this.webViewClient = webViewClient
            return this
        }
    }

    companion object {
        fun initWebViewSetting(
            builder: Builder,
            userAgentString: String,
            isCanDebug: Boolean
        ) {
            // Without a WebView this throws; the clients may be null and are attached as they are.
            val webView: WebView = builder.webView ?: throw NullPointerException()
            val mSettings = webView.settings
            mSettings.builtInZoomControls = true
            mSettings.cacheMode = WebSettings.LOAD_DEFAULT
            mSettings.useWideViewPort = true
            mSettings.javaScriptEnabled = true
            mSettings.domStorageEnabled = true
            mSettings.databaseEnabled = true
            // Images requested from the network are not loaded while this stays true.
            mSettings.blockNetworkImage = true
            mSettings.setSupportMultipleWindows(true)
            mSettings.loadWithOverviewMode = true
            if (Build.VERSION.SDK_INT >= 21) {
                mSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            // 修复无法播放的bug
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mSettings.mediaPlaybackRequiresUserGesture = false
            }

            // If the auto-sizing layout throws, the error is printed and the layout algorithm is
            // left unchanged.
            if (Build.VERSION.SDK_INT >= 19) {
                try {
                    mSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                mSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            }
            webView.webViewClient = builder.webViewClient
            webView.webChromeClient = builder.webChromeClient
            if (Build.VERSION.SDK_INT >= 19) {
                // This switch is static, so it applies to every WebView in the process, not just
                // this one.
                WebView.setWebContentsDebuggingEnabled(isCanDebug)
            }
            // The suffix is appended to the current string, so calling this twice on one WebView
            // adds the suffix twice.
            mSettings.userAgentString = mSettings.userAgentString + " " + userAgentString
            Log.i("WebView", "User-agent:" + mSettings.userAgentString)
        }
    }
}
