/*
 * Exercises the app's link routing, its web view screen and its WeChat answer screens under
 * Robolectric, against the server AppTest starts once for the class. Before each test the user is
 * signed in and the cookies are synced, so a page that PageEngine fetches sees that session. Links
 * come from scheme, and WeChat replies come from fromWeChat, which builds intents carrying a
 * response bundle and the message extras the SDK checks. Web tests open WebViewActivity, let
 * PageEngine report the page and run its bridge calls, then check views, dialogs, toasts, started
 * activities and the server's state. Some tests set XiaoZhuoApplication statics that the answer
 * screens read.
 */
package com.quanedex.xiaozhuo.scheme

import com.quanedex.xiaozhuo.AppTest.started
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.scheme.webview.db.AppDataBase
import com.quanedex.framework.util.StringUtil
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.dialog.MineOrangeDialog
import com.quanedex.xiaozhuo.ui.juicemenu.widget.GoodsSkuPicker
import com.quanedex.xiaozhuo.ui.login.LoginViewModel
import com.quanedex.xiaozhuo.ui.login.bean.WxLoginStatusBean
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.ui.main.MainActivity
import com.quanedex.xiaozhuo.ui.mine.MineFragment
import com.quanedex.xiaozhuo.ui.topic.topiclist.TopicActivity
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareCardView
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareQrCodeDialog
import com.quanedex.xiaozhuo.wxapi.WXEntryActivity
import com.quanedex.xiaozhuo.wxapi.WXPayEntryActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder
import java.util.concurrent.Executors
import com.tencent.mm.opensdk.channel.a.a as WxChecksum

/**
 * The scheme router and the web view: xiaozhuo:// links reach their filters, the stand-in's
 * pages load with their title and call the JS bridge (PageEngine plays the web engine), sharing
 * through the share views and cards, and WeChat's answers to WXEntryActivity / WXPayEntryActivity
 * (WeChat itself is not here: its answers are made as WeChat makes them, through the served SDK).
 */
@RunWith(RobolectricTestRunner::class)
class SchemeTest {
    /**
     * One server serves the whole class. It is started before the first test and stopped after the
     * last.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun start() {
            AppTest.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stop() = AppTest.stopServer()

        /**
         * URLEncoder turns spaces into "+", whereas PageEngine sends "%20". For example,
         * scheme("test", "{\"test\":\"1\"}") gives json_params=%7B%22test%22%3A%221%22%7D.
         */
        fun scheme(key: String, json: String) = "xiaozhuo://$key.xiaozhuo?json_params=" + URLEncoder.encode(json, "UTF-8")

        /** An answer of WeChat to the app, as the WeChat app sends it (the SDK checks its checksum) */
        fun fromWeChat(cls: Class<out Activity>, resp: BaseResp): Intent {
            // The same content, SDK version and package go both into the extras and into the
            // checksum call, so changing one extra without its matching argument leaves the
            // checksum made from other values.
            val content = "weixin://sendresp?appid=" + XiaoZhuoApplication.APP_ID
            // toBundle writes the response's fields into the extras, so the errCode or code the
            // caller set travels inside the intent.
            return Intent(app, cls).putExtras(Bundle().also { resp.toBundle(it) })
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", WxChecksum.a(content, 0x27000D00, "com.tencent.mm"))
        }

