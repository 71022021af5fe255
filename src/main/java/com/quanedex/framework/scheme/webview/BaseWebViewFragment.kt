/*
 * Hosts a WebView page for subclasses, which supply the views, user agent and debug flags through
 * abstract getters. initPage wires a WebViewClient and a WebChromeClient to those views, then
 * loads url if it is not empty. When a load starts, the failure flag is cleared and an "entry"
 * show event is logged. When it finishes, the page is either revealed with a "fulfil" event or
 * replaced by the failure layout. WebViewClient.fragment and the client's scheme names are
 * companion fields shared by all instances, so this fragment reassigns the fragment field on every
 * resume. Back presses walk the WebView history before falling back to onBackPress.
 */
package com.quanedex.framework.scheme.webview

import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleObserver
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.base.IActivityManager
import com.quanedex.framework.bi.BIUtil
import com.quanedex.framework.util.BitmapUtil

abstract class BaseWebViewFragment : BaseFragment() {

    abstract fun getToolbar(): Toolbar

    abstract fun getLlLoadFailed(): LinearLayout

    abstract fun isCanDebug(): Boolean

    abstract fun isDebugMode(): Boolean

    /**
     * 是否显示返回
     */
    var isShowBack = true

    abstract fun getTvTitle(): TextView

    abstract fun getWebView(): WebView

    /**
     * 刷新完成
     */
    abstract fun refreshComplete()

    /**
     * 开始刷新
     */
    abstract fun startLoad()

    abstract fun getProgressBar(): ProgressBar


    fun isLoadFailed(): Boolean {
        return isLoadFailed
    }

    fun setLoadFailed(loadFailed: Boolean) {
        isLoadFailed = loadFailed
    }

    /**
     * 是否加载出错
     */
    private var isLoadFailed = false

    /**
     * Must be assigned before initPage runs; an empty value skips the first load, and the value is
     * also read into the url key of both show events.
     */
    lateinit var url: String

    fun getSchemeUpper(): String {
        return schemeUpper
    }

    fun setSchemeUpper(schemeUpper: String) {
        this.schemeUpper = schemeUpper
    }

    /**
     * Copied into WebViewClient's shared scheme fields during initPage, so a later change is not
     * copied there until initPage runs again.
     */
    private var schemeUpper = "Scheme"

    fun getSchemeLower(): String {
        return schemeLower
    }

    fun setSchemeLower(schemeLower: String) {
        this.schemeLower = schemeLower
    }

    private var schemeLower = "scheme"

    /**
     * Sent as the timestamp key of both show events; it is renewed when the client reports another
     * load and when reload is called.
     */
    private var timeStamp: Long = System.currentTimeMillis()

    fun getTimeStamp(): Long {
        return timeStamp
    }

    fun setTimeStamp(timeStamp: Long) {
        this.timeStamp = timeStamp
    }

    abstract fun getUserAgent(): String

    abstract override fun getViewPage(): Int

    override fun onResume() {
        super.onResume()
        // Reassigns the shared client field so that, with several web fragments alive, it points
        // at the one resumed last.
        WebViewClient.fragment = this
    }

