/*
 * Builds a product list screen out of several server responses: a hot goods grid, a category grid,
 * top and bottom images, a top banner and a horizontal banner strip. initPage gets a
 * DrinkListViewModel, observes its LiveData streams and then starts three requests.
 * Pull-to-refresh and the reload button repeat the same three requests. A VoSkuEvent from EventBus
 * asks the view model for SKU data, and the answer opens a GoodsSkuPicker. The picker merges its
 * choice into the process-wide XiaoZhuoApplication.cartSkuList, which BottomCartView displays and
 * which is cleared on EmptyCartEvent and in onDestroy.
 */
package com.quanedex.xiaozhuo.ui.volist

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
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
import com.quanedex.xiaozhuo.ui.drinklist.Goods
import com.quanedex.xiaozhuo.ui.drinklist.adapter.DrinkBannerAdapter
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.RecyclerViewSpacesItemDecoration
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceSkuData
import com.quanedex.xiaozhuo.ui.juicemenu.SkuInfo
import com.quanedex.xiaozhuo.ui.juicemenu.widget.GoodsSkuPicker
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.order.EmptyCartEvent
import com.quanedex.xiaozhuo.ui.pioneergift.adapter.ProductGiftGoodsAdapter
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel

import java.util.HashMap
import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_vo_list_new.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewVOListActivity: BaseActivity() {
    /**
     * Assigned only inside initPage; getLifecycleObserver returns it, so reading it before
     * initPage has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: DrinkListViewModel
    private lateinit var cartView: BottomCartView
    /**
     * Stays null until the first showSkuPicker call. Each call replaces it with a newly shown
     * dialog, and onBackPressed checks it to close an open picker.
     */
    private var goodsSkuPicker: GoodsSkuPicker? = null
    private var type: Int? = 0
    /**
     * The 6 only holds until initPage overwrites it with the "banner_type" extra, which defaults
     * to 0. getIntExtra never returns null, so the later bannerType!! calls cannot throw.
     */
    private var bannerType: Int? = 6
    /**
     * Both adapters are created on the first data delivery and reused afterwards, with only their
     * data swapped and notifyDataSetChanged called.
     */
    private var drinkBannerAdapter: DrinkBannerAdapter? = null
    private var hotListAdapter: HotListItemAdapterNew? = null

    override fun getLifecycleObserver(): LifecycleObserver? = mViewModel

    override fun getViewPage(): Int = R.layout.activity_vo_list_new

    override fun initPage() {
        isFullScreen = false
        // On API 23 and up the status bar is made white with dark icons;
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from that level. The picker's onShow and
        // onDismiss switch these same two settings back and forth.
        toolbar_vo_list.setPadding(0, 0, 0, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            window.statusBarColor = resources.getColor(R.color.white) // 你想设置的色值
            //设置浅色StatusBar
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        //底部点餐view
        cartView = BottomCartView(this, 1, isFullScreen)
        cartView.setGoodsType(1)
        lifecycle.addObserver(cartView)
        type = intent.getIntExtra("type", 0)
        bannerType = intent.getIntExtra("banner_type", 0)
        // Sets the Activity title from the extra; when open() starts the screen without extras
        // this is null and the toolbar title is left empty.
        title = intent.getStringExtra("title")
        hideSoftInputOutsideEditText()
        // Paired with the unregister call in onDestroy; onEmptyCart and onGoodsSku only receive
        // events between these two calls.
        EventBus.getDefault().register(this)
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        //设置标题
        tv_common_toolbar_title.text = title
        tv_common_toolbar_subtitle.visibility = View.GONE
        //关联viewModel
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )[DrinkListViewModel::class.java]

        //show toast
            mViewModel.toastString.observe(this, Observer {//toast 提示
                showToast(it)
            })
        // 设置推荐VO列表
        mViewModel.hotListData.observe(this, Observer {
            // The header shows only when the title is non-empty. Separately, the grid shows only
            // when the list has at least one item, so either one can be hidden on its own.
            if (!TextUtils.isEmpty(it?.data?.title)) {
                tv_hot_list_tiele.text = it?.data?.title
                tv_hot_list_tiele.visibility = View.VISIBLE
            } else {
                tv_hot_list_tiele.visibility = View.GONE
            }
            var list = it.data?.list
            if (list != null && list.size > 0) {
                setHotAdapter(list)
                rv_hot_list.visibility = View.VISIBLE
            } else {
                rv_hot_list.visibility = View.GONE
            }
        })
        // Every emission builds a new ProductGiftGoodsAdapter and GridLayoutManager, so the
        // category grid is fully rebuilt on each refresh instead of being updated in place.
        mViewModel.VOIndexData.observe(this, Observer {
            if (!it.category_name.isNullOrEmpty()) {
                tv_category_list_title.text = it.category_name
                tv_category_list_title.visibility = View.VISIBLE
            } else {
                tv_category_list_title.visibility = View.GONE
            }
            // 设置VO底部图片
            val bottomImageInfo = it.bottom_info?.image_info
            if (bottomImageInfo != null && !TextUtils.isEmpty(bottomImageInfo.image_url)) {
                ImageUtil.showImageView(
                    this,
                    img_bottom_vo,
                    bottomImageInfo.image_url
                )
                // width and height arrive from the server in dp; dip2px turns them into pixels
                // before they are written into the view's existing layout params.
                img_bottom_vo.layoutParams.width =
                    DensityUtil.dip2px(this, bottomImageInfo.width)
                img_bottom_vo.layoutParams.height =
                    DensityUtil.dip2px(this, bottomImageInfo.height)
                img_bottom_vo.visibility = View.VISIBLE
            } else {
                img_bottom_vo.visibility = View.GONE
            }
            // 设置VO上面图片
            val topImageInfo = it.top_info.image_info
            if (topImageInfo != null && !TextUtils.isEmpty(topImageInfo.image_url)) {
                ImageUtil.showImageView(
                    this,
                    img_top_vo,
                    topImageInfo.image_url
                )
                img_top_vo.layoutParams.width =
                    DensityUtil.dip2px(this, topImageInfo.width)
                img_top_vo.layoutParams.height =
                    DensityUtil.dip2px(this, topImageInfo.height)
                img_top_vo.visibility = View.VISIBLE
            } else {
                img_top_vo.visibility = View.GONE
            }
            // 设置Banner图片
            val bannerInfo = it.top_info.banner_info
            if (bannerInfo != null && !TextUtils.isEmpty(bannerInfo.image_url)) {

                ImageUtil.showImageView(
                    this,
                    img_top_banner_vo,
                    bannerInfo.image_url
                )
                img_top_banner_vo.layoutParams.width =
                    DensityUtil.dip2px(this, bannerInfo.width)
                img_top_banner_vo.layoutParams.height =
                    DensityUtil.dip2px(this, bannerInfo.height)
                img_top_banner_vo.visibility = View.VISIBLE
                img_top_banner_vo.clickDelay {
                    SchemeUtil.openWebViewOrScheme(this@NewVOListActivity, it.top_info.banner_url)
                }

            } else {
                img_top_banner_vo.visibility = View.GONE
            }
            // 设置商品列表
            val mAdapter = ProductGiftGoodsAdapter(
                this,
                162,
                230
            )
            mAdapter.apply {
                this.setData(it.category_list)
            }
            rv_category_list.layoutManager = GridLayoutManager(this, 2)
            rv_category_list.adapter = mAdapter
            rv_category_list.visibility = View.VISIBLE
            // Spacing map: 10dp top, 0 bottom, 11dp left, 0dp right; the same keys and values are
            // used for the hot list grid in setHotAdapter.
            val hashMap = HashMap<String, Int>()
            hashMap.apply {
                put("top_decoration", DensityUtil.dip2px(this@NewVOListActivity, 10))
                put("bottom_decoration", 0)
                put("left_decoration", DensityUtil.dip2px(this@NewVOListActivity, 11))
                put("right_decoration", DensityUtil.dip2px(this@NewVOListActivity, 0))
            }
            // RecyclerView sums the offsets of every decoration it holds. Without this check,
            // three refreshes would stack three decorations and triple the gaps.
            if (rv_category_list.itemDecorationCount == 0) {
                //设置间距
                rv_category_list.addItemDecoration(RecyclerViewSpacesItemDecoration(hashMap))
            }
        })
        // This ends every loading state at once: the dialog, the refresh spinner and load-more,
        // even though load-more is disabled below.
        mViewModel.mFinishLoad.observe(this, Observer {
            dismissLoadingDialog()
            sl_vo_list.finishLoadMore()
            sl_vo_list.finishRefresh()
        })

        mViewModel.shareModelLiveData.observe(this, Observer {//设置分享数据
            initShare(it)
        })
        // The list may be null; setBannerAdapter then takes its multi-item branch and passes null
        // on to the adapter.
        mViewModel.drinkBannerData.observe(this, Observer {
            dismissLoadingDialog()
            setBannerAdapter(it.data?.list)
        })
        // Reached through onGoodsSku: the event triggers requestSkuData, and its result arrives
        // here to open the picker.
        mViewModel.juiceSku.observe(this, Observer {
            dismissLoadingDialog()
            showSkuPicker(it)
        })
        // Shows or hides the failure panel whose tv_vo_list_reload button runs the request trio
        // again.
        mViewModel.failed.observe(this, Observer {//刷新Fail显示
            ll_vo_list_failed.visibility = if (it) View.VISIBLE else View.GONE
        })
        // Initial load. The same three calls are repeated in the refresh listener and the reload
        // click, so a change to one set must be copied to the other two.
        mViewModel.requestVOIndex()
        mViewModel.requestDrinkBanner(bannerType!!)
        mViewModel.requestHotListData("2", "")

        // Makes the horizontal banner strip settle on exactly one item after each fling.
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(rv_vo_banner)
        // Only pull-to-refresh is enabled; the screen has no paging.
        sl_vo_list.setEnableLoadMore(false)
        sl_vo_list.setOnRefreshListener {
            mViewModel.requestVOIndex()
            mViewModel.requestDrinkBanner(bannerType!!)
            mViewModel.requestHotListData("2", "")

        }
        tv_vo_list_reload.clickDelay {
            mViewModel.requestVOIndex()
            mViewModel.requestDrinkBanner(bannerType!!)
            mViewModel.requestHotListData("2", "")
        }
    }

    /**
     * The first call creates the adapter, layout manager and spacing decoration. Later calls only
     * replace the data, so the decoration is added exactly once.
     */
    private fun setHotAdapter(list: List<Goods>?) {
        if (hotListAdapter == null) {
            hotListAdapter = HotListItemAdapterNew(this)
            hotListAdapter?.setData(list)
            rv_hot_list.layoutManager = GridLayoutManager(this, 2)
            val hashMap = HashMap<String, Int>()
            hashMap.apply {
                put("top_decoration", DensityUtil.dip2px(this@NewVOListActivity, 10))
                put("bottom_decoration", 0)
                put("left_decoration", DensityUtil.dip2px(this@NewVOListActivity, 11))
                put("right_decoration", DensityUtil.dip2px(this@NewVOListActivity, 0))
            }
            //设置间距
            rv_hot_list.addItemDecoration(RecyclerViewSpacesItemDecoration(hashMap))
            rv_hot_list.adapter = hotListAdapter
        } else {
            hotListAdapter?.setData(list)
            hotListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * size <= 1 && size > 0 means exactly one item. That item is shown as a static clickable
     * image, and the strip is used for null, empty or two-or-more lists. The adapter below is
     * still given the list in the single-item case, even though its RecyclerView is hidden.
     */
    private fun setBannerAdapter(list: List<FindHeadBannerItem>?) {
        if (list != null && list.size <= 1 && list.size > 0) {
            rv_vo_banner.visibility = View.GONE
            rl_vo_banner.visibility = View.VISIBLE
            // The click handler keeps a reference to this list and reads element 0 when tapped. A
            // signed-out user goes to PhoneLoginActivity instead of the jump.
            img_vo_banner.clickDelay {
                // need_login other than 0 requires a signed-out user to log in before jumping
                if (list?.get(0)?.need_login != null && list?.get(0)?.need_login != 0 && !XiaoZhuoApplication.account.isLogin) {
                    val intent = Intent(this@NewVOListActivity, PhoneLoginActivity::class.java)
                    startActivity(intent)
                } else {
                    list?.get(0)?.jump_url?.let { SchemeUtil.openWebViewOrScheme(this@NewVOListActivity, it, null, 0) }
                }
            }
            ImageUtil.showImageView(
                this,
                img_vo_banner,
                list[0].content_info?.image_middle
            )
        } else {
            rl_vo_banner.visibility = View.GONE
            rv_vo_banner.visibility = View.VISIBLE
        }
        // Created once with a horizontal, non-reversed LinearLayoutManager; later banner responses
        // only refresh its data.
        if (drinkBannerAdapter == null) {
            drinkBannerAdapter = DrinkBannerAdapter(this)
            drinkBannerAdapter?.setData(list)
            rv_vo_banner.layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            rv_vo_banner.adapter = drinkBannerAdapter
        } else {
            drinkBannerAdapter?.setData(list)
            drinkBannerAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * A new dialog is shown on every call; its listener changes the shared cart list directly and
     * updates the BottomCartView only when the dialog is dismissed.
     */
    private fun showSkuPicker(productInfo: JuiceSkuData) {
        goodsSkuPicker = GoodsSkuPicker.showDlg(this, object : GoodsSkuPicker.GoodsSkuListener {
            override fun onSureClicked(
                goodsName: String?,
                goodsId: String?,
                goodsPrice: String?,
                goodsNum: String,
                skuInfoTicket: SkuInfo,
                mDataList: List<LinkedHashMap<String, String>>?,
                onlyOnePrice: Boolean
            ) {
                // Looks for the first cart entry with the same sku_id; -1 means it is not in the
                // cart yet.
                var hasSameSku = -1
                for ((index, skuInfo) in XiaoZhuoApplication.cartSkuList.withIndex()) {
                    if (skuInfo.sku_id == skuInfoTicket.sku_id) {
                        hasSameSku = index
                        break
                    }
                }
                // An existing entry gets the added quantity, capped at stock. Example: count 3,
                // goodsNum "2", sku_repertory 4 gives 5, which is above 4, so the count is set to
                // 4 and a toast is shown. goodsNum must be a decimal integer string, because toInt
                // throws on anything else.
                if (hasSameSku != -1) {
                    XiaoZhuoApplication.cartSkuList[hasSameSku].sku_count =
                        XiaoZhuoApplication.cartSkuList[hasSameSku].sku_count + goodsNum.toInt()
                    if (XiaoZhuoApplication.cartSkuList[hasSameSku].sku_count > skuInfoTicket.sku_repertory) {
                        XiaoZhuoApplication.cartSkuList[hasSameSku].sku_count =
                            skuInfoTicket.sku_repertory
                        ToastUtil.show(this@NewVOListActivity, "超出库存")
                    }
                } else {
                    // A new entry stores the picker's own SkuInfo object with its count set, and
                    // this path has no stock cap.
                    skuInfoTicket.sku_count = goodsNum.toInt()
                    XiaoZhuoApplication.cartSkuList.add(skuInfoTicket)
                }
            }

            // Restores the white status bar with dark icons from initPage; the cart is redrawn
            // only when cartView was built with type 1, as it is in initPage.
            override fun onDismiss() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val window = window
                    window.statusBarColor = resources.getColor(R.color.white) // 你想设置的色值
                    //设置浅色StatusBar
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                if (cartView.type == 1) {
                    //刷新购物车
                    cartView.add()
                    cartView.notifyDataSetChanged()
                }
            }

            // Hides the cart bar while the picker is up and darkens the status bar. Clearing only
            // the light-status-bar bit with and/inv keeps the other system UI flags as they are.
            override fun onShow() {
                cartView.mCartView?.visibility = View.GONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val window = window
                    window.statusBarColor = resources.getColor(R.color.black_80) // 你想设置的色值
                    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            }

        }, "加入购物车")
        // Uses !! on the dialog that showDlg returned just above. The picker is filled with image,
        // SKUs, price and name after it is shown.
        goodsSkuPicker!!.run {
            setGoodsImg(productInfo.main_image.image_middle)
            setData(productInfo.sku_info, productInfo.goods_price, productInfo.remark, productInfo.goods_name)
            categoryOnlyContainOneItemDefaultChoose("")
            this.setCartType(productInfo.shopping_cart_type)
        }
    }

    /**
     * Back press order: the cart view may consume it first, then an open picker is closed, and
     * only then does the activity finish.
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
        // The cart lives in a global list, so leaving this screen empties it for any other screen
        // that reads XiaoZhuoApplication.cartSkuList.
        XiaoZhuoApplication.cartSkuList.clear()
        EventBus.getDefault().unregister(this)
        super.onDestroy()

    }

    /**
     * Delivered on the main thread, so cartView can be redrawn directly from the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEmptyCart(emptyCartEvent: EmptyCartEvent) {
        XiaoZhuoApplication.cartSkuList.clear()
        cartView.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoodsSku(voSkuEvent: VoSkuEvent) {
        mViewModel.requestSkuData("1", voSkuEvent.goodsId!!)
    }
    /**
     * Clears the container first, so repeated share emissions leave only one share icon. The icon
     * is 22dp square with a 20dp start margin, while setPadding(5, …) is in raw pixels. A tap
     * offers the two targets WX_FRIEND and WX_CIRCLE.
     */
    private fun initShare(shareModel: ShareModel) {
        ll_common_toolbar_function_container.removeAllViews()
        ll_common_toolbar_function_container.visibility = View.VISIBLE
        tv_common_toolbar_function.visibility = View.GONE
        val ivFunction = ImageView(this)
        ivFunction.setImageResource(R.drawable.icon_share)
        ivFunction.layoutParams = LinearLayout.LayoutParams(
            DensityUtil.dip2px(this, 22),
            DensityUtil.dip2px(this, 22)
        )
        (ivFunction.layoutParams as ViewGroup.MarginLayoutParams).marginStart =
            DensityUtil.dip2px(this, 20)
        ivFunction.setPadding(5, 5, 5, 5)
        ll_common_toolbar_function_container.addView(ivFunction)
        ivFunction.clickDelay {
            ActivityShareView.open(
                this@NewVOListActivity,
                shareModel,
                intArrayOf(ActivityShareView.WX_FRIEND, ActivityShareView.WX_CIRCLE)
            )
        }
    }
    companion object {
        /**
         * Starts the screen without extras, so type and bannerType become 0 and the title is null.
         */
        fun open(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    NewVOListActivity::class.java
                )
            )
        }
    }
}
