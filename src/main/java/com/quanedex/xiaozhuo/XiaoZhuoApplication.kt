package com.quanedex.xiaozhuo

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.base.IActivityManager
import com.quanedex.framework.config.NetConfig
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.data.net.netclient.NetClient
import com.quanedex.framework.data.net.webscoket.WebSocketManager
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.scheme.webview.db.AppDataBase
import com.quanedex.framework.util.AppUtil
import com.quanedex.framework.util.FileUtil
import com.quanedex.framework.util.NDKTools
import com.quanedex.xiaozhuo.config.Account
import com.quanedex.xiaozhuo.config.CommonPreference
import com.quanedex.xiaozhuo.scheme.SchemeConstants
import com.quanedex.xiaozhuo.scheme.WebViewActivity
import com.quanedex.xiaozhuo.ui.dialog.DialogCodeProcessor
import com.quanedex.xiaozhuo.ui.gift.MsgGiftItemData
import com.quanedex.xiaozhuo.ui.juicemenu.SkuInfo
import com.quanedex.xiaozhuo.ui.main.LoginBgImage
import com.quanedex.xiaozhuo.ui.shoppingcart.vo.ShoppingCartVOModel
import com.quanedex.xiaozhuo.utils.share.shareview.ShareViewItemModel
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.xg.PushUtil
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.Properties

/**
 * The app: reads its settings (assets/config.properties; a system property `xiaozhuo.<key>`
 * overrides the setting `<key>`, which is how the tests point the hosts at their own server), sets up
 * the network client, the scheme router, the url-type database, the server's error codes and WeChat,
 * tracks the activities, and holds the state its screens share.
 */
class XiaoZhuoApplication : Application(), IActivityManager {

    override var currentActivity: AppCompatActivity? = null

    override val publicParams: Map<String, String>
        get() = PublicParams.getParamsMap()

    override fun onCreate() {
        super.onCreate()
        instance = this
        createTime = System.currentTimeMillis()
        isDebug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        settings = Properties().apply { assets.open(NDKTools.SETTINGS_FILE).use { load(it) } }
        account = Account()
        app_name = AppUtil.getAppName(this)
        APP_ID = setting("wx_app_id")
        app_secret = setting("wx_app_secret")
        miniProgramID = setting("wx_mini_program_id")
        demoDownloadUrl = setting("demo_download")
        urlFlag = String.format(getString(R.string.change_url), getString(R.string.now_online))

        NetClient.xiaozhuoApplication = this
        NetClient.cacheFile = File(FileUtil.getRootPath(this) + "/xiaozhuo/okhttpcache")
        readHosts("")
        // the server chosen on the domain page (SettingActivity -> DomainActivity) stays chosen
        CommonPreference.getStringValue("v", "").let { if (it.isNotEmpty()) NetConfig.urlMap = NetConfig.urlMap + ("v" to "$it/xz") }
        CommonPreference.getStringValue("im", "").let { if (it.isNotEmpty()) NetConfig.urlMap = NetConfig.urlMap + ("im" to "$it/xz") }
        CommonPreference.getStringValue("huaserver", "").let { if (it.isNotEmpty()) wsUrl = "$it?source=mob&channel_id=3&xz_access_token=" }
        val netConfig = NetConfig(NetConfig.urlMap.getValue("v"), wsUrl + (account.token ?: ""))
        try {
            NetClient.init(netConfig, isDebug)
        } catch (e: IllegalStateException) {
            // one NetClient per process: a process that creates the application again (Robolectric
            // does, once per test) points it at this one's hosts
            NetClient.getInstance().netConfig.baseUrl = netConfig.baseUrl
            NetClient.getInstance().netConfig.wsUrl = netConfig.wsUrl
        }
        // the socket manager's Handler takes the looper of its first caller: the main thread, before
        // any screen registers a socket receiver from a network thread
        WebSocketManager.getInstance()
        NetConfig.ua = "xiaozhuo/${PublicParams.getCver()} (Android ${android.os.Build.VERSION.RELEASE}; ${android.os.Build.MODEL})"

        SchemeUtil.setSchemeUrlPrefix("xiaozhuo://")
        SchemeUtil.setSchemeKeyParams("json_params")
        SchemeUtil.setUrlKeyParams("extra_url")
        SchemeUtil.setWebViewClass(WebViewActivity::class.java)
        SchemeUtil.schemeMap = SchemeConstants.mSchemeFilterLists
        AppDataBase.init(this)
        BaseModelImpl.mCodeProcessor = DialogCodeProcessor(this)
        PushUtil.getDeviceId()

        wxapi = WXAPIFactory.createWXAPI(this, APP_ID, true)
        wxapi.registerApp(APP_ID)

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                foregroundActivities++
            }

