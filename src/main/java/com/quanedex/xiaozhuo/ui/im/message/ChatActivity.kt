/*
 * Runs a chat screen with one other account, whose id comes from the launching intent.
 * ChatViewModel does the loading and publishing and exposes LiveData, and this activity observes
 * each stream to redraw messages, the toolbar, the follow button, dialogs and the bottom function
 * panel. initPage must run first: it assigns mViewModel, which getLifecycleObserver, onResume,
 * onPause and the back handlers read. Goods or order extras are sent once as a card after the
 * message list refreshes a second time. For the account id "3333", sends go through the
 * multi-publish calls, and an image waits in func until the user confirms a warning dialog.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.friendrequest.SoulMateDialogActivity
import com.quanedex.xiaozhuo.ui.gift.GiftListDialogActivity
import com.quanedex.xiaozhuo.ui.im.hello.FollowChangeEvent
import com.quanedex.xiaozhuo.ui.im.message.chatexpand.BottomFuncView
import com.quanedex.xiaozhuo.ui.im.message.chatexpand.BottomItemModel
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.mine.profileEdit.UserData
import com.quanedex.xiaozhuo.ui.order.bean.OrderGoodsItem
import com.quanedex.xiaozhuo.ui.order.bean.OrderListItem
import com.quanedex.xiaozhuo.ui.search.FollowData
import com.quanedex.xiaozhuo.utils.SoftKeyboardUtils
import com.quanedex.xiaozhuo.utils.TextWatcherImpl
import com.quanedex.xiaozhuo.utils.event.NewMessageEvent
import com.quanedex.xiaozhuo.utils.itemclick.OnItemClickListenerOnlyItem
import com.quanedex.xiaozhuo.utils.pictureUtil.MaxHeightRecyclerView
import com.quanedex.xiaozhuo.utils.returnbean.FriendStatusResult
import com.quanedex.xiaozhuo.utils.widget.previewphoto.ImageWatcherActivity

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * getViewPage supplies the chat_activity layout and initPage does all setup. EventBus registration
 * made in initPage is undone in onDestroy.
 */
class ChatActivity : BaseActivity() {

    companion object {

        /**
         * Read with getLongExtra and a default of 0L and then turned into a string, so a missing
         * extra gives the accountId "0".
         */
        private const val EXTRA_FRIEND_ID = "extra_fid"

        /**
         * Only the goods overload of open puts these three keys. updateMessages auto-sends a goods
         * card only when the goods id is non-empty.
         */
        private const val EXTRA_GOODS_ID = "extra_gid"
        private const val EXTRA_STORE_ID = "extra_sid"
        /**
         * May be null. It is passed unchanged into the goods Ext.
         */
        private const val EXTRA_HIGO_GOODS = "extra_higo_goods"

        /**
         * 订单
         */
        private const val EXTRA_ORDER_ID = "extra_oid"
        /**
         * Both are nullable and reach sendOrderMessage as itemType and payId. Note that the call
         * passes them in the order payId, then type.
         */
        private const val EXTRA_ORDER_TYPE = "extra_order_type"
        private const val EXTRA_PAY_ID = "extra_pay_id"


        /**
         * Opens a plain chat with only the friend id, so no card is auto-sent.
         */
        fun open(context: Context, friendId: Long) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra(EXTRA_FRIEND_ID, friendId)
            context.startActivity(intent)
        }

