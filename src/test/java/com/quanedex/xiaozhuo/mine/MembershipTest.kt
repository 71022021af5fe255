/*
 * Drives the membership screens under Robolectric against a local test server, with each test
 * signing in its own mobile number so that its account, profile and orders stay apart. Screens are
 * reached through scheme URLs built by Mine.scheme and opened with Mine.open. Mine.open fires the
 * app's SchemeUtil from the main screen and then waits up to 15 s for the expected activity.
 * Follow-on screens are picked up with AppTest.started and built with AppTest.open. Assertions
 * read both the UI (views, toasts, shown dialogs) and the server's stored profiles and orders, to
 * confirm what the app sent. Both payment flows stop at the WeChat toast, so each order checked is
 * expected to be unpaid.
 */
package com.quanedex.xiaozhuo.mine

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.huantansheng.easyphotos.ui.CropActivity
import com.quanedex.framework.ui.progressdialog.ProgressDialog
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.mine.Mine.click
import com.quanedex.xiaozhuo.mine.Mine.dialog
import com.quanedex.xiaozhuo.mine.Mine.open
import com.quanedex.xiaozhuo.mine.Mine.row
import com.quanedex.xiaozhuo.mine.Mine.scheme
import com.quanedex.xiaozhuo.mine.Mine.toast
import com.quanedex.xiaozhuo.scheme.WebViewActivity
import com.quanedex.xiaozhuo.scheme.PageEngine
import com.quanedex.xiaozhuo.ui.dialog.DialogActivity
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.order.pay.SmallClassPayDialogActivity
import com.quanedex.xiaozhuo.ui.smallclass.SmallClassActivity
import com.quanedex.xiaozhuo.ui.smallclass.SmallClassDeatilActivity
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.PayChoiceActivity
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.PayVipActivity
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog.PayDialogActivity
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.payresult.PayResultActivity
import com.quanedex.xiaozhuo.ui.vipenter.photo.VipEnterActivity
import io.reactivex.plugins.RxJavaPlugins
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Membership: the application photos, the dues and their types, WeChat Pay's stand-in (never paid), the result page, the gate codes; small classes. */
@RunWith(RobolectricTestRunner::class)
class MembershipTest {
    /**
     * The server spans the whole class: it starts before the first test and stops after the last.
     * Tests therefore share one server state and keep apart only through distinct phone numbers,
     * not through a reset.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    /**
     * Both payment tests wait for this toast as the point where payment stops, which leaves the
     * order just created unpaid.
     */
    private val wechatMissing = "目前您的微信版本过低或未安装微信，需要安装微信才能使用"

    /**
     * An empty submit is rejected first. A first upload is then refused by the server and must
     * leave the slot empty with no stray error. A second upload succeeds, and submitting moves on
     * to the dues screen with apply_status 1 and a single img/ photo stored.
     */
    @Test
    fun theApplicationPhotoIsPickedCroppedUploadedAndSubmitted() {
        // Storage and camera permissions are granted before the page opens, so the pick-and-crop
        // flow below runs with no prompt step in the test.
        shadowOf(AppTest.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
        val id = AppTest.signIn("13900000041")
        // The page is opened from the main screen by its scheme key, and Mine.open waits for
        // VipEnterActivity to be started.
        val page = open(scheme("member_upload_photo"), VipEnterActivity::class.java)
        // Waiting for the title means the page has loaded before the first tap.
        runUntil { page.findViewById<TextView>(R.id.tv_vip_enter_photo_title).text == "上传你的照片" }
        // With no photo in any slot, next may only toast; it must not submit.
        click(page.findViewById(R.id.tv_vip_enter_photo_next_step))
        assertEquals("请至少上传一张照片", toast())
        // The upload is a lambda so the same sequence can run once against a refusing server and
        // once normally. It taps the first slot, chooses the album in the source dialog, and
        // answers the gallery request with the seed picture's path. It then runs CropActivity,
        // confirms it, hands the crop result back to the page, and waits until no ProgressDialog
        // is showing.
        val upload = {
            click(page.findViewById<LinearLayout>(R.id.ll_vip_enter_photo).getChildAt(0))
            runUntil { dialog("上传头像\n以下照片将无法通过审核") != null }
            // the album's pick goes through cropping, then the upload
            click(dialog("上传头像\n以下照片将无法通过审核")!!.window!!.decorView, "相册")
            val gallery = shadowOf(page).nextStartedActivityForResult
            shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().putExtra(ChatActivity.PHOTO_EXTRA, Mine.picture().path))
            val crop = AppTest.open(CropActivity::class.java, shadowOf(page).nextStartedActivityForResult.intent)
            click(crop.window.decorView, "确定")
            shadowOf(page).receiveResult(crop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
            runUntil { ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing } }
        }
        // a refused upload leaves the slot without a photo, and the app running (it threw on the missing id)
        val thrown = mutableListOf<Throwable>()
        // RxJava sends errors that no subscriber can take to this global handler; collecting them
        // lets the test assert that none escaped, instead of their reaching the thread's
        // uncaught-exception path.
        RxJavaPlugins.setErrorHandler { thrown += it }
        try {
            // The server refuses POSTs to image/upload only inside this block. The runFor(1_000)
            // gives the failed response time to be handled before the refusal is lifted.
            AppTest.refusing("POST", "image/upload") { upload(); AppTest.runFor(1_000) }
        } finally {
            // The reset sits in finally so that a failure above cannot leave the collecting
            // handler installed for later tests in the same JVM.
            RxJavaPlugins.reset()
        }
        // Comparing against an empty list prints any caught throwables in the failure message.
        assertEquals(listOf<Throwable>(), thrown)
        // Clearing toasts makes the next assertion read a fresh toast rather than the one left by
        // the first empty tap.
        ShadowToast.reset()
        click(page.findViewById(R.id.tv_vip_enter_photo_next_step))
        // The refused upload must have left the slot empty, so next still rejects.
        assertEquals("请至少上传一张照片", toast())
        // This second run goes through with the server accepting the upload.
        upload()
        click(page.findViewById(R.id.tv_vip_enter_photo_next_step))
        runUntil { toast() == "照片已提交" }
        // A successful submit moves on to the dues screen.
        AppTest.started(PayVipActivity::class.java, 15_000)
        // On the server, the application status is now 1 and exactly one photo path starting with
        // img/ is stored; single() fails if there is more than one.
        assertEquals("1", Mine.mine.profileOf(id)["apply_status"])
        assertTrue((Mine.mine.profileOf(id)["enter_photos"] as List<*>).single().toString().startsWith("img/"))
    }

