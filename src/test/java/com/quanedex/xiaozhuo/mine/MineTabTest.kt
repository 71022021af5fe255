/*
 * Exercises the Mine tab's list rows against the local test server. The header row covers the
 * name, the layout and the daily check-in. The shoot row covers the booking date and the member
 * gate, and the invitation row covers its field checks. Each test signs in its own number and
 * opens the tab through Mine.mineTab, which waits for all seven rows. It then reads rows by
 * position with Mine.row, asserting both the visible text and what the server stored on the
 * account or profile.
 */
package com.quanedex.xiaozhuo.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.stub.server.StartHandlers
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.mine.Mine.click
import com.quanedex.xiaozhuo.mine.Mine.dialog
import com.quanedex.xiaozhuo.mine.Mine.row
import com.quanedex.xiaozhuo.mine.Mine.toast
import com.quanedex.xiaozhuo.ui.dialog.DialogActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Mine tab (MineFragment in Main2Activity): the user's summary, check-in, shoot booking, invitations. */
@RunWith(RobolectricTestRunner::class)
class MineTabTest {
    /**
     * One server serves the whole class; tests stay apart through distinct numbers, not through a
     * reset.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    /**
     * Signs in and opens the tab. The tests that also need the account id sign in first themselves
     * and then call this with the same number.
     */
    private fun mineTab(mobile: String): RecyclerView {
        AppTest.signIn(mobile)
        return Mine.mineTab()
    }

    @Test
    fun mineTabShowsTheUserAndChecksInOncePerDay() {
        val id = AppTest.signIn("13900000011")
        val rv = mineTab("13900000011")
        assertEquals("小着用户0011", row(rv, 0).findViewById<TextView>(R.id.tv_mine_name).text)
        // the list fills its refresh layout, and the loaded tab shows no reload label
        assertTrue(rv.height > rv.rootView.height / 2)
        assertFalse(AppTest.texts(rv.rootView).contains("重新加载"))
        assertEquals("申请成为小着会员，上传照片即可申请", row(rv, 0).findViewById<TextView>(R.id.tv_mine_no_vip_recharge).text)
        // A non-member sees the apply text and no member number.
        assertFalse(row(rv, 0).findViewById<View>(R.id.tv_mine_vip_num).isShown)
        // the tapped fans, follow and avatar-button areas hold their views, so they have a height
        assertTrue(listOf(R.id.ll_fans, R.id.ll_follow, R.id.tv_avatar_button).all { row(rv, 0).findViewById<View>(it).height > 0 })
        // The first check-in earns one orange and adds today's day key to the account's
        // clockInDays.
        click(row(rv, 0).findViewById(R.id.img_mine_punch))
        runUntil { toast() == "打卡成功，获得1个橙子" }
        // StartHandlers.day with offset 0 gives today's key in the same form the server stores.
        assertTrue(Mine.account(id).clockInDays.contains(StartHandlers.day(System.currentTimeMillis(), 0)))
        runUntil { row(rv, 0).findViewById<TextView>(R.id.tv_mine_punch).text == "打卡1天" }
        // once a day: the stand-in refuses a second check-in with its message
        click(row(rv, 0).findViewById(R.id.tv_mine_punch))
        // A second tap on the same day is refused by the server with its own message.
        runUntil { toast() == "今天已经打过卡了" }
    }

    /**
     * The booking button first asks for a date. For a non-member it then opens the join window
     * through DialogActivity. Once the account is a member, booking succeeds, the row shows the
     * booked time and the date button is hidden.
     */
    @Test
    fun membersBookAShootTimeOthersMeetTheJoinWindow() {
        val id = AppTest.signIn("13900000012")
        val rv = mineTab("13900000012")
        click(row(rv, 1).findViewById(R.id.tv_mine_shoot_btn))
        assertEquals("请选择预约时间", toast())
        // The tappable date area must match the date button's height, so that taps on it land.
        assertEquals(row(rv, 1).findViewById<View>(R.id.tv_mine_shoot_date_btn).height, row(rv, 1).findViewById<View>(R.id.view_shoot_date).height)
        click(row(rv, 1).findViewById(R.id.view_shoot_date))
        runUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        click(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.tv_dialog_rightbtn))
        click(row(rv, 1).findViewById(R.id.tv_mine_shoot_btn))
        // not a member: the stand-in's code opens the join window
        assertEquals(4133205, AppTest.started(DialogActivity::class.java, 15_000).getIntExtra("code", 0))
        // Membership is changed on the server only, and the next tap is already answered as for a
        // member.
        Mine.member(id)
        click(row(rv, 1).findViewById(R.id.tv_mine_shoot_btn))
        runUntil { dialog("预约成功") != null }
        val booked = Mine.mine.profileOf(id)["appointment_id"] as String
        // The label must end with characters 8 and 9 of appointment_id, a colon, and then the
        // rest. For example, if the id's characters from 8 on are 1530, the label must end with
        // 15:30.
        runUntil { row(rv, 1).findViewById<TextView>(R.id.tv_mine_shoot_date).text.endsWith(booked.substring(8, 10) + ":" + booked.substring(10)) }
        assertFalse(row(rv, 1).findViewById<View>(R.id.tv_mine_shoot_date_btn).isShown)
    }

    /**
     * Each missing field is reported in order: name, then job, then date. After that a
     * confirmation dialog appears, and confirming stores one invitation on the profile with
     * today's day as the visit time.
     */
    @Test
    fun aMemberInvitesAFriendWithNameJobAndDate() {
        val id = AppTest.signIn("13900000013")
        Mine.member(id)
        val rv = mineTab("13900000013")
        val invite = row(rv, 2)
        click(invite.findViewById(R.id.tv_mine_invite_btn))
        assertEquals("请填写好友姓名", toast())
        invite.findViewById<EditText>(R.id.et_mine_invite_name).setText("王小二")
        click(invite.findViewById(R.id.tv_mine_invite_btn))
        assertEquals("请填写好友职业", toast())
        invite.findViewById<EditText>(R.id.et_mine_invite_work).setText("设计师")
        click(invite.findViewById(R.id.tv_mine_invite_btn))
        assertEquals("请选择到店时间", toast())
        // The date area needs a height to receive the tap.
        assertTrue(invite.findViewById<View>(R.id.rl_mine_invite_date).height > 0)
        click(invite.findViewById(R.id.rl_mine_invite_date))
        // Confirming the popup with its right button keeps today's date, as the stored visit time
        // later shows.
        click(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.tv_dialog_rightbtn))
        // The row is fetched afresh through row, which scrolls position 2 into view first.
        click(row(rv, 2).findViewById(R.id.tv_mine_invite_btn))
        click(assertDialog("确认邀请吗？").window!!.decorView, "确认")
        runUntil { toast() == "邀请成功，已通知门店" }
        val invitation = (Mine.mine.profileOf(id)["invitations"] as List<*>).single() as Map<*, *>
        assertEquals(listOf("王小二", "设计师", StartHandlers.day(System.currentTimeMillis(), 0)),
            listOf(invitation["user_name"], invitation["user_job"], invitation["user_visit_time"]))
    }

    /**
     * Fails with a message naming the text when no showing dialog contains it, instead of a bare
     * NullPointerException from the !!.
     */
    private fun assertDialog(text: String) = dialog(text).also { assertNotNull("no dialog showing $text", it) }!!
}