    override fun initPage() {
        val client = WebViewClient(activity as BaseActivity)
        WebViewClient.fragment = this

        if (isShowBack) {
            getToolbar().navigationIcon = BitmapUtil.getNavigationIcon(activity!!)
            getToolbar().setNavigationOnClickListener {
                activity!!.onBackPressed()
            }
        }
        client.register(object : WebViewClient.OnWebLoadFailedListener {
            override fun onLoadFailed() {
                // In debug mode a failed load leaves the WebView visible and the failure flag
                // unset.
                if (!isDebugMode()) {
                    //隐藏webview
                    getWebView().visibility = View.GONE
                    getLlLoadFailed().visibility = View.VISIBLE
                    setLoadFailed(true)
                }
            }
        })
        client.registerLoadOther {
            setTimeStamp(System.currentTimeMillis())
        }
        client.registerStart {
            // Clearing the flag here lets a new load succeed after an earlier failure; the public
            // params cast assumes the application implements IActivityManager.
            setLoadFailed(false)
            startLoad()
            BIUtil.setMap((activity!!.application as IActivityManager).publicParams)
            BIUtil().setAction("show").setCtx(
                BIUtil.CtxBuilder().kv("url", url).kv("view_status", "entry")
                    .kv("errmsg", "0").kv("timestamp", getTimeStamp().toString())
                    .build()
            ).setPage("A_WebView").setSpm("parentpage:module=webview:pos=-20:frame=-1").execute()
        }
        client.registerFinish(object : WebViewClient.OnWebLoadFinishListener {
            override fun onLoadFinish() {
                // Needs both full progress and no reported failure; a finish at progress 80, or at
                // 100 after onLoadFailed, takes the else branch instead.
                if (getWebView().progress >= 100 && !isLoadFailed()) {
                    getWebView().visibility = View.VISIBLE
                    getLlLoadFailed().visibility = View.GONE
                    // Lets network images load once the page has finished without error.
                    getWebView().settings.blockNetworkImage = false
                    BIUtil.setMap((activity!!.application as IActivityManager).publicParams)
                    BIUtil().setAction("show").setCtx(
                        BIUtil.CtxBuilder().kv("url", url).kv("view_status", "fulfil")
                            .kv("errmsg", "0").kv("timestamp", getTimeStamp().toString())
                            .build()
                    ).setPage("A_WebView").setSpm("parentpage:module=webview:pos=-20:frame=-1").execute()
                } else {
                    if (!isDebugMode()) {
                        getWebView().visibility = View.GONE
                        getLlLoadFailed().visibility = View.VISIBLE
                    }
                }
            }
        })

        WebViewClient.schemeUpper = schemeUpper
        WebViewClient.schemeLower = schemeLower

        val chromeClient = WebChromeClient()
        chromeClient.register(object : WebChromeClient.WebViewLoadProgressListener {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                getProgressBar().visibility = View.VISIBLE
                getProgressBar().progress = newProgress
                // At 100 the bar is hidden again and the subclass is told that refreshing ended.
                if (newProgress == 100) {
                    getProgressBar().visibility = View.GONE
                    refreshComplete()
                }
            }

            override fun onReceivedTitle(title: String) {
                getTvTitle().text = if (title.contains(".com")) {
                    ""
                } else {
                    title
                }

                // Must be assigned by the subclass before a title arrives, since reading an
                // unassigned lateinit property throws.
                tvTitle2.text = if (title.contains(".com")) {
                    ""
                } else {
                    title
                }
            }
        })

        val builder = WebViewSettingUtil.Builder()
        builder.setWebView(getWebView())
            .setWebChromeClient(chromeClient)
            .setWebViewClient(client)
        WebViewSettingUtil.initWebViewSetting(
            builder,
            getUserAgent(),
            isCanDebug()
        )
        if(!TextUtils.isEmpty(url)) {
            getWebView().loadUrl(url)
        }
    }

    fun reload() {
        // Renewing the timestamp first gives the show events of this reload a new time value.
        timeStamp = System.currentTimeMillis()
        getWebView().reload()
    }

    lateinit var tvTitle2: TextView


    abstract override fun getLifecycleObserver(): LifecycleObserver?

    fun isCanBack(): Boolean {
        return isCanBack
    }

    fun setCanBack(canBack: Boolean) {
        isCanBack = canBack
    }

    private var isCanBack = true

    fun onBackPressed(): Boolean {
        // Returns true when the WebView handled the press by going back in its history; otherwise
        // the subclass's onBackPress decides the result.
        return if (getWebView().canGoBack() && isCanBack) {
            getWebView().goBack()
            true
        } else {
            onBackPress()
        }
    }

    abstract fun onBackPress(): Boolean
}
