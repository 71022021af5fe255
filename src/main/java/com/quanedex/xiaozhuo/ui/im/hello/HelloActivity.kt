/*
 * Shows a chat panel with one other account, whose id comes in as an intent extra. A ChatViewModel
 * drives the views through LiveData streams: the peer's profile, the message list, follow status,
 * toasts, and the publish and scroll flags. initPage wires the observers, the input box, keyboard
 * tracking and the animations, then starts the first message load. The adapter is built only on
 * the first message update, so several handlers return or skip work until then. Touches above the
 * panel and back presses play an exit animation whose end finishes the activity.
 */
package com.quanedex.xiaozhuo.ui.im.hello

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.gift.GiftListDialogActivity
import com.quanedex.xiaozhuo.ui.im.message.ChatAdapter
import com.quanedex.xiaozhuo.ui.im.message.ChatViewModel
import com.quanedex.xiaozhuo.ui.im.message.Ext
import com.quanedex.xiaozhuo.ui.im.message.Message
import com.quanedex.xiaozhuo.ui.mine.profileEdit.UserData
import com.quanedex.xiaozhuo.ui.search.FollowData
import com.quanedex.xiaozhuo.utils.SoftKeyboardUtils
import com.quanedex.xiaozhuo.utils.TextWatcherImpl
import com.quanedex.xiaozhuo.utils.returnbean.FriendStatusResult

import kotlinx.android.synthetic.main.hello_activity.*

import org.greenrobot.eventbus.Subscribe

class HelloActivity : BaseActivity() {

    /**
     * Looked up on first use; only updateFansStatus touches it.
     */
    private val mTvFollowBtn by lazy { findViewById<View>(R.id.tv_hello_activity_follow) as TextView }
    /**
     * Time in milliseconds of the last accepted dismiss touch; the start value of 0 lets the first
     * touch through.
     */
    var clickTime = 0L
    /**
     * Copied from the view model's publish flag; when true, the next message update replaces the
     * data without the history scroll, and every later update resets it to false.
     */
    private var isPublish = false
    /**
     * List size saved after each message update, used to find the scroll target after older
     * messages are loaded.
     */
    var lastIndex: Int = 0
    /**
     * 0 means the keyboard was last seen hidden and 1 means shown, so the layout listener acts
     * only when that state changes.
     */
    var lastKeyboardStatus: Int = 0
    /**
     * Loaded near the end of initPage; dispatchTouchEvent and onBackPressed both start it.
     */
    lateinit var mAnimationOut: Animation
    private lateinit var mViewModel: ChatViewModel
    private var mChatAdapter: ChatAdapter? = null
    /**
     * Stays true until the first follow status arrives; a first status of "2" or "3" hides the
     * follow button instead of styling it.
     */
    private var isFirst = true

