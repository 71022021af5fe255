/*
 * Shows a goods list with a header, a bottom image, a banner and a share button, all fed by
 * DrinkListViewModel, and lets the user add goods to a cart. initPage reads the intent extras,
 * builds the cart view and registers every LiveData observer before it starts the list and banner
 * requests. Each response then goes from the view model into setAdapter, setBannerAdapter,
 * initShare or showSkuPicker. An add tap either shows an alert or requests sku data, whose arrival
 * opens the picker; confirming the picker writes into XiaoZhuoApplication.cartSkuList, which
 * EmptyCartEvent clears. Pull-to-refresh and the reload button repeat both requests, and back
 * presses go first to the cart view, then to the picker, then to the activity.
 */
package com.quanedex.xiaozhuo.ui.higolist

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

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
import com.quanedex.xiaozhuo.ui.bottomcart.BottomCartView
import com.quanedex.xiaozhuo.ui.drinklist.DrinkListViewModel
import com.quanedex.xiaozhuo.ui.drinklist.FindHeadBannerItem
import com.quanedex.xiaozhuo.ui.drinklist.GoodsItem
import com.quanedex.xiaozhuo.ui.drinklist.adapter.DrinkBannerAdapter
import com.quanedex.xiaozhuo.ui.drinklist.adapter.DrinkListAdapter
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceSkuData
import com.quanedex.xiaozhuo.ui.juicemenu.SkuInfo
import com.quanedex.xiaozhuo.ui.juicemenu.widget.GoodsSkuPicker
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.order.EmptyCartEvent
import com.quanedex.xiaozhuo.utils.RoundImageView
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HigoListActivity : BaseActivity() {

    /**
     * Returns the lateinit view model, which is only assigned in initPage, so reading it before
     * initPage has run throws UninitializedPropertyAccessException.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    /**
     * Set from the "type" extra in initPage. Values 0 and 1 select goods type 2 and store_type
     * "2"; any other value selects goods type 1 and store_type "1".
     */
    private var type: Int? = 0
    /**
     * The default of 6 never reaches a request, because initPage overwrites it with the
     * "banner_type" extra, which defaults to 0.
     */
    private var bannerType: Int? = 6
    /**
     * Passed as the first argument of every requestSkuData call made from the list.
     */
    var store_type = "1"
    private var higo_goods: Int = 0

    private var goodsSkuPicker: GoodsSkuPicker? = null
    private var drinkListAdapter: DrinkListAdapter? = null
    private var drinkBannerAdapter: DrinkBannerAdapter? = null
    private lateinit var cartView: BottomCartView
    private lateinit var mViewModel: DrinkListViewModel
    /**
     * Becomes true after the first list delivery. From then on the failure panel stays hidden even
     * if a later request fails.
     */
    private var isShow = false

    /**
     * Reassigned for each alert. The dialog's button lambda dismisses whichever dialog is stored
     * here when it is clicked.
     */
    lateinit var commonDialog: CommonDialog

    companion object {
        /**
         * Adds no extras, so initPage falls back to type 0, higo_goods 0, banner_type 0 and a null
         * title.
         */
        fun open(context: Context) {
            val intent = Intent(context, HigoListActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getViewPage(): Int {
        return R.layout.activity_higo_list
    }

    /**
     * Observers are registered before the first requests so the responses reach them. The EventBus
     * registration here is undone in onDestroy.
     */
    override fun initPage() {
        isFullScreen = false
        cartView = BottomCartView(this, 1, isFullScreen)
        // This goods type is only provisional; the type switch below sets it again.
        cartView.setGoodsType(2)
        // Lets the cart view receive this activity's lifecycle events.
        lifecycle.addObserver(cartView)
        val toolbar: View = findViewById(R.id.toolbar_higo_list);
        toolbar.setPadding(0, 0, 0, 0)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.white)
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR //设置状态栏白色
            decorView.systemUiVisibility = option
        }
        type = intent.getIntExtra("type", 0)
        higo_goods = intent.getIntExtra("higo_goods", 0)
        bannerType = intent.getIntExtra("banner_type", 0)
        // Sets Activity.title. getStringExtra returns null when the extra is missing, and the
        // toolbar title below shows that value.
        title = intent.getStringExtra("title")
        // Example: type 2 falls to else, giving goods type 1 and store_type "1"; type 0 or 1 gives
        // goods type 2 and store_type "2".
        when {
            type == 0 -> {
                cartView.setGoodsType(2)
                store_type = "2"
            }
            type == 1 -> {
                cartView.setGoodsType(2)
                store_type = "2"
            }
            else -> {
                cartView.setGoodsType(1)
                store_type = "1"
            }
        }
        hideSoftInputOutsideEditText()

        // EventBus needs at least one @Subscribe method on the subscriber; here that method is
        // onEmptyCart.
        EventBus.getDefault().register(this)

        findViewById<Toolbar>(R.id.common_toolbar).navigationIcon =
            BitmapUtil.getNavigationIcon(this)
        findViewById<Toolbar>(R.id.common_toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_common_toolbar_title).text = title
        findViewById<TextView>(R.id.tv_common_toolbar_subtitle).visibility = View.GONE

        // ViewModelProvider returns the same DrinkListViewModel for this activity across
        // configuration changes.
        mViewModel =
            ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(
                DrinkListViewModel::class.java
            )

        // Each header part is shown only when its text or URL is non-empty and is hidden
        // otherwise, so an empty refresh hides parts that a previous response had shown.
        mViewModel.drinkListData.observe(this) {
            if (!TextUtils.isEmpty(it?.data?.top_info?.title)) {
                findViewById<TextView>(R.id.tv_higo_list_title).text =
                    it?.data?.top_info?.title
                findViewById<TextView>(R.id.tv_higo_list_title).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_higo_list_title).visibility = View.GONE
            }
            if (!TextUtils.isEmpty(it?.data?.top_info?.desc)) {
                findViewById<TextView>(R.id.tv_higo_list_subtitle).text =
                    it?.data?.top_info?.desc
                findViewById<TextView>(R.id.tv_higo_list_subtitle).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_higo_list_subtitle).visibility = View.GONE
            }
            if (it?.data?.top_info?.image_info != null && !TextUtils.isEmpty(it?.data?.top_info?.image_info?.image_url)) {
                ImageUtil.showImageView(
                    this,
                    findViewById(R.id.img_top_higo),
                    it?.data?.top_info?.image_info?.image_url
                )
                // When image_url is non-empty, the !! requires width and height to be present; if
                // either is null, a NullPointerException is thrown.
                findViewById<ImageView>(R.id.img_top_higo).layoutParams.width =
                    DensityUtil.dip2px(this, it?.data?.top_info?.image_info?.width!!)
                findViewById<ImageView>(R.id.img_top_higo).layoutParams.height =
                    DensityUtil.dip2px(this, it?.data?.top_info?.image_info?.height!!)
                findViewById<ImageView>(R.id.img_top_higo).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.img_top_higo).visibility = View.GONE
            }
            // The bottom image is loaded without the emptiness check that the top image gets.
            ImageUtil.showImageView(
                this,
                findViewById(R.id.img_bottom_higo),
                it?.data?.bottom_info?.image_info?.image_url
            )

            setAdapter(it.data?.list)
        }

        mViewModel.shareModelLiveData.observe(this) {
            initShare(it)
        }

        // Every banner delivery, null list included, goes through setBannerAdapter.
        mViewModel.drinkBannerData.observe(this) {
            setBannerAdapter(it.data?.list)
        }

        mViewModel.juiceSku.observe(this) {
            // Closes the loading dialog that onAddClick opened before it requested sku data.
            dismissLoadingDialog()
            showSkuPicker(it)
        }

        //数据请求失败
        mViewModel.failed.observe(this) {
            // The failure panel appears only while no list has been shown yet. A failure after a
            // successful load keeps the existing list and hides the panel.
            if (it && !isShow) {
                findViewById<LinearLayout>(R.id.ll_higolist_failed).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_higolist_failed).visibility = View.GONE
            }
        }
        // Ends both the refresh and the load-more states, because one signal is used for every
        // request that finishes.
        mViewModel.mFinishLoad.observe(this) {
            dismissLoadingDialog()
            findViewById<SmartRefreshLayout>(R.id.sl_higo_list).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.sl_higo_list).finishRefresh()
        }

        mViewModel.toastString.observe(this) {
            showToast(it)
        }

        // The !! cannot fail here, since getIntExtra has already assigned non-null values to both
        // fields.
        mViewModel.requestDrinkListData(type!!, higo_goods)
        mViewModel.requestDrinkBanner(bannerType!!)

        // Snaps the horizontal banner so each swipe comes to rest on a single item.
        PagerSnapHelper().attachToRecyclerView(findViewById(R.id.rv_higo_banner))
        // Load-more is turned off, so pull-to-refresh is the only gesture that asks for data
        // again; it repeats both initial requests.
        findViewById<SmartRefreshLayout>(R.id.sl_higo_list).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.sl_higo_list).setOnRefreshListener {
            mViewModel.requestDrinkListData(type!!, higo_goods)
            mViewModel.requestDrinkBanner(bannerType!!)
        }

        findViewById<TextView>(R.id.tv_higolist_reload)
            .clickDelay {
                mViewModel.requestDrinkListData(type!!, higo_goods)
                mViewModel.requestDrinkBanner(bannerType!!)
            }
    }

    /**
     * The first call builds the adapter and layout manager; later calls only replace the data and
     * redraw everything. The click listener is replaced on each call, so positions always index
     * the list from the latest delivery.
     */
    private fun setAdapter(list: List<GoodsItem>?) {
        if (drinkListAdapter == null) {
            drinkListAdapter = DrinkListAdapter(this)
            drinkListAdapter!!.setData(list)
            findViewById<RecyclerView>(R.id.rv_higo_list).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rv_higo_list).adapter = drinkListAdapter
        } else {
            drinkListAdapter!!.setData(list)
            drinkListAdapter!!.notifyDataSetChanged()
        }
        drinkListAdapter!!.setAddClick(object : DrinkListAdapter.OnAddClickListener {
            override fun onAddClick(position: Int, subposition: Int) {
                // position selects the group and subposition the goods inside its goods_list. A
                // non-empty alert_text blocks adding that item and shows the text in a dialog
                // instead.
                if (!TextUtils.isEmpty(list?.get(position)?.goods_list?.get(subposition)?.alert_text)) {
                    commonDialog = CommonDialog.Builder(this@HigoListActivity)
                        .title(
                            list?.get(position)?.goods_list?.get(subposition)?.alert_text!!,
                            resources.getColor(R.color.common_333333),
                            true
                        )
                        .leftBtn(
                            "知道了",
                            resources.getColor(R.color.main_color),
                            resources.getColor(R.color.white)
                        )
                        {
                            commonDialog.dismiss()
                        }
                        .build()
                    commonDialog.show()
                } else {
                    // Shows the loading dialog before the request. The juiceSku observer closes it
                    // and opens the picker when the sku data arrives.
                    showLoadingDialog()
                    mViewModel.requestSkuData(
                        store_type,
                        list?.get(position)?.goods_list?.get(subposition)?.goods_id!!,
                        0
                    )
                }
            }
        })
        isShow = true
    }

    /**
     * More than one banner shows the swipeable list; exactly one shows a single clickable image.
     * An empty list hides both and pushes the title down. A null list changes no visibility but is
     * still handed to the adapter.
     */
    private fun setBannerAdapter(list: List<FindHeadBannerItem>?) {
        if (list != null) {
            if (list.size > 1) {
                findViewById<RelativeLayout>(R.id.rl_higo_banner).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_higo_banner).visibility = View.VISIBLE
            } else if (list.size == 1) {
                findViewById<RecyclerView>(R.id.rv_higo_banner).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_higo_banner).visibility = View.VISIBLE
                // The click handler is reassigned on each delivery and reads list[0] of that
                // delivery. A null jump_url opens nothing.
                findViewById<RoundImageView>(R.id.img_higo_banner).clickDelay {
                    // need_login of null or 0 opens jump_url, as does a signed-in user. Any other
                    // value opens phone login instead, and the link is not opened afterwards.
                    when (if (XiaoZhuoApplication.account.isLogin) 0 else list[0].need_login) {
                        null -> {
                            list[0].jump_url?.let { SchemeUtil.openWebViewOrScheme(this@HigoListActivity, it, null, 0) }
                        }
                        0 -> {
                            list[0].jump_url?.let { SchemeUtil.openWebViewOrScheme(this@HigoListActivity, it, null, 0) }
                        }
                        else -> {
                            val intent = Intent(this@HigoListActivity, PhoneLoginActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
                ImageUtil.showImageView(
                    this,
                    findViewById<RoundImageView>(R.id.img_higo_banner),
                    list[0].content_info?.image_middle
                )
            } else {
                // The 80dp top padding is never removed by the other branches, so a later
                // non-empty banner list keeps it.
                findViewById<TextView>(R.id.tv_higo_list_title).setPadding(
                    0,
                    DensityUtil.dip2px(this, 80),
                    0,
                    0
                )
                findViewById<RelativeLayout>(R.id.rl_higo_banner).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_higo_banner).visibility = View.GONE
            }
        }

        // The adapter is filled whatever the list size, even when its RecyclerView is hidden.
        if (drinkBannerAdapter == null) {
            drinkBannerAdapter = DrinkBannerAdapter(this@HigoListActivity)
            drinkBannerAdapter!!.setData(list)
            findViewById<RecyclerView>(R.id.rv_higo_banner).layoutManager =
                LinearLayoutManager(this@HigoListActivity, LinearLayoutManager.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.rv_higo_banner).adapter = drinkBannerAdapter
        } else {
            drinkBannerAdapter!!.setData(list)
            drinkBannerAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Opens the sku picker over the current screen. Its listener merges confirmed choices into the
     * shared cart list and switches the status bar style while the picker is shown.
     */
    private fun showSkuPicker(mJuiceSkuData: JuiceSkuData) {
        goodsSkuPicker = GoodsSkuPicker.showDlg(
            this,
            object : GoodsSkuPicker.GoodsSkuListener {
                override fun onSureClicked(
                    skuId: String?,
                    goodsId: String?,
                    price: String?,
                    num: String,
                    skuInfo: SkuInfo,
                    skuStrList: MutableList<LinkedHashMap<String, String>>?,
                    isPay: Boolean
                ) {
                    // Example: a sku already in the cart with count 3 and stock 5, confirmed with
                    // num "4", becomes 7, is capped to 5 and shows the toast.
                    XiaoZhuoApplication.cartSkuList.run {
                        // a sku already in the cart only gets its count raised, capped at the stock
                        for ((index, item) in withIndex()) {
                            if (item.sku_id == skuInfo.sku_id) {
                                XiaoZhuoApplication.cartSkuList[index].sku_count += num.toInt()
                                if (XiaoZhuoApplication.cartSkuList[index].sku_count > skuInfo.sku_repertory) {
                                    XiaoZhuoApplication.cartSkuList[index].sku_count =
                                        skuInfo.sku_repertory
                                    ToastUtil.show(this@HigoListActivity, "超出库存")
                                }
                                return@run
                            }
                        }

                        // A new sku is stored by adding the picker's own SkuInfo object.
                        // num.toInt() throws NumberFormatException when num is not numeric.
                        skuInfo.sku_count = num.toInt()
                        XiaoZhuoApplication.cartSkuList.add(skuInfo)
                    }
                }

                // Puts back the white, light status bar that initPage set. The cart view is
                // refreshed only when its getType() returns 1.
                override fun onDismiss() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.statusBarColor = resources.getColor(R.color.white)
                        val decorView = window.decorView
                        val option =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR //设置状态栏白色
                        decorView.systemUiVisibility = option
                    }
                    if (cartView.getType() == 1) {
                        cartView.add()
                        cartView.notifyDataSetChanged()
                    }
                }

                // Hides the cart bar and switches to a dark status bar with all system UI flags
                // cleared while the picker is shown.
                override fun onShow() {
                    cartView.mCartView?.visibility = View.GONE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.statusBarColor = resources.getColor(R.color.black_80)
                        val decorView = window.decorView
                        val option = 0
                        decorView.systemUiVisibility = option
                    }
                }
            },
            "加入购物车"
        )
        // Fills the picker from the response: the image, then the sku list, price, remark and
        // name.
        goodsSkuPicker!!.setGoodsImg(mJuiceSkuData.main_image.image_middle)
        goodsSkuPicker!!.setData(
            mJuiceSkuData.sku_info,
            mJuiceSkuData.goods_price,
            mJuiceSkuData.remark,
            mJuiceSkuData.goods_name
        )

        goodsSkuPicker!!.categoryOnlyContainOneItemDefaultChoose(mJuiceSkuData.shop_id)
    }

    /**
     * A back press is used by the first of these that applies: the cart view, then an open picker,
     * and only then the activity.
     */
    override fun onBackPressed() {
        if (cartView.onBackPressed()) {
            return
        }

        if (goodsSkuPicker != null && goodsSkuPicker!!.isShowing) {
            goodsSkuPicker!!.dismiss()
            return
        }

        super.onBackPressed()
    }

    override fun onDestroy() {
        // Matches the registration made in initPage, so events stop arriving after the activity is
        // destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs on the main thread so the cart view can be redrawn right after the shared list is
     * cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEmptyCart(emptyCartEvent: EmptyCartEvent) {
        XiaoZhuoApplication.cartSkuList.clear()
        cartView.notifyDataSetChanged()
    }

    /**
     * Clears the toolbar container first, so repeated share deliveries replace the icon instead of
     * adding more icons.
     */
    private fun initShare(shareModel: ShareModel) {
        findViewById<LinearLayout>(R.id.ll_common_toolbar_function_container).removeAllViews()
        findViewById<LinearLayout>(R.id.ll_common_toolbar_function_container).visibility =
            View.VISIBLE
        findViewById<TextView>(R.id.tv_common_toolbar_function).visibility = View.GONE
        val imageView = ImageView(this@HigoListActivity)
        imageView.setImageResource(R.drawable.icon_share)
        // 22dp square icon with a 20dp start margin; the cast below works because
        // LinearLayout.LayoutParams extends MarginLayoutParams.
        imageView.layoutParams = LinearLayout.LayoutParams(
            DensityUtil.dip2px(
                this,
                22
            ), DensityUtil.dip2px(this, 22)
        )
        (imageView.layoutParams as ViewGroup.MarginLayoutParams).marginStart =
            DensityUtil.dip2px(this, 20)
        // This padding is in raw pixels, not dp.
        imageView.setPadding(5, 5, 5, 5)
        findViewById<LinearLayout>(R.id.ll_common_toolbar_function_container).addView(imageView)
        imageView.clickDelay {
            // Offers only the WX_FRIEND and WX_CIRCLE share targets, using the share model from
            // the latest delivery.
            ActivityShareView.open(
                this@HigoListActivity, shareModel,
                intArrayOf(ActivityShareView.WX_FRIEND, ActivityShareView.WX_CIRCLE)
            )
        }
    }
}