        /**
         * storeType becomes the store-type extra when the goods card is sent, or "1" when that
         * extra is absent.
         */
        fun open(context: Context, friendId: Long, goodsId: String, storeType: String, higoGoods: String?) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra(EXTRA_FRIEND_ID, friendId)
            intent.putExtra(EXTRA_GOODS_ID, goodsId)
            intent.putExtra(EXTRA_STORE_ID, storeType)
            intent.putExtra(EXTRA_HIGO_GOODS, higoGoods)
            context.startActivity(intent)
        }

        /**
         * Adds order id, store type, order type and pay id, which updateMessages turns into one
         * order card.
         */
        fun open(context: Context, orderId: String, friendId: Long, storeType: String, orderType: String?, payId: String?) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra(EXTRA_FRIEND_ID, friendId)
            intent.putExtra(EXTRA_ORDER_ID, orderId)
            intent.putExtra(EXTRA_STORE_ID, storeType)
            intent.putExtra(EXTRA_ORDER_TYPE, orderType)
            intent.putExtra(EXTRA_PAY_ID, payId)
            context.startActivity(intent)
        }

        /**
         * Builds the same intent as the first open but returns it unstarted, so the caller
         * launches it.
         */
        fun newIntent(context: Context, friendId: Long): Intent {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra(EXTRA_FRIEND_ID, friendId)
            return intent
        }

        /**
         * Codes are kept as vars with private setters: outside code can read them, but only the
         * companion can reassign them. onActivityResult matches PHOTO_REQUEST and reads the picked
         * path under the key PHOTO_EXTRA.
         */
        var ORDER = 1
            private set
        var PHOTO = 2
            private set
        var CAMERA = 4
            private set
        var PHOTO_REQUEST = 102
            private set
        var PHOTO_EXTRA = "photo_extra"
            private set
        var CAMERA_REQUEST = 104
            private set

        var MULTI_MESSAGE = 201
            private set
        var MULTI_IMAGE = 202
            private set
    }

    lateinit var mViewModel: ChatViewModel
    /**
     * Stays null until the first message list reaches updateMessages. Before that, calls through
     * ?. do nothing.
     */
    var mChatAdapter: ChatAdapter? = null
    /**
     * Replaced on every showWarningDialog call. The button handlers dismiss whatever this field
     * holds at click time.
     */
    lateinit var warningDialog: CommonDialog
    val callback = ChatActivityPhotoCallback(this)
    private lateinit var mTvFollowBtn: TextView
    private lateinit var imgReport: ImageView
    /**
     * Pending send that runs on the warning dialog's confirm button and is cleared right after.
     * sendImageMessage stores it for the "3333" account.
     */
    var func: (() -> Unit)? = null
    private var mFuncShowFlags = 0xff
    /**
     * Path returned by the photo picker. Glide loads from it in onActivityResult.
     */
    var galleryPhotoPath: String? = null
    var orderAdapter: ChatOrderListAdapter? = null
    /**
     * Built at the end of initPage. closeOrderDialog plays moveOutAni.
     */
    private lateinit var moveOutAni: TranslateAnimation
    lateinit var moveInAni: TranslateAnimation
    /**
     * Store type shared with the adapter. It defaults to "1" and is replaced from the intent when
     * a goods or order card is auto-sent.
     */
    var storeType: String = "1"

    /**
     * Together these make the auto-send wait one emission. listFirstInit skips the very first
     * list, and firstPublishGoodsOrOrder turns false once a card has been sent.
     */
    var firstPublishGoodsOrOrder = true
    var listFirstInit = true
    /**
     * Mirrors mPublishFlag and picks the redraw branch in updateMessages. It is reset to false
     * after each later update.
     */
    private var isPublish: Boolean = false
    /**
     * List size after the previous update. The next non-publish update uses it to compute the
     * scroll target.
     */
    var lastIndex = 0
    private var mMarginHorizon = 0
    private var mMarginVertical = 0
    /**
     * Duration in milliseconds for both panel slide animations.
     */
    private val kAniDuration = 300

    /**
     * The view model must already have been assigned in initPage, or the lateinit access throws.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun initPage() {

        isFullScreen = false
        // The bus registration is paired with the unregister in onDestroy. Without it, the
        // @Subscribe methods never run.
        findViewById<View>(R.id.chat_toolbar).setPadding(0, 0, 0, 0)
        EventBus.getDefault().register(this)
        (findViewById<View>(R.id.refresh_chat) as SmartRefreshLayout).setEnableLoadMore(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // closeOrderDialog sets the status bar back to this same color.
            window.statusBarColor = resources.getColor(R.color.background_chat_input)
            val view: View = window.decorView
            view.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //设置状态栏文字颜色及图标为深色
        }
        findViewById<TextView>(R.id.tv_common_toolbar_function).visibility = View.GONE
        // The follow and report views are inflated with attachToRoot false and added explicitly.
        // updateFansStatus later controls the follow button's visibility.
        mTvFollowBtn = LayoutInflater.from(this@ChatActivity)
                .inflate(R.layout.follow_btn, findViewById<LinearLayout>(R.id.ll_common_toolbar_function_container), false) as TextView
        imgReport = LayoutInflater.from(this@ChatActivity)
                .inflate(R.layout.img_report, findViewById<LinearLayout>(R.id.ll_common_toolbar_function_container), false) as ImageView
        findViewById<LinearLayout>(R.id.ll_common_toolbar_function_container).addView(mTvFollowBtn)
        findViewById<LinearLayout>(R.id.ll_common_toolbar_function_container).addView(imgReport)
        findViewById<LinearLayout>(R.id.ll_common_toolbar_function_container).visibility = View.VISIBLE

        // AndroidViewModelFactory creates the view model scoped to this activity, which later
        // lookups with the same owner reuse.
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(ChatViewModel::class.java)
        mViewModel.messages.observe(this, Observer<List<Message>> {
            updateMessages(it)
        })
        mViewModel.mToUserData.observe(this, Observer {
            updateUserInfo(it)
        })
        mViewModel.mPublishFlag.observe(this, Observer {
            isPublish = it
        })
        // When the flag fires, scrolls to the last row: for example, 5 items scroll to position 4.
        // Nothing happens on an empty list.
        mViewModel.mScrollFlag.observe(this, Observer {

            if (mChatAdapter!!.itemCount > 0) {
                findViewById<RecyclerView>(R.id.recycler_view_message).scrollToPosition(mChatAdapter!!.itemCount - 1)
            }

        })

        // Set before any request below is issued, so every call from getAccountById on already
        // sees the id.
        mViewModel.accountId = intent.getLongExtra(EXTRA_FRIEND_ID, 0L).toString()
        // A warning opens the confirm dialog. Confirming runs and clears func.
        mViewModel.mWarningData.observe(this, Observer {
            showWarningDialog(it)
        })
        mViewModel.toastString.observe(this, Observer {
            ToastUtil.show(this, it)
        })
        // Fired when there is no more history: pull-to-refresh is turned off for good.
        mViewModel.mCloseLoadMore.observe(this, Observer {
            findViewById<SmartRefreshLayout>(R.id.refresh_chat).setEnableRefresh(false)
        })
        // Fills the empty-order placeholder. setOrderAdapter makes it visible when the order list
        // is empty.
        mViewModel.mEmptyInfo.observe(this, Observer {
            ImageUtil.showImageView(this, findViewById<ImageView>(R.id.iv_no_order), it.image_url)
            findViewById<TextView>(R.id.tv_no_order).text = it.empty_text
        })
        mViewModel.mFollowStatus.observe(this, Observer {
            updateFansStatus(it)
        })
        mViewModel.mSoulMate.observe(this, Observer {
            SoulMateDialogActivity.open(this, it)
        })
        findViewById<Toolbar>(R.id.common_toolbar).setBackgroundResource(R.color.background_chat_input)
        // Posts NewMessageEvent with this chat's id, as onBackPressed does. accountId was set
        // earlier in initPage, so the !! holds.
        findViewById<Toolbar>(R.id.common_toolbar).setNavigationOnClickListener {
            finish()
            EventBus.getDefault().post(NewMessageEvent(mViewModel.accountId!!))
        }
        findViewById<Toolbar>(R.id.common_toolbar).navigationIcon = BitmapUtil.getNavigationIcon(this)

        findViewById<RecyclerView>(R.id.recycler_view_message).layoutManager = LinearLayoutManager(this)

        // A pull fetches the next page of both normal and multi messages.
        findViewById<SmartRefreshLayout>(R.id.refresh_chat).setOnRefreshListener {
            mViewModel.requestMessages()
            mViewModel.requestMultiMessages()
        }

        findViewById<TextView>(R.id.tv_chat_send).setOnClickListener(ChatSendClickListener(this))

        // Send is enabled only when there is text. With a non-empty function list, the send frame
        // and the open-panel icon swap on empty or non-empty text. With a null or empty list,
        // nothing swaps, and the mFunctionList observer keeps send visible.
        findViewById<EditText>(R.id.et_chat_input).addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                findViewById<TextView>(R.id.tv_chat_send).isEnabled = !TextUtils.isEmpty(s)

                if (funcList != null) {

                    if (funcList!!.isNotEmpty()) {

                        findViewById<FrameLayout>(R.id.fl_chat_send).visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
                        findViewById<ImageView>(R.id.iv_chat_open_func).visibility = if (TextUtils.isEmpty(s)) View.VISIBLE else View.GONE

                    }
                }
            }
        })

        //点击输入框 功能区消失
        findViewById<EditText>(R.id.et_chat_input).setOnFocusChangeListener { v, hasFocus ->

            if (hasFocus) {
                findViewById<FrameLayout>(R.id.fl_chat_func_container).visibility = View.GONE
            }
        }


        // For account id "3333" the input grows to 140dp with unlimited lines, and the title comes
        // from the multi_publish string.
        if (mViewModel.accountId == "3333") {

            findViewById<EditText>(R.id.et_chat_input).layoutParams.height = DensityUtil.dip2px(this, 140F).toInt()
            findViewById<EditText>(R.id.et_chat_input).setMaxLines(Int.MAX_VALUE);
            findViewById<TextView>(R.id.tv_common_toolbar_title).text = getString(R.string.multi_publish)

        }


        ///键盘弹出监听

        findViewById<ConstraintLayout>(R.id.cl_chat_root).viewTreeObserver.addOnGlobalLayoutListener(ChatKeyboardLayoutListener(this))


        // Opening the panel hides the footer and gift button and closes the keyboard before
        // createFuncView builds the items.
        findViewById<ImageView>(R.id.iv_chat_open_func).clickDelay {

            mChatAdapter?.isShowFooter = false
            this@ChatActivity.findViewById<ImageView>(R.id.iv_chat_gift_btn).visibility = View.GONE
            if (currentFocus != null) {

                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }
            createFuncView()
        }

        // Starting state: the open-panel icon is shown, while the panel and send button stay
        // hidden until text or the function list changes them.
        findViewById<ImageView>(R.id.iv_chat_open_func).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_chat_func_container).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fl_chat_send).visibility = View.GONE

        // Follow status is requested only for accounts other than "3333". For "3333" the
        // add-friend label is hidden instead.
        mViewModel.getAccountById()
        if (mViewModel.accountId != "3333") {
            mViewModel.getFollowStatus()
        } else {
            findViewById<TextView>(R.id.tv_chat_activity_add_friend).visibility = View.GONE
        }
        mViewModel.onMessageReceive()
        mViewModel.requestMessagesForFirst()
        mViewModel.requestMultiMessagesForFirst()

        /**
         * 功能区移动动画
         */
        moveInAni = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f)
        // moveInAni starts one full own height below (Y 1.0 RELATIVE_TO_SELF) and slides up to
        // 0.0.
        moveInAni.duration = kAniDuration.toLong()
        // Mirror of moveInAni: Y runs from 0.0 to 1.0 of its own height, so the view slides down
        // out of place.
        moveOutAni = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f)
        moveOutAni.duration = kAniDuration.toLong()

        // Stores the list that the text watcher and createFuncView read. An empty list removes the
        // panel entry and leaves send permanently visible.
        mViewModel.mFunctionList.observe(this, Observer {

            funcList = it
            it.run {

                if (isEmpty()) {

                    findViewById<ImageView>(R.id.iv_chat_open_func).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_chat_func_container).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_chat_send).visibility = View.VISIBLE
                }
            }
        })

        mViewModel.mMessageHint.observe(this, Observer {
            findViewById<EditText>(R.id.et_chat_input).hint = it
        })

        mViewModel.extendFriend()


        //送礼物按钮
        findViewById<ImageView>(R.id.iv_chat_gift_btn).clickDelay {
            GiftListDialogActivity.open(this@ChatActivity, mViewModel.accountId.toString())
        }

    }

    /**
     * Default thread mode delivers on the posting thread, and every String posted on the default
     * bus arrives here. The loading dialog is always dismissed, and only the payment-success text
     * reloads the first message page.
     */
    @Subscribe
    fun onPayFinish(payResult: String) {

        dismissLoadingDialog()
        when(payResult){

            "支付成功" ->{

                mViewModel.requestMessagesForFirst()


            }

        }


    }


    /**
     * Only PHOTO_REQUEST with a non-null data intent is handled. Other request codes only reach
     * super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PHOTO_REQUEST -> {
                if (data != null) {
                    galleryPhotoPath = data.getStringExtra(PHOTO_EXTRA)

                    // Glide decodes to a bitmap capped by override(750, 750) and hands it to the
                    // CustomTarget callback.
                    Glide.with(this)
                            .asBitmap()
                            .override(750, 750)
                            .load(galleryPhotoPath)
                            .into(object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    // Rejects a side more than 5 times the other. For example,
                                    // 750x140 fails because 750 > 700, while 750x150 passes
                                    // because 750 > 750 is false.
                                    if (resource.height > resource.width * 5 || resource.width > resource.height * 5) {
                                        showToast("您选择的图片过大，无法上传")
                                    } else {
                                        if (!XiaoZhuoApplication.account.isLogin()) {
                                            startActivity(Intent(this@ChatActivity, PhoneLoginActivity::class.java))
                                            return
                                        }
                                        
                                        // The decoded bitmap is written to a file, and that path
                                        // is what gets sent. The !! throws if saveBitmap returns
                                        // null.
                                        val resultImg = BitmapUtil.saveBitmap(this@ChatActivity, resource)!!

                                        sendImageMessage(resultImg)

                                        findViewById<FrameLayout>(R.id.fl_chat_func_container).visibility = View.GONE
                                    }

                                }

                                // Nothing keeps the bitmap after onResourceReady, so there is
                                // nothing to release.
                                override fun onLoadCleared(placeholder: Drawable?) {

                                }
                            })


                }
            }
        }
    }

    /**
     * A null path does nothing. Other accounts send at once. For "3333", a warning is requested
     * and the send is parked in func, which is set before the user can press confirm.
     */
    fun sendImageMessage(resultImg: String?) {

        if (resultImg != null) {
            if (mViewModel.accountId != "3333") {
                sendImageMessageInternal(resultImg)
                return
            }
        }

        if (resultImg != null) {
            mViewModel.getMultiPublishWarning()
            func = { sendImageMessageInternal(resultImg) }
        }

    }

    /**
     * Restores the footer and gift button hidden by the panel, then publishes a Message with id
     * "0", the Ext key "image_path" and type IMAGE_MINE.ordinal.
     */
    private fun sendImageMessageInternal(resultImg: String) {
        mChatAdapter?.isShowFooter = true
        findViewById<ImageView>(R.id.iv_chat_gift_btn).visibility = View.VISIBLE
        if (!XiaoZhuoApplication.account.isLogin()) {
            startActivity(Intent(this@ChatActivity, PhoneLoginActivity::class.java))
            return
        }
        mViewModel.publishImage(Message("0", XiaoZhuoApplication.account.accountId, "image",
                Ext("image_path", resultImg), Message.MessageType.IMAGE_MINE.ordinal), true)
    }


    /**
     * payId and itemType default to null, as when picked from the order list. The "3333" account
     * routes through publishMultiMessage, and all others through publishMessage.
     */
    private fun sendOrderMessage(itemId: String, payId: String? = null, itemType: String? = null) {

        if (!XiaoZhuoApplication.account.isLogin()) {
            startActivity(Intent(this@ChatActivity, PhoneLoginActivity::class.java))
            return
        }

        if (mViewModel.accountId != "3333") {
            mViewModel.publishMessage(
                    Message("0", XiaoZhuoApplication.account.accountId, "order", Ext("order", itemId, itemType, payId), Message.MessageType.ORDER_MINE.ordinal), true)
        } else {
            mViewModel.publishMultiMessage(
                    Message("0", XiaoZhuoApplication.account.accountId, "order", Ext("order", itemId, itemType, payId), Message.MessageType.ORDER_MINE.ordinal), true)

        }
    }

    /**
     * Same login check and "3333" routing as sendOrderMessage, with a "goods" Ext carrying goodsId
     * and higoGoods.
     */
    private fun sendGoodsMessage(goodsId: String, higoGoods: String?) {

        if (!XiaoZhuoApplication.account.isLogin()) {
            startActivity(Intent(this@ChatActivity, PhoneLoginActivity::class.java))
            return
        }
        if (mViewModel.accountId != "3333") {
            mViewModel.publishMessage(
                    Message("0", XiaoZhuoApplication.account.accountId, "goods", Ext("goods", goodsId, higoGoods), Message.MessageType.GOODS_MINE.ordinal), true)
        } else {
            mViewModel.publishMultiMessage(
                    Message("0", XiaoZhuoApplication.account.accountId, "goods", Ext("goods", goodsId, higoGoods), Message.MessageType.GOODS_MINE.ordinal), true)

        }
    }


    /**
     * Runs before any child sees the touch. A touch above the function panel's top hides the
     * panel, and restores the footer and gift button if no keyboard is showing. A touch above the
     * input bar closes the keyboard. super is always called, so the touch still reaches the views.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        if (ev.y < findViewById<FrameLayout>(R.id.fl_chat_func_container).top) {

            findViewById<FrameLayout>(R.id.fl_chat_func_container).visibility = View.GONE

            if (!SoftKeyboardUtils.isSoftShowing(this, findViewById<ConstraintLayout>(R.id.cl_chat_root))) {

                mChatAdapter?.isShowFooter = true
                findViewById<ImageView>(R.id.iv_chat_gift_btn).visibility = View.VISIBLE
            }
        }

        if (ev.y < findViewById<LinearLayout>(R.id.ll_chat_activity_input).top) {

            if (currentFocus != null) {

                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Left button only dismisses, leaving func pending. Right button runs func, clears it, then
     * dismisses. setCancelable(false) after show means only these buttons close it.
     */
    private fun showWarningDialog(it: WarningData) {

        warningDialog = CommonDialog.Builder(this)
                .title(it
                        .warning_title)
                .content(it.warning_message, resources.getColor(R.color.common_666666))
                .leftBtn(getString(R.string.think_again), resources.getColor(R.color.common_666666), -1, View.OnClickListener {

                    warningDialog.dismiss()

                }).rightBtn(getString(R.string.confirm), resources.getColor(R.color.main_color), -1, View.OnClickListener {

                    func?.invoke()
                    func = null
                    warningDialog.dismiss()
                }).build()


        warningDialog.show()
        warningDialog.setCancelable(false)
    }

    /**
     * Runs on each mToUserData value. The subtitle is shown only when distance is non-empty and is
     * never hidden here. The report click is bound again with the newest data, and when logged out
     * it toasts and opens login.
     */
    private fun updateUserInfo(data: UserData) {

        findViewById<TextView>(R.id.tv_common_toolbar_title).setText(data.nick_name, TextView.BufferType.SPANNABLE)
        if (!TextUtils.isEmpty(data.distance)) {
            findViewById<LinearLayout>(R.id.ll_common_toolbar_subtitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_common_toolbar_subtitle).text = data.distance
        }

        mChatAdapter?.mToUser = data
        mChatAdapter?.notifyDataSetChanged()


        imgReport.clickDelay {
            if (XiaoZhuoApplication.account.isLogin()) {
                UserInfoMoreClickListener(this@ChatActivity, data).invoke(this)
            } else {
                showToast(getString(R.string.not_login_tips))
                startActivity(Intent(this@ChatActivity, PhoneLoginActivity::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Marks this chat as current while visible. onPause resets the mark to "0", which is also
        // the id a missing extra produces.
        XiaoZhuoApplication.setNowChatTo(mViewModel.accountId!!)
    }

    override fun onPause() {
        super.onPause()
        XiaoZhuoApplication.setNowChatTo("0")
    }

    override fun onBackPressed() {
        EventBus.getDefault().post(NewMessageEvent(mViewModel.accountId!!))
        super.onBackPressed()
    }

    /**
     * Called for every message list. After the first list, a goods card is sent when the list is
     * empty or the last message's goods_id differs from the extra. An order card follows the same
     * rule using item_id. If the last card already matches, the flag stays true and the check
     * repeats on later lists.
     */
    private fun updateMessages(it: List<Message>) {
        findViewById<SmartRefreshLayout>(R.id.refresh_chat).finishRefresh()

        if (firstPublishGoodsOrOrder && !listFirstInit) {
            if (intent.getStringExtra(EXTRA_GOODS_ID)?.isEmpty() == false) {

                if (it.isEmpty() || (it.last().ext?.goods_id != intent.getStringExtra(EXTRA_GOODS_ID)) || (it.isEmpty())) {
                    firstPublishGoodsOrOrder = false
                    storeType = intent.getStringExtra(EXTRA_STORE_ID) ?: "1"
                    mChatAdapter?.storeType = storeType

                    sendGoodsMessage(intent.getStringExtra(EXTRA_GOODS_ID)!!, intent.getStringExtra(EXTRA_HIGO_GOODS))
                }
            }
            if (intent.getStringExtra(EXTRA_ORDER_ID)?.isEmpty() == false) {

                if (it.isEmpty() || (it.last().ext?.item_id ?: null != intent.getStringExtra(EXTRA_ORDER_ID)) || it.isEmpty()) {
                    firstPublishGoodsOrOrder = false
                    storeType = intent.getStringExtra(EXTRA_STORE_ID) ?: "1"
                    mChatAdapter?.storeType = storeType

                    sendOrderMessage(intent.getStringExtra(EXTRA_ORDER_ID)!!, intent.getStringExtra(EXTRA_PAY_ID), intent.getStringExtra(EXTRA_ORDER_TYPE))
                }
            }

        }

        listFirstInit = false

        if (mChatAdapter == null) {

            mChatAdapter = ChatAdapter(this)
            mChatAdapter!!.storeType = storeType
            // updateUserInfo reaches the adapter only through ?., so an earlier user value was not
            // applied. Requesting the account again lets a later emission set mToUser.
            mViewModel.getAccountById()

            mChatAdapter!!.setMessageClickListener(object : ChatAdapter.OnMessageClickListener {

                override fun onPictureClick(message: Message, view: View, url: String) {

                    ImageWatcherActivity.open(this@ChatActivity, url)
                }

                override fun onMessageClick(message: Message, view: View) {

                }
            })

            mChatAdapter!!.setMessageErrorClickListener(object : ChatAdapter.OnMessageErrorClickListener {

                override fun onMessageErrorClick(message: Message, view: View) {
                    mViewModel.rePublishMessage(message, true)
                }
            })

            // Copies the message content as plain text under the clip label "label", then confirms
            // with a toast.
            mChatAdapter!!.setMessageLongClickListener(object : ChatAdapter.OnMessageLongClickListener {
                override fun onMessageLongClick(message: Message, view: View) {

                    val myClipboard: ClipboardManager
                    myClipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                    val myClip: ClipData
                    val text = message.content
                    myClip = ClipData.newPlainText("label", text)
                    myClipboard.setPrimaryClip(myClip)

                    showToast(getString(R.string.copy_success))

                }

            })

            mChatAdapter!!.setItemAvatarClickListener(object : ChatAdapter.OnItemAvatarClickListener {
                override fun onAvatarClick(message: Message, view: View) {

                    if (message.personalLink != null) {
                        SchemeUtil.openWebViewOrScheme(this@ChatActivity, message.personalLink!!, null)
                    }
                }

            })

            // Content must be JSON holding both latitude and longitude, or a hello_id. For
            // example, {"latitude":"","hello_id":"7"} passes on hello_id alone, while
            // {"latitude":"1"} shows the incomplete toast.
            mChatAdapter!!.onHiFiveClickListener = object : ChatAdapter.OnClickListener {
                override fun onClick(message: Message, view: View) {
                    val content = JSONObject(message.content)
                    val latitudeString = content.optString("latitude")
                    val longitudeString = content.optString("longitude")
                    if (
                            (TextUtils.isEmpty(latitudeString) || TextUtils.isEmpty(longitudeString))
                            && TextUtils.isEmpty(content.optString("hello_id"))
                    ) {
                        showToast(getString(R.string.hi_id_incompelete))
                        return
                    }
                    ChatMessageClickListener(this@ChatActivity).onClick(message, view)

                }

            }

            mChatAdapter!!.setData(it)
            lastIndex = it.size

            findViewById<RecyclerView>(R.id.recycler_view_message).adapter = mChatAdapter
        } else {

            // After a publish, the list is only redrawn without scrolling.
            if (isPublish) {

                mChatAdapter!!.setData(it)

                mChatAdapter!!.notifyDataSetChanged()

            } else {

                // Distance from the old size. For example, 20 rows before and 40 after gives
                // position 20, the row that was first before if the older page was added in front.
                val scrollRange = it.size - lastIndex

                mChatAdapter!!.setData(it)
                mChatAdapter!!.notifyDataSetChanged()

                findViewById<RecyclerView>(R.id.recycler_view_message).layoutManager!!.scrollToPosition(scrollRange)
                // Then moves one view height further down from that position.
                findViewById<RecyclerView>(R.id.recycler_view_message).scrollBy(0, findViewById<RecyclerView>(R.id.recycler_view_message).measuredHeight)
            }

            isPublish = false
            lastIndex = it.size

        }
    }

    private var funcList: List<FunctionItem>? = null
    /**
     * Does nothing until a function list has arrived. Each call re-binds the order list and
     * load-more observers and rebuilds the panel. Items appear in funcList order, and only the
     * types send_order, upload_image and take_photo produce a button.
     */
    private fun createFuncView() {

        if (funcList == null) {
            return
        } else {

            mViewModel.orderListData.observe(this, Observer<List<OrderListItem>> {
                setOrderAdapter(it)
            })
            mViewModel.mOrderCloseLoadMore.observe(this, Observer {
                findViewById<SmartRefreshLayout>(R.id.refresh_chat_order).setEnableLoadMore(!it)
            })
            findViewById<SmartRefreshLayout>(R.id.refresh_chat_order).setEnableRefresh(false)
            findViewById<SmartRefreshLayout>(R.id.refresh_chat_order).setOnLoadMoreListener {
                mViewModel.requestOrderList()
            }


            findViewById<FrameLayout>(R.id.fl_chat_func_container).visibility = View.VISIBLE
            val items = ArrayList<BottomItemModel>()
            funcList!!.forEach { item ->
                if (item.type == "send_order") {

                    items.add(BottomItemModel(item.image, item.function, ChatOrderItemClickListener(this)))

                }

                if (item.type == "upload_image") {
                    items.add(BottomItemModel(item.image, item.function, ChatImageItemClickListener(this)))
                }

                if (item.type == "take_photo") {
                    items.add(BottomItemModel(item.image, item.function, ChatCameraItemClickListener(this)))
                }
            }

            val bottomFuncView = BottomFuncView(this@ChatActivity, *items.toTypedArray())

            // Margins are 15dp left and right and 31dp top and bottom, with the panel centered in
            // its frame.
            mMarginHorizon = BottomFuncView.dip2px(this@ChatActivity, 15F)
            mMarginVertical = BottomFuncView.dip2px(this@ChatActivity, 31F)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(mMarginHorizon, mMarginVertical, mMarginHorizon, mMarginVertical)
            params.gravity = Gravity.CENTER

            // Clearing first keeps repeated openings from stacking panels.
            findViewById<FrameLayout>(R.id.fl_chat_func_container).removeAllViews()
            findViewById<FrameLayout>(R.id.fl_chat_func_container).addView(bottomFuncView, params)

            if ((mChatAdapter?.itemCount ?: 0) > 0) {
                findViewById<RecyclerView>(R.id.recycler_view_message).scrollToPosition(mChatAdapter!!.itemCount - 1)
            }
        }
    }

    /**
     * isFirst decides the first status only. If that first status is "2" or "3", the button is
     * hidden and the title widened to 200dp. Later values of "2" or "3" restyle the button. Status
     * "1" always shows the follow button with a 180dp title.
     */
    private var isFirst = true
    private fun updateFansStatus(it: FollowData) {

        when (it.follow_status) {
            "1" -> {  //未関注
                isFirst = false
                findViewById<TextView>(R.id.tv_common_toolbar_title).setMaxWidth(DensityUtil.dip2px(this, 180));
                mTvFollowBtn.visibility = View.VISIBLE
                mTvFollowBtn.text = getString(R.string.follow)
                mTvFollowBtn.setTextColor(resources.getColor(R.color.white))
                mTvFollowBtn.background = resources.getDrawable(R.drawable.btn_main_color_r_4)
                mTvFollowBtn.clickDelay {
                    // Status "1" sends handleFollow("1"), while both followed states below send
                    // "2". Status values other than 1 to 3 change nothing.
                    mViewModel.handleFollow("1")
                }
            }

            "2" -> {
                if (isFirst) {
                    findViewById<TextView>(R.id.tv_common_toolbar_title).setMaxWidth(DensityUtil.dip2px(this, 200));
                    mTvFollowBtn.visibility = View.GONE
                    isFirst = false
                    return
                }
                mTvFollowBtn.text = getString(R.string.followed)
                mTvFollowBtn.background = resources.getDrawable(R.drawable.profile_interest_tag)
                mTvFollowBtn.setTextColor(resources.getColor(R.color.main_color))
                mTvFollowBtn.clickDelay {
                    mViewModel.handleFollow("2")
                }
            }

            "3" -> { //互相关注
                if (isFirst) {
                    findViewById<TextView>(R.id.tv_common_toolbar_title).setMaxWidth(DensityUtil.dip2px(this, 200));
                    mTvFollowBtn.visibility = View.GONE
                    isFirst = false
                    return
                }
                mTvFollowBtn.text = getString(R.string.each_follow)
                mTvFollowBtn.background = resources.getDrawable(R.drawable.profile_interest_tag)
                mTvFollowBtn.setTextColor(resources.getColor(R.color.main_color))
                mTvFollowBtn.clickDelay {
                    mViewModel.handleFollow("2")
                }
            }
        }
    }

    /**
     * button_status 1 calls changeFriendStatus(1) on click, and 2 calls applyFriend. Either click
     * hides the label and the footer. Any status except 3 turns the footer on.
     */
    private fun updateFriendStatus(it: FriendStatusResult) {

        findViewById<TextView>(R.id.tv_chat_activity_add_friend).text = it.button_text

        when (it.button_status) {
            1 -> {
                findViewById<TextView>(R.id.tv_chat_activity_add_friend).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_chat_activity_add_friend).setOnClickListener {
                    mViewModel.changeFriendStatus(1)
                    findViewById<TextView>(R.id.tv_chat_activity_add_friend).visibility = View.GONE
                    mChatAdapter?.isShowFooter = false
                    mChatAdapter?.notifyDataSetChanged()
                }
            }

            2 -> {
                findViewById<TextView>(R.id.tv_chat_activity_add_friend).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_chat_activity_add_friend).setOnClickListener {
                    mViewModel.applyFriend()
                    findViewById<TextView>(R.id.tv_chat_activity_add_friend).visibility = View.GONE
                    mChatAdapter?.isShowFooter = false
                    mChatAdapter?.notifyDataSetChanged()
                }
            }

            3 -> {
                findViewById<TextView>(R.id.tv_chat_activity_add_friend).visibility = View.GONE
            }
        }

        if (it.button_status != 3) {

            mChatAdapter?.isShowFooter = true
            mChatAdapter?.notifyDataSetChanged()
        }
    }


    /**
     * Hides the order list and its mask and plays moveOutAni on the list. setStatusBarColor needs
     * API 21, hence the LOLLIPOP check.
     */
    fun closeOrderDialog() {
        findViewById<ConstraintLayout>(R.id.cl_chat_order_list).visibility = View.GONE
        findViewById<View>(R.id.view_chat_order_mask).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_chat_order_list).startAnimation(moveOutAni)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.background_chat_input)
        }
    }


    var lastKeyboardStatus = 0


    /**
     * Delivered on the main thread. Only events for this chat's account update the button, and the
     * status is passed through FollowData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowChanged(followChangeEvent: FollowChangeEvent) {

        val accountId = followChangeEvent.accountId
        if (accountId == mViewModel.accountId) {
            updateFansStatus(FollowData(followChangeEvent.status))
        }
    }

    /**
     * The adapter is released and the bus unregistered before super, matching the registration in
     * initPage.
     */
    override fun onDestroy() {

        mChatAdapter?.onDestroy()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Ends both loading states and shows the empty placeholder for a zero-size list. The first
     * call creates the adapter and layout manager, and later calls swap the data. A picked item
     * with an item_id sends an order card with no pay id or type, then closes the list.
     */
    private fun setOrderAdapter(dataList: List<OrderListItem>) {

        findViewById<SmartRefreshLayout>(R.id.refresh_chat_order).finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.refresh_chat_order).finishRefresh()
        findViewById<LinearLayout>(R.id.ll_no_order).visibility = if (dataList.size == 0) View.VISIBLE else View.GONE

        if (orderAdapter == null) {
            orderAdapter = ChatOrderListAdapter(this)
            orderAdapter!!.setData(dataList)
            orderAdapter!!.setOnClickListener(object : OnItemClickListenerOnlyItem<OrderGoodsItem> {
                override fun onItemClick(t: OrderGoodsItem, view: View) {

                    if (t.item_id != null) {

                        sendOrderMessage(t.item_id!!)
                        closeOrderDialog()
                    }

                }

            })
            findViewById<MaxHeightRecyclerView>(R.id.rv_chat_order_list).layoutManager = LinearLayoutManager(this@ChatActivity)
            findViewById<MaxHeightRecyclerView>(R.id.rv_chat_order_list).adapter = orderAdapter
        } else {
            orderAdapter!!.setData(dataList)
            orderAdapter!!.notifyDataSetChanged()
        }

    }


    override fun getViewPage(): Int {
        return R.layout.chat_activity
    }
}
