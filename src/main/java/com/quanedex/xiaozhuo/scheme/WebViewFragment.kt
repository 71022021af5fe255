/*
 * Hosts a web page inside a base web-view fragment and adds native controls around it: a solid
 * toolbar, a second solid toolbar and an overlay button row, with cart and bag badges, share
 * entries, a SKU picker for buying or bagging goods, a photo-upload bridge and JavaScript
 * callbacks driven by EventBus. newInstance puts the URL and toolbar flag into the arguments, and
 * initPage reads them, may append a height query parameter, wires listeners and only then calls
 * the base initPage. Page-driven calls such as showCustomBtn rebuild all three button rows and
 * keep the badge views in fields, so the LiveData observers set up in initPage can update them.
 * The photo path shares jsFunc, isCrop and the ratio fields across openCamera, onActivityResult,
 * returnH5Img and uploadPicAndDoJs. initPage must run before anything that touches the lateinit
 * cartView, and it pairs its EventBus registration with the unregistration in onDestroy.
 */
package com.quanedex.xiaozhuo.scheme

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.huantansheng.easyphotos.ui.CropActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.webview.BaseWebViewFragment
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.download.UploadInfo
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.GsonUtils
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.ViewClickDelay
import com.quanedex.framework.util.clickDelay
import com.quanedex.framework.util.iconutils.FileUtil
import com.quanedex.framework.util.iconutils.UploadIconReturnBean
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.scheme.filter.WebViewBtnFilter
import com.quanedex.xiaozhuo.ui.bottomcart.BottomCartView
import com.quanedex.xiaozhuo.ui.dialog.CollectOrangeDialog
import com.quanedex.xiaozhuo.ui.im.hello.FollowChangeEvent
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.inspiration.comment.CommentHandleRefreshEvent
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.NeedRefresh
import com.quanedex.xiaozhuo.ui.juicemenu.HigoSkuOrderItem
import com.quanedex.xiaozhuo.ui.juicemenu.HigoSkuOrderItemSkus
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceMenuModel
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceSkuData
import com.quanedex.xiaozhuo.ui.juicemenu.SkuInfo
import com.quanedex.xiaozhuo.ui.juicemenu.SkuOrderItem
import com.quanedex.xiaozhuo.ui.juicemenu.widget.GoodsSkuPicker
import com.quanedex.xiaozhuo.ui.mine.mineprofile.CollectResultData
import com.quanedex.xiaozhuo.ui.mine.mineprofile.DialogInfo
import com.quanedex.xiaozhuo.ui.mine.mineprofile.MineProfileModel
import com.quanedex.xiaozhuo.ui.order.EmptyCartEvent
import com.quanedex.xiaozhuo.ui.order.OrderConfirmActivity
import com.quanedex.xiaozhuo.ui.order.OrderConfirmDrinkActivity
import com.quanedex.xiaozhuo.ui.order.pay.HandlePayEvent
import com.quanedex.xiaozhuo.ui.shoppingcart.vo.ShoppingCartVOActivity
import com.quanedex.xiaozhuo.ui.vipenter.photo.BadImgData
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.share.ShareCardJuice
import com.quanedex.xiaozhuo.utils.share.ShareData
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareCardView
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.ResourceSubscriber
import me.shaohui.bottomdialog.BottomDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The base class reaches the page's views through the get* overrides below. Each one looks its
 * view up again through requireView(), so they only work between view creation and view
 * destruction.
 */
class WebViewFragment : BaseWebViewFragment() {
    companion object {
        /**
         * Argument keys written by newInstance and read back in initPage.
         */
        const val Arg_isShowToolbar = "isShowToolbar"
        const val Arg_Url = "url"
        /**
         * URL fragments matched with contains() in initPage: topic and commentDetail pages get the
         * height parameter, and personal pages get the scroll-driven toolbar switch.
         */
        const val topic = "topic/detail"
        const val personal = "user/info"
        const val commentDetail = "comment/detail"
        /**
         * initPage reads Arg_Url with !!, so a fragment built without this factory, or without a
         * url argument, throws there.
         */
        fun newInstance(url: String,isShowToolbar: Boolean): WebViewFragment {
            val webViewFragment = WebViewFragment()
            val args = Bundle()
            args.putString(Arg_Url, url)
            args.putBoolean(Arg_isShowToolbar,isShowToolbar)
            webViewFragment.arguments = args
            return webViewFragment
        }
    }

    override fun getWebView(): WebView {
        // Not cached: each call runs findViewById again, and it throws IllegalStateException once
        // the fragment has no view.
        return requireView().findViewById(R.id.web_view_activity)
    }

    override fun getProgressBar(): ProgressBar {
        return requireView().findViewById(R.id.progress_bar_web_view)
    }

    override fun getToolbar(): Toolbar {
        return requireView().findViewById(R.id.toolbar_web_view)
    }

    override fun getUserAgent(): String {
        // The user agent is a fixed app label, a slash, then the client version from
        // PublicParams.cver.
        return "小着/${PublicParams.cver}"
    }
    override fun getTvTitle(): TextView {
        return requireView().findViewById<TextView>(R.id.tv_toolbar_web_view_title)
    }

    override fun getLlLoadFailed(): LinearLayout {
        return requireView().findViewById(R.id.ll_webview_failed)
    }

    override fun isDebugMode(): Boolean {
        // In Kotlin the infix `and` binds tighter than `!=`, so this reads as 0 != (flags and
        // FLAG_DEBUGGABLE) and is true only when the debuggable bit is set. The `!!` throws if the
        // application instance is not yet set.
        return 0 != XiaoZhuoApplication.instance!!.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
    }

    override fun startLoad() {
        // The three close icons, one in each control set, are shown only while the web view has
        // back history, so a first page offers back but not close.
        requireView().findViewById<ImageView>(R.id.view_web_view_close).visibility = if(getWebView().canGoBack()) View.VISIBLE else View.GONE
        requireView().findViewById<ImageView>(R.id.iv_toolbar_web_view_close2).visibility = if(getWebView().canGoBack()) View.VISIBLE else View.GONE
        requireView().findViewById<ImageView>(R.id.iv_toolbar_web_view_close).visibility = if(getWebView().canGoBack()) View.VISIBLE else View.GONE
    }

