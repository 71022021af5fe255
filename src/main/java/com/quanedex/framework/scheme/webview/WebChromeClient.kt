/*
 * Forwards the WebView's load progress and page title to one registered listener, after the
 * platform's own handling; with no listener registered, both events are dropped.
 */
package com.quanedex.framework.scheme.webview

import android.webkit.WebView

/**
 * Hands the page's load progress and title to the registered listener.
 */
class WebChromeClient : android.webkit.WebChromeClient() {
    private var listener: WebViewLoadProgressListener? = null

    interface WebViewLoadProgressListener {
        fun onProgressChanged(view: WebView, newProgress: Int)

        fun onReceivedTitle(title: String)
    }

    /**
     * A later call replaces the earlier listener.
     */
    fun register(listener: WebViewLoadProgressListener) {
        this.listener = listener
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        listener?.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        super.onReceivedTitle(view, title)
        // A missing title reaches the listener as an empty string.
        listener?.onReceivedTitle(title ?: "")
    }
}
