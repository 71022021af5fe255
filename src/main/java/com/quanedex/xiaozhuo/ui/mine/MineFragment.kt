/*
 * Builds a "mine" screen from five results loaded separately through MineViewModel: user data,
 * gifts, orders, small-class orders and sessions. Each LiveData observer caches its result and
 * raises a shared counter. setAdapter builds the RecyclerView adapter only after the fifth
 * accepted result and refreshes it on each later one. EventBus events for new messages and login
 * status trigger more requests. Popups for picking an appointment date or an invitation date, and
 * the confirmation dialogs, write the chosen values back into the adapter.
 */
package com.quanedex.xiaozhuo.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.dialog.ClickInDialog
import com.quanedex.xiaozhuo.ui.dialog.DialogActivity
import com.quanedex.xiaozhuo.ui.dialog.GifImageDialog
import com.quanedex.xiaozhuo.ui.gift.GiftListDialogModel
import com.quanedex.xiaozhuo.ui.gift.MsgGiftData
import com.quanedex.xiaozhuo.ui.im.session.bean.Session
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.ui.mine.adapter.DateLeftAdapter
import com.quanedex.xiaozhuo.ui.mine.adapter.DateRightAdapter
import com.quanedex.xiaozhuo.ui.mine.adapter.InvitationAdapter
import com.quanedex.xiaozhuo.ui.mine.adapter.MineAdapter
import com.quanedex.xiaozhuo.ui.mine.bean.DateItem
import com.quanedex.xiaozhuo.ui.mine.bean.InvitationDateBean
import com.quanedex.xiaozhuo.ui.mine.bean.MineBean
import com.quanedex.xiaozhuo.ui.mine.bean.MineGiftItem
import com.quanedex.xiaozhuo.ui.mine.bean.MsgTipsEvent
import com.quanedex.xiaozhuo.ui.mine.bean.SmallClassOrderItem
import com.quanedex.xiaozhuo.ui.order.bean.OrderListBean
import com.quanedex.xiaozhuo.utils.event.NewMessageEvent
import com.quanedex.xiaozhuo.utils.params.PublicParams
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.jvm.internal.Ref

@Suppress("DEPRECATED_IDENTITY_EQUALS")
class MineFragment : BaseFragment() {

