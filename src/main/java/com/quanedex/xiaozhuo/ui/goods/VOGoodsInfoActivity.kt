/*
 * Shows one goods item's detail screen and handles buying it or adding it to the cart. It reads a
 * goods id and store type from the intent, asks GoodsInfoViewModel for the goods info, and fills a
 * cycling image pager, the text fields, an optional web description and the share and
 * customer-service buttons. The buy and add-to-cart buttons request SKU data; when that arrives,
 * the juiceSkuData observer either toasts the alert text or opens a GoodsSkuPicker. The picker's
 * confirm either opens an order confirmation screen or merges the chosen SKU into
 * XiaoZhuoApplication.cartSkuList and republishes cartSkuCount, which drives the cart badge. The
 * fields alertText, btnTitle and actionType carry state from the goods response and the button
 * clicks to the later SKU response. The button titles stay empty until setData has run.
 */
package com.quanedex.xiaozhuo.ui.goods

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.bi.BIUtil
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.scheme.webview.WebChromeClient
import com.quanedex.framework.scheme.webview.WebViewClient
import com.quanedex.framework.scheme.webview.WebViewSettingUtil
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.GsonUtils
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.bottomcart.BottomCartView
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceSkuData
import com.quanedex.xiaozhuo.ui.juicemenu.SkuInfo
import com.quanedex.xiaozhuo.ui.juicemenu.SkuOrderItem
import com.quanedex.xiaozhuo.ui.juicemenu.widget.GoodsSkuPicker
import com.quanedex.xiaozhuo.ui.order.OrderConfirmActivity
import com.quanedex.xiaozhuo.ui.order.OrderConfirmDrinkActivity
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareCardView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel
import com.quanedex.xiaozhuo.utils.widget.previewphoto.ImageWatcherActivity

class VOGoodsInfoActivity : BaseActivity() {
    /**
     * Assigned in initPage. getLifecycleObserver returns it, so it must not be called before that
     * assignment.
     */
    private lateinit var mViewModel: GoodsInfoViewModel
    /**
     * Auto-advances the image pager; onDestroy cancels it.
     */
    private var mCountDownTimer: CountDownTimer? = null
    private var alertText = ""
    /**
     * Holds the most recently computed pager height; both setData and every getImageRealHeight
     * call overwrite it.
     */
    private var vpHeight = 0
    /**
     * Slide images from the latest goods response, with the main image inserted at index 0; while
     * it is null the pager adapter reports zero pages.
     */
    var slideImage: MutableList<SlideImage>? = null
    /**
     * Full display width in pixels, used to scale each image's height to the screen width.
     */
    private var width: Int = 0

    /**
     * Overwritten only when the intent carries the extra; otherwise requests are sent with the
     * empty string.
     */
    private var goodsId: String? = ""
    private var storeType = ""
    /**
     * Kept as a field because the SKU response that reads it arrives asynchronously after the
     * click; 2 is set by the buy button and 1 by the add-to-cart button.
     */
    private var actionType = 0
    private lateinit var shareView: ImageView
    //1加入购物车 2 立即购买
    private var btnBuyTitle = ""
    private var btnAddTitle = ""
    private lateinit var cartView: BottomCartView
    /**
     * Title of the last clicked action button, handed to the picker when the SKU data arrives.
     */
    private var btnTitle = ""
    private var goodsSkuPicker: GoodsSkuPicker? = null
    private var shopBagView: View? = null
    /**
     * Page index before the current selection; onPageSelected compares against it to tell a
     * forward swipe from a backward one.
     */
    var insVpCurrItem = 0
    /**
     * Sent as the timestamp with the web view's BI events; registerLoadOther replaces it each time
     * another URL starts loading.
     */
    private var timeStamp = System.currentTimeMillis().toString()
    companion object {
        private const val GOODS_ID = "goods_id"
        private const val STORE_TYPE = "store_type"
        // The store type arrives as an Int but is stored as a String extra, and initPage reads it
        // back with getStringExtra.
        fun open(context: Context, goodsId: String, storeType: Int) {
            context.startActivity(
                Intent(context, VOGoodsInfoActivity::class.java).apply {
                    putExtra(GOODS_ID, goodsId)
                    putExtra(STORE_TYPE, storeType.toString())
                })
        }
    }

    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun getViewPage(): Int = R.layout.activity_vo_goods_info