    /**
     * mViewModel is lateinit, so this throws if it runs before initPage assigns it.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun initPage() {
        isFullScreen = false
        if (Build.VERSION.SDK_INT >= 23) {
            window.statusBarColor = resources.getColor(R.color.black_60)
        }
        // The view model is scoped to this activity and built through the application-level
        // factory.
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(ChatViewModel::class.java)
        mViewModel.mToUserData.observe(this, { userData ->
            updateUserInfo(userData)
        })
        mViewModel.messages.observe(this) { messages ->
            updateMessages(messages)
        }
        mViewModel.toastString.observe(this) { t ->
            showToast(t)
        }
        mViewModel.mPublishFlag.observe(this) { t ->
            isPublish = t
        }
        // Falls back to "0" when the extra is missing.
        mViewModel.accountId = intent.getStringExtra(EXTRA_ID) ?: "0"
        // When the view model raises the scroll flag, the list jumps to its last item.
        mViewModel.mScrollFlag.observe(this) {
            if (mChatAdapter?.itemCount!! > 0) {
                recycler_view_hello_activity.scrollToPosition(mChatAdapter!!.itemCount - 1)
            }
        }
        // Once the view model signals there is no more history, pull-to-refresh is switched off
        // for good.
        mViewModel.mCloseLoadMore.observe(this) {
            refresh_hello.setEnableRefresh(false)
        }
        mViewModel.mFollowStatus.observe(this, { followData ->
            updateFansStatus(followData)
        })
        recycler_view_hello_activity.layoutManager =
                LinearLayoutManager(this)
        // Pulling down requests older messages; updateMessages receives them, ends the refresh and
        // dismisses the dialog.
        refresh_hello.setOnRefreshListener {
            mViewModel.requestMessages()
            showLoadingDialog()
        }
        // The first load's dialog is dismissed in updateMessages.
        mViewModel.requestMessagesForFirst()
        showLoadingDialog()
        tv_hello_send.setOnClickListener {
            // Builds a text message of type TEXT_MINE with id "0", the signed-in account id and an
            // empty Ext. The input is cleared right after, whatever the send result.
            mViewModel.publishMessage(Message("0", et_hello_input.text.toString(), XiaoZhuoApplication.account.accountId, "text", Ext(""), Message.MessageType.TEXT_MINE.ordinal), true)
            et_hello_input.text.clear()
        }
        et_hello_input.addTextChangedListener(
                object : TextWatcherImpl() {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Send is enabled whenever the input holds any character, spaces included.
                        tv_hello_send.isEnabled = !TextUtils.isEmpty(s)
                    }
                }
        )
        // Runs on every layout pass of the root, which includes the keyboard opening and closing.
        cl_hello_root.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Nothing to adjust until updateMessages has built the adapter, since the
                        // code below uses it with !!.
                        if (mChatAdapter == null) {
                            return
                        }
                        // The keyboard state is checked 200 ms after the layout pass.
                        cl_hello_root.postDelayed({
                            // Keyboard just opened: hide the gift button and the adapter footer,
                            // then keep the newest message in view.
                            if (SoftKeyboardUtils.isSoftShowing(this@HelloActivity, cl_hello_root) && lastKeyboardStatus == 0) {
                                iv_chat_gift_btn.visibility = View.GONE
                                mChatAdapter!!.isShowFooter = false
                                recycler_view_hello_activity.scrollToPosition(mChatAdapter!!.itemCount - 1)
                                lastKeyboardStatus = 1
                            } else if (!SoftKeyboardUtils.isSoftShowing(this@HelloActivity, cl_hello_root) && lastKeyboardStatus == 1) {
                                mChatAdapter!!.isShowFooter = true
                                iv_chat_gift_btn.visibility = View.VISIBLE
                                recycler_view_hello_activity.scrollToPosition(mChatAdapter!!.itemCount - 1)
                                lastKeyboardStatus = 0
                            }
                        }, 200L)
                    }
                }
        )
        // The follow status request and the live message subscription start only after all views
        // are wired.
        mViewModel.getFollowStatus()
        mViewModel.onMessageReceive()
        // Older messages come only through pull-to-refresh, never through load-more.
        refresh_hello.setEnableLoadMore(false)
        iv_chat_gift_btn.clickDelay {
            // The gift dialog is opened for the peer's account id.
            GiftListDialogActivity.open(this@HelloActivity, mViewModel.accountId!!)
        }
        // The panel slides in as the page opens.
        cl_hello_content.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.translate_in)
        )
        mAnimationOut = AnimationUtils.loadAnimation(this, R.anim.translate_out)
        mAnimationOut.setAnimationListener(
                object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    // The activity finishes only when the slide-out ends, with no window
                    // transition, so the panel's own animation is the only exit effect.
                    override fun onAnimationEnd(animation: Animation) {
                        cl_hello_content.visibility = View.GONE
                        finish()
                        overridePendingTransition(0, 0)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
    }

    override fun onResume() {
        super.onResume()
        // While this page is in front, the application records the peer as the current chat
        // target; onPause sets it back to "0".
        XiaoZhuoApplication.setNowChatTo(mViewModel.accountId!!)
    }

    override fun onPause() {
        super.onPause()
        XiaoZhuoApplication.setNowChatTo("0")
    }

    /**
     * "1" shows a follow button that calls handleFollow("1"). "2" (followed) and "3" (mutual) show
     * the label in main_color and call handleFollow("2"). Any other value leaves the button as it
     * is. Each call sets a new click handler.
     */
    private fun updateFansStatus(followData: FollowData) {

        when (followData.follow_status) {
            "1" -> {
                mTvFollowBtn.visibility = View.VISIBLE
                isFirst = false
                mTvFollowBtn.text = getString(R.string.follow)
                mTvFollowBtn.setTextColor(resources.getColor(R.color.white))
                mTvFollowBtn.background = resources.getDrawable(R.drawable.btn_main_color_r_4)
                mTvFollowBtn.clickDelay {
                    mViewModel.handleFollow("1")
                }
            }
            "2" -> {
                // The first status report of "2" or "3" hides the button and ends here, so no
                // label or handler is set for that report.
                if (isFirst) {
                    mTvFollowBtn.visibility = View.GONE
                    isFirst = false
                    return
                }
                mTvFollowBtn.text = getString(R.string.followed)
                mTvFollowBtn.background =
                        resources.getDrawable(R.drawable.profile_interest_tag)
                mTvFollowBtn.setTextColor(resources.getColor(R.color.main_color))
                mTvFollowBtn.clickDelay {
                    mViewModel.handleFollow("2")
                }
            }
            "3" -> {
                if (isFirst) {
                    mTvFollowBtn.visibility = View.GONE
                    isFirst = false
                    return
                }
                mTvFollowBtn.text = getString(R.string.each_follow)
                mTvFollowBtn.background =
                        resources.getDrawable(R.drawable.profile_interest_tag)
                mTvFollowBtn.setTextColor(resources.getColor(R.color.main_color))
                mTvFollowBtn.clickDelay {
                    mViewModel.handleFollow("2")
                }
            }
        }
    }

