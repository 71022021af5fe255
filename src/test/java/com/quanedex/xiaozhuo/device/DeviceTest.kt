/*
 * Checks device-facing screens and demo pages under Robolectric against the local server: QR
 * scanning, NFC tags, the stream player, the push log, the refresh demo, the framework demo page
 * and the drag test. Hardware input is fed in per case: decoded hands zxing's result to the
 * barcode view through its private callback, tag builds the NDEF intent Android delivers, located
 * pushes a GPS fix through the shadow LocationManager, and ShadowMediaPlayer is told what a stream
 * holds. Before each test, setUp grants permissions, signs in and sets the privacy version, so
 * tests that need a signed-out user clear the account themselves. Door codes and door tags are
 * checked through the visit count that the toast reports.
 */
package com.quanedex.xiaozhuo.device

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dueeeke.videoplayer.player.VideoView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.FileUtil
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.qrcode.QRCodeActivity
import com.quanedex.xiaozhuo.AppTest.started
import com.quanedex.xiaozhuo.scheme.SchemeTest.Companion.tap
import com.quanedex.xiaozhuo.scheme.WebViewActivity
import com.quanedex.xiaozhuo.ui.dialog.GifImageDialog
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.ui.main.MainActivity
import com.quanedex.xiaozhuo.ui.mine.profileEdit.tag.TagActivity
import com.quanedex.xiaozhuo.ui.rtmp.RtmpActivity
import com.quanedex.xiaozhuo.ui.test.RefreshActivity
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import com.quanedex.xiaozhuo.utils.nfc.NfcActivity
import com.quanedex.xiaozhuo.utils.widget.dragphoto.DragFrameLayout
import com.quanedex.xiaozhuo.utils.widget.dragphoto.DragImageView
import com.quanedex.xiaozhuo.utils.widget.dragphoto.dragtest
import com.quanedex.xiaozhuo.xmpush.XMPushActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/**
 * Device screens and demo pages: QR codes (zxing's camera is not here: its decoder's result
 * is handed to the view as the decoder thread does), NFC tags (as Android delivers a tag), the stream
 * player, the push log, the refresh demo, the framework's demo page and the drag test.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun start() {
            AppTest.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stop() = AppTest.stopServer()
    }

    @Before
    fun setUp() {
        // Grants storage, phone state, camera and both location permissions on the shadow
        // application, so the screens' permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Every test starts signed in; the privacy version is stored next.
        AppTest.signIn()
        PreferenceUtils.setPrivacyVersion("1")
    }

    /** zxing's decoder hands a decoded code to the view, as it does for a camera frame */
    private fun decoded(qr: QRCodeActivity, text: String) {
        // The decorated scanner wraps a BarcodeView; the result has to reach that inner view.
        val view = qr.findViewById<DecoratedBarcodeView>(R.id.barcode_scanner).barcodeView
        // resultCallback is a private field, so it is read by reflection and called directly with
        // a zxing_decode_succeeded message carrying a QR_CODE result with no raw bytes or points.
        // This runs on the test thread rather than being posted from a decoder thread.
        val field = BarcodeView::class.java.getDeclaredField("resultCallback").apply { isAccessible = true }
        (field.get(view) as Handler.Callback).handleMessage(Message.obtain(null, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
            BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null)))
    }

    /** The scanner, opened from the home tab's scan button */
    private fun scanner(): Pair<Main2Activity, QRCodeActivity> {
        // The home tab gets a second of run time to come up before its scan button is tapped.
        val main = AppTest.open(Main2Activity::class.java)
        runFor(1000)
        main.findViewById<View>(R.id.img_newhome_scan).performClick()
        // Returns the home activity together with the scanner, which is opened from the intent the
        // tap started.
        return main to AppTest.open(QRCodeActivity::class.java, started(QRCodeActivity::class.java, 10_000))
    }

    /** The location the phone reports */
    private fun located() {
        // The shadow LocationManager delivers a GPS fix at 31.23, 121.47 to the listeners
        // registered by then; the short run before it lets pending work on the screen proceed
        // first.
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        runFor(200)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.23; longitude = 121.47 })
    }

    @Test
    fun aScannedCodeOpensItsLinkOrShowsWhatTheStandInSays() {
        val (_, qr) = scanner()
        // The event code opens a web page at the server's base URL plus h5/event.
        decoded(qr, "xz_event")
        assertEquals(AppTest.server.baseUrl() + "h5/event", started(WebViewActivity::class.java, 10_000).getStringExtra("extra_url"))
        // a code the stand-in does not know: its message, and scanning goes on after it
        decoded(qr, "nobody_knows")
        // An unknown code shows a CommonDialog holding the server's message.
        runUntil { ShadowDialog.getLatestDialog() is CommonDialog && ShadowDialog.getLatestDialog().isShowing }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains("无法识别该二维码"))
        tap(dialog.window!!.decorView, "知道了")
        // Dismissing the dialog leaves the scanner's frame image visible, so scanning goes on.
        assertEquals(View.VISIBLE, qr.findViewById<View>(R.id.img_qr).visibility)
        // a gift code: its picture is shown by the home screen that opened the scanner
        decoded(qr, "xz_gift")
        // The gift picture is shown in a GifImageDialog while the scanner stays open, which the
        // isFinishing check requires.
        runUntil { ShadowDialog.getLatestDialog() is GifImageDialog }
        assertFalse(qr.isFinishing)
    }

    @Test
    fun aDoorCodeSendsWhereThePhoneIsAndTheDoorCountsTheVisits() {
        val (_, qr) = scanner()
        // The door code is sent only with a location, so located follows decoded; the toast must
        // report the first visit, and the scanner then closes.
        decoded(qr, "guard_door_1")
        located()
        runUntil { ShadowToast.getTextOfLatestToast() == "门禁已开启，欢迎回来（第1次）" }
        assertTrue(qr.isFinishing)
        val (_, again) = scanner()
        // A second scan of the same door must report visit 2, so the server keeps the count
        // between scans.
        decoded(again, "guard_door_1")
        located()
        runUntil { ShadowToast.getTextOfLatestToast() == "门禁已开启，欢迎回来（第2次）" }
    }

    @Test
    fun scanningSignedOutAsksForSignInAndAPictureWithoutACodeSaysSo() {
        val (_, qr) = scanner()
        // Signing out after the scanner is open makes the next decoded code lead to the phone
        // login screen.
        XiaoZhuoApplication.account.clear()
        decoded(qr, "xz_event")
        started(PhoneLoginActivity::class.java, 10_000)
        // a picture from the album with no code in it
        qr.findViewById<View>(R.id.tv_zxing_gallery).performClick()
        // The gallery button starts the app's photo picker for a result, expected by its class
        // name.
        val pick = shadowOf(qr).nextStartedActivityForResult
        assertEquals("com.quanedex.xiaozhuo.ui.photogallery.PhotoJustGalleryActivity", pick.intent.component?.className)
        // A zero-byte file contains no code, so feeding its path back as photo_extra with
        // RESULT_OK must end in the no-code toast.
        val file = java.io.File(app.cacheDir, "blank.png").apply { writeBytes(ByteArray(0)) }
        shadowOf(qr).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("photo_extra", file.path))
        runUntil { ShadowToast.getTextOfLatestToast() == "照片中未识别到二维码" }
    }

    /**
     * Builds the intent Android delivers for a discovered NDEF tag, aimed at NfcActivity, with one
     * message holding one URI record.
     */
    private fun tag(uri: String) = Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setClass(app, NfcActivity::class.java)
        .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(NdefMessage(NdefRecord.createUri(uri))))

    @Test
    fun anNfcTagOpensItsLinkOrTheDoor() {
        // NFC must be present and enabled on the shadow device before NfcActivity handles a tag.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        val nfc = AppTest.open(NfcActivity::class.java, tag("xiaozhuo://nfc.xz_know"))
        runUntil { nfc.isFinishing }
        // A known app code on a tag opens the web page at the server's base URL plus h5/know, and
        // the NFC screen closes.
        assertEquals(AppTest.server.baseUrl() + "h5/know", started(WebViewActivity::class.java, 10_000).getStringExtra("extra_url"))

        // Signs in with another number; for that user the door tag again reports the first visit,
        // and the NFC screen closes.
        AppTest.signIn("13800000002")
        val door = AppTest.open(NfcActivity::class.java, tag("xiaozhuo://nfc.guard_door_1"))
        located()
        runUntil { ShadowToast.getTextOfLatestToast() == "门禁已开启，欢迎回来（第1次）" }
        assertTrue(door.isFinishing)
    }

    @Test
    fun nfcTagsTheAppDoesNotReadAndSignedOutUsers() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        // Both an outside https link and an app link with an unknown code give the same
        // unsupported-tag toast, and each closes the screen.
        for ((uri, shown) in listOf("https://example.com/tag" to "暂不支持此nfc标签", "xiaozhuo://nfc.unknown_code" to "暂不支持此nfc标签")) {
            val nfc = AppTest.open(NfcActivity::class.java, tag(uri))
            runUntil { nfc.isFinishing }
            assertEquals(shown, ShadowToast.getTextOfLatestToast())
        }
        // a tag holding text only closes the screen
        val text = AppTest.open(NfcActivity::class.java, Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setClass(app, NfcActivity::class.java)
            .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(NdefMessage(NdefRecord.createTextRecord("zh", "小着")))))
        runUntil { text.isFinishing }
        // Opened with no NFC intent at all, the screen shows its not-started-by-NFC toast.
        AppTest.open(NfcActivity::class.java)
        assertEquals("非NFC启动", ShadowToast.getTextOfLatestToast())
        XiaoZhuoApplication.account.clear()
        // Signed out, a known tag leads to the phone login screen.
        AppTest.open(NfcActivity::class.java, tag("xiaozhuo://nfc.xz_know"))
        started(PhoneLoginActivity::class.java, 10_000)
    }

    @Test
    fun theStreamPagePlaysTheEnteredStream() {
        val rtmp = AppTest.open(RtmpActivity::class.java)
        val player = rtmp.findViewById<VideoView<*>>(R.id.plvv_rtmp)
        val stream = "rtmp://live.example/xiaozhuo/room1"
        // the stream server is not here: the media player is told what the stream holds
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(stream)), ShadowMediaPlayer.MediaInfo(60_000, 0))
        rtmp.findViewById<EditText>(R.id.et_rtmp).setText(stream)
        rtmp.findViewById<View>(R.id.btn_rtmp).performClick()
        runUntil { player.currentPlayState == VideoView.STATE_PLAYING }
        // a stream that cannot be reached
        player.release()
        // For this data source the shadow media player throws an IOException, and the player must
        // end in STATE_ERROR.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse("rtmp://live.example/nothing")), java.io.IOException("unreachable"))
        rtmp.findViewById<EditText>(R.id.et_rtmp).setText("rtmp://live.example/nothing")
        Thread.sleep(600) // the button takes one tap per half second
        rtmp.findViewById<View>(R.id.btn_rtmp).performClick()
        runUntil { player.currentPlayState == VideoView.STATE_ERROR }
    }

    @Test
    fun thePushLogShowsTheLoggedPushes() {
        (XMPushActivity.logList as MutableList<String>).add("通知消息到达了: {\"push_id\":\"p1\"}")
        val log = AppTest.open(XMPushActivity::class.java)
        // Every log entry is shown followed by a blank line, so one entry yields its text plus two
        // newlines.
        assertEquals("通知消息到达了: {\"push_id\":\"p1\"}\n\n", log.findViewById<TextView>(R.id.tv_xm_push_log).text.toString())
    }

    @Test
    fun theRefreshDemoRefreshesAndLoadsMore() {
        val page = AppTest.open(RefreshActivity::class.java)
        val layout = page.findViewById<SmartRefreshLayout>(R.id.refresh_layout_refresh)
        // autoRefresh returns true when a refresh starts, and the refresh toast appears at once;
        // after 1.1 s of run time the refresh is over.
        assertTrue(layout.autoRefresh())
        assertEquals("加载", ShadowToast.getTextOfLatestToast())
        runFor(1100)
        assertFalse(layout.isRefreshing)
        // Load-more works the same way: started, toast, and done within 1.1 s of run time.
        assertTrue(layout.autoLoadMore())
        assertEquals("加载更多", ShadowToast.getTextOfLatestToast())
        runFor(1100)
        assertFalse(layout.isLoading)
    }

    @Test
    fun theDemoPageButtonsDoTheirJobs() {
        val demo = AppTest.open(MainActivity::class.java)
        assertEquals("TEST", demo.findViewById<TextView>(R.id.tv_common_toolbar_title).text.toString())
        demo.findViewById<View>(R.id.btn_loading).performClick()
        // The loading button shows a dialog, and the dialog button opens one whose left button
        // shows a toast with its own label.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        demo.findViewById<View>(R.id.btn_dialog).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains("标题"))
        tap(dialog.window!!.decorView, "left")
        assertEquals("left", ShadowToast.getTextOfLatestToast())
        demo.findViewById<View>(R.id.btn_bi).performClick()
        val event = demo.findViewById<TextView>(R.id.tv_bi).text.toString()
        // The event text must hold each key=value pair; passing event as the message shows the
        // whole text if a pair is missing.
        for (field in listOf("action=click", "page=page", "spm=spm", "ctx={\"k0\":\"v0\",\"k1\":\"v1\"}")) assertTrue(event, event.contains(field))
        // the download button: the stand-in's file, with its progress on the way
        val progress = mutableListOf<String>()
        // Records every text the progress label takes, so the whole sequence can be checked after
        // the download.
        demo.findViewById<TextView>(R.id.tv_downloading).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) { progress += s.toString() }
        })
        demo.findViewById<View>(R.id.btn_download).performClick()
        runUntil { progress.lastOrNull() == "完成" }
        val file = AppTest.server.state().file("seed/demo_download.png").bytes
        assertEquals("下载开始...", progress.first())
        // The entry just before the final one must describe the finished download: contentLength
        // and nowCount both equal the file's size, and it ends in ")100".
        assertTrue(progress.toString(), progress[progress.size - 2].startsWith("DownloadInfo(contentLength=${file.size}, nowCount=${file.size},") && progress[progress.size - 2].endsWith(")100"))
        // The saved file must match the server's seed file byte for byte.
        assertArrayEquals(file, java.io.File(FileUtil.getRootPath(demo) + "/TestDownLoad/test.exe").readBytes())
        // a link typed into the scheme field, a page of the stand-in into the web field
        demo.findViewById<EditText>(R.id.et_scheme).setText("xiaozhuo://test.xiaozhuo?json_params=%7B%22test%22:%22hello%22%7D")
        demo.findViewById<View>(R.id.btn_scheme).performClick()
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        val page = AppTest.server.baseUrl() + "h5/know"
        demo.findViewById<EditText>(R.id.et_webview).setText(page)
        demo.findViewById<View>(R.id.btn_webview).performClick()
        assertEquals(page, started(WebViewActivity::class.java, 10_000).getStringExtra("extra_url"))
        // the buttons that open the app's screens
        for ((button, screen) in listOf(R.id.btn_refresh to RefreshActivity::class.java.name, R.id.btn_topic to TagActivity::class.java.name,
                R.id.btn_session to "com.quanedex.xiaozhuo.ui.im.session.SessionActivity", R.id.btn_login to PhoneLoginActivity::class.java.name,
                R.id.btn_chat to "com.quanedex.xiaozhuo.ui.im.message.ChatActivity", R.id.btn_profile to "com.quanedex.xiaozhuo.ui.mine.profileEdit.ProfileActivity",
                R.id.btn_address to "com.quanedex.xiaozhuo.ui.address.AddressListActivity", R.id.imageview to "com.quanedex.xiaozhuo.ui.topic.topiclist.TopicActivity")) {
            demo.findViewById<View>(button).performClick()
            assertEquals(screen, shadowOf(app).nextStartedActivity.component?.className)
        }
        demo.findViewById<View>(R.id.btn_album).performClick()
        // The album button starts a pick for a result rather than a plain activity.
        assertEquals(Intent.ACTION_PICK, shadowOf(demo).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun theDragTestSwapsTwoPictures() {
        val page = AppTest.open(dragtest::class.java)
        val grid = page.findViewById<DragFrameLayout>(R.id.profile_setting_photo)
        // The drag frame's first two children are the pictures being swapped.
        val first = grid.getChildAt(0) as DragImageView
        val second = grid.getChildAt(1) as DragImageView
        assertTrue(first.performLongClick())
        val t = SystemClock.uptimeMillis()
        // Each touch lands on the centre of the given view; every event uses the same down time
        // and event time, t.
        fun touch(action: Int, v: View) = grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.left + v.width / 2f, v.top + v.height / 2f, 0))
        val target = second
        // After the long click, touch events go down on the first picture, move to the second and
        // come up there, which is the drop.
        touch(MotionEvent.ACTION_DOWN, first)
        touch(MotionEvent.ACTION_MOVE, target)
        touch(MotionEvent.ACTION_UP, target)
        runFor(100)
        // the dropped picture took the second place; the one now first gets the sample picture and hint
        assertEquals(0, second.left)
        assertEquals(1, second.type)
        assertTrue(texts(second).contains("hahahaha"))
        // a picture held long and let go where it lies is put down
        touch(MotionEvent.ACTION_DOWN, first)
        assertTrue(first.performLongClick())
        touch(MotionEvent.ACTION_UP, first)
        assertEquals(1f, first.scaleX)
    }
}