    /**
     * Index of the date currently marked in the left list of the date popup. The right list's
     * callback changes time slots only under this date.
     */
    private var leftPosition: Int = 0
    /**
     * Latest accepted user data. setAdapter pushes it into the adapter and takes msgPosition from
     * its list.
     */
    private var mineDate: MineBean? = null
    private var orderDate: OrderListBean? = null
    private var sessionDate: List<Session>? = null
    private var mineAdapter: MineAdapter? = null
    /**
     * Assigned in initPage. Reading it earlier, including through getLifecycleObserver, throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mViewModel: MineViewModel
    internal lateinit var gifImageDialog: GifImageDialog
    /**
     * Index in the user data list of the first entry whose type is "msg", or -1 if there is none.
     * setAdapter scrolls to this index plus one.
     */
    var msgPosition: Int = 0
    private var giftData: List<MineGiftItem>? = null
    private var smallClassOrderData: List<SmallClassOrderItem>? = null

    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }



    /**
     * Set by scrollToMsg when no adapter exists yet. setAdapter uses it for one scroll and then
     * clears it.
     */
    private var isScrollToMsg: Boolean = false

    /**
     * Lets the server's alert dialog show once. The mineData observer clears it, and a successful
     * login event sets it again.
     */
    private var isShowAlart = true

    override fun getViewPage(): Int {
        return R.layout.mine_fragment
    }

    /**
     * Counts accepted results from the five data observers, not distinct sources. For example,
     * user data arriving twice plus three other results also reaches 5 and triggers setAdapter.
     */
    private var flag: Int = 0
    internal var clickInDialog: ClickInDialog? = null

    /**
     * Order matters here: the view model must be created before any observer is attached. The
     * loading dialog shown here is closed by a successful user-data result or by any mFinishLoad
     * emission.
     */
    override fun initPage() {
        activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Registration is what lets onNewMessage and onEvent receive NewMessageEvent and
        // LoginStatusBean posts.
        EventBus.getDefault().register(this)
        // The view model is scoped to this fragment and built with the application-based
        // AndroidViewModelFactory.
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)).get(MineViewModel::class.java)
        showLoadingDialog()
        // Pull-to-refresh and load-more are both switched off, so new data comes only through
        // requestData and the event handlers.
        requireView().findViewById<SmartRefreshLayout>(R.id.mine_swiperefresh).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.mine_swiperefresh).setEnableRefresh(false)
        mViewModel.mineData.observe(this, Observer {
            // Only a success code with a non-empty list is accepted. Other results leave the
            // cached data, the counter and the loading dialog unchanged.
            if (it.error_code == 0 && it.data?.list!!.isNotEmpty()) {
                XiaoZhuoApplication.official_account_id = it.data?.official_account_id!!
                if (it.data?.alert_info != null && it.data?.alert_info?.text != null && isShowAlart) {
                    // The variable is declared before the builder runs so the button's listener
                    // can capture it and dismiss the dialog it belongs to.
                    var commonDialog: CommonDialog? = null
                    commonDialog = CommonDialog.Builder(context!!)
                            .title(it.data?.alert_info?.text!!, resources.getColor(R.color.common_333333), true).leftBtn(it.data?.alert_info?.button_text!!, resources.getColor(R.color.main_color), resources.getColor(R.color.white), View.OnClickListener { commonDialog?.dismiss() }).build()
                    commonDialog.show()
                    isShowAlart = false
                }
                mineDate = it;
                flag++
                if (flag > 4) {
                    setAdapter()
                }
                dismissLoadingDialog()
                XiaoZhuoApplication.account.avatar = it.data?.avatar
                // Posts true when the server reports unread messages and false otherwise, so
                // subscribers always get the current state.
                if (it.data?.not_read_count!! > 0) {
                    EventBus.getDefault().post(MsgTipsEvent(true))
                } else {
                    EventBus.getDefault().post(MsgTipsEvent(false))
                }
            }
        })
        // Accepts only a success code with non-null data, and caches the gift list for setAdapter.
        mViewModel.giftData.observe(this, Observer {
            if (it.error_code == 0 && it.data != null) {
                giftData = it.data?.list!!
                flag++
                if (flag > 4) {
                    setAdapter()
                }
            }
        })
        mViewModel.orderData.observe(this, Observer {
            if (it.error_code == 0 && it.data != null) {
                orderDate = it
                flag++
                if (flag > 4) {
                    setAdapter()
                }
            }
        })
        mViewModel.smallClassOrderData.observe(this, Observer {
            if (it.error_code == 0 && it.data != null) {
                smallClassOrderData = it.data?.list
                flag++
                if (flag > 4) {
                    setAdapter()
                }
            }
        })
        // A null session list is ignored. Any non-null list, even an empty one, counts toward the
        // counter.
        mViewModel.mineSessions.observe(this, Observer {
            if (it != null) {
                sessionDate = it
                flag++
                if (flag > 4) {
                    setAdapter()
                }
            }
        })
        // Opens the date picker only for a non-empty list. showDateShop depends on this, because
        // it reads the first element directly.
        mViewModel.dateData.observe(this, Observer {
            if (it.data != null && it.error_code == 0 && it.data?.list!!.size > 0) {
                showDateShop(it.data?.list!!)
            }
        })
        // After a successful booking, user data is requested again so the screen reflects the
        // appointment, and a confirmation dialog is shown.
        mViewModel.appointmentData.observe(this, Observer {
            if (it.error_code == 0) {
                mViewModel.requestMineData()
                // lateinit lets the dismiss listener refer to the dialog before build() assigns
                // it.
                lateinit var commonDialog: CommonDialog
                commonDialog = CommonDialog.Builder(activity!!)
                        .title("预约成功", resources.getColor(R.color.common_333333), true)
                        .content("我们很期待为你拍摄，记得准时到哦！")
                        .leftBtn("知道了", resources.getColor(R.color.main_color), resources.getColor(R.color.white), View.OnClickListener { commonDialog.dismiss() })
                        .build()
                commonDialog.show()
            }
        })
        // Shows the failure layout when the value is true and hides it when false. Its reload
        // button runs requestData again.
        mViewModel.failed.observe(this, Observer {
            if (it) {
                requireView().findViewById<LinearLayout>(R.id.ll_mine_failed).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_mine_failed).visibility = View.GONE
            }
        })
        mViewModel.mFinishLoad.observe(this, Observer {
            dismissLoadingDialog()
        })
        requireView().findViewById<TextView>(R.id.tv_mine_reload).clickDelay {
            requestData()
        }
        // On success, the adapter's invite date is reset to three empty strings. The server
        // message is shown as a toast unless the code is one of the five listed codes, and that
        // happens whether the call succeeded or not.
        mViewModel.inviteData.observe(this, Observer {
            if (it.error_code == 0) {
                mineAdapter?.setinviteDate("", "", "")
                mineAdapter?.notifyDataSetChanged()
            }
            if (it.error_code != 4161222 && it.error_code != 4190027 && it.error_code != 4133205 && it.error_code != 4161240 && it.error_code != 4161241) {
                ToastUtil.show(activity!!, it.message)
            }
        })
        // Click-in results go to ClickInObserver, which is given this fragment.
        mViewModel.clickInData.observe(this, ClickInObserver(this))
    }

    /**
     * MAIN thread mode runs the handler on the UI thread. It does nothing while the fragment is
     * hidden or the token is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(newMessageEvent: NewMessageEvent) { //在ui线程执行
        if (!isHidden) {
            if (!XiaoZhuoApplication.account.token.isNullOrEmpty()) {
                // Sessions and user data are requested again. The session result raises the
                // counter once more.
                mViewModel.requestSessionsForFirst()
                mViewModel.requestMineData()
                // The message is marked as read only when the event names an account.
                if (newMessageEvent.accountId != null) {
                    mViewModel.updateMessageRead(newMessageEvent.accountId!!)
                }
            }

        }
    }

    /**
     * 请求页面所有数据
     */
    private fun requestData() {
        // Runs only while the fragment is visible and a token exists. Each of the five requests,
        // if it succeeds, reaches an observer that raises the counter.
        if (!isHidden && !XiaoZhuoApplication.account.token.isNullOrEmpty()) {
            mViewModel.requestMineData()
            mViewModel.requestGiftData()
            mViewModel.requestOrder()
            mViewModel.requestSmallClassOrderData()
            mViewModel.requestSessionsForFirst()
        }
    }

    /**
     * On the first call it creates the adapter, fills it from whatever caches are non-null, and
     * attaches it with a linear layout manager. On later calls it refills the existing adapter and
     * notifies it. Both paths then replace the callback and apply any pending scroll.
     */
    private fun setAdapter() {
        if (mineAdapter != null) {
            if (mineDate != null && mineDate?.data?.list!!.size > 0) {
                mineAdapter!!.setMineData(mineDate!!)
                // Gives -1 when no list entry has type "msg". It is recomputed whenever mine data
                // is set on the adapter.
                msgPosition = mineDate?.data?.list!!.indexOfFirst { it!!.type == "msg" }
            }
            if (sessionDate != null) {
                mineAdapter!!.setSessionData(sessionDate!!, mViewModel.hasMoreUnread.value!!)
            }
            if (orderDate != null) {
                mineAdapter!!.setOrderData(orderDate!!)
            }
            if (giftData != null) {
                mineAdapter!!.setGiftData(giftData!!)
            }
            if (smallClassOrderData != null) {
                mineAdapter!!.setSmallClassData(smallClassOrderData!!)
            }
            // A full refresh, because any of the five sections may have changed.
            mineAdapter!!.notifyDataSetChanged()
        } else {
            mineAdapter = MineAdapter(activity!!)
            if (mineDate != null && mineDate?.data?.list!!.size > 0) {
                mineAdapter!!.setMineData(mineDate!!)
                msgPosition = mineDate?.data?.list!!.indexOfFirst { it!!.type == "msg" }
            }
            if (sessionDate != null) {
                mineAdapter!!.setSessionData(sessionDate!!, mViewModel.hasMoreUnread.value!!)
            }
            if (orderDate != null) {
                mineAdapter!!.setOrderData(orderDate!!)
            }
            if (giftData != null) {
                mineAdapter!!.setGiftData(giftData!!)
            }
            if (smallClassOrderData != null) {
                mineAdapter!!.setSmallClassData(smallClassOrderData!!)
            }
            // The layout manager and adapter are attached only once, when the adapter is first
            // created.
            requireView().findViewById<RecyclerView>(R.id.rv_mine).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rv_mine).adapter = mineAdapter
        }

        // The callback is replaced on every call, so it always refers to this fragment.
        mineAdapter?.mineCallBack = SetAdapterCallBack(this)
        if (isScrollToMsg) {
            // Example: a "msg" entry at index 3 gives position 4. If no such entry exists,
            // msgPosition is -1 and the list scrolls to position 0.
            requireView().findViewById<RecyclerView>(R.id.rv_mine).scrollToPosition(msgPosition + 1)
            isScrollToMsg = false
        }
    }

    /**
     * Holds the invitation confirmation dialog so its button listeners can dismiss it. Each
     * showDialog call replaces it.
     */
    private lateinit var commonDialog: CommonDialog


    /**
     * The text uses name and d. Confirming dismisses the dialog and sends name, work and date to
     * requestInvite. The result arrives through the inviteData observer.
     */
    internal fun showDialog(name: String, work: String, date: String, d: String) {
        val str = "你的好友${name}，预计${d}到店，请记得提醒你的好友。"
        commonDialog = CommonDialog.Builder(activity!!)
                .title("确认邀请吗？", resources.getColor(R.color.common_333333), true)
                .content(str, resources.getColor(R.color.common_333333))
                .leftBtn("取消", resources.getColor(R.color.common_666666), resources.getColor(R.color.white), object : View.OnClickListener {
                    override fun onClick(it: View) {
                        commonDialog.dismiss()
                    }
                })
                .rightBtn("确认", resources.getColor(R.color.main_color), resources.getColor(R.color.white), object : View.OnClickListener {
                    override fun onClick(it: View) {
                        commonDialog.dismiss()
                        mViewModel.requestInvite(name, work, date)
                    }
                })
                .build()
        commonDialog.show()
    }

    /**
     * No thread mode is given, so EventBus uses POSTING, and the handler runs on the thread that
     * posted the event.
     */
    @Subscribe
    fun onEvent(event: LoginStatusBean) {
        // A true flag sets the alert dialog to show again and requests user data again. It fetches
        // unreceived gifts only when logged in and attached to an activity.
        if (event.b) {
            Log.d("XXXXXXXXXXXXX", MineFragment::class.java.name)
            isShowAlart = true;
            mViewModel.requestMineData()
            if (XiaoZhuoApplication.account.isLogin()) {
                if (activity != null) {
                    ModelManager.getModel(GiftListDialogModel::class.java).getUnReceivedGiftList(PublicParams.getParamsMap(), object : ICallBack.CallBackImpl<ResponseBean<MsgGiftData>>() {
                        override fun onNext(data: ResponseBean<MsgGiftData>?) {
                            if (data != null && data.error_code == 0) {
                                val data1 = data.data!!
                                // Merges the received gifts into the global list and skips any
                                // gift whose msg_id is already there, so repeated events do not
                                // add duplicates.
                                for (data2 in data1.gift_list) {
                                    val optional = XiaoZhuoApplication.listGift.firstOrNull { it.msg_id == data2.msg_id }
                                    if (optional == null) {
                                        XiaoZhuoApplication.listGift.add(data2)
                                    }
                                }
                                // Only the first gift in the global list is handed to
                                // DialogActivity, as its coupon id and msg_id.
                                // FLAG_ACTIVITY_NEW_TASK is set on the intent.
                                if (XiaoZhuoApplication.listGift.size > 0 && activity != null) {
                                    val intent = Intent(activity, DialogActivity::class.java)
                                    intent.putExtra("code", 666666)
                                    intent.putExtra("message", XiaoZhuoApplication.listGift[0].gift_info.coupon_id)
                                    intent.putExtra("msg_id", XiaoZhuoApplication.listGift[0].msg_id)
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                }

                            }
                        }

                    })

                }
            }

        }
    }

    /**
     * Becoming visible requests data again. This complements the isHidden check inside
     * requestData.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            requestData()
        }
    }

    /**
     * Shows a bottom popup listing invitation dates. The right button passes the chosen date into
     * the adapter, and the left button only closes the popup.
     */
    internal fun showInvitationDateShop(data: List<InvitationDateBean>) {
        // The popup variable starts null, so a new PopupWindow is always created here. A new
        // window is not yet showing, so the else branch always displays it.
        var popupWindow: PopupWindow? = null
        val view = (context as AppCompatActivity).layoutInflater.inflate(R.layout.layout_invitation_date_dialog, null)// popupWindow布局文件
        val tv_left = view.findViewById<TextView>(R.id.tv_dialog_leftbtn)
        val tv_right = view.findViewById<TextView>(R.id.tv_dialog_rightbtn)
        val rv = view.findViewById<RecyclerView>(R.id.rv_invitation_date)

        val invitationAdapter = InvitationAdapter(context!!)
        invitationAdapter.setData(data)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = invitationAdapter
        // The adapter callback receives the same data list, so selections it makes are visible to
        // the right button below.
        invitationAdapter.invitationCallBack = InvitationDateSelectCallBack(data, invitationAdapter)
        val rooView = (context as AppCompatActivity).layoutInflater.inflate(R.layout.mine_fragment, null)
        if (popupWindow == null) {
            popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popupWindow.animationStyle = R.style.animTranslate
            popupWindow.isOutsideTouchable = true
        }
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            popupWindow.showAtLocation(rooView, Gravity.BOTTOM, 0, 0)
        }
        // Dims the host window to alpha 0.6. The dismiss listener sets alpha back to 1 however the
        // popup is closed.
        darkenBackground(0.6f, context as Activity)
        popupWindow.setOnDismissListener {
            darkenBackground(1f, context!! as Activity)
        }
        // The popup is wrapped in a Ref.ObjectRef for the dismiss click handler.
        tv_left.clickDelay(InvitationDateShopDismissClick(Ref.ObjectRef<PopupWindow>().apply { element = popupWindow }))
        tv_right.clickDelay {
            val size = data.size
            var date = ""
            var d = ""
            var inviteDate = ""
            // If several entries are selected, the last one wins. If none is selected, three empty
            // strings reach the adapter.
            for (i in 0 until size) {
                if (data[i].isSelect) {
                    date = data[i].date!!
                    inviteDate = data[i].inviteDate!!
                    d = data[i].d!!
                }
            }
            mineAdapter?.setinviteDate(date, inviteDate, d)
            mineAdapter?.notifyDataSetChanged()
            popupWindow.dismiss()
        }
    }

    /**
     * 显示选日期弹框
     */
    private fun showDateShop(data: List<DateItem>) {
        // Shows a two-column picker with dates on the left and their time slots on the right. The
        // right button hands the selected date, time and id to the adapter.
        var popupWindow: PopupWindow? = null
        val view = (context as AppCompatActivity).layoutInflater.inflate(R.layout.layout_mine_date_dialog, null)// popupWindow布局文件
        val tv_left = view.findViewById<TextView>(R.id.tv_dialog_leftbtn)
        val tv_right = view.findViewById<TextView>(R.id.tv_dialog_rightbtn)
        val rv_left = view.findViewById<RecyclerView>(R.id.rv_date_left)
        val rv_right = view.findViewById<RecyclerView>(R.id.rv_date_right)
        // The first date starts selected, and leftPosition is set to 0 to point to it.
        leftPosition = 0
        data?.get(0)?.isLeftSelect = true
        // For each date, only the first slot whose optional equals 1 is preselected. For example,
        // slots with optional [0, 1, 1] preselect index 1. Dates with no such slot start with
        // nothing selected.
        for (i in 0 until data.size) {
            for (j in 0 until data[i].appointment_time_list!!.size) {
                if (data[i].appointment_time_list!![j].optional != null && data[i].appointment_time_list!![j].optional == 1) {
                    data[i].appointment_time_list!![j].isRightSelect = true
                    break
                }
            }
        }
        val dateRightAdapter = DateRightAdapter(context!!)
        dateRightAdapter.setData(data[0].appointment_time_list)
        rv_right.layoutManager = LinearLayoutManager(activity)
        rv_right.adapter = dateRightAdapter
        // Only the slots of the date at leftPosition are changed, so exactly slot p is selected
        // under that date. Other dates keep their own selections.
        dateRightAdapter.rightCallBack = object : DateRightAdapter.RightCallBack {
            override fun callBack(p: Int) {
                for (i in 0 until data.size) {
                    if (i == leftPosition) {
                        for (j in 0 until data[i].appointment_time_list!!.size) {
                            data[i].appointment_time_list!![j].isRightSelect = p == j
                        }
                    }
                }
                dateRightAdapter.notifyDataSetChanged()
            }
        }
        val dateLeftAdapter = DateLeftAdapter(data, context!!)
        rv_left.layoutManager = LinearLayoutManager(activity)
        rv_left.adapter = dateLeftAdapter
        // Marks date p as the only selected date and swaps its time slots into the right list.
        // Both lists are refreshed.
        dateLeftAdapter.leftCallBack = object : DateLeftAdapter.LeftCallBack {
            override fun callBack(p: Int) {
                leftPosition = p
                for (i in 0 until data.size) {
                    data[i].isLeftSelect = p == i
                }
                dateRightAdapter.setData(data[p].appointment_time_list)
                dateRightAdapter.notifyDataSetChanged()
                dateLeftAdapter.notifyDataSetChanged()
            }
        }
        val rooView = (context as AppCompatActivity).layoutInflater.inflate(R.layout.mine_fragment, null)
        if (popupWindow == null) {
            popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popupWindow.animationStyle = R.style.animTranslate
            popupWindow.isOutsideTouchable = true
        }
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            popupWindow.showAtLocation(rooView, Gravity.BOTTOM, 0, 0)
        }
        // Same dimming as the invitation popup: alpha 0.6 while shown, back to 1 on dismiss.
        darkenBackground(0.6f, context as Activity)
        popupWindow.setOnDismissListener {
            darkenBackground(1f, context!! as Activity)
        }
        tv_left.clickDelay(DateShopDismissClick(Ref.ObjectRef<PopupWindow>().apply { element = popupWindow }))
        // Reads the selected date and its last selected slot. If that date has no selected slot,
        // the time and id stay as empty strings.
        tv_right.clickDelay {
            val size = data.size
            var date = ""
            var appointment_time = ""
            var appointment_id = ""
            for (i in 0 until size) {
                if (data[i]?.isLeftSelect == true) {
                    date = data[i].date!!
                    val size1 = data[i].appointment_time_list!!.size
                    for (j in 0 until size1) {
                        if (data[i].appointment_time_list!![j].isRightSelect) {
                            appointment_time = data[i].appointment_time_list!![j].appointment_time!!
                            appointment_id = data[i].appointment_time_list!![j].appointment_id!!
                        }
                    }
                }
            }
            mineAdapter?.setDate(date, appointment_time, appointment_id)
            mineAdapter?.notifyDataSetChanged()
            popupWindow.dismiss()
        }
    }

    /**
     * Every resume requests all data again, subject to the guards in requestData.
     */
    override fun onResume() {
        super.onResume()
        requestData()
    }

    /**
     * With an adapter present, scrolls to the last item. Otherwise the request is deferred, and
     * setAdapter later scrolls to msgPosition plus one instead, so the two paths target different
     * positions.
     */
    fun scrollToMsg() {
        if (mineAdapter != null) {
            requireView().findViewById<RecyclerView>(R.id.rv_mine).scrollToPosition(mineAdapter!!.itemCount - 1)
        } else {
            isScrollToMsg = true
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    private fun darkenBackground(bgAlpha: Float, context: Context) {
        // Sets the alpha of the whole activity window. FLAG_DIM_BEHIND is added on every call and
        // is not cleared here.
        val lp = ((context as AppCompatActivity).window.getAttributes())
        lp.alpha = bgAlpha
        context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        context.window.setAttributes(lp)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