    /**
     * Wires the whole screen: toolbar, share and cart icons, view model observers, buttons and the
     * pager timer. The first goods request is sent during this call.
     */
    override fun initPage() {
        isFullScreen = false
        // Keeps the cart badge in step with the application-wide count, including changes made by
        // the SKU picker in this screen.
        XiaoZhuoApplication.cartSkuCount.observe(this, Observer<Int> { integer ->
            changeShopCartCount(integer)
        })
        findViewById<View>(R.id.toolbar_vo_goods_info)
            .setPadding(0, 0, 0, 0)
        // On API 23 and above, pairs a white status bar with dark icons; the SKU picker swaps this
        // while it is showing and restores it when dismissed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.white)
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR //需要黑色图标
            decorView.systemUiVisibility = option
        }
        // Added as a lifecycle observer so it receives this activity's lifecycle events;
        // onBackPressed also gives it a chance to consume the back key.
        cartView = BottomCartView(this, 2, isFullScreen)
        cartView.goodsType = 1
        lifecycle.addObserver(cartView)

        // getRealMetrics gives the full display size, so width is the whole screen width in
        // pixels.
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getRealMetrics(dm)
        width = (dm.widthPixels)
        val toolbar = findViewById<Toolbar>(R.id.common_toolbar)
        toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        toolbar.setNavigationOnClickListener {
            this@VOGoodsInfoActivity.finish()
        }
        val mTextViewTitle = findViewById<TextView>(R.id.tv_common_toolbar_title)
        mTextViewTitle.text = "商品详情"
        findViewById<TextView>(R.id.tv_common_toolbar_subtitle).visibility = View.GONE
        findViewById<TextView>(R.id.tv_common_toolbar_function).visibility = View.GONE
        val functionContainer =
            findViewById<LinearLayout>(R.id.ll_common_toolbar_function_container)
        functionContainer.visibility = View.VISIBLE
        // Built in code and inserted at index 0 of the toolbar function container, so it sits
        // before the cart icon; it stays hidden until setData finds a share URL.
        shareView = ImageView(this)
        shareView.setImageResource(R.drawable.icon_share)
        shareView.layoutParams = LinearLayout.LayoutParams(
            DensityUtil.dip2px(this, 22),
            DensityUtil.dip2px(this, 22)
        )
        (shareView.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
        (shareView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
            DensityUtil.dip2px(this, 20)
        shareView.setPadding(5, 5, 5, 5)
        functionContainer.addView(shareView, 0)
        shareView.visibility = View.GONE
        if (intent.getStringExtra(GOODS_ID) != null) {
            goodsId = intent.getStringExtra(GOODS_ID)
        }
        if (intent.getStringExtra(STORE_TYPE) != null) {
            storeType = intent.getStringExtra(STORE_TYPE)
        }

        // Inflated against the container without attaching, so its layout params match the
        // container type; it is added further down with explicit params.
        shopBagView =
            LayoutInflater.from(this).inflate(R.layout.shop_bag, functionContainer, false)
        shopBagView?.findViewById<TextView>(R.id.tv_shop_cart_count)
            ?.visibility =
            if (XiaoZhuoApplication.cartSkuList.size == 0) View.GONE else View.VISIBLE
        // Requires cartSkuCount to already hold a value. Counts above 99 are capped in the label,
        // so 120 shows as "99+".
        shopBagView?.findViewById<TextView>(R.id.tv_shop_cart_count)?.text =
            if (XiaoZhuoApplication.cartSkuCount.value!! <= 99) XiaoZhuoApplication.cartSkuCount.value.toString() else "99+"
        // An empty cart only toasts; otherwise the cart view's add is called and its data
        // refreshed.
        shopBagView!!.clickDelay {
            if (XiaoZhuoApplication.cartSkuList.isEmpty()) {
                showToast("购物袋里空空的")
            } else {
                cartView.add()
                cartView.notifyDataSetChanged()
            }

        }
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.leftMargin = DensityUtil.dip2px(this, 20)
        functionContainer.addView(shopBagView, params)

        // The view model is scoped to this activity and built by the Android factory, so it keeps
        // the application context.
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )
            .get(GoodsInfoViewModel::class.java)
        mViewModel.requestGoodsInfo(goodsId!!, storeType)
        mViewModel.toastString.observe(this, Observer<String> {
            showToast(it)
        })
        // Runs on every goods response, including pull-to-refresh and reload. alertText is reset
        // each time, and the main image is put first in the slide list before setData builds the
        // pager.
        mViewModel.goodsInfoData.observe(this, Observer<ResponseBean<GoodsInfoBean>> {
            slideImage = it.data?.slide_image
            if (it.data?.alert_text != null) {
                alertText = it.data!!.alert_text
            } else {
                alertText = ""
            }
            slideImage?.add(0, it.data?.main_image!!)
            if (it.data != null) {
                setData(it.data!!)
            }
            // Ends any pull-to-refresh that triggered this response.
            findViewById<SmartRefreshLayout>(R.id.smart_vo_goods).finishRefresh()
        })
        // Signals that a request finished, so the loading dialog and both refresh states are
        // closed whatever the result.
        mViewModel.mFinishLoad.observe(this, Observer<Boolean> {
            dismissLoadingDialog()
            findViewById<SmartRefreshLayout>(R.id.smart_vo_goods).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.smart_vo_goods).finishRefresh()
        })
        // Toggles the failure layout that holds the reload button.
        mViewModel.failed.observe(this, Observer<Boolean> {
            if (it) {
                findViewById<LinearLayout>(R.id.ll_vogoodsinfo_failed).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_vogoodsinfo_failed).visibility = View.GONE
            }
        })
        mViewModel.juiceSkuData.observe(this, Observer<ResponseBean<JuiceSkuData>> {
            dismissLoadingDialog()
            // A non-empty alertText from the goods info response replaces the picker with a toast.
            // Each goods info response resets it, to empty when alert_text is absent.
            if (!alertText.isEmpty()) {
                ToastUtil.show(this,alertText)
            } else {
                showSkuPicker(it.data!!, btnTitle, actionType,1)
            }
        })
        // Reload and pull-to-refresh both repeat the same goods request.
        findViewById<TextView>(R.id.tv_vogoodsinfo_reload).clickDelay {
            mViewModel.requestGoodsInfo(goodsId!!, storeType)
        }
        // The layout is used only for pull-to-refresh; paging is turned off.
        findViewById<SmartRefreshLayout>(R.id.smart_vo_goods).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.smart_vo_goods).setOnRefreshListener {
            mViewModel.requestGoodsInfo(goodsId!!, storeType)
        }
        //立即购买
        findViewById<TextView>(R.id.tv_vo_goodsinfo_buy).clickDelay {
            // btnTitle and actionType are set before the request because the juiceSkuData observer
            // reads them when the response arrives. That observer or mFinishLoad closes the
            // dialog.
            showLoadingDialog()
            btnTitle = btnBuyTitle
            actionType = 2
            mViewModel.getBuyDrink(goodsId!!, btnBuyTitle, 1, actionType)
        }
        //加入购物车
        findViewById<TextView>(R.id.tv_vo_goodsinfo_addcart).clickDelay {
            showLoadingDialog()
            btnTitle = btnAddTitle
            actionType = 1
            mViewModel.getBuyDrink(goodsId!!, btnAddTitle, 1, actionType)
        }
        // With Long.MAX_VALUE as the length, the timer never reaches onFinish for practical
        // purposes. Every 5000 ms it moves the pager one page forward, and the adapter's
        // effectively unbounded count lets it keep going without an end page.
        mCountDownTimer =
            object : CountDownTimer(Long.MAX_VALUE, 5000) {
                override fun onTick(millisUntilFinished: Long) {

                    val item = findViewById<ViewPager>(R.id.vo_goodsimg_vp)
                        .getCurrentItem() + 1
                    findViewById<ViewPager>(R.id.vo_goodsimg_vp)
                        .setCurrentItem(item)


                }

                override fun onFinish() {}
            }
        mCountDownTimer?.start()
    }

    /**
     * Hides the badge at zero and caps the label at "99+", the same rule initPage applies to the
     * first value.
     */
    private fun changeShopCartCount(integer: Int) {
        shopBagView?.findViewById<TextView>(R.id.tv_shop_cart_count)
            ?.visibility = if (integer == 0) View.GONE else View.VISIBLE
        shopBagView?.findViewById<TextView>(R.id.tv_shop_cart_count)?.text =
            if (integer <= 99) integer.toString() else "99+"
    }

    /**
     * Fills the screen from one goods response. It may run many times, so the dots, pager
     * listeners and adapter are rebuilt on each call.
     */
    private fun setData(data: GoodsInfoBean) {
        // Shared by the load-failed and load-finished listeners below: a failure sets it, and the
        // finish handler then treats the page as not loaded.
        var failed = false
        // The share icon appears only when share_url is present. Its click builds a ShareModel
        // carrying the share card, type "vo" and card mode.
        val share_url = data.share_info?.share_url
        if (share_url != null) {
            shareView.visibility = View.VISIBLE
            shareView.clickDelay {
                val shareInfo: ShareModel = ShareModel(data.share_info)
                shareInfo.voShareCard = data.share_info.share_card
                shareInfo.shareType = "vo"
                shareInfo.isCard = true
                ActivityShareCardView.open(this@VOGoodsInfoActivity, shareInfo, 2, "vo_card")
            }

        }
        btnBuyTitle = data.buy_text
        btnAddTitle = data.add_bag_text
        // The sold-out image is loaded only when its URL is non-empty; otherwise img_sold_out is
        // left as it is.
        if (data?.sold_out_image != null) {
            if (!TextUtils.isEmpty(data?.sold_out_image?.image_url)) {
                ImageUtil.showImageView(this, findViewById<ImageView>(R.id.img_sold_out), data?.sold_out_image?.image_url)
            }

        }

        // Indexed in the same order as data.slide_image; onPageSelected recolours these dots.
        val dotViews: MutableList<ImageView> = ArrayList()
        // A fresh adapter on each response sends the pager back to its first page.
        val adapter = ItemPagerAdapter()
        findViewById<ViewPager>(R.id.vo_goodsimg_vp).adapter = adapter
        findViewById<TextView>(R.id.tv_goods_name).text = data.goods_name
        findViewById<TextView>(R.id.tv_brand_name).text = data.brand_name
        findViewById<TextView>(R.id.tv_goods_price).text = "¥" + data.goods_price
        //立即购买
        findViewById<TextView>(R.id.tv_vo_goodsinfo_buy).text = data.buy_text
        //加入购物车
        findViewById<TextView>(R.id.tv_vo_goodsinfo_addcart).text = data.add_bag_text
        ImageUtil.showImageView(
            this,
            findViewById<ImageView>(R.id.img_goodsinfo_message), data.customer_service_image_info.image_url
        )
        findViewById<ImageView>(R.id.img_goodsinfo_message)
            .clickDelay {
                SchemeUtil.openWebViewOrScheme(this@VOGoodsInfoActivity, data.customer_service_link, null)
            }
        // The web view's side margins are gls_padding converted from dp to pixels.
        findViewById<WebView>(R.id.webview_vo_goods).apply {
            (layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                DensityUtil.dip2px(this@VOGoodsInfoActivity, data.gls_padding)
            (layoutParams as ViewGroup.MarginLayoutParams).rightMargin =
                DensityUtil.dip2px(this@VOGoodsInfoActivity, data.gls_padding)
        }

        // The web description is set up only when gls_link is non-empty; otherwise the web view is
        // left untouched.
        if (!TextUtils.isEmpty(data.gls_link)) {
            val webViewClient = WebViewClient(this)
            // When a page starts loading, a BI "show" event with view_status "entry" is sent,
            // carrying the current timeStamp.
            webViewClient?.registerStart {
                BIUtil.setMap(PublicParams.getParamsMap())
                BIUtil().setAction("show")
                    .setCtx(
                        BIUtil.CtxBuilder().kv("url", data.gls_link)
                            .kv("view_status", "entry").kv("errmsg", "0")
                            .kv("timestamp", timeStamp)
                            .build()
                    )
                    .setPage("A_WebView")
                    .setSpm("parentpage:module=webview:pos=-20:frame=-1")
                    .execute()
            }
            // A new timestamp here makes later events for the next URL carry the new load time.
            webViewClient?.registerLoadOther {
                timeStamp = System.currentTimeMillis().toString()
            }
            // A finish with progress below 100, or after a failure, hides the web view in
            // non-debuggable builds; debuggable builds keep it visible. Otherwise it is shown,
            // network images are unblocked and a "fulfil" event is sent. For example, a finish at
            // progress 80 in a release build leaves it GONE.
            webViewClient?.registerFinish(object : WebViewClient.OnWebLoadFinishListener {
                override fun onLoadFinish() {
                    if (findViewById<WebView>(R.id.webview_vo_goods).progress < 100 || failed) {
                        if (XiaoZhuoApplication.instance!!
                                .applicationInfo
                                .flags and ApplicationInfo.FLAG_DEBUGGABLE == 0
                        ) {
                            findViewById<WebView>(R.id.webview_vo_goods)?.visibility = View.GONE
                        }
                    } else {
                        findViewById<WebView>(R.id.webview_vo_goods)?.visibility = View.VISIBLE
                        findViewById<WebView>(R.id.webview_vo_goods)?.settings?.blockNetworkImage =
                            false
                        BIUtil.setMap(PublicParams.getParamsMap())
                        BIUtil().setAction("show")
                            .setCtx(
                                BIUtil.CtxBuilder().kv("url", data.gls_link)
                                    .kv("view_status", "fulfil").kv("errmsg", "0")
                                    .kv("timestamp", timeStamp)
                                    .build()
                            )
                            .setPage("A_WebView")
                            .setSpm("parentpage:module=webview:pos=-20:frame=-1")
                            .execute()
                    }
                }
            })
            // failed is captured by this listener and the finish listener above.
            webViewClient.register(object : WebViewClient.OnWebLoadFailedListener {
                override fun onLoadFailed() {
                    // failed is always set; the view is hidden only when the app is not debuggable.
                    failed = true
                    if (XiaoZhuoApplication.instance!!
                            .applicationInfo
                            .flags and ApplicationInfo.FLAG_DEBUGGABLE == 0
                    ) {
                        findViewById<WebView>(R.id.webview_vo_goods)?.visibility = View.GONE
                    }
                }
            })
            WebViewClient.schemeUpper = WebViewClient.schemeUpper
            WebViewClient.schemeLower = WebViewClient.schemeLower
            val chromeClient = WebChromeClient()
            // Shows the progress bar while loading. At 100 it becomes INVISIBLE, so it keeps its
            // space, and the web view is made visible.
            chromeClient.register(object : WebChromeClient.WebViewLoadProgressListener {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    findViewById<ProgressBar>(R.id.progress_bar_goodsinfo_web_view)
                        ?.visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.progress_bar_goodsinfo_web_view)?.progress =
                        newProgress
                    if (newProgress == 100) {
                        findViewById<ProgressBar>(R.id.progress_bar_goodsinfo_web_view)?.visibility =
                            View.INVISIBLE
                        findViewById<WebView>(R.id.webview_vo_goods)?.visibility = View.VISIBLE
                    }
                }

                override fun onReceivedTitle(title: String) {}
            })
            // Binds both clients to the web view. initWebViewSetting receives a label built from
            // PublicParams.getCver() and the debug flag.
            val setting = WebViewSettingUtil.Builder()
            setting.setWebView(findViewById<WebView>(R.id.webview_vo_goods))
                .setWebChromeClient(chromeClient)
                .setWebViewClient(webViewClient)

            WebViewSettingUtil.initWebViewSetting(
                setting,
                "小着/" + PublicParams.getCver(),
                XiaoZhuoApplication.isDebug
            )
            // Images are unblocked before loading and again on a successful finish.
            findViewById<WebView>(R.id.webview_vo_goods).settings.blockNetworkImage = false
            findViewById<WebView>(R.id.webview_vo_goods).loadUrl(data.gls_link)
        }


        // The dot row is shown only when there is more than one slide.
        if (data.slide_image.size > 1) {
            findViewById<LinearLayout>(R.id.ll_vo_goodsimg_select)
                .visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_vo_goodsimg_select)
                .visibility = View.GONE
        }
        // Cleared first so repeated responses don't stack duplicate dots.
        findViewById<LinearLayout>(R.id.ll_vo_goodsimg_select)
            .removeAllViews()
        // Every dot except the last gets a 5dp right gap, and the first starts selected to match
        // the adapter's first page.
        for (i in data.slide_image.indices) {
            val dot = ImageView(this)
            if (i != data.slide_image.size - 1) {
                dot.setPadding(0, 0, DensityUtil.dip2px(this, 5), 0)
            }
            if (i == 0) {
                dot.setImageResource(R.drawable.ic_item_process_selected_blue)
            } else {
                dot.setImageResource(R.drawable.ic_item_process_unselected)
            }
            dotViews.add(dot)
            findViewById<LinearLayout>(R.id.ll_vo_goodsimg_select)
                .addView(dot)
        }

        // Scales the first slide to the screen width. For example, a 800×600 image on a 1080 px
        // screen gives 600 × (1080 / 800) = 810 px.
        vpHeight =
            (slideImage?.get(0)?.image_height!!.toInt() * (width.toFloat() / slideImage?.get(0)?.image_width!!.toInt())).toInt()
        val insVp = findViewById<ViewPager>(R.id.vo_goodsimg_vp)
        val layoutParams = insVp.layoutParams
        layoutParams.height = vpHeight
        insVp.layoutParams = layoutParams
        // Cleared so a refresh does not leave the previous response's listener, with its old
        // dotViews, attached.
        insVp.clearOnPageChangeListeners()
        insVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // p is the adapter's unbounded index, and p modulo the image count gives the real
            // image. A forward move animates from the previous image's height to the new one; a
            // backward move starts from the next image's height. With 3 images and a swipe from 6
            // to 7, position is 1 and the height animates from image 0's height to image 1's.
            override fun onPageSelected(p: Int) {
                val position = p % slideImage!!.size
                val valueAnimator: ValueAnimator
                if (insVpCurrItem < p) {
                    valueAnimator = ValueAnimator.ofInt(getImageRealHeight(position - 1), getImageRealHeight(position))
                } else {
                    valueAnimator = ValueAnimator.ofInt(getImageRealHeight(position + 1), getImageRealHeight(position))
                }
                // Over 300 ms, every animation frame writes the interpolated height into the
                // pager's layout params.
                valueAnimator.setDuration(300)
                valueAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { valueAnimator -> //当前动画的高度值
                    val currentHeight = valueAnimator.animatedValue as Int
                    //赋值给view
                    val vp = findViewById<ViewPager>(R.id.vo_goodsimg_vp)
                    val layoutParams = vp.layoutParams
                    layoutParams.height = currentHeight
                    vp.layoutParams = layoutParams
                })
                valueAnimator.start()
                // Stored so the next selection, including timer-driven ones with no drag, can
                // compare against it.
                insVpCurrItem = p
                for (i in data.slide_image.indices) {
                    if (i == position) {
                        dotViews[i].setImageResource(R.drawable.ic_item_process_selected_blue)
                    } else {
                        dotViews[i].setImageResource(R.drawable.ic_item_process_unselected)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Records the page at drag start; onPageSelected compares it with the new
                    // page index to choose which neighbour the height animation starts from.
                    insVpCurrItem = findViewById<ViewPager>(R.id.vo_goodsimg_vp).currentItem
                }
            }
        })
    }


    /**
     * Opens the SKU picker. While it is shown the status bar is darkened; on dismiss the light bar
     * is restored and any open keyboard is closed.
     */
    private fun showSkuPicker(sku: JuiceSkuData, btnTitle: String, actionType: Int,goods_type: Int) {
        goodsSkuPicker = GoodsSkuPicker
            .showDlg(this, object : GoodsSkuPicker.GoodsSkuListener {
                override fun onShow() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.statusBarColor = resources.getColor(R.color.black_80)
                        val decorView = window.decorView
                        val option = 0
                        decorView.systemUiVisibility = option
                    }
                }

                override fun onDismiss() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.statusBarColor = resources.getColor(R.color.white)
                        val decorView = window.decorView
                        val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        decorView.systemUiVisibility = option
                    }
                    if (currentFocus != null) {
                        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(
                                currentFocus!!.windowToken,
                                0
                            )
                    }
                }

                // actionType 2 opens an order confirmation screen for just this SKU; actionType 1
                // merges the SKU into the shared cart list.
                override fun onSureClicked(
                    skuId: String?,
                    goodsId: String?,
                    price: String?,
                    num: String,
                    skuInfo: SkuInfo,
                    skuStrList: List<LinkedHashMap<String, String>>?,
                    isPay: Boolean
                ) {
                    var total = 0
                    showLoadingDialog()
                    val skuOrderItems = ArrayList<SkuOrderItem>()
                    skuOrderItems.add(SkuOrderItem(num, skuId!!))
                    // goods_type picks the confirmation screen: 2 opens the drink one and 1 the
                    // general one. This screen always passes 1.
                    if (actionType == 2) {
                        if (goods_type == 2) {
                            OrderConfirmDrinkActivity.open(this@VOGoodsInfoActivity,GsonUtils.toJson(skuOrderItems), 0)
                        } else if (goods_type == 1) {
                            OrderConfirmActivity.open(
                                this@VOGoodsInfoActivity,
                                0,
                                GsonUtils.toJson(skuOrderItems),
                                2
                            )
                        }
                    } else if (actionType == 1) {
                        // Linear search by sku_id; the first match is used.
                        var cartIndex = -1
                        for (i in XiaoZhuoApplication.cartSkuList.indices) {
                            if (XiaoZhuoApplication.cartSkuList.get(i).sku_id == skuInfo.sku_id) {
                                cartIndex = i
                                break
                            }
                        }
                        // An existing entry has its count increased and then clamped to stock. For
                        // example, 3 in the cart plus 4 with stock 5 gives 7, which is clamped to
                        // 5 with a toast. A new SKU is added with its count set to num.
                        if (cartIndex != -1) {
                            XiaoZhuoApplication.cartSkuList.get(cartIndex).sku_count += num.toInt()
                            if (XiaoZhuoApplication.cartSkuList.get(cartIndex).sku_count > skuInfo.sku_repertory) {
                                XiaoZhuoApplication.cartSkuList.get(cartIndex).sku_count = skuInfo.sku_repertory
                                showToast("超出库存")
                            }
                        } else {
                            skuInfo.sku_count = num.toInt()
                            XiaoZhuoApplication.cartSkuList.add(skuInfo)
                        }
                        // The total is recomputed over the whole list rather than adjusted, and
                        // publishing it triggers the badge observer in initPage.
                        for (item in XiaoZhuoApplication.cartSkuList) {
                            total += item.sku_count
                        }
                        XiaoZhuoApplication.cartSkuCount.value = total
                    }
                    dismissLoadingDialog()
                }
            }, btnTitle)
        // The picker is filled after showDlg returns, using the SKU response's image, price,
        // remark and name.
        goodsSkuPicker!!.setGoodsImg(sku.main_image.image_middle)
        goodsSkuPicker!!.setData(sku.sku_info, sku.goods_price, sku.remark, sku.goods_name)
        goodsSkuPicker!!.categoryOnlyContainOneItemDefaultChoose("")
        goodsSkuPicker!!.setCartType(sku.shopping_cart_type)
    }

    /**
     * Cancelling the timer stops its ticks from calling findViewById on a destroyed activity.
     */
    override fun onDestroy() {
        mCountDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Back first closes an open SKU picker, then lets the cart view consume it, and only then
     * finishes the activity.
     */
    override fun onBackPressed() {
        goodsSkuPicker?.let {
            if (it.isShowing) {
                it.dismiss()
                return
            }
        }
        if (cartView.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Returns the screen-width-scaled height of the slide at position and also overwrites
     * vpHeight. Out-of-range indices are clamped: -1 resolves to slide 0, and size resolves to the
     * last slide. For example, a forward wrap to position 0 asks for -1, so the animation starts
     * and ends at slide 0's height.
     */
    fun getImageRealHeight(position: Int): Int {
        if (position < 0) {
            return getImageRealHeight(0)
        }
        if (position > slideImage?.size!! - 1) {
            return getImageRealHeight(position - 1)
        }
        vpHeight =
            (slideImage?.get(position)?.image_height!!.toInt() * (width.toFloat() / slideImage?.get(
                position
            )?.image_width!!.toInt())).toInt()
        return vpHeight
    }
    /**
     * Reports Int.MAX_VALUE pages once slideImage is set, so the pager scrolls forward without an
     * end; each index is mapped onto a real slide by modulo.
     */
    inner class ItemPagerAdapter : PagerAdapter() {
        var mCurrentView: View? = null
        var adapterPosition: Int = 0
        override fun getCount(): Int {
            return if (slideImage != null) {
                Int.MAX_VALUE
            } else 0
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            mCurrentView = `object` as View
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * Each page is inflated fresh for its real slide. Tapping it opens the image viewer with
         * every slide URI, starting at this slide's index.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val real_position = position % slideImage!!.size
            val view: View =
                LayoutInflater.from(this@VOGoodsInfoActivity).inflate(R.layout.layout_new_insbanner_item, null)
            val image: ImageView = view.findViewById(R.id.banner_image)
            val insItemCard = view.findViewById<CardView>(R.id.ins_item_cv)

            ImageUtil.showImageView(this@VOGoodsInfoActivity, image, slideImage!![real_position].image_middle)
            image.visibility = View.VISIBLE
            insItemCard?.visibility = View.GONE
            val imges = Array(slideImage!!.size) {
                Uri.parse(slideImage!![it].image_middle)
            }
            image.clickDelay {
                ImageWatcherActivity.open(this@VOGoodsInfoActivity, imges, real_position)
            }
            container.addView(view)
            return view
        }

        /**
         * Removes the page view that instantiateItem added and returned as the key object.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
