/*
 * Hosts the app's main screen: a four-tab bottom bar that switches fragments inside fl_layout,
 * plus the startup work begun in initPage. initPage creates MainViewModel, requests tab data and
 * observes its LiveData. The tab-data result builds fragmentList and the bar, then requests config
 * data; that result fills application-wide fields and runs showConfigDialog, which picks at most
 * one of a forced upgrade, privacy text, an optional upgrade or an alert image. Scheme URIs from
 * the intent wait on isCanJump, which only showConfigDialog sets. The activity also configures the
 * WebSocket, starts ChatService with a delayed retry, queues unreceived gifts, downloads and
 * installs update APKs, and exits only on a second back press within three seconds.
 */
package com.quanedex.xiaozhuo.ui.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dueeeke.videoplayer.player.VideoViewManager
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.data.net.webscoket.WebSocketManager
import com.quanedex.framework.download.DownloadInfo
import com.quanedex.framework.download.DownloadUtil
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.ui.scrollviewmaxheight.MaxHeightScrollView
import com.quanedex.framework.util.AppUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.FileUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.dialog.ClickInDialog
import com.quanedex.xiaozhuo.ui.dialog.CoinTipsDialog
import com.quanedex.xiaozhuo.ui.dialog.DialogActivity
import com.quanedex.xiaozhuo.ui.dialog.ImageDialog
import com.quanedex.xiaozhuo.ui.fans.FansFragment
import com.quanedex.xiaozhuo.ui.fans.FollowFragment
import com.quanedex.xiaozhuo.ui.gift.GiftListDialogModel
import com.quanedex.xiaozhuo.ui.gift.MsgGiftData
import com.quanedex.xiaozhuo.ui.gift.MsgGiftItemData
import com.quanedex.xiaozhuo.ui.homevideo.HomeVideoFragment
import com.quanedex.xiaozhuo.ui.im.chatservice.ChatService
import com.quanedex.xiaozhuo.ui.im.session.SessionFragment
import com.quanedex.xiaozhuo.ui.im.util.IMClockModel
import com.quanedex.xiaozhuo.ui.im.util.WebSocketConfData
import com.quanedex.xiaozhuo.ui.inspiration.inslistnew.InsListNewFragment
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationListFragment
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.ui.mine.MineFragment
import com.quanedex.xiaozhuo.ui.mine.bean.ClickInBean
import com.quanedex.xiaozhuo.ui.mine.bean.MsgTipsEvent
import com.quanedex.xiaozhuo.ui.newhome.NewHomeFragment
import com.quanedex.xiaozhuo.ui.product.ProductFragment
import com.quanedex.xiaozhuo.ui.talk.TalkFragment
import com.quanedex.xiaozhuo.utils.CacheUtil
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import com.quanedex.xiaozhuo.utils.event.NewMessageEvent
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.widget.video.MyDKVideoView

import kotlinx.android.synthetic.main.activity_main2.*