            override fun onActivityResumed(activity: Activity) {
                if (activity is AppCompatActivity) currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {
                foregroundActivities--
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (currentActivity === activity) currentActivity = null
            }
        })
    }

    companion object {
        private const val HOSTS = "v,vp,im,m,wx"
        private var settings = Properties()

        @get:JvmName("instanceValue")
        var instance: XiaoZhuoApplication? = null
            private set

        fun getInstance(): XiaoZhuoApplication? = instance

        /** The signed-in user (config/Account: a token in the "userInfo" preferences) */
        @get:JvmName("accountValue")
        lateinit var account: Account
            private set

        fun getAccount(): Account = account

        var isDebug = false
        var createTime = 0L
        /** The launch time is reported once per process (WelcomeActivity) */
        var isPostStartTime = true
        /** Started and not yet stopped activities */
        var foregroundActivities = 0
        var app_name = ""

        // WeChat (login, share, pay); the ids are settings
        lateinit var wxapi: IWXAPI
        var APP_ID = ""
        var app_secret = ""
        var miniProgramID = ""

        /** Socket URL; the client appends the user's token */
        var wsUrl = ""
        /** Upload host of the file store (Qiniu) */
        var uploadUrl = ""
        /** The file the demo page (MainActivity) downloads */
        var demoDownloadUrl = ""
        /** The label of the server in use (SettingActivity) */
        var urlFlag = ""

        // from the server config (Main2Activity)
        var know_url = ""
        var watch_report_seconds = 0
        var logout_url = ""
        var apply_url = ""
        var member_apply_url = ""
        var privacy_protocol_url = ""
        var registration_protocol_url = ""
        var member_dues_url = ""
        var know_privilege_url = ""
        var know_privilege_text = ""
        var login_font_color = 0
        var login_background_image: LoginBgImage? = null
        var cart_desc = ""
        var official_account_id = ""
        var confirm_send = "确认赠送"
        var confirm_send_info = "确认赠送这份礼物吗？"
        var confirm_send_hint = "不再提示"

        /** The screen a WeChat payment returns to (its class name) */
        var now_pay_activity_name = ""

        @get:JvmName("isWxLoginPageValue")
        @set:JvmName("setWxLoginPageValue")
        var isWxLoginPage: Boolean? = false

        fun isWxLoginPage(): Boolean? = isWxLoginPage

        fun setWxLoginPage(wxLoginPage: Boolean?) {
            isWxLoginPage = wxLoginPage
        }

        /** The account whose chat is open ("0": none) */
        @get:JvmName("nowChatToValue")
        @set:JvmName("setNowChatToValue")
        var nowChatTo = "0"

        fun setNowChatTo(accountId: String) {
            nowChatTo = accountId
        }

        @get:JvmName("isReleaseInspirationValue")
        @set:JvmName("setReleaseInspirationValue")
        var isReleaseInspiration = false

        fun setReleaseInspiration(releasing: Boolean) {
            isReleaseInspiration = releasing
        }

        // what the share screens share
        @get:JvmName("shareFeedIdValue")
        @set:JvmName("setShareFeedIdValue")
        var shareFeedId: String? = null

        fun setShareFeedId(feedId: String?) {
            shareFeedId = feedId
        }

        @get:JvmName("shareCallbackValue")
        @set:JvmName("setShareCallbackValue")
        var shareCallback: String? = null

        fun setShareCallback(callback: String?) {
            shareCallback = callback
        }

        @get:JvmName("shareExtraValue")
        val shareExtra = mutableListOf<ShareViewItemModel>()

        fun getShareExtra(): MutableList<ShareViewItemModel> = shareExtra

        val shareReportExtra = mutableListOf<ShareViewItemModel>()
        var shareBitmap: Bitmap? = null
        var shareBitmapQr: Bitmap? = null

        /** Unclaimed gifts, shown one after another in DialogActivity */
        val listGift = mutableListOf<MsgGiftItemData>()
        val listGiftShown = mutableListOf<String>()

        /** The local drink cart and its total count */
        val cartSkuList = mutableListOf<SkuInfo>()
        val cartSkuCount = MutableLiveData(0)
        /** The count of the user's cart on the server */
        val cartCount = MutableLiveData(0)

        /** Fetches the count of the user's cart into cartCount */
        fun updateCartCount() {
            ModelManager.getModel(ShoppingCartVOModel::class.java).getCartCount(PublicParams.paramsMap,
                object : ICallBack.CallBackImpl<ResponseBean<Map<String, String>>>() {
                    override fun onNext(data: ResponseBean<Map<String, String>>?) {
                        if (data?.error_code == 0) {
                            cartCount.value = data.data?.get("count")?.toIntOrNull() ?: 0
                        }
                    }
                })
        }

        private val videoCacheProxy = VideoCacheProxy()

        fun getProxy(context: Context): VideoCacheProxy = videoCacheProxy

        /**
         * Asks the system for one location fix and calls back with it and what the geocoder makes of
         * it: onLocated with the whole, onAddress with name, address, longitude and latitude.
         */
        @SuppressLint("MissingPermission")
        fun getAddress(onLocated: ((LocatedAddress) -> Unit)?, onAddress: ((String, String, String, String) -> Unit)? = null) {
            val app = instance!!
            val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val provider = if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) LocationManager.NETWORK_PROVIDER else LocationManager.GPS_PROVIDER
            manager.requestSingleUpdate(provider, object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    Thread {
                        val address = try {
                            Geocoder(app, Locale.CHINA).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
                        } catch (e: IOException) {
                            null
                        }
                        val located = LocatedAddress(location.latitude, location.longitude, address?.adminArea ?: "",
                            address?.locality ?: address?.subAdminArea ?: "", address?.featureName ?: "", address?.getAddressLine(0) ?: "")
                        Handler(Looper.getMainLooper()).post {
                            onLocated?.invoke(located)
                            onAddress?.invoke(located.name, located.address, located.longitude.toString(), located.latitude.toString())
                        }
                    }.start()
                }
            }, Looper.getMainLooper())
        }

        /** Gives the web pages the user's session */
        fun synCookie() {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            for (url in NetConfig.urlMap.values.toSet()) {
                cookieManager.setCookie(url, "xz_access_token=${account.token ?: ""}")
            }
            cookieManager.flush()
        }

        fun removeAllCookie() {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }

        fun changeUrlToOnline() = changeUrl("")

        fun changeUrlToTest() = changeUrl("test.")

        fun changeUrlToPreview() = changeUrl("preview.")

        private fun setting(key: String): String = System.getProperty("xiaozhuo.$key") ?: settings.getProperty(key, "").trim()

        /** Reads the hosts, the socket and the upload URL of one environment ("", "test.", "preview.") */
        private fun readHosts(env: String) {
            NetConfig.urlMap = HOSTS.split(",").associateWith { setting("${env}host.$it") }
            wsUrl = setting("${env}ws")
            uploadUrl = setting("${env}upload")
        }

        private fun changeUrl(env: String) {
            readHosts(env)
            NetClient.getInstance().netConfig.baseUrl = NetConfig.urlMap.getValue("v")
            NetClient.getInstance().netConfig.wsUrl = wsUrl + (account.token ?: "")
        }
    }
}