        /** Taps the view showing [text], or the nearest of its parents that takes taps */
        fun tap(root: View, text: String) {
            // The !! throws if no view shows the text. If no ancestor has a click listener, the
            // walk reaches a parent that is not a View and the cast fails.
            var v: View = AppTest.findText(root, text)!!
            while (!v.hasOnClickListeners()) v = v.parent as View
            v.performClick()
        }
    }

    private val page get() = AppTest.server.baseUrl() + "h5/event"

    @Before
    fun setUp() {
        // These permissions are granted up front, so the app's camera, storage, location and
        // phone-state checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The cookies must be synced after sign-in, so the CookieManager holds the new session
        // that PageEngine.fetch sends with the page request.
        AppTest.signIn()
        XiaoZhuoApplication.synCookie()
        PreferenceUtils.setPrivacyVersion("1")
    }

    /** Opens the page in the web view */
    private fun openPage(): Pair<WebViewActivity, PageEngine> {
        val web = AppTest.open(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("extra_url", page))
        // runFor gives the work posted by the page's on-ready bridge calls time to run before the
        // caller asserts.
        return web to PageEngine(web.findViewById(R.id.web_view_activity)).load().also { runFor(300) }
    }

    @Test
    fun aLinkOpensItsPageWhoseShareButtonSharesAndWeChatsAnswerIsCounted() {
        // The link is routed through Main2Activity. started waits up to 10 s for the
        // WebViewActivity intent, and the test then opens the activity itself with that intent.
        openMainWith(scheme("open_webview", "{\"url\":\"$page\"}"))
        val intent = started(WebViewActivity::class.java, 10_000)
        assertEquals(page, intent.getStringExtra("extra_url"))
        val web = AppTest.open(WebViewActivity::class.java, intent)
        val engine = PageEngine(web.findViewById(R.id.web_view_activity)).load()
        runFor(300)
        // the page's title, then the title and the share button it asks for through the bridge
        assertEquals("周末市集", web.findViewById<TextView>(R.id.tv_toolbar_web_view_title).text.toString())
        val bar = web.findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function)
        // The toolbar bar has exactly one child: the share button the page asked for through the
        // bridge.
        assertEquals(1, bar.childCount)
        assertEquals(View.VISIBLE, web.findViewById<View>(R.id.web_view_activity).visibility)
        assertEquals(View.GONE, web.findViewById<View>(R.id.ll_webview_failed).visibility)
        assertEquals("h5:event", XiaoZhuoApplication.shareCallback)

        bar.getChildAt(0).performClick()
        val share = AppTest.open(ActivityShareView::class.java, started(ActivityShareView::class.java, 10_000))
        runUntil { texts(share.window.decorView).contains("分享活动") }
        assertTrue(texts(share.window.decorView).containsAll(listOf("微信好友", "朋友圈")))
        // no WeChat here: the link is not sent, the panel closes
        tap(share.window.decorView, "微信好友")
        runUntil { share.isFinishing }

        // WeChat's answer to a share made: the stand-in counts it, the app shows its message
        AppTest.open(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { errCode = 0 }))
        // The count in the toast comes from the server's reply to the reported share.
        runUntil { ShadowToast.getTextOfLatestToast() == "分享成功，已分享1次" }
        assertNull(XiaoZhuoApplication.shareCallback)
        // engine.html was fetched once when the engine was built, so the page is fetched again to
        // see the server's new count.
        assertTrue(engine.fetch().contains("已分享 1 次"))
    }

    /**
     * The intent is an ACTION_VIEW with the link as its data, sent explicitly to Main2Activity.
     */
    private fun linkTo(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, Main2Activity::class.java)

    private fun openMainWith(link: String) = AppTest.open(Main2Activity::class.java, linkTo(link))

    @Test
    fun aSecondLinkToTheRunningMainScreenOpensThatLink() {
        // setup() runs the activity through create, start and resume. The test filter shows the
        // link's "test" value as a toast.
        val main = Robolectric.buildActivity(Main2Activity::class.java, linkTo(scheme("test", "{\"test\":\"1\"}"))).setup()
        runUntil(10_000) { ShadowToast.getTextOfLatestToast() == "1" }
        // The toast is checked right after newIntent with no wait, so the running activity must
        // handle the second link at once.
        main.newIntent(linkTo(scheme("test", "{\"test\":\"2\"}")))
        assertEquals("2", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theMineMessageLinkOpensTheMineTab() {
        // Main2Activity answers this link by starting itself again. That intent is then handed
        // back to the running instance, which must switch so the mine tab is the only visible
        // fragment.
        val main = Robolectric.buildActivity(Main2Activity::class.java, linkTo(scheme("mine_message", "{}"))).setup()
        main.newIntent(started(Main2Activity::class.java, 10_000))
        runFor(500)
        assertTrue(main.get().fragmentList.single { it.isVisible } is MineFragment)
    }

    @Test
    fun theOrangeCardIsDrawnAndItsPictureSavedFromTheQrDialog() {
        val (_, engine) = openPage()
        engine.tap("分享能量卡")
        val card = AppTest.open(ActivityShareCardView::class.java, started(ActivityShareCardView::class.java, 10_000))
        assertEquals("小着周末市集", card.findViewById<TextView>(R.id.tv_orange_share_name).text.toString())
        // the card's QR code and its three pictures from the stand-in drawn, the card is captured and shared
        val share = AppTest.open(ActivityShareView::class.java, started(ActivityShareView::class.java, 10_000))
        assertTrue(card.isFinishing)
        runUntil { texts(share.window.decorView).contains("二维码") }
        tap(share.window.decorView, "二维码")
        val dialog = ShadowDialog.getLatestDialog() as ShareQrCodeDialog
        // The download button saves the QR picture. Its success toast is awaited, because the save
        // completes after the click.
        dialog.findViewById<View>(R.id.iv_share_qr_download).performClick()
        runUntil { ShadowToast.getTextOfLatestToast() == "图片保存成功" }
    }

    @Test
    fun thePageButtonsReachTheirFilters() {
        val (web, engine) = openPage()
        // the page knows its signed-in viewer through the session the app gave the web view
        assertTrue(engine.html.contains("你好，" + AppTest.server.state().accountByMobile("13800000001").nickName))
        engine.tap("关闭下拉刷新")
        assertFalse(web.findViewById<SmartRefreshLayout>(R.id.refresh_layout_webview).isEnableRefresh)
        engine.tap("显示标题栏")
        // Showing the title bar makes toolbar_web_view2 visible and hides cl_toolbar_view. Hiding
        // it does the reverse.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.toolbar_web_view2, R.id.cl_toolbar_view).map { web.findViewById<View>(it).visibility })
        engine.tap("隐藏标题栏")
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.toolbar_web_view2, R.id.cl_toolbar_view).map { web.findViewById<View>(it).visibility })

        // the sku picker of the shop's goods, over the page; back closes it first
        engine.tap("选规格")
        runUntil { GoodsSkuPicker.getDlgView(web)?.isShowing == true }
        // The back press must close only the sku picker: getDlgView returns null afterwards, and
        // the web screen stays open.
        web.onBackPressed()
        runUntil { GoodsSkuPicker.getDlgView(web) == null }
        assertFalse(web.isFinishing)

        // the viewer's coins, from the stand-in's wallet
        engine.tap("我的橙子")
        runUntil { ShadowDialog.getLatestDialog() is MineOrangeDialog }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("查看明细"))

        engine.tap("上传照片")
        runFor(300)
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(texts(sheet.window!!.decorView).containsAll(listOf("上传活动照片", "相册", "拍照", "取消")))
        // The sheet must hold exactly one "取消" entry.
        assertEquals(1, texts(sheet.window!!.decorView).count { it == "取消" })
        tap(sheet.window!!.decorView, "相册")
        // Choosing the album starts the gallery for a result on the web screen.
        assertEquals("com.quanedex.xiaozhuo.ui.photogallery.PhotoJustGalleryActivity", shadowOf(web).nextStartedActivityForResult.intent.component?.className)

        // Opening a topic finishes the web screen and starts TopicActivity.
        engine.tap("打开话题")
        assertTrue(web.isFinishing)
        started(TopicActivity::class.java, 10_000)

        // the same page under a host that is not the app's runs none of the app's schemes
        val other = AppTest.open(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("extra_url", page.replace("127.0.0.1", "localhost")))
        // Under localhost the bridge calls are ignored, so the web screen stays open.
        PageEngine(other.findViewById(R.id.web_view_activity)).load().tap("打开话题")
        runFor(300)
        assertFalse(other.isFinishing)
    }

    @Test
    fun linksTheRouterDoesNotKnowOpenNothing() {
        val main = AppTest.open(MainActivity::class.java)
        // The links are an unknown key, truncated json_params, open_webview without a url, the
        // screen's prefilled scheme text, a non-app scheme and an empty string.
        for (link in listOf(scheme("no_such_key", "{}"), "xiaozhuo://open_webview.xiaozhuo?json_params=%7B%22url%22", scheme("open_webview", "{}"),
                main.findViewById<TextView>(R.id.et_scheme).text.toString(), "mailto:someone@example.com", "")) {
            SchemeUtil.openWebViewOrScheme(main, link, null)
            runFor(100)
            // Passing the link as the assertion message names the link that wrongly started an
            // activity.
            assertNull(link, shadowOf(app).nextStartedActivity)
        }
        // a known key with its params: the test filter shows its value
        SchemeUtil.openWebViewOrScheme(main, scheme("test", "{\"test\":\"1565906\"}"), null)
        assertEquals("1565906", ShadowToast.getTextOfLatestToast())
        // a web link opens the web view with the toolbar shown
        SchemeUtil.openWebViewOrScheme(main, page, null)
        // The default of -1 tells a missing extra apart from the 0 that marks the toolbar as
        // shown.
        assertEquals(0, started(WebViewActivity::class.java, 10_000).getIntExtra("is_show_toolbar", -1))
    }

    @Test
    fun thePageImagesAreTypedByTheStandInAndCached() {
        val (web, engine) = openPage()
        val view = web.findViewById<WebView>(R.id.web_view_activity)
        val image = engine.images().single()
        // the engine asks the app's client for each resource off the main thread
        fun intercept(url: String) = Executors.newSingleThreadExecutor().submit<android.webkit.WebResourceResponse?> {
            shadowOf(view).webViewClient.shouldInterceptRequest(view, PageEngine.request(url))
        }.get()
        val response = intercept(image)
        assertEquals("image/png", response!!.mimeType)
        // The image's type is cached under the MD5 of its URL.
        assertEquals("image/png", AppDataBase.get().urlTypeDao().getType(StringUtil.toMd5(image)))
        // Wget.head returns the page's content type as the server sends it.
        assertEquals("text/html; charset=utf-8", com.quanedex.framework.scheme.webview.db.Wget.head(page))
        // an image of a type the app does not encode again (a BMP) is left to the web view
        val bmp = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "bmp", it) }.toByteArray()
        AppTest.server.state().putFile("h5/dot.bmp", bmp, "image/bmp", "dot")
        // A null response leaves the request to the web view.
        assertNull(intercept(AppTest.server.state().fileUrl("h5/dot.bmp")))
    }

    /** Hears what the login screens hear from WXEntryActivity */
    class WeChatCodes {
        /**
         * The codes are kept in the order the events arrive.
         */
        val codes = mutableListOf<String>()

        @Subscribe
        fun on(event: WxLoginStatusBean) {
            codes += event.code
        }
    }

    @Test
    fun weChatsSignInAnswerReachesTheLoginScreensWhoseModelTradesItForWeChatsToken() {
        // With the account cleared, PhoneLoginActivity opens as a signed-out screen. Its WeChat
        // button reports that WeChat is not installed.
        XiaoZhuoApplication.account.clear()
        val login = AppTest.open(PhoneLoginActivity::class.java)
        login.findViewById<View>(R.id.img_wechat).performClick()
        assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast())

        // The listener is registered only while WXEntryActivity is opened, so it hears only codes
        // posted during that step.
        val heard = WeChatCodes().also { EventBus.getDefault().register(it) }
        AppTest.open(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java, SendAuth.Resp().apply { errCode = 0; code = "wx-code-1" }))
        EventBus.getDefault().unregister(heard)
        assertEquals(listOf("wx-code-1"), heard.codes)
        // the login screens' model trades a code for WeChat's token at the stand-in (once: WeChat codes are used up)
        val model = LoginViewModel(app)
        // The server issues a fresh code for the WeChat user "wx-user".
        val code = AppTest.server.wxCode("wx-user")
        model.requestWXToken(code)
        runUntil { model.wXTokenData.value != null }
        val token = model.wXTokenData.value!!
        // The openid and unionid the model got must match the server's record for the issued
        // access token.
        assertEquals(listOf(token.openid, token.unionid), AppTest.server.state().wxUser(token.access_token)!!.toList())
        model.requestWXToken(code)
        // The reference check waits for a new value to be posted, even if it equals the old one.
        // The reused code yields a token with an empty access_token.
        runUntil { model.wXTokenData.value !== token }
        assertEquals("", model.wXTokenData.value!!.access_token)
    }

    @Test
    fun weChatPayAnswersAreShownAndAnUnpaidOneLeavesThePayingPageOpen() {
        val (web, _) = openPage()
        // The pay answer screen reads this name to decide which paying screen the answer concerns.
        XiaoZhuoApplication.now_pay_activity_name = WebViewActivity::class.java.name
        // A cancel and a send failure each show their toast and finish the answer screen, while
        // the web screen stays open.
        for ((code, shown) in listOf(BaseResp.ErrCode.ERR_USER_CANCEL to "支付取消", BaseResp.ErrCode.ERR_SENT_FAILED to "支付失败")) {
            val pay = AppTest.open(WXPayEntryActivity::class.java, fromWeChat(WXPayEntryActivity::class.java, PayResp().apply { errCode = code }))
            assertEquals(shown, ShadowToast.getTextOfLatestToast())
            assertTrue(pay.isFinishing)
            assertFalse(web.isFinishing)
        }
    }

    @Test
    fun weChatsShareAnswersForAPostAndForAnUnknownPage() {
        // When a feed id is set, a successful share is counted on that post, and the id is cleared
        // afterwards.
        XiaoZhuoApplication.shareFeedId = "42"
        AppTest.open(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { errCode = 0 }))
        runUntil { ShadowToast.getTextOfLatestToast() == "分享成功，已被分享1次" }
        assertEquals(1, AppTest.server.state().feedShares("42"))
        assertNull(XiaoZhuoApplication.shareFeedId)

        // A callback naming a page the server doesn't know gets the server's "分享内容不存在" message.
        XiaoZhuoApplication.shareCallback = "h5:no_such_page"
        AppTest.open(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { errCode = 0 }))
        runUntil { ShadowToast.getTextOfLatestToast() == "分享内容不存在" }
        // a cancelled share reports nothing
        XiaoZhuoApplication.shareCallback = "h5:event"
        AppTest.open(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }))
        runFor(500)
        // A cancelled share leaves the callback set, because nothing was reported.
        assertEquals("h5:event", XiaoZhuoApplication.shareCallback)
    }
}
