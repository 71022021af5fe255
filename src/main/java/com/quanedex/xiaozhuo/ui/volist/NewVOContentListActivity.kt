/*
 * Shows one series of goods with a banner on top, a two-column goods grid that pages in more
 * items, optional top and bottom images, a share button and a bottom cart bar. initPage sets up
 * the window and cart, creates the DrinkListViewModel, copies intent extras into it and subscribes
 * to its LiveData before it fires the first list and banner requests. Refresh and reload repeat
 * both requests, while load-more asks only for more of the list. A VoSkuEvent requests SKU data,
 * whose arrival opens GoodsSkuPicker, and confirming merges the choice into the app-wide
 * cartSkuList, which an EmptyCartEvent clears.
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
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel

import kotlinx.android.synthetic.main.activity_vo_list_new.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewVOContentListActivity : BaseActivity() {
    /**
     * Created on the first banner data, then reused with its data swapped.
     */
    private var drinkBannerAdapter: DrinkBannerAdapter? = null
    private lateinit var cartView: BottomCartView
    /**
     * Replaced each time a picker is shown; onBackPressed reads it to close an open picker.
     */
    private var goodsSkuPicker: GoodsSkuPicker? = null
    private lateinit var mViewModel: DrinkListViewModel
    /**
     * Taken from the intent once and passed to every banner request.
     */
    private var bannerType: Int = 0

    /**
     * Returns the view model built in initPage, so it must not be read before initPage has run.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun getViewPage(): Int {
        return R.layout.activity_vo_list_new
    }

    override fun initPage() {
        // Must be set before the BottomCartView below, which receives this flag.
        isFullScreen = false
        toolbar_vo_list.setPadding(0,0,0,0)
        // On API 23 and up, gives a white status bar with dark icons; onDismiss of the picker
        // restores this same state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            window.statusBarColor = resources.getColor(R.color.white)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        cartView = BottomCartView(this, 1, isFullScreen)
        cartView.setGoodsType(1)
        // Lets the cart view follow this activity's lifecycle.
        lifecycle.addObserver(cartView)
        hideSoftInputOutsideEditText()
        // Paired with unregister in onDestroy; it feeds onEmptyCart and onGoodsSku.
        EventBus.getDefault().register(this)
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_common_toolbar_subtitle.visibility = View.GONE
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(DrinkListViewModel::class.java)
        // Extras are copied before the first requests below so those requests use them; missing
        // extras give null and 0.
        mViewModel.extendType = intent.getStringExtra("extend_type")
        mViewModel.seriesType = intent.getIntExtra("series_type", 0)
        bannerType = intent.getIntExtra("banner_type", 0)

        mViewModel.toastString.observe(this, {
            showToast(it)
        })
        // A null list hides the grid instead of clearing the adapter.
        mViewModel.VOList.observe(this, {
            if (null != it){
                setHotAdapter(it)
                rv_hot_list.visibility = View.VISIBLE
            }else{
                rv_hot_list.visibility = View.GONE
            }
        })
        mViewModel.VOGoodsListData.observe(this, {
            // A non-empty title fills both the header and toolbar; an empty one hides the header
            // but leaves the toolbar title unchanged.
            if (!TextUtils.isEmpty(it.series_type_title)) {
                tv_hot_list_tiele.text = it.series_type_title
                tv_common_toolbar_title.text = it.series_type_title
                tv_hot_list_tiele.visibility = View.VISIBLE
            } else {
                tv_hot_list_tiele.visibility = View.GONE
            }
            // The image shows only when it has a non-empty URL, sized from the dp width and height
            // in the response converted to pixels.
            if (null != it.bottom_info?.image_info && !TextUtils.isEmpty(it.bottom_info?.image_info?.image_url)){
                ImageUtil.showImageView(this, img_bottom_vo, it.bottom_info?.image_info?.image_url)
                img_bottom_vo.layoutParams.width = DensityUtil.dip2px(this, it.bottom_info.image_info.width)
                img_bottom_vo.layoutParams.height = DensityUtil.dip2px(this, it.bottom_info.image_info.height)
                img_bottom_vo.visibility = View.VISIBLE
            }else{
                img_bottom_vo.visibility = View.GONE
            }
            if (null != it.top_info?.image_info && !TextUtils.isEmpty(it.top_info?.image_info?.image_url)){
                ImageUtil.showImageView(this, img_top_vo, it.top_info?.image_info?.image_url)
                img_top_vo.layoutParams.width = DensityUtil.dip2px(this, it.top_info.image_info.width)
                img_top_vo.layoutParams.height = DensityUtil.dip2px(this, it.top_info.image_info.height)
                img_top_vo.visibility = View.VISIBLE
            }else{
                img_top_vo.visibility = View.GONE
            }
        })
        mViewModel.mCloseLoadMoreRefresh.observe(this,{
            // While the value is true, load-more is turned off.
            sl_vo_list.setEnableLoadMore(!it)
        })

        space_hot.layoutParams.height = DensityUtil.dip2px(this, 300)
        // Ends the dialog and both the refresh and load-more animations, whichever one started the
        // request.
        mViewModel.mFinishLoad.observe(this, {
            dismissLoadingDialog()
            sl_vo_list.finishLoadMore()
            sl_vo_list.finishRefresh()
        })
        mViewModel.shareModelLiveData.observe(this) { shareModel ->
            initShare(shareModel)
        }

        mViewModel.drinkBannerData.observe(this) { drinkBannerBean ->
            dismissLoadingDialog()
            setBannerAdapter(drinkBannerBean.data?.list)
        }

        mViewModel.juiceSku.observe(this) { sku ->
            dismissLoadingDialog()
            showSkuPicker(sku)
        }

        // Shows the failure layout, whose reload button repeats the first-load requests.
        mViewModel.failed.observe(this,{
            if (it){
                ll_vo_list_failed.visibility = View.VISIBLE
            }else{
                ll_vo_list_failed.visibility = View.GONE
            }
        })
        // true is passed for first load, refresh and reload, and false only for load-more.
        mViewModel.requestVOList(true)
        mViewModel.requestDrinkBanner(bannerType)

        // Makes the horizontal banner list settle on one item per swipe.
        PagerSnapHelper().attachToRecyclerView(rv_vo_banner)
        sl_vo_list.setOnLoadMoreListener { mViewModel.requestVOList(false) }
        sl_vo_list.setOnRefreshListener {
            mViewModel.requestVOList(true)
            mViewModel.requestDrinkBanner(bannerType)
        }

        tv_vo_list_reload.clickDelay {
            mViewModel.requestVOList(true)
            mViewModel.requestDrinkBanner(bannerType)
        }

    }

    private var hotListAdapter: HotListItemAdapterNew? = null
    /**
     * The adapter and its spacing decoration are set up once; adding the decoration again on each
     * update would stack the spacing.
     */
    private fun setHotAdapter(datas: List<Goods>) {
        if (hotListAdapter == null){
            hotListAdapter = HotListItemAdapterNew(this)
            hotListAdapter?.setData(datas)
            rv_hot_list.layoutManager = GridLayoutManager(this, 2)
            // Each cell gets 10dp above and 11dp on the left, with no right or bottom space.
            val spaceMap: MutableMap<String, Int> = HashMap()
            spaceMap["top_decoration"] = DensityUtil.dip2px(this, 10)
            spaceMap["bottom_decoration"] = 0
            spaceMap["left_decoration"] = DensityUtil.dip2px(this, 11)
            spaceMap["right_decoration"] = DensityUtil.dip2px(this, 0)
            rv_hot_list.addItemDecoration(RecyclerViewSpacesItemDecoration(spaceMap))
            rv_hot_list.adapter = hotListAdapter
        }else{
            hotListAdapter?.setData(datas)
            hotListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Exactly one item gives the static image; null, empty or longer lists show the pager.
     */
    private fun setBannerAdapter(items: List<FindHeadBannerItem>?) {
        // A single banner is shown as a static image instead of the pager
        if (items != null && items.size <= 1 && items.isNotEmpty()){
            rv_vo_banner.visibility = View.GONE
            rl_vo_banner.visibility = View.VISIBLE
            img_vo_banner.clickDelay {
                // A need_login of 0 or null opens jump_url, as does a signed-in user, and any other
                // value opens login instead. A null jump_url opens nothing.
                when (if (XiaoZhuoApplication.account.isLogin) 0 else items[0].need_login) {
                    0 -> {
                        items[0].jump_url?.let { SchemeUtil.openWebViewOrScheme(this@NewVOContentListActivity, it, null, 0) }
                    }
                    null -> {
                        items[0].jump_url?.let { SchemeUtil.openWebViewOrScheme(this@NewVOContentListActivity, it, null, 0) }
                    }
                    else -> {
                        startActivity(Intent(this@NewVOContentListActivity, PhoneLoginActivity::class.java))
                    }
                }
            }
            // The static banner loads the item's image_middle.
            ImageUtil.showImageView(this, img_vo_banner, items[0].content_info?.image_middle)
        }else{
            rl_vo_banner.visibility = View.GONE
            rv_vo_banner.visibility = View.VISIBLE
        }
        // The adapter receives the items even when the pager is hidden, so the list stays in step
        // for later updates.
        if (drinkBannerAdapter == null){
            drinkBannerAdapter = DrinkBannerAdapter(this)
            drinkBannerAdapter?.setData(items)
            rv_vo_banner.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rv_vo_banner.adapter = drinkBannerAdapter
        }else{
            drinkBannerAdapter?.setData(items)
            drinkBannerAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Builds the picker from fetched SKU data; the listener keeps the cart, status bar and cart
     * bar in step with the dialog.
     */
    private fun showSkuPicker(sku: JuiceSkuData) {
        goodsSkuPicker = GoodsSkuPicker.showDlg(this@NewVOContentListActivity,
            object : GoodsSkuPicker.GoodsSkuListener {
                override fun onSureClicked(
                    skuId: String?,
                    goodsId: String?,
                    price: String?,
                    num: String,
                    skuInfo: SkuInfo,
                    skuStrList: List<LinkedHashMap<String, String>>?,
                    isPay: Boolean
                ) {
                    // The cart list is shared app-wide, and entries are matched by sku_id.
                    val item = XiaoZhuoApplication.cartSkuList
                    var index = item.indexOfFirst {
                        it.sku_id == skuInfo.sku_id
                    }
                    if (index != -1) {
                        // Merges into an existing entry, capped at stock: count 3 plus num "2"
                        // with sku_repertory 4 gives 5, which is cut to 4 with a toast.
                        item[index].sku_count += num.toInt()
                        if (item[index].sku_count > skuInfo.sku_repertory) {
                            item[index].sku_count = skuInfo.sku_repertory
                            ToastUtil.show(this@NewVOContentListActivity, "超出库存")
                        }
                    }else{
                        // A new SKU is stored as the picker's own SkuInfo object with its count
                        // set to num.
                        skuInfo.sku_count = num.toInt()
                        item.add(skuInfo)
                    }
                }

                override fun onDismiss() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        window.statusBarColor = resources.getColor(R.color.white)
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    // The cart bar is refreshed only when its type is 1.
                    if (cartView.type == 1){
                        cartView.add()
                        cartView.notifyDataSetChanged()
                    }
                }

                override fun onShow() {
                    // Hides the cart bar while the dialog is open and darkens the status bar,
                    // clearing only the light-icon bit so other flags stay.
                    cartView.mCartView?.visibility = View.GONE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        window.statusBarColor = resources.getColor(R.color.black_80)
                        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()

                    }
                }
            },"加入购物车")
        // Relies on showDlg returning a non-null picker.
        goodsSkuPicker!!.setGoodsImg(sku.main_image.image_middle)
        goodsSkuPicker!!.setData(sku.sku_info, sku.goods_price, sku.remark, sku.goods_name)
        goodsSkuPicker!!.categoryOnlyContainOneItemDefaultChoose("")
        // The cart type comes from the SKU data.
        goodsSkuPicker!!.setCartType(sku.shopping_cart_type)
    }



    override fun onBackPressed() {
        // Back goes first to the cart view, then to an open picker, and only then closes the
        // screen.
        if (cartView.onBackPressed()) return
        if (goodsSkuPicker?.isShowing == true){
            goodsSkuPicker?.dismiss()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs on the main thread, clearing the shared cart list and refreshing the cart bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEmptyCart(emptyCartEvent: EmptyCartEvent){
        XiaoZhuoApplication.cartSkuList.clear()
        cartView.notifyDataSetChanged()
    }
    /**
     * Asks for SKU data for the event's goods; the result arrives through juiceSku and opens the
     * picker, and a null goodsId throws here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoodsSku(voSkuEvent: VoSkuEvent){
        mViewModel.requestSkuData("1", voSkuEvent.goodsId!!)
    }

    /**
     * The container is cleared first so that repeated share data leaves one icon, not several.
     */
    private fun initShare(shareModel: ShareModel) {
        ll_common_toolbar_function_container.removeAllViews()
        ll_common_toolbar_function_container.visibility = View.VISIBLE
        tv_common_toolbar_function.visibility = View.GONE
        ImageView(this).let { imageView ->
            imageView.setImageResource(R.drawable.icon_share)
            // A 22dp icon with a 20dp start margin; the padding is in raw pixels, not dp.
            imageView.layoutParams = LinearLayout.LayoutParams(DensityUtil.dip2px(this, 22),
                DensityUtil.dip2px(this, 22))
            (imageView.layoutParams as ViewGroup.MarginLayoutParams).marginStart =
                DensityUtil.dip2px(this,20)
            imageView.setPadding(5, 5, 5, 5)
            ll_common_toolbar_function_container.addView(imageView)
            imageView.clickDelay {
                // The share sheet offers the two targets listed here.
                ActivityShareView.open(this@NewVOContentListActivity, shareModel,
                    intArrayOf(ActivityShareView.WX_FRIEND, ActivityShareView.WX_CIRCLE))
            }
        }
    }
    companion object{
        /**
         * Starts the screen with no extras, so extend_type is null and series_type and banner_type
         * are 0.
         */
        fun open(context: Context){
            val intent = Intent(context, NewVOContentListActivity::class.java)
            context.startActivity(intent)
        }
    }

}
