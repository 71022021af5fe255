/*
 * Handles every action raised by the mine list adapter on behalf of MineFragment, reaching into
 * the fragment's activity, view model and views. Session clicks open a screen or chat, and some of
 * them also refresh or mark sessions read. Delete clicks raise a confirmation dialog whose buttons
 * share a reference to it. Button clicks either start a view model request, build a 31-day
 * invitation date list for the fragment's popup, or scroll the list. The scan action configures
 * the fragment's camera permission request and then fires it. Every path uses !! on the fragment's
 * activity, context or view, so it must only run while the fragment is attached.
 */
package com.quanedex.xiaozhuo.ui.mine

import android.Manifest
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.ToastUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.friendrequest.FriendRequestListActivity
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.im.session.bean.Session
import com.quanedex.xiaozhuo.ui.mine.adapter.MineAdapter
import com.quanedex.xiaozhuo.ui.mine.bean.InvitationDateBean
import com.quanedex.xiaozhuo.ui.topicnotify.TopicNotifyListActivity
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.internal.Ref

class SetAdapterCallBack(val fragment: MineFragment) : MineAdapter.MineCallBack {
    override fun onSessionItemClick(session: Session) {
        // Ids "0" and "1" open the two notification lists and reload sessions, "3333" opens a chat
        // keyed by the id itself, and any other id opens a chat with toId and marks it read.
        when(session.id) {
            "0" -> {
                fragment.activity!!.startActivity(Intent(fragment.activity!!,FriendRequestListActivity::class.java))
                            fragment.mViewModel.requestSessionsForFirst()
            }
            "1" -> {
                fragment.activity!!.startActivity(Intent(fragment.activity!!,TopicNotifyListActivity::class.java))
                fragment.mViewModel.requestSessionsForFirst()
            }
            "3333" -> ChatActivity.open(fragment.activity!!,session.id.toLong())
            else -> {
                // toId must be non-null here or the !! throws before the chat opens.
                ChatActivity.open(fragment.activity!!,session.toId!!)
                            fragment.mViewModel.updateMessageRead(session.toId.toString())
            }
        }
    }

    override fun onSessionDeleteClick(session: Session) {
        // The click handlers need the dialog, which only exists after build()
        val commonDialog = Ref.ObjectRef<CommonDialog>()
        commonDialog.element = CommonDialog.Builder(fragment.activity!!)
            .title(
                fragment.getString(R.string.delete_session_confirm_title),
                fragment.resources.getColor(R.color.common_333333), true)
            .content(
                fragment.getString(R.string.delete_session_confirm_content), fragment.resources.getColor(
                    R.color.common_999999))
            .leftBtn(fragment.getString(R.string.cancel), fragment.resources.getColor(R.color.common_999999), fragment.resources.getColor(R.color.white),
                SessionCancelListener(commonDialog)
            )
            .rightBtn(
                fragment.getString(R.string.confirm), fragment.resources.getColor(R.color.main_color),
                fragment.resources.getColor(R.color.white),
                SessionDeleteListener(
                    this,
                    commonDialog, session
                )
            ).build()
        // Back presses and outside touches cannot close the dialog, so it closes only through its
        // buttons' listeners.
        commonDialog.element.setCancelable(false)
        commonDialog.element.setCanceledOnTouchOutside(false)
        commonDialog.element.show()

    }

    /**
     * All four strings are passed straight on to the fragment's dialog.
     */
    override fun callInviteBack(name: String, work: String, date: String, d: String) {
        fragment.showDialog(name,work,date,d)

    }

    override fun callDateBack(appointmentId: String) {
        // An empty id means no time was chosen, so the user gets a toast and no request is sent.
        if (appointmentId != "") {
            fragment.mViewModel.requestAppointment(appointmentId)
        }else{
            ToastUtil.show(fragment.context!!,"请选择预约时间")
        }
    }