import java.io.File
import java.net.URLEncoder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Main2Activity : BaseActivity() {
    /**
     * Returns the view model assigned in initPage, so it must not be read before initPage has run;
     * reading the lateinit earlier throws UninitializedPropertyAccessException.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    /**
     * Companion fields are shared by every instance; intentChatService stays null until the
     * WebSocket config arrives in initPage, and onResume checks it before starting the service.
     */
    companion object {
        private const val EXTRA_INDEX = "extra_index"
        private const val EXTRA_SCROLL = "extra_scroll"
        private const val URL = "url"
        var intentChatService: Intent? = null
        var intentFATService: Intent? = null
        var isOpen = false

        /**
         * openIndex selects the fragmentList entry to show, which in default order is 0 home, 1
         * product, 2 talk, 3 mine; isScrollToMsg only takes effect when that entry is a
         * MineFragment, in showFragment.
         */
        fun open(context: Context, openIndex: Int, isScrollToMsg: Boolean = false) {
            val intent = Intent(context, Main2Activity::class.java)
            intent.putExtra(EXTRA_INDEX, openIndex)
            intent.putExtra(EXTRA_SCROLL, isScrollToMsg)
            context.startActivity(intent)
        }

        /**
         * initPage and onNewIntent open this url only when it starts with the app scheme or with
         * http.
         */
        fun open(context: Context, url: String) {
            val intent = Intent(context, Main2Activity::class.java)
            intent.putExtra(URL, url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Dropping the saved fragment state before super.onCreate stops the FragmentManager from
        // restoring old fragments, so getFragments is empty on recreation and initFragment builds
        // fresh tab fragments.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments")
            savedInstanceState.remove("android:fragments")
        }
        super.onCreate(savedInstanceState)
        isOpen = true
    }

    /**
     * Opens the intent's data URI, if any, through SchemeUtil; callers only reach it once
     * isCanJump is true, so a deep link never opens above the startup dialogs.
     */
    fun getScheme() {
        val schemeUri = intent.dataString
        if (!TextUtils.isEmpty(schemeUri)) {
            SchemeUtil.openWebViewOrScheme(this, schemeUri!!, null)
        }
    }

    /**
     * setIntent stores the new intent so later getScheme and showConfigDialog calls read its data
     * and extras, not those of the launching intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Before showConfigDialog has run, the URI is left on the intent and opened later by
        // showConfigDialog's own getScheme call.
        if (isCanJump) {
            getScheme()
        }
        // The intent!! throws a NullPointerException if a null intent is delivered; the coin-tips
        // result arrives through the coinTips observer set in initPage.
        if (intent!!.getBooleanExtra("punch", false)) {
            mViewModel.requestCoinTips()
        }
        if (intent.hasExtra(EXTRA_INDEX)) {
            indexFragment = intent.getIntExtra(EXTRA_INDEX, 0)
            isScrollToMsg = intent.getBooleanExtra(EXTRA_SCROLL, false)
            // If tab data has not arrived, the list is empty and the stored index is shown later
            // by initFragment; an index of 4 or more throws IndexOutOfBoundsException in the line
            // below.
            if (fragmentList.size > 0) {
                showFragment(fragmentList[indexFragment], supportFragmentManager)
                checkedImg(indexFragment)
                // Reset after use so a later rebuild of the tabs starts at the first tab.
                indexFragment = 0
            }
        }
        if (intent.getStringExtra(URL) != null) {
            var url = intent.getStringExtra(URL)!!
            if (url.startsWith("xiaozhuo://") || url.startsWith("http")) {
                val JSON_PARAMS = "json_params="
                val index = url.indexOf(JSON_PARAMS)
                if (index != -1) {
                    val substring = url.substring(0, index + JSON_PARAMS.length)
                    val substring1 = url.substring(index + JSON_PARAMS.length)
                    url = substring + URLEncoder.encode(substring1, "UTF-8")
                }
                SchemeUtil.openWebViewOrScheme(this, url, null)
            }
        }
    }

    lateinit var commonDialog: CommonDialog
    /**
     * Builds the privacy text from two linked blocks, the second in bold, inside a scroll view
     * capped in height, and shows it as a dialog that can't be cancelled.
     */
    private fun showPrivacyDialog(privacyData: PrivacyData) {
        val contentBuilder = SpannableStringBuilder()
        val str1 = mViewModel.buildSuperLink(privacyData.first_block.mark,privacyData.first_block.content,this,R.color.common_666666)
        contentBuilder.append(str1)
        val str2 = mViewModel.buildSuperLink(privacyData.second_block.mark,privacyData.second_block.content,this,R.color.common_333333)!!
        // The bold span covers the first content.length characters of the second block's link
        // text.
        str2.setSpan(StyleSpan(Typeface.BOLD), 0, privacyData.second_block.content.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        contentBuilder.append(str2)
        val scrollView = MaxHeightScrollView(this)
        // Caps the scroll view so long policy text scrolls instead of stretching the dialog.
        scrollView.mMaxHeight = DensityUtil.dip2px375(this, 290)
        val tvContent = TextView(this)
        // LinkMovementMethod makes the link spans built above respond to taps.
        tvContent.movementMethod = LinkMovementMethod.getInstance();
        tvContent.text = contentBuilder
        val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        // FrameLayout.LayoutParams extends MarginLayoutParams, so the casts below succeed once
        // these params are set.
        scrollView.layoutParams = lp
        (scrollView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = DensityUtil.dip2px(this, 20)
        (scrollView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = DensityUtil.dip2px(this, 20)
        tvContent.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        scrollView.addView(tvContent)
        // The left button dismisses the dialog and finishes the activity; the right button saves
        // the policy version, which showConfigDialog compares with the server's on later launches.
        commonDialog =
            CommonDialog.Builder(this@Main2Activity)
                .title(privacyData.title)
                .leftBtn(privacyData.bottom_button.left_button, resources.getColor(R.color.common_666666), resources.getColor(R.color.white)) {
                    commonDialog.dismiss()
                    finish()
                }
                .rightBtn(privacyData.bottom_button.right_button, resources.getColor(R.color.main_color), resources.getColor(R.color.white)) {
                    commonDialog.dismiss()
                    PreferenceUtils.setPrivacyVersion(privacyData.version)
                }
                .contentView(scrollView).build()
        // Not cancelable, so only the two buttons can close the dialog.
        commonDialog.setCancelable(false)
        commonDialog.show()
    }

    override fun initPage() {
        hideSoftInputOutsideEditText()
        // Unlike the data URI handled by getScheme, a url extra is opened at once, without waiting
        // for the startup dialogs.
        if (intent?.getStringExtra(URL) != null) {
            var url = intent.getStringExtra(URL)!!
            if (url.startsWith("xiaozhuo://") || url.startsWith("http")) {
                val JSON_PARAMS = "json_params="
                val index = url.indexOf(JSON_PARAMS)
                if (index != -1) {
                    val substring = url.substring(0, index + JSON_PARAMS.length)
                    val substring1 = url.substring(index + JSON_PARAMS.length)
                    url = substring + URLEncoder.encode(substring1, "UTF-8")
                }
                SchemeUtil.openWebViewOrScheme(this, url, null)
            }
        }
        // Read before tab data loads so initFragment can show the requested tab first.
        indexFragment = intent.getIntExtra(EXTRA_INDEX, 0)
        isScrollToMsg = intent.getBooleanExtra(EXTRA_SCROLL, false)
        // The loading dialog is closed in the mainTabData observer on success and failure alike.
        showLoadingDialog()
        // Registered for the @Subscribe handlers below; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        // Every observer below reads mViewModel, so it is assigned before any of them is attached.
        mViewModel =
            ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(
                MainViewModel::class.java)
        mViewModel.requestMainTabData()
        mViewModel.coinTips.observe(this, Observer<ResponseBean<NewUserDialogBean>> {
            if (it.data != null) {
                coinTipsDialog = CoinTipsDialog.Builder(this).setData(it.data!!).build()
                coinTipsDialog.show()
            }
        })
        // Both branches build the tabs; the success branch also keeps the server tab list for
        // initBottomTab and shows mine_tips from the last entry's unread count, e.g.
        // not_read_count 2 shows it and null or 0 hides it.
        mViewModel.mainTabData.observe(this, Observer<MainTabBean?> {
            dismissLoadingDialog()
            if (it?.data == null || it?.error_code != 0) {
                initFragment()
                initBottomTab()
                // initFragment has already shown this fragment, so currentFragment equals it here
                // and showFragment takes its same-tab branch.
                showFragment(fragmentList[indexFragment], fm)
                checkedImg(indexFragment)
            } else {
                mainData = it?.data
                initFragment()
                initBottomTab()
                // Reset only after initFragment and initBottomTab have used the requested index.
                indexFragment = 0
                if (it?.data?.get(it?.data?.size!! - 1)?.not_read_count!= null && it?.data?.get(it?.data?.size!! - 1)?.not_read_count!! > 0) {
                    findViewById<View>(R.id.mine_tips).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.mine_tips).visibility = View.GONE
                }
            }
            // Config is requested only after tab data, in both branches, so the config dialogs
            // appear above built tabs.
            mViewModel.requesConfigData()
        })
        // On API 21 and up the status bar is made transparent and content is laid out under it; on
        // API 19 and 20 the translucent status flag is used instead.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
            val option: Int = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // Config fields are copied only when error_code is 0 and know_url is present; each field
        // read with !! throws a NullPointerException if the server omits it, and only
        // login_background_image may be missing.
        mViewModel.configData.observe(this, Observer { bean ->
            if (bean.data != null) {
                if (bean.error_code == 0) {
                    bean.data!!.let { data ->
                        if (data.know_url != null) {
                            XiaoZhuoApplication.know_url = data.know_url!!
                            XiaoZhuoApplication.watch_report_seconds = data.watch_report_seconds!!
                            XiaoZhuoApplication.logout_url = data.logout_url!!
                            XiaoZhuoApplication.apply_url = data.apply_url!!
                            XiaoZhuoApplication.member_apply_url = data.member_apply_url!!
                            XiaoZhuoApplication.privacy_protocol_url = data.privacy_protocol_url!!
                            XiaoZhuoApplication.login_font_color = data.login_font_color!!
                            if (data.login_background_image!= null) {
                                XiaoZhuoApplication.login_background_image = data.login_background_image
                            }
                            XiaoZhuoApplication.cart_desc = data.cart_desc!!
                            XiaoZhuoApplication.registration_protocol_url = data.registration_protocol_url!!
                            XiaoZhuoApplication.member_dues_url = data.member_dues_url!!
                            XiaoZhuoApplication.know_privilege_url = data.know_privilege_url!!
                            XiaoZhuoApplication.know_privilege_text = data.know_privilege_text!!
                            showConfigDialog(data)
                        }
                    }
                }
            }
        })
        mViewModel.clickInData.observe(this, InitPageObserver(this))
        // After a successful check-in the dialog's tips are updated, if that dialog exists, and a
        // toast is shown.
        mViewModel.clickData.observe(this, Observer<ResponseBean<ClickInBean>> {
            if (it.error_code == 0) {
                clickInDialog?.setTips()
                ToastUtil.show(this@Main2Activity, "打卡成功")
            }
        })
        hideSoftInputOutsideEditText()
        // Turns off the swipe-back gesture on this screen.
        swipeBackLayout.setEnableGesture(false)
        // Each tab click returns early while fragmentList is still empty, since the list is filled
        // only when tab data arrives.
        ll_main_bar_space.clickDelay {
            if (fragmentList.isEmpty()) return@clickDelay
            showFragment(fragmentList[0], fm)
            checkedImg(0)
        }
        ll_main_bar_topic.clickDelay {
            if (fragmentList.isEmpty()) return@clickDelay
            showFragment(fragmentList[1], fm)
            checkedImg(1)
        }
        ll_main_bar_product.clickDelay {
            if (fragmentList.isEmpty()) return@clickDelay
            showFragment(fragmentList[2], fm)
            checkedImg(2)
        }
        // The mine tab is shown only for a logged-in account; otherwise the phone login screen
        // opens and the selected tab stays as it was.
        ll_main_bar_mine.clickDelay {
            if (fragmentList.isEmpty()) return@clickDelay
            if (XiaoZhuoApplication.account!!.isLogin() == true) {
                showFragment(fragmentList[3], fm)
                checkedImg(3)
            } else {
                startActivity(Intent(this@Main2Activity, PhoneLoginActivity::class.java))
            }
        }
        // The WebSocket conf is set before init; ChatService starts only while at least one
        // activity is in the foreground, because startService from the background can throw
        // IllegalStateException on newer Android versions.
        ModelManager.getModel(IMClockModel::class.java).getWebSocketConf(object :
            ICallBack.CallBackImpl<ResponseBean<WebSocketConfData>>() {
            override fun onNext(data: ResponseBean<WebSocketConfData>?) {
                if (data != null) {
                    WebSocketManager.getInstance().setConf(
                        data.data!!.ws.reconnect_interval,
                        data.data!!.ws.max_count,
                        data.data!!.ws.timeout,
                        data.data!!.ws.interval
                    )
                    WebSocketManager.getInstance().init()
                    intentChatService=Intent(this@Main2Activity, ChatService::class.java)
                    if(XiaoZhuoApplication.foregroundActivities >= 1){
                        try {
                            startChatService()
                        }catch (e: IllegalStateException){
                            Log.d("ChatService",e.toString())
                            // On that exception the start is retried after 5 seconds through
                            // startServiceTask, which onDestroy removes.
                            fl_layout.postDelayed(startServiceTask, 5000)
                        }
                    }
                }
            }
        })
        // Unreceived gifts are merged into the application list by msg_id, so gifts already queued
        // are not added twice; the first queued gift is then shown.
        if (XiaoZhuoApplication.account!!.isLogin()) {
            // 登录后才可以请求接口
            Log.d("XXXXXXXXXXXXX",Main2Activity::class.java.name)
            ModelManager.getModel(GiftListDialogModel::class.java)
                .getUnReceivedGiftList(PublicParams.getParamsMap(),object :
                    ICallBack.CallBackImpl<ResponseBean<MsgGiftData>>() {
                    override fun onNext(data: ResponseBean<MsgGiftData>?) {
                        if (data != null && data.error_code == 0) {
                            for (msgData in data.data!!.gift_list) {
                                var hasMsg : MsgGiftItemData? = XiaoZhuoApplication.listGift.find {
                                     it.msg_id == msgData.msg_id
                                }
                                if (hasMsg == null) { XiaoZhuoApplication.listGift.add(msgData) }
                            }
                            // 显示礼品
                            if(XiaoZhuoApplication.listGift.size > 0) {
                                val intent =
                                    Intent(applicationContext, DialogActivity::class.java)
                                intent.putExtra("code", 666666)
                                intent.putExtra("message",XiaoZhuoApplication.listGift[0].gift_info.coupon_id)
                                intent.putExtra("msg_id",XiaoZhuoApplication.listGift[0].msg_id)
                                // FLAG_ACTIVITY_NEW_TASK is set because the intent is started with
                                // the application context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            }
                        }
                    }
                })
        }
        // 缓存超过500M，清除缓存
        if (CacheUtil.getTotalCacheSizeLong(this) > (1024 * 1024 * 500)) {
            // The threshold is 1024 * 1024 * 500 = 524,288,000 bytes, which still fits in an Int.
            CacheUtil.clearAllCache(this)
        }
    }

    /**
     * Set true only in showConfigDialog; until then scheme URIs from new intents are not opened.
     */
    private var isCanJump = false
    /**
     * Indexed by tab position, which matches arrayimg, arrayText and the icon arrays.
     */
    var fragmentList: MutableList<Fragment> = mutableListOf()
    /**
     * initFragment starts this as a plain Fragment, so the first showFragment call has something
     * to hide.
     */
    private lateinit var currentFragment: Fragment
    private lateinit var homeFragment: NewHomeFragment
    private lateinit var talkFragment: TalkFragment
    private lateinit var productFragment: ProductFragment
    private lateinit var mineFragment: MineFragment
    /**
     * Drawable ids per tab; checkedImg applies uncheckedImg to the checked tab and selectionImg to
     * the others.
     */
    private var uncheckedImg: Array<Int>? = null
    private var selectionImg: Array<Int>? = null
    private var arrayimg: Array<ImageView>? = null
    private var arrayText: Array<TextView>? = null
    private val selectionBitmap: List<Bitmap> = mutableListOf()
    private val uncheckedBitmap: List<Bitmap> = mutableListOf()
    internal lateinit var mViewModel: MainViewModel
    private val fm: FragmentManager by lazy { supportFragmentManager }
    /**
     * Tab requested by the intent, used when the tabs are built.
     */
    private var indexFragment = 0
    /**
     * One-shot flag: showFragment clears it after scrolling MineFragment to its messages.
     */
    private var isScrollToMsg = false
    private var insListNewFragment: InsListNewFragment? = null
    private var inspirationListFragment: InspirationListFragment? = null
    internal var clickInDialog: ClickInDialog? = null
    internal var updateImageDialog: ImageDialog? = null
    internal var imageDialog: ImageDialog? = null
    private var sessionFragment: SessionFragment? = null
    /**
     * Time of the last back press that showed the exit toast.
     */
    private var lastTime = 0L
    /**
     * Server tab entries; the last entry's not_read_count drives mine_tips.
     */
    private var mainData: java.util.ArrayList<MainData>? = null
    private lateinit var coinTipsDialog: CoinTipsDialog
    protected override fun getViewPage(): Int {
        return R.layout.activity_main2
    }

    /**
     * With no existing fragments the list becomes home, product, talk, mine in that order;
     * otherwise each of the four blocks appends every FollowFragment or FansFragment found in the
     * FragmentManager.
     */
    fun initFragment() {
        currentFragment = Fragment()
        homeFragment = NewHomeFragment()
        talkFragment = TalkFragment()
        mineFragment = MineFragment()
        val fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty()) {
            fragmentList.add(homeFragment)
        }
        else {
            for (f in fragments) {
                if (f is FollowFragment || f is FansFragment){
                    fragmentList.add(f)
                }
            }
        }
        productFragment = ProductFragment()
        if (fragments == null || fragments.isEmpty()) {
            fragmentList.add(productFragment)
        }
        else {
            for (f in fragments) {
                if (f is FollowFragment || f is FansFragment){
                    fragmentList.add(f)
                }
            }
        }
        ll_main_bar_product.visibility = View.VISIBLE
        // uncheckedImg holds the selected icons and selectionImg the default ones, matching how
        // checkedImg uses them.
        uncheckedImg = arrayOf(
            R.mipmap.icon_xiaozhuo_selected, // selected
            R.mipmap.icon_product_selected,
            R.mipmap.icon_inspiration_selected,
            R.mipmap.icon_user_selected
        )
        selectionImg = arrayOf(
            R.mipmap.icon_xiaozhuo_default,                 // default
            R.mipmap.icon_product_default,
            R.mipmap.icon_inspiration_default,
            R.mipmap.icon_user_select
        )
        // Views in bar order, so index i matches fragmentList[i].
        arrayText = arrayOf(tv_main_bar_space,tv_main_bar_topic,tv_main_bar_product, tv_main_bar_mine)
        arrayimg =  arrayOf(img_main_bar_space,img_main_bar_topic,img_main_bar_product, img_main_bar_mine)
        if (fragments == null || fragments.isEmpty()) {
            fragmentList.add(talkFragment)
        }
        else {
            for (f in fragments) {
                if (f is FollowFragment || f is FansFragment){
                    fragmentList.add(f)
                }
            }
        }
        if (fragments == null || fragments.isEmpty()) {
            fragmentList.add(mineFragment)
        }
        else {
            for (f in fragments) {
                if (f is FollowFragment || f is FansFragment){
                    fragmentList.add(f)
                }
            }
        }
        // An indexFragment past the end of fragmentList throws IndexOutOfBoundsException here.
        showFragment(fragmentList[indexFragment], fm)
        checkedImg(indexFragment)
    }

    /**
     * Needs initFragment first, since it fills arrayimg; it loads server icons over the local
     * drawables, selected_icon_url for indexFragment and select_icon_url for the rest, and an
     * entry index past arrayimg throws.
     */
    fun initBottomTab() {
        if (mainData != null) {
            for (index in mainData?.indices!!) {
                if (index == indexFragment) {
                    ImageUtil.showImageView(this, arrayimg!![index], mainData?.get(index)?.selected_icon_url)
                } else {
                    ImageUtil.showImageView(this, arrayimg!![index], mainData?.get(index)?.select_icon_url)
                }
            }
        }
    }

    /**
     * A new tab hides the current fragment and adds or shows the target in one commit; selecting
     * the same tab again scrolls InsListNewFragment, HomeVideoFragment or TalkFragment to the top.
     */
    fun showFragment(fragment: Fragment, fm: FragmentManager) {
        if (currentFragment != fragment) {
            val window = window
            val decorView = window.decorView
            // Sets only LAYOUT_FULLSCREEN, which drops the LAYOUT_STABLE flag set in initPage.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            val transaction = fm.beginTransaction()
            transaction.hide(currentFragment)
            currentFragment = fragment
            // A fragment is added to fl_layout the first time only; afterwards it is just shown.
            if (!fragment.isAdded) {
                transaction.add(R.id.fl_layout, fragment).show(fragment).commit()
            } else {
                transaction.show(fragment).commit()
            }
            if (currentFragment is MineFragment) {
                if (isScrollToMsg) {
                    (currentFragment as MineFragment).scrollToMsg()
                    isScrollToMsg = false
                }
            }
        } else {
            if (currentFragment == fragment && currentFragment is InsListNewFragment) {
                (currentFragment as InsListNewFragment).scrollToTop()
            } else if (currentFragment == fragment && currentFragment is HomeVideoFragment) {
                (currentFragment as HomeVideoFragment).scrollToTop()
            } else if (currentFragment == fragment && currentFragment is TalkFragment) {
                (currentFragment as TalkFragment).scrollToTop()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginStatusBean) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(newMessageEvent: NewMessageEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(msgTipsEvent: MsgTipsEvent) {
        // Called on the main thread; toggles the badge on the mine tab.
        if (msgTipsEvent.isShow) {
            mine_tips.visibility = View.VISIBLE
        } else {
            mine_tips.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Removes a pending ChatService retry so it can't run after the activity is destroyed.
        fl_layout.removeCallbacks(startServiceTask)
        val homeShortVideoPlayer = VideoViewManager.instance().get(MyDKVideoView.TAG_HOME_LIST)
        if (homeShortVideoPlayer != null) {
            homeShortVideoPlayer.release()
        }
        val insShortVideoPlayer = VideoViewManager.instance().get(MyDKVideoView.TAG_INS_LIST)
        if (insShortVideoPlayer != null) {
            insShortVideoPlayer.release()
        }
        // Unregisters the EventBus subscription made in initPage.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The cart count is set back to 0 each time this screen resumes.
        XiaoZhuoApplication.cartSkuCount.value = 0
        // 搜索页列表视频播放
        val searchShortVideoPlayer = VideoViewManager.instance().get(MyDKVideoView.TAG_SEARCH_LIST)
        if (searchShortVideoPlayer != null) {
            searchShortVideoPlayer.release()
        }
        // Starts the service if the WebSocket config came in while the app was in the background
        // and no start has succeeded.
        if(!ChatService.shown && intentChatService != null){
            startChatService()
        }
    }

    /**
     * Calls startChatService; startServiceTask wraps it so the same Runnable can be posted and
     * removed.
     */
    val runnableStartService: () -> Unit = {
        startChatService()
    }

    // one Runnable instance, so the callback posted to fl_layout can be removed again
    private val startServiceTask = Runnable { runnableStartService() }

    /**
     * ChatService.shown is set only after startService returns, so onResume won't start it again;
     * each failure schedules another try 5 seconds later.
     */
    private fun startChatService() {
        try {
            startService(intentChatService)
            ChatService.shown=true
        }catch (e: IllegalStateException){
            Log.d("ChatService",e.toString())
            fl_layout.postDelayed(startServiceTask, 5000)
        }
    }

    /**
     * For checkedIndex 2, tab 2 gets main_color text and icon_inspiration_selected, and tabs 0, 1
     * and 3 get common_333333 text and their default icons.
     */
    private fun checkedImg(checkedIndex: Int) {
        for (index in arrayimg?.indices!!) {
            if (checkedIndex == index) {
                arrayText!![index].setTextColor(resources.getColor(R.color.main_color))
                arrayimg!![index].setImageDrawable(resources.getDrawable(uncheckedImg?.get(index)!!))
            } else {
                arrayText!![index].setTextColor(resources.getColor(R.color.common_333333))
                arrayimg!![index].setImageDrawable(resources.getDrawable(selectionImg?.get(index)!!))
            }
        }
    }

    /**
     * Exit window in milliseconds for onBackPressed.
     */
    private val TIME_LONG = 3000

    /**
     * The home and inspiration list players get the press first; otherwise two presses within 3000
     * ms exit, e.g. a press at 10,000 ms shows the toast and one at 12,500 ms exits.
     */
    override fun onBackPressed() {
        if (VideoViewManager.instance().get(MyDKVideoView.TAG_HOME_LIST)?.onBackPressed() == true){
            return
        }
        if (VideoViewManager.instance().get(MyDKVideoView.TAG_INS_LIST)?.onBackPressed() == true){
            return
        }
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastTime < TIME_LONG) {
            killActivity()
        } else {
            showToast("再按一次返回键退出")
            lastTime = currentTime
        }
    }

    // 检查升级
    private fun showConfigDialog(configData: Data) {
        // 强制升级
        if (configData.upgrade_info?.force_upgrade == 1) {
            // At most one dialog is shown per call, in order forced upgrade, privacy, optional
            // upgrade, alert; the first three return without setting isCanJump, so a deep link or
            // event_url is only opened when an alert or no dialog is shown.
            if (configData.upgrade_info?.image_info!= null) {
                // 比较版本号 >> 判断是否升级
                val needUpdate = needUpdate(
                    configData.upgrade_info!!.version!!,
                    AppUtil.getVersionName(this)!!
                )
                // Compares the server version with the installed version name.
                if (needUpdate) {
                    updateImageDialog = ImageDialog.Builder(this)
                        .imgUrl(configData.upgrade_info!!.image_info!!.image_middle!!)
                        .setForce(true)
                        .setHeight(configData.upgrade_info!!.image_info!!.image_height!!.toInt())
                        .setWidth(configData.upgrade_info!!.image_info!!.image_width!!.toInt())
                        .imgBtn(ConfigDialogListener(this, configData))
                        .build()
                    // The forced dialog can't be dismissed by touch or back; downloadApk closes it
                    // once progress starts.
                    updateImageDialog?.setCanceledOnTouchOutside(false)
                    updateImageDialog?.setCancelable(false)
                    updateImageDialog?.show()
                    return
                }
            }
        }
        // The stored and server privacy versions are compared as strings, so "1.1" against "1.2"
        // gives a negative result and the dialog is shown.
        if (configData.protocol_info != null) {
            // 上一版本的隐私协议
            val privacyVersion = PreferenceUtils.getPrivacyVersion()
            // 比较版本号
            val compareTo = privacyVersion.compareTo(configData.protocol_info!!.version!!)
            // 本地版本低于服务端版本
            if (compareTo < 0) {
                // 仅显示信息的弹框
                showPrivacyDialog(configData.protocol_info!!)
                return
            }
        }
        // 非强制升级
        if (configData.upgrade_info?.force_upgrade == 0) {
            if (configData.upgrade_info?.image_info!= null) {
                // 比较版本号 >> 判断是否升级
                val needUpdate = needUpdate(
                    configData.upgrade_info!!.version!!,
                    PreferenceUtils.getupgradeShowDialog()
                )
                if (needUpdate) {
                    imageDialog = ImageDialog.Builder(this)
                        .imgUrl(configData.upgrade_info!!.image_info!!.image_middle!!)
                        .setForce(false)
                        .setHeight(configData.upgrade_info!!.image_info!!.image_height!!.toInt())
                        .setWidth(configData.upgrade_info!!.image_info!!.image_width!!.toInt())
                        .imgBtn(ConfigImageListener(this, configData))
                        .closeBtn {
                            imageDialog?.dismiss()
                        }
                        .build()
                    imageDialog?.show()
                    PreferenceUtils.setupgradeShowDialog(configData.upgrade_info!!.version!!)
                    return
                }
            }
        }
        // The alert shows only while the stored flag is 0; it is set to 1 when shown and back to 0
        // on dismiss.
        if (configData.alert_info?.image_info != null && PreferenceUtils.getconfigShowDialog() == 0) {
            configData.alert_info?.image_info?.image_middle?.let { imgUrl ->
                imageDialog = ImageDialog.Builder(this)
                    .imgUrl(imgUrl)
                    .setForce(false)
                    .setHeight(configData.alert_info!!.image_info!!.image_height!!.toInt())
                    .setWidth(configData.alert_info!!.image_info!!.image_width!!.toInt())
                    .imgBtn {
                        SchemeUtil.openWebViewOrScheme(this, configData.alert_info!!.link_value!!, null)
                        imageDialog?.dismiss()
                    }
                    .closeBtn {
                        imageDialog?.dismiss()
                    }
                    .build()
                imageDialog?.show()
                imageDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(di: DialogInterface) {
                        PreferenceUtils.setconfigShowDialog(0)
                        // Only alerts of type 2 are reported, on dismiss.
                        if (configData.alert_info?.alert_type == 2) {
                            mViewModel.alertReport(
                                configData.alert_info?.alert_type?.toString()!!,
                                configData.alert_info!!.alert_id!!
                            )
                        }
                    }
                })
                PreferenceUtils.setconfigShowDialog(1)
                // The deep link opens right away, with the alert still showing.
                isCanJump = true
                getScheme()
                return
            }
        }
        isCanJump = true
        getScheme()
        // event_url is opened only on this no-dialog path.
        var eventUrl = intent.getStringExtra("event_url")
        if (eventUrl != null){
            SchemeUtil.openWebViewOrScheme(this, eventUrl, null)
        }
    }
    /**
     * Compares dot-separated numbers one by one, treating missing parts as 0: new "2.10" against
     * old "2.9.5" is true at 10 > 9, and "1.2" against "1.2.0" is false; a part that isn't a
     * number throws NumberFormatException.
     */
    private fun needUpdate(newVersion: String, oldVersion: String): Boolean {
        val oldVersionHeader = oldVersion.split(".")
        val newVersionHeader = newVersion.split(".")
        var needUpdate = false
        val needReadVerCount = if (oldVersionHeader.size >= newVersionHeader.size)
            oldVersionHeader.size
        else
            newVersionHeader.size
        for (i in 0 until needReadVerCount) {
            val va = if (i > oldVersionHeader.size - 1)
                0
            else
                Integer.parseInt(oldVersionHeader[i])
            val vb = if (i > newVersionHeader.size - 1)
                0
            else
                Integer.parseInt(newVersionHeader[i])

            if (vb == va) {
                continue
            } else if (vb > va) {
                needUpdate = true
                break
            } else {
                break
            }
        }
        return needUpdate
    }

    /**
     * Downloads the update to a fixed path under the app root and shows the progress bar over
     * view_bg while it runs.
     */
    internal fun downloadApk(url:String) {
        view_bg.clickDelay(DownloadApkClick)
        DownloadUtil.download(url,FileUtil.getRootPath(this) +
                "/xiaozhuo/xiaozhuo.apk",
            object : ICallBack.CallBackImpl<DownloadInfo>() {
                override fun onDownloadProgress(downloadInfo: DownloadInfo) {
                    // Whole percent: 2,500,000 of 10,000,000 bytes gives 25.
                    val f: Long = downloadInfo.nowCount * 100 / downloadInfo.contentLength
                    bar.visibility=View.VISIBLE
                    view_bg.visibility = View.VISIBLE
                    tv_update.visibility = View.VISIBLE
                    bar.setProgress(f.toInt())
                    // The forced upgrade dialog closes once progress starts and is shown again by
                    // onError.
                    if (updateImageDialog?.isShowing == true) {
                        updateImageDialog?.dismiss()
                    }
                }
                override fun onDownloadFinish() {
                    installNormal(this@Main2Activity, FileUtil.getRootPath(this@Main2Activity) +
                            "/xiaozhuo/xiaozhuo.apk")
                    bar.visibility=View.GONE
                    tv_update.visibility = View.GONE
                    view_bg.visibility = View.GONE
                }

                override fun onError(str: String) {
                    bar.visibility = View.GONE
                    tv_update.visibility = View.GONE
                    view_bg.visibility = View.GONE
                    ToastUtil.show(this@Main2Activity, "下载失败，请重试")
                    updateImageDialog?.show()
                }
            })
    }

    /**
     * Does nothing if the file is missing; below Android N a file URI is used, while on N and up a
     * FileProvider content URI with read permission is needed, since exposing file URIs to other
     * apps throws there; the authority must match the provider declared in the manifest.
     */
    private fun installNormal(context: Context, apkPath: String) {
        killActivity()
        val intent: Intent
        val apkFile = File(apkPath)
        if (!apkFile.exists()) {
            return
        }
        intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val type = "application/vnd.android.package-archive"
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(Uri.fromFile(apkFile), type)
        } else {
            val authority = "com.quanedex.xiaozhuo.provider"
            val contentUri = FileProvider.getUriForFile(context, authority, apkFile)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(contentUri, type)
        }
        context.startActivity(intent)
    }
}