    /**
     * The agreement checkbox gates the next step. The pay dialog then shows the annual fee, and
     * paying stops at the WeChat toast with one unpaid member order recorded.
     */
    @Test
    fun duesGoThroughThePayDialogAndWeChatLeavesThemUnpaid() {
        val id = AppTest.signIn("13900000042")
        val page = open(scheme("member_apply_dues_pay"), PayVipActivity::class.java)
        runUntil { page.findViewById<TextView>(R.id.tv_vip_enter_pay_title).text == "个人会员 小着会员年费" }
        // The unit label pins the dues as yearly.
        assertEquals("/年", page.findViewById<TextView>(R.id.tv_vip_enter_pay_unit).text)
        click(page.findViewById(R.id.tv_vip_enter_pay_next_step))
        // Until the agreement is ticked, next only toasts.
        assertEquals("请阅读并同意小着会员协议", toast())
        // The box is set directly rather than clicked, since only its checked state matters for
        // the next tap.
        page.findViewById<CheckBox>(R.id.checkbox_vip_enter_pay).isChecked = true
        click(page.findViewById(R.id.tv_vip_enter_pay_next_step))
        // The pay dialog is an activity, so started returns its intent and AppTest.open builds it.
        val pay = AppTest.open(PayDialogActivity::class.java, AppTest.started(PayDialogActivity::class.java, 15_000))
        runUntil { AppTest.findText(pay.window.decorView, "¥1999.00") != null }
        click(pay.window.decorView, "立即支付")
        runUntil { toast() == wechatMissing }
        // Exactly one order exists on the account: kind member, amount 1999.00, paid false. The
        // server therefore created the dues order before the WeChat step stopped the payment.
        assertEquals(listOf("member", "1999.00", false), Mine.mine.orders(id).single().let { listOf(it["kind"], it["amount"], it["paid"]) })
        // the result page shows the dues order waiting for payment
        val result = open(scheme("member_apply_success"), PayResultActivity::class.java)
        // The title shows the waiting state because the account's only order is unpaid.
        runUntil { result.findViewById<TextView>(R.id.tv_pay_result_title).text == "等待支付" }
        // The content embeds the server's order_no, which proves the page is showing that same
        // order.
        assertEquals("订单 ${Mine.mine.orders(id).single()["order_no"]} 尚未完成微信支付", result.findViewById<TextView>(R.id.tv_pay_result_content).text)
    }

    /**
     * Choosing the second type (row 1, the 2999 option) must carry through to the dues screen, as
     * the family title and the 2999.00 amount.
     */
    @Test
    fun theChosenTypeSetsTheDues() {
        AppTest.signIn("13900000043")
        val page = open(scheme("member_category_pay"), PayChoiceActivity::class.java)
        val groups = page.findViewById<RecyclerView>(R.id.rv_pay_choice)
        // Row 1 can be read only once the adapter holds both groups.
        runUntil { groups.adapter?.itemCount == 2 }
        // click(root, text) finds the label and then climbs to its nearest parent with a click
        // listener, so the option's container is what gets tapped.
        click(row(groups, 1), "一年 ¥2999")
        click(page.findViewById(R.id.tv_pay_choice))
        val dues = AppTest.open(PayVipActivity::class.java, AppTest.started(PayVipActivity::class.java, 15_000))
        // The title differs from the personal one in the dues test, so the chosen group reached
        // the dues screen.
        runUntil { dues.findViewById<TextView>(R.id.tv_vip_enter_pay_title).text == "家庭会员 小着会员年费" }
        // The amount is checked with contains, so only the number itself is pinned.
        assertTrue(dues.findViewById<TextView>(R.id.tv_vip_enter_pay_amount).text.contains("2999.00"))
    }