    /**
     * Called by the base when loading ends. It stops the pull-to-refresh animation and closes the
     * loading dialog opened by the reload button.
     */
    override fun refreshComplete() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout_webview).finishRefresh()
        dismissLoadingDialog()
    }

    private val finishRefreshRunnable = Runnable {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout_webview).finishRefresh()
        dismissLoadingDialog()
    }

    override fun onBackPress(): Boolean {
        // Returns true when the back press was consumed. An open SKU picker is dismissed first;
        // otherwise the bottom cart view decides, for example by closing its own panel.
        if (goodsSkuPicker != null) {
            val showing = goodsSkuPicker!!.isShowing
            // isShowing is compared with true because it is treated as a nullable Boolean here.
            return if (showing == true) {
                goodsSkuPicker!!.dismiss()
                true
            } else {
                if (cartView.onBackPressed()) true else false
            }
        } else {
            // cartView is lateinit, so a back press that arrives before initPage has created it
            // throws.
            return if (cartView.onBackPressed()) true else false
        }
    }
    override fun onDestroyView() {
        // The web view is destroyed before super.onDestroyView, while requireView() can still
        // reach it.
        getWebView().destroy()
        super.onDestroyView()
    }
    override fun initPage() {
        // The bag count is observed with the fragment as owner, so changeShopBagCount stops
        // receiving updates when the fragment is destroyed; it skips bag views that showCustomBtn
        // has not inflated yet.
        XiaoZhuoApplication.cartSkuCount.observe(
            this,
            Observer<Int> {
               changeShopBagCount(it)
            }
        )
        // The host activity must be a BaseActivity, or this cast throws ClassCastException; its
        // isFullScreen value is handed to the cart view.
        cartView = BottomCartView(requireActivity(),2,(requireActivity() as BaseActivity).isFullScreen)
        // The cart view follows the activity's lifecycle rather than the fragment's.
        requireActivity().lifecycle.addObserver(cartView)
        // url and isShowToolbar are taken from the arguments before super.initPage() runs further
        // down.
        url = requireArguments().getString(Arg_Url)!!
        isShowToolbar = requireArguments().getBoolean(Arg_isShowToolbar)
        // Topic pages, comment detail pages and pages shown without the native toolbar all get the
        // height parameter.
        if(url.contains(topic) || url.contains(commentDetail) || !isShowToolbar) {
            // the page lays itself out below the status bar plus a 52dp title bar
            val typedValue = TypedValue()
            requireContext().theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)
            val actionBarHeight =
                TypedValue.complexToDimensionPixelSize(typedValue.data, resources.displayMetrics)
            // The platform status_bar_height dimension is looked up by name; if it is missing the
            // id is 0 and the height stays 0.
            var resourceId =
                requireActivity().applicationContext.resources.getIdentifier("status_bar_height", "dimen", "android")
            var statusBarHeight = 0
            if (resourceId > 0) {
                statusBarHeight =
                    requireActivity().applicationContext.resources.getDimensionPixelSize(resourceId)
            }
            // The pixel height is converted to dp because the page is told its top inset in dp.
            // For example, a status bar that comes to 24 dp gives height=76.
            statusBarHeight = DensityUtil.px2Dp(requireActivity(), statusBarHeight)
            // The parameter is joined with & when the URL already has a query and with ? when it
            // does not, so ".../topic/detail?id=5" becomes ".../topic/detail?id=5&height=76".
            url = if (url.contains("?")) {
                "$url&height=${statusBarHeight + 52}"
            } else {
                "$url?height=${statusBarHeight + 52}"
            }
        }

        // The upper- and lower-case scheme names used by the base class when it matches scheme
        // links.
        setSchemeUpper("XiaoZhuo")
        setSchemeLower("xiaozhuo")
        // The reload button in the load-failed layout reloads the page and shows the loading
        // dialog, which refreshComplete later closes.
        requireView().findViewById<TextView>(R.id.tv_webview_reload).setOnClickListener {
            reload()
            showLoadingDialog()
        }

        // tvTitle2 is an inherited field and is set before super.initPage() so the base can use
        // the second title view.
        tvTitle2 = requireView().findViewById(R.id.tv_toolbar_web_view_title2)
        super.initPage()
        // EventBus rejects a second registration of the same object, so this is expected to run
        // once per fragment instance, until onDestroy unregisters it.
        EventBus.getDefault().register(this)
        // The second toolbar gets its own back icon, and its click goes through the activity's
        // back handling like the overlay back button.
        requireView().findViewById<Toolbar>(R.id.toolbar_web_view2).navigationIcon =  BitmapUtil.getNavigationIcon(requireActivity())
        requireView().findViewById<Toolbar>(R.id.toolbar_web_view2).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        // Pulling down reloads the page, and refreshComplete ends the refresh animation; load-more
        // is turned off because the layout is used only for refresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout_webview).setOnRefreshListener {
            reload()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout_webview).setEnableLoadMore(false)
        requireView().findViewById<ImageView>(R.id.view_webview_back).setOnClickListener {
            requireActivity().onBackPressed()
        }
        // All three close buttons finish the whole activity, with clickDelay filtering rapid
        // repeat taps.
        requireView().findViewById<ImageView>(R.id.view_web_view_close).clickDelay {
            requireActivity().finish()
        }
        requireView().findViewById<ImageView>(R.id.iv_toolbar_web_view_close).clickDelay {
            requireActivity().finish()
        }
        requireView().findViewById<ImageView>(R.id.iv_toolbar_web_view_close2).clickDelay {
            requireActivity().finish()
        }


        // With the toolbar: the solid toolbar is shown and the overlay controls are hidden.
        // Without it: the overlay back/close group and the overlay button row are shown instead.
        requireView().findViewById<View>(R.id.view_toolbar_web_view).visibility = if(isShowToolbar) View.VISIBLE else View.GONE
        requireView().findViewById<Toolbar>(R.id.toolbar_web_view).visibility = if(isShowToolbar) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_toolbar_view).visibility = if(isShowToolbar) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_web_view_function).visibility = if(isShowToolbar) View.GONE else View.VISIBLE
        // Together with the line above, view_toolbar_web_view ends up GONE in both cases: shown
        // then hidden when the toolbar is on, hidden directly when it is off.
        if(isShowToolbar) {
            requireView().findViewById<View>(R.id.view_toolbar_web_view).visibility = View.GONE
        }
        // The status bar matches the mode: dark icons on a light bar with the toolbar, and a
        // transparent bar drawn over by the page without it.
        setStatus(this.isShowToolbar)
        if(url.contains(personal) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23+ personal pages switch from overlay controls to the second solid toolbar
            // once the page scrolls past a threshold.
            getWebView().setOnScrollChangeListener { _, _, scrollY, _, _ ->
                run {
                    // The threshold is the web view's measured width minus the toolbar's and
                    // header view's measured heights; for example 1080 − 150 − 0 = 930 px of
                    // scroll before the solid toolbar appears.
                    val distance = getWebView().measuredWidth - getToolbar().measuredHeight - requireView().findViewById<View>(R.id.view_toolbar_web_view).measuredHeight
                    if (scrollY > distance) {
                        changeToolbarShow(true)
                    } else {
                        changeToolbarShow(false)
                    }
                    // The title is copied to the second toolbar on every scroll event, so it
                    // follows any title the page set in the meantime.
                    requireView().findViewById<TextView>(R.id.tv_toolbar_web_view_title2).text = requireView().findViewById<TextView>(R.id.tv_toolbar_web_view_title).text
                }
            }
        }
        val cartCount = XiaoZhuoApplication.cartCount


        // The cart count is observed with the activity as owner, so updates keep arriving while
        // the activity lives; changeShopCartCount skips cart views that are still null.
        cartCount.observe(requireActivity(), Observer { num -> changeShopCartCount(num) })

        // When hiddenBack() ran before initPage, every back and close control is removed, and both
        // in-app back and swipe-back are turned off. showCustomBtn repeats this after it rebuilds
        // the rows.
        if(!isShowBack) {
            getToolbar().navigationIcon = null
            getToolbar()!!.setNavigationOnClickListener {  }
            requireView().findViewById<Toolbar>(R.id.toolbar_web_view2).navigationIcon = null
            requireView().findViewById<Toolbar>(R.id.toolbar_web_view2).setNavigationOnClickListener {  }
            requireView().findViewById<ImageView>(R.id.iv_toolbar_web_view_close2).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_toolbar_web_view_close).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.view_webview_back).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.view_web_view_close).visibility = View.GONE
            setCanBack(false)
            (requireActivity() as BaseActivity).setSwipeBackEnable(false)
        }
    }

    /**
     * Updates the badge in each inflated bag view: a count of 0 hides it, 5 shows "5", and 120
     * shows "99+".
     */
    private fun changeShopBagCount(int: Int) {
        shopBagView?.let {
            val findViewById =
                it.findViewById<TextView>(R.id.tv_shop_cart_count)
            findViewById.visibility = if (int == 0) View.GONE else View.VISIBLE
            findViewById.text = if (int <= 99) int.toString() else "99+"
        }
        shopBagView2?.let {
            val findViewById =
                it.findViewById<TextView>(R.id.tv_shop_cart_count)
            findViewById.visibility = if (int == 0) View.GONE else View.VISIBLE
            findViewById.text = if (int <= 99) int.toString() else "99+"
        }
        shopBagView3?.let {
            val findViewById =
                it.findViewById<TextView>(R.id.tv_shop_cart_count)
            findViewById.visibility = if (int != 0) View.VISIBLE else View.GONE
            findViewById.text = if (int <= 99) int.toString() else "99+"
        }
    }

    /**
     * Same badge rule as changeShopBagCount, applied to the three cart views and fed by the
     * cartCount LiveData.
     */
    private fun changeShopCartCount(int: Int) {
        shopCartView?.let {
            val findViewById =
                it.findViewById<TextView>(R.id.tv_shop_cart_count)
            findViewById.visibility = if (int == 0) View.GONE else View.VISIBLE
            findViewById.text = if (int <= 99) int.toString() else "99+"
        }
        shopCartView2?.let {
            val findViewById =
                it.findViewById<TextView>(R.id.tv_shop_cart_count)
            findViewById.visibility = if (int == 0) View.GONE else View.VISIBLE
            findViewById.text = if (int <= 99) int.toString() else "99+"
        }
        shopCartView3?.let {
            val findViewById = it.findViewById<TextView>(R.id.tv_shop_cart_count)
            findViewById.visibility = if (int != 0) View.VISIBLE else View.GONE
            findViewById.text = if (int <= 99) int.toString() else "99+"
        }

    }

    /**
     * true shows the second solid toolbar and its header and hides the overlay controls; false
     * does the reverse. Then the status bar style is switched to match.
     */
    private fun changeToolbarShow(isShow: Boolean) {
        requireView().findViewById<View>(R.id.view_toolbar_web_view2).visibility = if(isShow) View.VISIBLE else View.GONE
        requireView().findViewById<Toolbar>(R.id.toolbar_web_view2).visibility = if(isShow) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_toolbar_view).visibility = if(isShow) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_web_view_function).visibility = if(isShow) View.GONE else View.VISIBLE
        setStatus(isShow)
    }

    /**
     * Both branches assign systemUiVisibility outright rather than OR-ing flags, so each one
     * clears the flags the other set.
     */
    private fun setStatus(isShow: Boolean) {
        if(isShow) {
            // The light-status-bar flag only exists from API 23, so older devices keep their
            // current style in this branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requireActivity().window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                requireActivity().window.statusBarColor = Color.TRANSPARENT
            }
            // Runs on every API level and lets the page draw under the transparent status bar.
            requireActivity().window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * Rebuilds the button rows of the first toolbar, the second toolbar and the overlay in the
     * order custom button, share, cart, bag. For shopCartIsShow and shopBagIsShow, 0 means show.
     * cartView must already exist, so this has to be called after initPage.
     */
    fun showCustomBtn(customButton: WebViewBtnFilter.CustomButton?,shareInfo: ShareData?,shopCartIsShow: Int,shopBagIsShow: Int, goodsType: Int) {
        // Clearing the three rows first means repeated calls from the page replace the buttons
        // instead of adding duplicates.
        requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function2).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.ll_web_view_function).removeAllViews()
        cartView.setGoodsType(goodsType)
        customButton?.let {
            // A button with redirect_url opens that address as a web page or an app scheme;
            // otherwise handle_method is loaded into this web view as a URL.
            val onClickListener = View.OnClickListener {
                if(customButton.redirect_url != null) {
                    SchemeUtil.openWebViewOrScheme(requireActivity(),customButton.redirect_url, null)
                }else {
                    getWebView().loadUrl(customButton.handle_method)
                }
            }
            // An image takes precedence over a title. Both toolbars use button_image_dark, the
            // overlay row uses button_image, and all three are sized from button_width and
            // button_height in dp.
            if(customButton.button_image != null) {
                val view = ImageView(requireActivity())
                ImageUtil.showImageView(requireActivity(), view,customButton.button_image_dark)
                view.layoutParams = LinearLayout.LayoutParams(
                    DensityUtil.dip2px(
                        requireActivity(),
                        customButton!!.button_width
                    ),
                    DensityUtil.dip2px(
                        requireActivity(),
                        customButton!!.button_height
                    )
                )
                view.setOnClickListener(onClickListener)
                val view3 = ImageView(requireActivity())
                ImageUtil.showImageView(requireActivity(), view3,customButton.button_image_dark)
                view3.layoutParams = LinearLayout.LayoutParams(
                    DensityUtil.dip2px(
                        requireActivity(),
                        customButton!!.button_width
                    ),
                    DensityUtil.dip2px(
                        requireActivity(),
                        customButton!!.button_height
                    )
                )
                view3.setOnClickListener(onClickListener)
                val view2 = ImageView(requireActivity())
                ImageUtil.showImageView(requireActivity(), view2,customButton.button_image)
                view2.layoutParams = LinearLayout.LayoutParams(
                    DensityUtil.dip2px(
                        requireActivity(),
                        customButton!!.button_width
                    ),
                    DensityUtil.dip2px(
                        requireActivity(),
                        customButton!!.button_height
                    )
                )
                view2.setOnClickListener(onClickListener)

                requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function).addView(view)
                requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function2).addView(view3)
                requireView().findViewById<LinearLayout>(R.id.ll_web_view_function).addView(view2)
            }else if(customButton.button_title != null) {
                val view = TextView(requireActivity())
                view.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                view.text = customButton.button_title


                view.setTextColor(resources.getColor(R.color.common_333333))
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
                view.setOnClickListener(onClickListener)
                requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function).addView(view)

                val view3 = TextView(requireActivity())
                view3.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                view3.text = customButton.button_title


                view3.setTextColor(resources.getColor(R.color.common_333333))
                view3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
                view3.setOnClickListener(onClickListener)
                requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function2).addView(view3)
                val view2 = TextView(requireActivity())
                view2.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                view2.text = customButton.button_title

                view2.setTextColor(resources.getColor(R.color.white))
                view2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
                view2.setOnClickListener(onClickListener)
                requireView().findViewById<LinearLayout>(R.id.ll_web_view_function).addView(view2)
            }
        }
        shareInfo?.let {
            // The share callback and a cleared feed id go into application-wide fields before any
            // share opens, so a later share result is read against this page's callback.
            XiaoZhuoApplication.shareCallback = it.share_callback
            XiaoZhuoApplication.shareFeedId = null
            val shareIcon = ImageView(requireActivity())
            shareIcon.setImageResource(R.drawable.icon_share)
            // 22 dp icon with a 20 dp left margin; the cast works because
            // LinearLayout.LayoutParams is a MarginLayoutParams.
            shareIcon.layoutParams = LinearLayout.LayoutParams(
                DensityUtil.dip2px(requireActivity(), 22),
                DensityUtil.dip2px(requireActivity(), 22)
            ).apply {
                (this as ViewGroup.MarginLayoutParams).leftMargin =
                    DensityUtil.dip2px(requireActivity(), 20)
            }
            shareIcon.setPadding(5,5,5,5)
            requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function).addView(shareIcon)
            val shareIcon2 = ImageView(requireActivity())
            shareIcon2.setImageResource(R.drawable.icon_share)
            shareIcon2.layoutParams = LinearLayout.LayoutParams(
                DensityUtil.dip2px(requireActivity(), 22),
                DensityUtil.dip2px(requireActivity(), 22)
            ).apply {
                (this as ViewGroup.MarginLayoutParams).leftMargin =
                    DensityUtil.dip2px(requireActivity(), 20)
            }
            shareIcon2.setPadding(5,5,5,5)
            requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function2).addView(shareIcon2)
            val shareIcon3 = ImageView(requireActivity())
            shareIcon3.setImageResource(R.drawable.icon_share)
            shareIcon3.layoutParams = LinearLayout.LayoutParams(
                DensityUtil.dip2px(requireActivity(), 22),
                DensityUtil.dip2px(requireActivity(), 22)
            ).apply {
                (this as ViewGroup.MarginLayoutParams).leftMargin =
                    DensityUtil.dip2px(requireActivity(), 20)
            }
            shareIcon3.setPadding(5,5,5,5)
            requireView().findViewById<LinearLayout>(R.id.ll_web_view_function).addView(shareIcon3)
            // Each of the three share icons opens the same share flow with the captured shareInfo.
            shareIcon.clickDelay {
                shareCardOrange(shareInfo)
            }
            shareIcon2.clickDelay {
                shareCardOrange(shareInfo)
            }
            shareIcon3.clickDelay {
                shareCardOrange(shareInfo)
            }



        }
        // The layouts are inflated against each row with attachToRoot false, so they take that
        // row's layout params type but are only added further down with a 20 dp left margin.
        if(shopCartIsShow == 0) {
            shopCartView = LayoutInflater.from(requireActivity())
                .inflate(
                    R.layout.shop_cart,
                    requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function),
                    false
                )
            shopCartView?.let {
                val findViewById =
                    it.findViewById<TextView>(R.id.tv_shop_cart_count)
                // cartCount may have no value yet, in which case it counts as 0, so the badge
                // starts hidden.
                findViewById.visibility = if ((XiaoZhuoApplication.cartCount.value ?: 0) == 0) View.GONE else View.VISIBLE
            }
            shopCartView?.let {
                val findViewById =
                    it.findViewById<TextView>(R.id.tv_shop_cart_count)
                // The starting text follows the same rule as changeShopCartCount: 0 gives "0" and
                // 150 gives "99+".
                findViewById.text = if ((XiaoZhuoApplication.cartCount.value ?: 0) <= 99) (XiaoZhuoApplication.cartCount.value ?: 0).toString() else "99+"
            }

            shopCartView2 = LayoutInflater.from(requireActivity())
                .inflate(
                    R.layout.shop_cart,
                    requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function2),
                    false
                )
            shopCartView2?.let {
                val findViewById =
                    it.findViewById<TextView>(R.id.tv_shop_cart_count)
                findViewById.visibility = if ((XiaoZhuoApplication.cartCount.value ?: 0) == 0) View.GONE else View.VISIBLE
            }
            shopCartView2?.let {
                val findViewById =
                    it.findViewById<TextView>(R.id.tv_shop_cart_count)
                findViewById.text = if ((XiaoZhuoApplication.cartCount.value ?: 0) <= 99) (XiaoZhuoApplication.cartCount.value ?: 0).toString() else "99+"
            }
            // Each cart button opens the shopping cart screen.
            shopCartView?.clickDelay {
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        ShoppingCartVOActivity::class.java
                    )
                )
            }
            shopCartView2?.clickDelay {
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        ShoppingCartVOActivity::class.java
                    )
                )
            }
            shopCartView?.let {
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.leftMargin = DensityUtil.dip2px(requireActivity(), 20)
                requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function).addView(it,lp)
            }
            shopCartView2?.let {
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.leftMargin = DensityUtil.dip2px(requireActivity(), 20)
                requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function2).addView(it,lp)
            }
            shopCartView3 = LayoutInflater.from(requireActivity())
                .inflate(
                    R.layout.shop_cart,
                    requireView().findViewById<LinearLayout>(R.id.ll_web_view_function),
                    false
                )
            shopCartView3?.let {
                val findViewById =
                    it.findViewById<TextView>(R.id.tv_shop_cart_count)
                findViewById.visibility = if ((XiaoZhuoApplication.cartCount.value ?: 0) == 0) View.GONE else View.VISIBLE
            }
            shopCartView3?.let {
                val findViewById =
                    it.findViewById<TextView>(R.id.tv_shop_cart_count)
                findViewById.text = if ((XiaoZhuoApplication.cartCount.value ?: 0) <= 99) (XiaoZhuoApplication.cartCount.value ?: 0).toString() else "99+"
            }

            shopCartView3?.clickDelay {
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        ShoppingCartVOActivity::class.java
                    )
                )
            }
            // The overlay copy sits over the page content, so it gets the white cart icon.
            shopCartView3?.findViewById<ImageView>(R.id.iv_shop_cart)?.setImageResource(R.drawable.shop_cart_white)
            shopCartView3?.let {
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.leftMargin = DensityUtil.dip2px(requireActivity(), 20)
                requireView().findViewById<LinearLayout>(R.id.ll_web_view_function).addView(it,lp)
            }
        }else {
            // The row views were already removed by removeAllViews; hiding them as well keeps them
            // hidden if they are ever re-added.
            shopCartView?.visibility = View.GONE
            shopCartView2?.visibility = View.GONE
            shopCartView3?.visibility = View.GONE
        }


        if(shopBagIsShow == 0) {
            shopBagView = LayoutInflater.from(requireActivity())
                .inflate(
                    R.layout.shop_bag,
                    requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function),
                    false
                )
            shopBagView?.let {
                val findViewById =
                    it.findViewById<TextView>(R.id.tv_shop_cart_count)
                // Visibility is based on the number of entries in cartSkuList, while the text
                // below uses the summed cartSkuCount. For example, one entry with count 3 shows a
                // visible "3".
                findViewById.visibility = if (XiaoZhuoApplication.cartSkuList.size == 0) View.GONE else View.VISIBLE
            }
            shopBagView?.let {
                val findViewById =
                    it.findViewById<TextView>(R.id.tv_shop_cart_count)
                // cartSkuCount must hold a value by this point, or the !! throws.
                findViewById.text = if(XiaoZhuoApplication.cartSkuCount.value!! <= 99) XiaoZhuoApplication.cartSkuCount.value.toString() else "99+"
            }

            shopBagView2 =  LayoutInflater.from(requireActivity())
                .inflate(
                    R.layout.shop_bag,
                    requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function2),
                    false
                )
            shopBagView2?.let {
                val findViewById =
                    it.findViewById<TextView>(R.id.tv_shop_cart_count)
                findViewById.visibility = if (XiaoZhuoApplication.cartSkuList.size == 0) View.GONE else View.VISIBLE
            }
            shopBagView2?.let {
                val findViewById =
                    it.findViewById<TextView>(R.id.tv_shop_cart_count)
                findViewById.text = if(XiaoZhuoApplication.cartSkuCount.value!! <= 99) XiaoZhuoApplication.cartSkuCount.value.toString() else "99+"
            }
            // An empty bag only shows an empty-bag toast; otherwise the bottom cart view opens
            // with its list refreshed.
            shopBagView?.clickDelay {
                if (XiaoZhuoApplication.cartSkuList.isEmpty()) {
                    showToast("购物袋里空空的")
                } else {
                    cartView.add()
                    cartView.notifyDataSetChanged()
                }
            }
            shopBagView2?.clickDelay {
                if (XiaoZhuoApplication.cartSkuList.isEmpty()) {
                    showToast("购物袋里空空的")
                } else {
                    cartView.add()
                    cartView.notifyDataSetChanged()
                }
            }
            shopBagView?.let {
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.leftMargin = DensityUtil.dip2px(requireActivity(), 20)
                requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function).addView(it,lp)
            }
            shopBagView2?.let {
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.leftMargin = DensityUtil.dip2px(requireActivity(), 20)
                requireView().findViewById<LinearLayout>(R.id.ll_toolbar_web_view_function2).addView(it,lp)
            }
            shopBagView3 =  LayoutInflater.from(requireActivity())
                .inflate(
                    R.layout.shop_bag,
                    requireView().findViewById<LinearLayout>(R.id.ll_web_view_function),
                    false
                )
            shopBagView3?.let {
                val findViewById =
                    it.findViewById<TextView>(R.id.tv_shop_cart_count)
                findViewById.visibility = if (XiaoZhuoApplication.cartSkuList.size == 0) View.GONE else View.VISIBLE
            }
            shopBagView3?.let {
                val findViewById =
                    it.findViewById<TextView>(R.id.tv_shop_cart_count)
                findViewById.text = if(XiaoZhuoApplication.cartSkuCount.value!! <= 99) XiaoZhuoApplication.cartSkuCount.value.toString() else "99+"
            }

            shopBagView3?.clickDelay {
                if (XiaoZhuoApplication.cartSkuList.isEmpty()) {
                    showToast("购物袋里空空的")
                } else {
                    cartView.add()
                    cartView.notifyDataSetChanged()
                }
            }
            // The overlay copy of the bag button uses the white line icon.
            shopBagView3?.findViewById<ImageView>(R.id.iv_shop_cart)?.setImageResource(R.drawable.icon_bag_line_white)
            shopBagView3?.let {
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.leftMargin = DensityUtil.dip2px(requireActivity(), 20)
                requireView().findViewById<LinearLayout>(R.id.ll_web_view_function).addView(it,lp)
            }
        }else {
            shopBagView?.visibility = View.GONE
            shopBagView2?.visibility = View.GONE
            shopBagView3?.visibility = View.GONE
        }
        // Reapplies the hidden-back state because the rows were just rebuilt; this matters when
        // hiddenBack() was called after initPage.
        if(!isShowBack) {
            getToolbar().navigationIcon = null
            getToolbar()!!.setNavigationOnClickListener {  }
            requireView().findViewById<Toolbar>(R.id.toolbar_web_view2).navigationIcon = null
            requireView().findViewById<Toolbar>(R.id.toolbar_web_view2).setNavigationOnClickListener {  }
            requireView().findViewById<ImageView>(R.id.iv_toolbar_web_view_close2).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_toolbar_web_view_close).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.view_webview_back).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.view_web_view_close).visibility = View.GONE
            setCanBack(false)
            (requireActivity() as BaseActivity).setSwipeBackEnable(false)
        }
    }

    /**
     * Entry point for the page to share directly, setting the same application-wide share state as
     * the share icons.
     */
    fun openShareView(shareInfo: ShareData) {
        XiaoZhuoApplication.shareCallback = shareInfo.share_callback
        XiaoZhuoApplication.shareFeedId = null
        shareCardOrange(shareInfo)
    }

    /**
     * Only sets the flag. It takes effect at the next initPage or showCustomBtn; hiddenBackInvoke
     * applies it at once.
     */
    fun hiddenBack() {
        isShowBack = false
    }

    /**
     * Applies the hidden-back state now: removes the toolbar navigation, hides every back and
     * close icon, and turns off in-app back and swipe-back.
     */
    fun hiddenBackInvoke() {
        getToolbar().navigationIcon = null
        getToolbar()!!.setNavigationOnClickListener {  }
        requireView().findViewById<Toolbar>(R.id.toolbar_web_view2).navigationIcon = null
        requireView().findViewById<Toolbar>(R.id.toolbar_web_view2).setNavigationOnClickListener {  }
        requireView().findViewById<ImageView>(R.id.iv_toolbar_web_view_close2).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_toolbar_web_view_close).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.view_webview_back).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.view_web_view_close).visibility = View.GONE
        setCanBack(false)
        (requireActivity() as BaseActivity).setSwipeBackEnable(false)
    }

    fun refreshEnable(boolean: Boolean) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout_webview).setEnableRefresh(boolean)
    }

    fun schemeShowToolbar(isShowToolbar: Boolean) {
        changeToolbarShow(isShowToolbar)
    }

    /**
     * Switches to the first solid toolbar and hides the second toolbar and the overlay back/close
     * group. The header view is shown only when isFullScreen is true.
     */
    fun schemeShowToolbar(scrollValue: Int) {
       requireView().findViewById<View>(R.id.view_toolbar_web_view).visibility = if(isFullScreen) View.VISIBLE else View.GONE
        requireView().findViewById<Toolbar>(R.id.toolbar_web_view).visibility = View.VISIBLE
        requireView().findViewById<Toolbar>(R.id.toolbar_web_view2).visibility = View.GONE
       requireView().findViewById<ConstraintLayout>(R.id.cl_toolbar_view).visibility = View.GONE

    }

    /**
     * Sets both toolbar titles so they agree whichever toolbar is visible.
     */
    fun setTitle(title: String) {
        requireView().findViewById<TextView>(R.id.tv_toolbar_web_view_title).text = title
        requireView().findViewById<TextView>(R.id.tv_toolbar_web_view_title2).text = title
    }

    fun showAlert() {
        // Calls the page's getAlert function with fixed arguments.
        getWebView().loadUrl("javascript:getAlert(123,457)")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHandleRefresh(commentHandleRefreshEvent: CommentHandleRefreshEvent) {
        // A LinkedHashMap keeps the JSON keys in the order content, id, handle_param. Null fields
        // become the text "null" because toString() is called on them.
        val map = LinkedHashMap<String, String>()
        map["content"] = commentHandleRefreshEvent.content.toString()
        map["id"] = commentHandleRefreshEvent.id.toString()
        map["handle_param"] = commentHandleRefreshEvent.handle_param.toString()
        val jsonString = Gson().toJson(map).toString()
        // The JSON is passed as a single-quoted string, e.g.
        // handleRefresh('{"content":"hi","id":"7","handle_param":"x"}').
        val script = "handleRefresh('${jsonString}')"
        // evaluateJavascript is used from KitKat on. Before that, loadUrl with a javascript: URL
        // is used, where % is escaped to %25 so the URL decoding leaves literal percent signs
        // intact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWebView().evaluateJavascript(script, null)
        } else {
            getWebView().loadUrl("javascript:" + script.replace("%", "%25"))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHandlePay(handlePay: HandlePayEvent) {
        val type = handlePay.type
        getWebView().loadUrl("javascript:handlePay('${type}')")
    }

    fun handlePay(type: String) {
        getWebView().loadUrl("javascript:handlePay('${type}')")
    }

    fun showBackType(backButtonType: Int) {
        // Only type 0 switches to the small back icon and the black close icon; any other value
        // leaves the current icons.
        if(backButtonType == 0) {
            requireView().findViewById<ImageView>(R.id.view_webview_back).setImageResource(R.drawable.icon_back_small)
            requireView().findViewById<ImageView>(R.id.view_web_view_close).setImageResource(R.drawable.ic_close_black)
        }
    }

    /**
     * Passed to ActivityShareCardView.open for orange cards; juiceAlreadyFlag fills the same
     * argument for juice cards.
     */
    private val alreadyFlagOrange = 4

    private var juiceAlreadyFlag = 4

    /**
     * The dialog is kept in commonDialog so the button lambdas can dismiss it. Confirm dismisses
     * first, then runs confirmAction.
     */
    private fun showConfirmDialog(title: String, content: String, confirmAction: () -> Unit) {
        commonDialog = CommonDialog.Builder(requireActivity())
            .title(title, resources.getColor(R.color.common_333333), true)
            .content(content, resources.getColor(R.color.common_333333))
            .leftBtn(
                getString(R.string.cancel),
                resources.getColor(R.color.common_666666),
                resources.getColor(R.color.white)
            ) {
                commonDialog!!.dismiss()
            }
            .rightBtn(
                getString(R.string.confirm),
                resources.getColor(R.color.main_color),
                resources.getColor(R.color.white)
            ) {
                commonDialog!!.dismiss()
                confirmAction.invoke()
            }.build()
        commonDialog!!.show()
    }

    private lateinit var commonDialog: CommonDialog
    /**
     * Set by showSkuPicker and checked by onBackPress, so back closes an open picker before
     * anything else.
     */
    private var goodsSkuPicker: GoodsSkuPicker? = null

    /**
     * Copies the share fields into a ShareModel. When share_card_orange is present a share card is
     * shown; otherwise a plain share sheet offers the two targets WX_FRIEND and WX_CIRCLE. Any
     * loading dialog still open is closed afterwards.
     */
    fun shareCardOrange(shareData: ShareData) {
        val model = ShareModel()
        model.shareUrl = shareData.share_url
        model.shareTitle = shareData.share_title
        model.shareDesc = shareData.share_desc
        model.shareImage = shareData.share_icon
        model.shareUrlForMiniProgram = shareData.share_url_mini_program
        model.viewTitle = shareData.top_title
        model.isCard = true
        model.shareImageCard = shareData.share_image_url
        model.shareCardOrange = shareData.share_card_orange
        model.shareType = "orange"
        if (model.shareCardOrange != null) {
            ActivityShareCardView.open(
                requireActivity(),
                model,
                alreadyFlagOrange,
                "orange_card"
            )
        } else {
            ActivityShareView.open(
                requireActivity(),
                model,
                intArrayOf(ActivityShareView.WX_FRIEND, ActivityShareView.WX_CIRCLE)
            )
        }
        dismissLoadingDialog()
    }

    fun shareCard(shareCardInfo: ShareCardJuice, shareType: String) {
        val model = ShareModel()
        model.shareCardJuice = shareCardInfo
        // shareType must be a decimal integer string, or toInt() throws NumberFormatException.
        model.shareRouteType = shareType.toInt()
        model.shareType = "juice"
        ActivityShareCardView.open(
            requireActivity(),
            model,
            juiceAlreadyFlag,
            "juice_card"
        )
    }

    /**
     * Adds coin_type to the map from PublicParams.paramsMap and requests the coin dialog. Only
     * error_code 0 shows it, and data and dialog_info must then be non-null; other responses are
     * ignored.
     */
    fun getOrangeDialog(coinType: String) {
        val paramsMap = PublicParams.paramsMap
        paramsMap["coin_type"] = coinType
        makeRequest(ModelManager.getModel(MineProfileModel::class.java)
            .getCoinDialog(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<CollectResultData>>(){
                override fun onNext(data: ResponseBean<CollectResultData>?) {
                    if(data != null && data.error_code == 0) {
                        showOrangeDialog(data.data!!.dialog_info!!,coinType)
                    }
                }

            }))
    }


    /**
     * Requests SKU data for the goods and opens the picker on success. By default goodsType is 2
     * and actionType 2, and the last argument to getJuiceSku is 0 for isHigoGoods == 1 and 1
     * otherwise.
     */
    fun getBuyDrink(goodsId: String, btnTitle: String,goodsType: Int = 2,actionType: Int = 2,isHigoGoods: Int = 0) {
        showLoadingDialog()
        val paramsMap = PublicParams.paramsMap
        paramsMap["goods_id"] = goodsId
        paramsMap["store_type"] = goodsType.toString()
        makeRequest(ModelManager.getModel(JuiceMenuModel::class.java)
            .getJuiceSku(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<JuiceSkuData>>(){
                override fun onNext(data: ResponseBean<JuiceSkuData>?) {
                    dismissLoadingDialog()
                    if(data != null && data.error_code == 0) {
                        showSkuPicker(data.data!!,btnTitle,actionType,goodsType)
                    }else {
                        // On a failed response the server message is shown; a null response throws
                        // at the !!.
                        ToastUtil.show(requireActivity(), data?.message!!)
                    }
                }
            },if(isHigoGoods == 1) 0 else 1))
    }

    /**
     * The coin dialog's button requests share data for the given coin type with share type 2.
     * coinType must parse as an Int.
     */
    private fun showOrangeDialog(it: DialogInfo,coinType: String) {
        CollectOrangeDialog.Builder(requireActivity())
            .setData(it)
            .click {
                // ignore repeated taps within the shared click interval
                if (this@WebViewFragment.hashCode() != ViewClickDelay.hash) {
                    ViewClickDelay.hash = this@WebViewFragment.hashCode()
                    ViewClickDelay.lastClickTime = System.currentTimeMillis()
                    getShareCoin(coinType.toInt(), 2)
                } else if (System.currentTimeMillis() - ViewClickDelay.lastClickTime > ViewClickDelay.SPACE_TIME) {
                    ViewClickDelay.lastClickTime = System.currentTimeMillis()
                    getShareCoin(coinType.toInt(), 2)
                }
            }.build().show()
    }

    /**
     * Asks for share data for activity 1 and, on error_code 0, opens the orange share flow with
     * it; the data must be non-null.
     */
    private fun getShareCoin(coinType: Int, shareType: Int) {
        val paramsMap = PublicParams.paramsMap
        paramsMap["activity_id"] = "1"
        paramsMap["share_type"] = shareType.toString()
        paramsMap["coin_type"] = coinType.toString()
        makeRequest(ModelManager.getModel(MineProfileModel::class.java)
            .getShareCoin(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<ShareData>>() {
                override fun onNext(data: ResponseBean<ShareData>?) {
                    if(data != null && data.error_code == 0) {
                        shareCardOrange(data.data!!)
                    }
                }
            }))
    }

    /**
     * Created in initPage; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var cartView: BottomCartView
    /**
     * Name of the page function that receives the upload result; openCamera sets it and
     * uploadPicAndDoJs reads it.
     */
    var jsFunc: String? = null
    /**
     * Crop settings stored by openCamera and read by returnH5Img when it builds the crop intent.
     */
    var isCrop = false
    var widthRatio = 1
    var heightRatio = 1
    /**
     * Last upload percentage shown, so the loading text is only rewritten when the whole-number
     * percentage changes.
     */
    var lastProgress = 0L
    /**
     * Saves the callback name and crop settings, installs the permission callback, queues the
     * storage and camera permissions with their settings-screen messages, then requests them. The
     * setPermissions calls must come before requestPermissions.
     */
    fun openCamera(jsFunc: String, type: Int, title: String,isCrop: Boolean = false,widthRatio: Int = 1,heightRatio: Int = 1) {
        this.jsFunc = jsFunc
        this.isCrop = isCrop
        this.widthRatio = widthRatio
        this.heightRatio = heightRatio
        fpermissionCallBack = WebViewFragmentOpenCamera(this,type,title)
        setPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "请到设置中开启${XiaoZhuoApplication.app_name}存储权限"
        )
        setPermissions(
            Manifest.permission.CAMERA,
            "请到设置中开启${XiaoZhuoApplication.app_name}相机权限"
        )
        requestPermissions()
    }

    lateinit var callback: WebViewFragmentCallback

    /**
     * The callback helper is built when the fragment object is constructed, so it exists before
     * any lifecycle method runs.
     */
    init {
        callback = WebViewFragmentCallback(this)
    }


    /**
     * Shows a full-screen bottom dialog whose content is supplied by
     * WebViewFragmentDialogViewListener, with the title and image data.
     */
    internal fun showDialog(imgData: BadImgData?, title: String) {
        val fragment =
            BottomDialog.create(requireActivity().supportFragmentManager)
        fragment.setViewListener(WebViewFragmentDialogViewListener(this,fragment,title,imgData))
        fragment.setLayoutRes(R.layout.bottom_dialog_common)
        fragment.setStyle(
            DialogFragment.STYLE_NORMAL,
            android.R.style.Theme_Black_NoTitleBar_Fullscreen
        )
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, without throwing, at the risk of it not being restored.
        requireActivity().supportFragmentManager.beginTransaction().add(fragment, "tag")
            .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The photo-picker result is handled without checking resultCode; the returned path extra
        // must be present, or the !! throws.
        if (requestCode == ChatActivity.PHOTO_REQUEST && null != data) {
            val imagePath = data.getStringExtra(ChatActivity.PHOTO_EXTRA)
            returnH5Img(imagePath!!)
        }
        // Request code 8 is the crop screen started by returnH5Img; its cropped file path goes
        // straight to upload.
        if (resultCode == Activity.RESULT_OK && requestCode == 8) {
            data?.let {
                val imagePath = it.getStringExtra("photo_path")
                imagePath?.let { it1 ->
                    uploadPicAndDoJs(it1)
                }
            }

        }
    }

    /**
     * The host must be a BaseActivity for the loading dialog and toasts. Success requires code 0
     * and a set jsFunc, and calls the page as javascript:fn('<json>'); any other non-null reply
     * closes the dialog and shows its message.
     */
    fun uploadPicAndDoJs(path: String) {
        (requireActivity() as BaseActivity).showLoadingDialog()
        FileUtil.uploadIcon(path, object : ICallBack.CallBackImpl<UploadIconReturnBean>(){
            override fun onNext(data: UploadIconReturnBean?) {
                if(data != null && data!!.code == 0 && null != jsFunc) {
                    (requireActivity() as BaseActivity).dismissLoadingDialog()
                    val jsonString = GsonUtils.toJson(data!!.data)
                    val script = "javascript:" + jsFunc + "('" + jsonString + "')"
                    getWebView().loadUrl(script)
                } else {
                    if(null != data) {
                        (requireActivity() as BaseActivity).dismissLoadingDialog()
                        (requireActivity() as BaseActivity).showToast(data.message)
                    }
                }
            }

            // A transport failure closes the loading dialog and shows an upload-failed toast.
            override fun onError(e: String) {
                (requireActivity() as BaseActivity).dismissLoadingDialog()
                (requireActivity() as BaseActivity).showToast("上传失败")
            }

            override fun onUploadProgress(uploadInfo: UploadInfo) {
                // Multiplying before dividing keeps whole percentages, so 512 of 2048 bytes gives
                // 25 and the dialog reads "25%".
                val value = 100*uploadInfo.nowCount / uploadInfo.contentLength
                if(value != lastProgress) {
                    (requireActivity() as BaseActivity).setLoadingString("$value%")
                }
                lastProgress = value
            }

        })
    }

    fun returnH5Img(path: String) {
        // Glide decodes the image as a bitmap sized for a 750×750 target, so large photos are
        // scaled down before saving.
        Glide.with( this )
            .asBitmap()
            .override(750,750)
            .load( path )
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // Images longer than 5:1 in either direction are rejected: 700×140 passes (700
                    // is not above 5×140), while 710×140 is refused with a too-large toast.
                    if(resource.height > 5*resource.width || resource.width > 5 *resource.height) {
                        (requireActivity() as BaseActivity).showToast("您选择的图片过大，无法上传")
                        return
                    }
                    // saveBitmap returns the path of the saved file, and that path is passed on as
                    // a String. The !! throws if saving fails.
                    val bitmap = BitmapUtil.saveBitmap(requireActivity(), resource)!!
                    // With cropping on, the crop screen gets the file and the aspect ratio and
                    // returns through request code 8 in onActivityResult; otherwise the file is
                    // uploaded at once.
                    if(isCrop) {
                        val intent = Intent(requireContext(), CropActivity::class.java)
                        intent.putExtra("photo_uri", bitmap)
                        intent.putExtra("width",widthRatio)
                        intent.putExtra("height",heightRatio)
                        startActivityForResult(intent, 8)
                    }else {
                        uploadPicAndDoJs(bitmap)
                    }
                }

                // Nothing is kept from the bitmap beyond the saved file, so there is nothing to
                // release here.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /**
     * Opens the SKU picker and keeps it in goodsSkuPicker for onBackPress. The confirm callback
     * either opens order confirmation (actionType 2) or adds the item to the shared bag
     * (actionType 1).
     */
    private fun showSkuPicker(sku: JuiceSkuData, btnTitle: String, actionType: Int, goodsType: Int) {
        goodsSkuPicker = GoodsSkuPicker.showDlg(
            requireActivity(),
            object :
                GoodsSkuPicker.GoodsSkuListener {
                override fun onSureClicked(skuId: String?,goodSId: String?,price: String?, num: String, item: SkuInfo, result: List<LinkedHashMap<String, String>>?,isPay: Boolean) {
                    showLoadingDialog()
                    var goodsCount = 0
                    if(actionType == 2) {
                        // A non-empty shop_id means the order has to be grouped by shop: one
                        // HigoSkuOrderItem holding one skus list with the chosen SKU and quantity.
                        val shopId = item!!.shop_id
                        if(!shopId.isNullOrEmpty()) {
                            val higoSkuOrderItemList = ArrayList<HigoSkuOrderItem>()
                            val higoSkuOrderItemSkus = ArrayList<HigoSkuOrderItemSkus>()
                            val skuOrderItemList = ArrayList<SkuOrderItem>()
                            higoSkuOrderItemSkus.add(HigoSkuOrderItemSkus(skuOrderItemList))
                            higoSkuOrderItemList.add(HigoSkuOrderItem(shopId!!,higoSkuOrderItemSkus))
                            higoSkuOrderItemSkus[0].skus.add(SkuOrderItem(num,skuId!!))
                            OrderConfirmActivity.open(
                                requireActivity(),
                                0,
                                GsonUtils.toJson(higoSkuOrderItemList),
                                2,
                                1
                            )
                            Log.d("XXXXXXXXXXXXXXXX", GsonUtils.toJson(higoSkuOrderItemList))
                        }else {
                            val skuOrderItemList = ArrayList<SkuOrderItem>()
                            skuOrderItemList.add(SkuOrderItem(num, skuId!!))
                            if(goodsType == 2) {
                                OrderConfirmDrinkActivity.open(
                                    requireActivity(),
                                    GsonUtils.toJson(skuOrderItemList),
                                    0
                                )
                            }else if(goodsType == 1){
                                OrderConfirmActivity.open(
                                    requireActivity(),
                                    0,
                                    GsonUtils.toJson(skuOrderItemList),
                                    2
                                )
                            }
                        }


                    }else if(actionType == 1){
                        var skuId = -1
                        // return@forEachIndexed only ends the current lambda call, so the skuId ==
                        // -1 test is what keeps the first matching index.
                        XiaoZhuoApplication.cartSkuList.forEachIndexed { index, shopCarItemVO ->
                            if (skuId == -1 && shopCarItemVO.sku_id == item.sku_id) {
                                skuId = index
                                return@forEachIndexed
                            }
                        }
                        if (skuId != -1) {
                            // An existing bag entry grows by the chosen quantity and is capped at
                            // stock with a toast; for example 2 + 3 with sku_repertory 4 becomes
                            // 4.
                            XiaoZhuoApplication.cartSkuList[skuId].sku_count =
                                    XiaoZhuoApplication.cartSkuList[skuId].sku_count + num.toInt()
                                if (XiaoZhuoApplication.cartSkuList[skuId].sku_count > item.sku_repertory) {
                                    XiaoZhuoApplication.cartSkuList[skuId].sku_count =
                                            item.sku_repertory
                                    showToast("超出库存")
                                }
                        } else {
                            // A new entry is the picker's own item object, with its count set to
                            // the chosen quantity.
                            item.sku_count = num.toInt()
                            XiaoZhuoApplication.cartSkuList.add(item)
                        }
                        // The total is summed again over every entry and written with setValue,
                        // which must run on the main thread. Observers then update the bag badges
                        // through changeShopBagCount.
                        XiaoZhuoApplication.cartSkuList.forEach {
                            goodsCount += it.sku_count
                        }
                        XiaoZhuoApplication.cartSkuCount.value = goodsCount
                    }
                    // The loading dialog is closed on every path, including goods types that open
                    // no screen.
                    dismissLoadingDialog()
                }

                override fun onDismiss() {
                    // On close, the status bar goes back to white with dark icons, and the soft
                    // keyboard is hidden if any view holds focus.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requireActivity().window.statusBarColor =
                            resources.getColor(R.color.white)
                        requireActivity().window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    if (requireActivity().currentFocus != null) {
                        val inputManager =
                            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputManager.hideSoftInputFromWindow(
                            requireActivity().currentFocus!!.windowToken,
                            0
                        )
                    }
                }

                override fun onShow() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requireActivity().window.statusBarColor =
                            resources.getColor(R.color.black_80)
                        // While the picker is open, the status bar is darkened and only the
                        // light-status-bar bit is cleared, leaving the other UI flags set.
                        requireActivity().window.decorView.systemUiVisibility =
                            requireActivity().window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    }
                }

            }, btnTitle
        )
        // The picker needs its image, SKU data and default choice set after showDlg returns it.
        goodsSkuPicker!!.setGoodsImg(sku.main_image.image_middle)
        goodsSkuPicker!!.setData(sku.sku_info,sku.goods_price,sku.remark,sku.goods_name)
        goodsSkuPicker!!.categoryOnlyContainOneItemDefaultChoose(sku.shop_id)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNeedRefresh(needRefresh: NeedRefresh) {
        // An empty function name calls the page's default handleRefresh(); otherwise the named
        // page function is called with no arguments.
        if(needRefresh.function == "") {
            getWebView().loadUrl("javascript:handleRefresh()")
        }else {
            getWebView().loadUrl("javascript:${needRefresh.function}()")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowChange(followChangeEvent: FollowChangeEvent) {
        // Tells the page that a follow state changed elsewhere in the app.
        getWebView().loadUrl("javascript:handleFollowCb()")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEmptyCart(emptyCartEvent: EmptyCartEvent) {
       // Empties the shared bag and redraws the cart view; cartSkuCount is not changed here.
       XiaoZhuoApplication.cartSkuList.clear()
        cartView.notifyDataSetChanged()
    }

    override fun getViewPage(): Int {
        return R.layout.web_view_activity
    }

    override fun isCanDebug(): Boolean {
        return true
    }


    override fun onDestroy() {
        // Unregisters from EventBus and disposes every pending request, so no callback reaches the
        // fragment after it is destroyed.
        EventBus.getDefault().unregister(this)
        mCompositeDisposable?.clear()
        super.onDestroy()
    }

    private var mCompositeDisposable: CompositeDisposable? = null

    /**
     * Every request goes through here so onDestroy can cancel it. The container is created on
     * first use; clear() leaves it usable for later requests.
     */
    internal fun <T> makeRequest(resourceSubscriber: ResourceSubscriber<T>) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable!!.add(resourceSubscriber)
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }
    /**
     * Defaults, overwritten from the arguments in initPage; isFullScreen is only read by
     * schemeShowToolbar(Int).
     */
    var isShowToolbar = true
    var isFullScreen = true
    /**
     * Badge views stay null until showCustomBtn inflates them, and the count observers skip the
     * null ones.
     */
    var shopBagView: View? = null
    var shopBagView2: View? = null
    var shopBagView3: View? = null
    var shopCartView: View? = null
    var shopCartView2: View? = null
    var shopCartView3: View? = null
}