    private fun updateFriendStatus(result: FriendStatusResult) {
        tv_hello_activity_add_friend.text = result.button_text
        if (result.button_status == 1) {
            tv_hello_activity_add_friend.setOnClickListener {
                mViewModel.changeFriendStatus(1)
                tv_hello_activity_add_friend.visibility = View.GONE
                mChatAdapter?.isShowFooter = false
                mChatAdapter?.notifyDataSetChanged()
            }
        } else if (result.button_status == 2) {
            tv_hello_activity_add_friend.setOnClickListener {
                mViewModel.applyFriend()
                tv_hello_activity_add_friend.visibility = View.GONE
                mChatAdapter?.isShowFooter = false
                mChatAdapter?.notifyDataSetChanged()
            }
        } else if (result.button_status == 3) {
            tv_hello_activity_add_friend.visibility = View.GONE
        }
        if (result.button_status != 3) {
            mChatAdapter?.isShowFooter = true
            mChatAdapter?.notifyDataSetChanged()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The event first reaches the views, so a touch that dismisses the page still gets
        // delivered to them.
        val dispatchTouchEvent = super.dispatchTouchEvent(ev)
        // A touch above the content panel closes the page, at most once every 2 seconds
        if (ev.y < cl_hello_content.top + DensityUtil.dip2px(this, 35) && System.currentTimeMillis() - clickTime > 2000) {
            clickTime = System.currentTimeMillis()
            cl_hello_content.startAnimation(mAnimationOut)
            return true
        }
        // Any touch event above the input bar's top plus 80 dp, moves included, hides the soft
        // keyboard when a view has focus.
        if (ev.y < ll_hello_activity_input.top + DensityUtil.dip2px(this, 80)) {
            if (currentFocus != null) (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    0
            )
        }
        return dispatchTouchEvent
    }

    /**
     * The work and distance rows are hidden when their text is empty; distance hides both its
     * marker view and its text. The profile goes to the adapter for redrawing, and the dialog
     * opened when updateMessages called getAccountById is closed here.
     */
    private fun updateUserInfo(userData: UserData) {
        ImageUtil.showCircleImage(this, iv_hello_activity_avatar, userData.avatar)
        tv_hello_activity_name.text = userData.nick_name
        tv_hello_activity_company_position.visibility =
                if (TextUtils.isEmpty(userData.work)) View.GONE else View.VISIBLE
        tv_hello_activity_company_position.text = userData.work
        view_hello_activity_location.visibility =
                if (TextUtils.isEmpty(userData.distance)) View.GONE else View.VISIBLE
        tv_hello_activity_location.visibility =
                if (TextUtils.isEmpty(userData.distance)) View.GONE else View.VISIBLE
        tv_hello_activity_location.text = userData.distance
        mChatAdapter?.mToUser = userData
        mChatAdapter?.notifyDataSetChanged()
        dismissLoadingDialog()
    }

    /**
     * The first call builds the adapter, asks for the peer's account, sets the click handlers and
     * attaches the adapter. Later calls either replace the data after a publish or place the list
     * after a history load.
     */
    private fun updateMessages(messages: List<Message>) {
        dismissLoadingDialog()
        refresh_hello.finishRefresh()
        if (mChatAdapter == null) {
            mChatAdapter = ChatAdapter(this)
            mViewModel.getAccountById()
            showLoadingDialog()
            mChatAdapter?.setMessageClickListener(object : ChatAdapter.OnMessageClickListener {
                override fun onMessageClick(message: Message, view: View) {
                }

                override fun onPictureClick(message: Message, view: View, url: String) {
                }
            })
            mChatAdapter?.setMessageErrorClickListener(object : ChatAdapter.OnMessageErrorClickListener {
                override fun onMessageErrorClick(message: Message, view: View) {
                    // Tapping a failed message's error marker publishes it again.
                    mViewModel.rePublishMessage(message, true)
                }
            })
            mChatAdapter?.setMessageLongClickListener(object : ChatAdapter.OnMessageLongClickListener {
                // A long press copies the message text to the clipboard and confirms with a toast.
                override fun onMessageLongClick(message: Message, view: View) {
                    (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                            ClipData.newPlainText("label", message.content)
                    )
                    showToast(getString(R.string.copy_success))
                }
            })
            mChatAdapter?.setItemAvatarClickListener(object : ChatAdapter.OnItemAvatarClickListener {
                override fun onAvatarClick(message: Message, view: View) {
                }
            })
            mChatAdapter!!.onHiFiveClickListener = object : ChatAdapter.OnClickListener {
                override fun onClick(message: Message, view: View) {
                    // The list redraws once the view model's hi-five callback runs.
                    mViewModel.sendHiFive(view, message) {
                        mChatAdapter!!.notifyDataSetChanged()
                    }
                }
            }
            mChatAdapter?.setData(messages)
            // The starting size becomes the base for the first history-load scroll.
            lastIndex = messages.size
            recycler_view_hello_activity.adapter = mChatAdapter
        } else {
            if (isPublish) {
                mChatAdapter?.setData(messages)
                mChatAdapter?.notifyDataSetChanged()
            } else {
                // Scroll target is the new list size minus the count saved on the previous update.
                // For example, with lastIndex 20 and a list grown to 40, it scrolls to 20. The
                // new list size is then saved for the next load.
                val i = messages.size - lastIndex
                lastIndex = messages.size
                mChatAdapter?.setData(messages)
                mChatAdapter?.notifyDataSetChanged()
                recycler_view_hello_activity.layoutManager!!.scrollToPosition(i)
                recycler_view_hello_activity.scrollBy(0, recycler_view_hello_activity.measuredHeight)
            }
            isPublish = false
            // Saves the size in the publish branch too, so a following history load counts only
            // the newly added messages.
            lastIndex = messages.size
        }
    }

    override fun onDestroy() {
        // The adapter is released before the activity's own teardown.
        mChatAdapter?.onDestroy()
        super.onDestroy()
    }

    /**
     * Handles a String event: any value closes the loading dialog, and only the matched literal
     * reruns the first message request.
     */
    @Subscribe
    fun onPayFinish(payResult: String) {
        dismissLoadingDialog()
        when(payResult){
            "支付成功" -> {
                mViewModel.requestMessagesForFirst()
            }
        }
    }

    /**
     * super is not called; the exit animation's end listener finishes the activity.
     */
    override fun onBackPressed() {
        cl_hello_content.startAnimation(mAnimationOut)
    }

    override fun getViewPage(): Int {
        return R.layout.hello_activity
    }

    companion object {
        private const val EXTRA_ID = "extra_id"
        /**
         * Opens the chat for the given account id with no transition; context must be an Activity,
         * or the cast after startActivity throws.
         */
        fun open(context: Context, id: String) {
            val intent = Intent(context, HelloActivity::class.java)
            intent.putExtra(EXTRA_ID, id)
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(0, 0)
        }
    }
}