    /**
     * Unknown button types fall through every branch and do nothing.
     */
    override fun callBack(btnType: String) {

        if (btnType == "date") {
            fragment.mViewModel.requestDateData()
        }else if (btnType == "invitation") {
            // cal walks forward one day per loop, while todayData stays fixed so that each date
            // can be compared with today.
            var data:MutableList<InvitationDateBean> = ArrayList()
            var cal: Long = System.currentTimeMillis()
            var todayData = System.currentTimeMillis()
            var sdf = SimpleDateFormat("yyyy")
            var sdf1 = SimpleDateFormat("MM")
            var sdf2 = SimpleDateFormat("dd")
            // Pattern "E" gives a short weekday in the default locale, so the mapping below only
            // rewrites the Chinese short forms and leaves others unchanged.
            var sdf3 = SimpleDateFormat("E")
            // Build the selectable dates for today and the following 30 days
            for (i in 0..30){
                val date = Date(cal)
                var month = sdf1.format(date).toString()
                var day = sdf2.format(date).toString()
                var weekDay = sdf3.format(date)
                if (weekDay.equals("周一")) weekDay = "星期一"
                else if (weekDay.equals("周二")) weekDay = "星期二"
                else if (weekDay.equals("周三")) weekDay = "星期三"
                else if (weekDay.equals("周四")) weekDay = "星期四"
                else if (weekDay.equals("周五")) weekDay = "星期五"
                else if (weekDay.equals("周六")) weekDay = "星期六"
                else if (weekDay.equals("周日")) weekDay = "星期日"
                val year = sdf.format(date)
                val mInvitationDateBean = InvitationDateBean()
                // Only a date with the same year, month and day as today gets the "今天" label,
                // which in practice is the first entry, at i equal to 0.
                if (sdf1.format(todayData).toInt() == month.toInt() && sdf2.format(todayData).toInt() == day.toInt()
                    && sdf.format(todayData).toInt() == year.toInt()){
                    mInvitationDateBean.date = "今天"
                    mInvitationDateBean.d = "今天"
                }else{
                    if (month.length == 1){
                        month = "0" + month
                    }
                    if (day.length == 1){
                        day = "0" + day
                    }
                    // d is the long label with 月 and 日, and date is the short dash form; both end
                    // with the full weekday in brackets.
                    mInvitationDateBean.d = month + "月" + day + "日（" + weekDay + "）"
                    mInvitationDateBean.date = month + "-" + day + "（" + weekDay + "）"
                }
                // The first entry starts selected, which matches the single-selection rule in
                // InvitationDateSelectCallBack.
                if (i == 0)
                    mInvitationDateBean.isSelect = true
                else
                    mInvitationDateBean.isSelect = false
                // inviteDate always uses the numeric year-month-day, even for the entry labelled
                // as today.
                mInvitationDateBean.inviteDate = year + "-" + month + "-" + day
                data.add(mInvitationDateBean)
                // 24*3600*1000 is 86,400,000 ms, one day, which fits in Int before it is added to
                // the Long.
                cal += 24*3600*1000
            }
            fragment.showInvitationDateShop(data)

        }else if (btnType == "punch") {
            // The punch button only triggers the view model request; the outcome is handled
            // elsewhere.
            fragment.mViewModel.requestClickIn()
        }else if (btnType == "message") {
            // Scrolls to the row after msgPosition; fragment.view!! throws if the view has not
            // been created yet.
            fragment.view!!.findViewById<RecyclerView>(R.id.rv_mine).scrollToPosition(fragment.msgPosition + 1)
        }
    }

    /**
     * The callback and permission are stored on the fragment first because requestPermissions
     * takes no arguments and works from that state.
     */
    override fun callScan() {
        fragment.fpermissionCallBack = ScanPermissionCallBack(this)
        fragment.setPermissions(Manifest.permission.CAMERA,"请到设置中开启" + XiaoZhuoApplication.app_name + "相机权限")
        fragment.requestPermissions()
    }
}