    /**
     * An expired member books a shoot. The server answers with a gate code, and the app opens
     * DialogActivity carrying that code, which shows the expiry reminder with a renew option.
     */
    @Test
    fun membersOnlyActionsAnswerTheGateCodes() {
        val id = AppTest.signIn("13900000044")
        // An endsAt one second in the past makes the account a member whose term has already
        // ended. Mine.member sets memberStatus to 1 and stores member_end.
        Mine.member(id, endsAt = System.currentTimeMillis() - 1000)
        val rv = Mine.mineTab()
        // A date is picked first, by opening the date popup and confirming with its right button,
        // so the booking is not stopped for lacking a time.
        click(row(rv, 1).findViewById(R.id.view_shoot_date))
        runUntil { shadowOf(AppTest.app).latestPopupWindow?.isShowing == true }
        click(shadowOf(AppTest.app).latestPopupWindow.contentView.findViewById(R.id.tv_dialog_rightbtn))
        click(row(rv, 1).findViewById(R.id.tv_mine_shoot_btn))
        val expired = AppTest.open(DialogActivity::class.java, AppTest.started(DialogActivity::class.java, 15_000))
        // The code extra must equal the server's value for this case. Since 0 is the default when
        // the extra is missing, a missing code fails the check.
        assertEquals(4161222, expired.intent.getIntExtra("code", 0))
        // DialogActivity shows its content as a dialog, so the test finds it by its title text and
        // then checks that it offers renewal.
        runUntil { dialog("会员到期提醒") != null }
        assertTrue(AppTest.findText(dialog("会员到期提醒")!!.window!!.decorView, "立即续费") != null)
    }

    /**
     * The small-class home and its banners load, and a class series opens its detail page. The
     * class's web page enrols, and payment stops at WeChat with one unpaid order. A second
     * enrolment is then refused as full.
     */
    @Test
    fun aSmallClassIsChosenAndEnrollingLeavesAnUnpaidOrder() {
        val id = AppTest.signIn("13900000045")
        // json_params carries the title given to the page.
        val list = open(scheme("small_class_home", """{"title":"小班课"}"""), SmallClassActivity::class.java)
        runUntil { list.findViewById<TextView>(R.id.tv_class_list_title).text == "每周一课" }
        // Three banners are expected from the server's data.
        assertEquals(3, list.findViewById<RecyclerView>(R.id.rv_small_class_banner).adapter!!.itemCount)
        val series = list.findViewById<RecyclerView>(R.id.rv_small_class)
        // Two series are expected; row 1 holds its own nested list of classes.
        runUntil { series.adapter?.itemCount == 2 }
        // row is applied twice: first to the series list to get row 1, then to the RecyclerView
        // nested inside that row to get its first class.
        click(row(row(series, 1).findViewById(R.id.rv_pioneer_gift_goods_item), 0))
        val detail = AppTest.open(SmallClassDeatilActivity::class.java, AppTest.started(SmallClassDeatilActivity::class.java, 15_000))
        val classes = detail.findViewById<RecyclerView>(R.id.rv_small_detail)
        runUntil { classes.adapter?.itemCount == 1 }
        assertEquals("光线、构图与修图", detail.findViewById<TextView>(R.id.tv_small_detail_subtitle).text)
        // The absence of the reload label shows that the detail load did not fail.
        assertFalse(AppTest.texts(detail.window.decorView).contains("重新加载"))
        click(row(classes, 0))
        val web = AppTest.open(WebViewActivity::class.java, AppTest.started(WebViewActivity::class.java, 15_000))
        // the class page's enrol button
        val page = PageEngine(web.findViewById(R.id.web_view_activity)).load()
        page.tap("报名")
        val pay = AppTest.open(SmallClassPayDialogActivity::class.java, AppTest.started(SmallClassPayDialogActivity::class.java, 15_000))
        runUntil { AppTest.findText(pay.window.decorView, "¥129.00") != null }
        click(pay.window.decorView, "立即支付")
        runUntil { toast() == wechatMissing }
        // The account holds one order: kind small_class, amount 129.00, unpaid. single() also
        // fails if any other order were on this account.
        assertEquals(listOf("small_class", "129.00", false), Mine.mine.orders(id).single().let { listOf(it["kind"], it["amount"], it["paid"]) })
        // the only seat is taken
        page.tap("报名")
        // The second enrol is answered with the full-class toast, because the first enrolment
        // holds the class's only seat.
        runUntil { toast() == "该课程已满员" }
        // either answer ends the enrolment's wait: the page is not left behind its loading dialog
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing })
    }
}
