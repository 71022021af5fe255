/*
 * Shows a drink list screen made of a header block, a list of goods groups and a banner, all fed
 * by LiveData from DrinkListViewModel, with a bottom cart bar. initPage reads the intent extras,
 * wires every observer and sends the first list and banner requests. Pull-to-refresh and the
 * reload button repeat those two requests. Tapping add on a goods item either shows its alert text
 * in a dialog or loads its SKU data, which opens GoodsSkuPicker. Confirming the picker merges the
 * chosen SKU into the app-wide XiaoZhuoApplication.cartSkuList that the cart view displays, and
 * that list is cleared on an EmptyCartEvent and, for types 0 and 1, when the screen is destroyed.
 */
package com.quanedex.xiaozhuo.ui.drinklist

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper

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
import com.quanedex.xiaozhuo.ui.drinklist.adapter.DrinkBannerAdapter
import com.quanedex.xiaozhuo.ui.drinklist.adapter.DrinkListAdapter
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceSkuData
import com.quanedex.xiaozhuo.ui.juicemenu.SkuInfo
import com.quanedex.xiaozhuo.ui.juicemenu.widget.GoodsSkuPicker
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.order.EmptyCartEvent
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel

import kotlinx.android.synthetic.main.activity_drink_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DrinkListActivity : BaseActivity() {

    /**
     * Screen type from the "type" extra; it picks the cart goods type, store_type and the list
     * request.
     */
    private var type: Int? = 0
    /**
     * The initial 6 is replaced in initPage by the "banner_type" extra, and getIntExtra falls back
     * to 0, not 6, when that extra is absent.
     */
    private var bannerType: Int?=6
    private var drinkListAdapter: DrinkListAdapter? = null
    private var drinkBannerAdapter: DrinkBannerAdapter? = null
    lateinit var commonDialog: CommonDialog

    lateinit var cartView: BottomCartView
    private var goodsSkuPicker: GoodsSkuPicker? = null
    /**
     * Assigned in initPage; getLifecycleObserver reads it, so that must not run before initPage.
     */
    lateinit var mViewModel: DrinkListViewModel

    override fun getViewPage(): Int {
        return R.layout.activity_drink_list
    }

    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    /**
     * "2" for types 0 and 1, otherwise "1". It is sent with SKU requests and decides in onDestroy
     * whether the shared cart is cleared.
     */
    var store_type = "1"

    override fun initPage() {
        isFullScreen = false
        // The goods type set here is replaced further down once the type extra has been read.
        cartView = BottomCartView(this, 1, isFullScreen)
        cartView.setGoodsType(2)
        lifecycle.addObserver(cartView)
        toolbar_drink_list.setPadding(0, 0, 0, 0)

        /**
         * 在Android6.0的时候，增加了一个api（View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR），可以用于修改系统状态栏文字颜色的
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.white)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }


        // open() passes no extras, so a screen started that way gets type 0, banner_type 0 and a
        // null title.
        type = intent.getIntExtra("type", 0)
        bannerType = intent.getIntExtra("banner_type",0)
        title = intent.getStringExtra("title")
        // Example: type 3 gives cart goods type 1 and store_type "1", so the cart survives
        // onDestroy; type 0 or 1 gives goods type 2 and store_type "2".
        if (type == 0 || type == 1) {
            cartView.setGoodsType(2)
        } else {
            cartView.setGoodsType(1)
        }
        store_type = if (type == 0 || type == 1) {
            "2"
        } else {
            "1"
        }
        hideSoftInputOutsideEditText()
        // Paired with the unregister in onDestroy; onEmptyCart only receives events while
        // registered.
        EventBus.getDefault().register(this@DrinkListActivity)
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_common_toolbar_title.text = title
        tv_common_toolbar_subtitle.visibility = View.GONE

        mViewModel =
            ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))[DrinkListViewModel::class.java]
        // Each title, subtitle and top image is shown only when its text or URL is non-empty and
        // hidden otherwise, so a refresh that drops a field also hides its view.
        mViewModel.drinkListData.observe(this, {
            if (!TextUtils.isEmpty(it?.data?.top_info?.title)) {
                tv_drink_list_title.text = it?.data?.top_info?.title
                tv_drink_list_title.visibility = View.VISIBLE
            } else {
                tv_drink_list_title.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(it?.data?.top_info?.desc)) {
                tv_drink_list_subtitle.text = it?.data?.top_info?.desc
                tv_drink_list_subtitle.visibility = View.VISIBLE
            } else {
                tv_drink_list_subtitle.visibility = View.GONE
            }
            if ((it?.data?.top_info?.image_info != null) && !TextUtils.isEmpty(it?.data?.top_info?.image_info?.image_url)) {
                ImageUtil.showImageView(this, img_top_drink, it?.data?.top_info?.image_info?.image_url)
                // Width and height arrive in dp and are converted to pixels before being set on
                // the layout params.
                img_top_drink.layoutParams.width = DensityUtil.dip2px(this, it?.data?.top_info?.image_info?.width!!)
                img_top_drink.layoutParams.height = DensityUtil.dip2px(this, it.data?.top_info?.image_info?.height!!)
                img_top_drink.visibility = View.VISIBLE
            } else {
                img_top_drink.visibility = View.GONE
            }
            ImageUtil.showImageView(this, img_bottom_drink, it?.data?.bottom_info?.image_info?.image_url)
            setAdapter(it.data?.list)
        })
        // Every new share model rebuilds the toolbar share icon through initShare.
        mViewModel.shareModelLiveData.observe(this, {
            initShare(it)
        })
        mViewModel.drinkBannerData.observe(this, {
            setBannerAdapter(it.data?.list)
        })
        // Ends the loading dialog opened by the add click in setAdapter, then opens the picker for
        // the returned SKU.
        mViewModel.juiceSku.observe(this, {
            dismissLoadingDialog()
            showSkuPicker(it)
        })
        mViewModel.failed.observe(this, {
            // The failure panel appears only while no list has been shown yet; once setAdapter has
            // set isShow, later failures keep the old list visible.
            if (it && !isShow) {
                ll_drinklist_failed.visibility = View.VISIBLE
            } else {
                ll_drinklist_failed.visibility = View.GONE
            }
        })
        // Ends the loading dialog and the refresh and load-more animations, whether the request
        // succeeded or not.
        mViewModel.mFinishLoad.observe(this, {
            dismissLoadingDialog()
            sl_drink_list.finishLoadMore()
            sl_drink_list.finishRefresh()
        })




        mViewModel.toastString.observe(this, {
            showToast(it)
        })
        mViewModel.requestDrinkListData(type!!, 0)
        mViewModel.requestDrinkBanner(bannerType!!)

        // Makes the horizontal banner carousel snap one page at a time.
        PagerSnapHelper().attachToRecyclerView(rv_drink_banner)
        // Load-more is off, so only page 0 is ever requested and new data replaces the list
        // instead of extending it.
        sl_drink_list.setEnableLoadMore(false)
        sl_drink_list.setOnRefreshListener {
            mViewModel.requestDrinkListData(type!!, 0)
            mViewModel.requestDrinkBanner(bannerType!!)
        }
        tv_drinklist_reload.clickDelay {
            mViewModel.requestDrinkListData(type!!, 0)
            mViewModel.requestDrinkBanner(bannerType!!)
        }
    }

    /**
     * Creates the adapter and layout manager on the first call; later calls only swap the data and
     * redraw the whole list.
     */
    private fun setAdapter(list: List<GoodsItem>?) {
        if (drinkListAdapter == null) {
            drinkListAdapter = DrinkListAdapter(this)
            drinkListAdapter?.setData(list)
            rv_drink_list.layoutManager = LinearLayoutManager(this)
            rv_drink_list.adapter = drinkListAdapter
        } else {
            drinkListAdapter?.setData(list)
            drinkListAdapter?.notifyDataSetChanged()
        }
        // The listener is set again on each call so that it captures the latest list and the
        // positions index into the data on screen.
        drinkListAdapter?.setAddClick(object : DrinkListAdapter.OnAddClickListener {
            override fun onAddClick(position: Int, subposition: Int) {
                // A non-empty alert_text blocks adding: the text appears in a dialog with a single
                // button, and no SKU request is made.
                if (!TextUtils.isEmpty(list?.get(position)?.goods_list?.get(subposition)?.alert_text)) {
                    commonDialog = CommonDialog.Builder(this@DrinkListActivity)
                        .title(
                            list?.get(position)?.goods_list?.get(subposition)?.alert_text!!, resources.getColor(R.color.common_333333), true
                        )
                        .leftBtn("知道了", resources.getColor(R.color.main_color), resources.getColor(R.color.white), {
                            commonDialog.dismiss()
                        })
                        .build()
                    commonDialog.show()
                } else {
                    // The loading dialog stays up until juiceSku or mFinishLoad reports back.
                    showLoadingDialog()
                    mViewModel.requestSkuData(store_type, list?.get(position)?.goods_list?.get(subposition)?.goods_id!!)
                }
            }
        })
        // Marks that a list has been displayed; the failed observer reads this.
        isShow = true
    }


    /**
     * Chooses the banner layout by item count. More than one item uses the swipeable recycler,
     * exactly one uses a single clickable image, and zero hides both and pads the title 80dp down.
     * A null list leaves visibility unchanged but still passes null to the adapter.
     */
    private fun setBannerAdapter(list: List<FindHeadBannerItem>?) {
        if (list != null) {
            if (list.size > 1) {
                rl_drink_banner.visibility = View.GONE
                rv_drink_banner.visibility = View.VISIBLE
            } else if (list.size == 1) {
                rv_drink_banner.visibility = View.GONE
                rl_drink_banner.visibility = View.VISIBLE
                img_drink_banner.clickDelay {
                    // The login screen opens only when need_login is present and non-zero for a
                    // signed-out user. Otherwise jump_url opens, if there is one.
                    if (list[0].need_login != null) {
                        // Example: need_login 1 for a signed-out user opens PhoneLoginActivity;
                        // need_login 0 opens jump_url instead.
                        if ((list[0].need_login == null || list[0].need_login != 0) && !XiaoZhuoApplication.account.isLogin) {
                            val intent = Intent(this@DrinkListActivity, PhoneLoginActivity::class.java)
                            startActivity(intent)
                        } else {
                            list[0].jump_url?.let { SchemeUtil.openWebViewOrScheme(this@DrinkListActivity, it, null, 0) }
                        }
                    } else {
                        list[0].jump_url?.let { SchemeUtil.openWebViewOrScheme(this@DrinkListActivity, it, null, 0) }
                    }
                }
                ImageUtil.showImageView(this, img_drink_banner as ImageView, list[0].content_info?.image_middle)
            } else {
                tv_drink_list_title.setPadding(0, DensityUtil.dip2px(this, 80), 0, 0)
                rl_drink_banner.visibility = View.GONE
                rv_drink_banner.visibility = View.GONE
            }
        }
        if (drinkBannerAdapter == null) {
            drinkBannerAdapter = DrinkBannerAdapter(this)
            drinkBannerAdapter?.setData(list)
            val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rv_drink_banner.layoutManager = layoutManager
            rv_drink_banner.adapter = drinkBannerAdapter
        } else {
            drinkBannerAdapter?.setData(list)
            drinkBannerAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * False until setAdapter first runs; only the failed observer reads it.
     */
    private var isShow = false

    /**
     * Opens the picker with "加入购物车" as its confirm text, then fills it with the image, SKU
     * options, price, remark and name, and the cart type from the response.
     */
    private fun showSkuPicker(sku: JuiceSkuData) {
        goodsSkuPicker = GoodsSkuPicker.showDlg(
            this, object : GoodsSkuPicker.GoodsSkuListener {
                override fun onShow() {
                    // Hides the bottom cart and darkens the status bar while the picker covers the
                    // screen.
                    cartView.mCartView?.visibility = View.GONE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.statusBarColor = resources.getColor(R.color.black_80)
                        // Clears only the light-status-bar bit so the other UI flags stay as they
                        // are.
                        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    }
                }

                override fun onSureClicked(skuId: String?, goodsId: String?, price: String?, num: String, skuInfo: SkuInfo, skuStrList: MutableList<LinkedHashMap<String, String>>?, isPay: Boolean) {
                    // Merges by sku_id. Example: an existing entry with count 2, num "3" and
                    // sku_repertory 4 gives 5, which is capped to 4 with the "超出库存" toast. A new
                    // SKU is added with its count set to num.
                    val position = XiaoZhuoApplication.cartSkuList.indexOfFirst { it.sku_id == skuInfo.sku_id }
                    if (position != -1) {
                        // The count is raised first and capped afterwards, so the stored count
                        // never ends above sku_repertory.
                        XiaoZhuoApplication.cartSkuList[position].sku_count += num.toInt()
                        if (XiaoZhuoApplication.cartSkuList[position].sku_count > skuInfo.sku_repertory) {
                            XiaoZhuoApplication.cartSkuList[position].sku_count = skuInfo.sku_repertory
                            ToastUtil.show(this@DrinkListActivity, "超出库存")
                        }
                    } else {
                        skuInfo.sku_count = num.toInt()
                        XiaoZhuoApplication.cartSkuList.add(skuInfo)
                    }

                }

                // Restores the white status bar with dark icons set in initPage. Cart view type 1
                // then gets add() and a redraw so the bar shows the merged cart.
                override fun onDismiss() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.statusBarColor = resources.getColor(R.color.white)
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    if (cartView.type == 1) {
                        cartView.add()
                        cartView.notifyDataSetChanged()
                    }
                }
            }, "加入购物车"
        )
        goodsSkuPicker!!.setGoodsImg(sku.main_image.image_middle)
        goodsSkuPicker!!.setData(sku.sku_info, sku.goods_price, sku.remark, sku.goods_name)
        goodsSkuPicker!!.categoryOnlyContainOneItemDefaultChoose("")
        goodsSkuPicker!!.setCartType(sku.shopping_cart_type)
    }

    /**
     * Back closes the topmost layer first: the cart view if it handles the press, then an open SKU
     * picker, and only then the activity.
     */
    override fun onBackPressed() {
        if (cartView.onBackPressed()) return
        if (goodsSkuPicker != null && goodsSkuPicker!!.isShowing) {
            goodsSkuPicker!!.dismiss()
            return
        }
        super.onBackPressed()
    }


    override fun onDestroy() {
        // Clears the shared cart only for store_type "2", i.e. types 0 and 1; other types keep it
        // for other screens.
        if (store_type != "1") {
            XiaoZhuoApplication.cartSkuList.clear()
        }
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEmptyCart(emptyCartEvent: EmptyCartEvent) {
        XiaoZhuoApplication.cartSkuList.clear()
        cartView.notifyDataSetChanged()
    }

    private fun initShare(shareModel: ShareModel) {
        // Clears earlier toolbar views so that repeated share models do not stack several share
        // icons.
        ll_common_toolbar_function_container.removeAllViews()
        ll_common_toolbar_function_container.visibility = View.VISIBLE
        tv_common_toolbar_function.visibility = View.GONE
        val imageView = ImageView(this@DrinkListActivity)
        imageView.setImageResource(R.drawable.icon_share)
        imageView.layoutParams = LinearLayout.LayoutParams(
            DensityUtil.dip2px(this@DrinkListActivity, 22),
            DensityUtil.dip2px(this@DrinkListActivity, 22)
        )
        // The LinearLayout params set above allow this cast to margin params for the 20dp start
        // margin.
        val layoutParams = imageView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.marginStart = DensityUtil.dip2px(this@DrinkListActivity, 20)
        imageView.setPadding(5, 5, 5, 5)
        ll_common_toolbar_function_container.addView(imageView)
        imageView.clickDelay {
            // Shares only to the WX_FRIEND and WX_CIRCLE targets.
            ActivityShareView.open(this@DrinkListActivity, shareModel, intArrayOf(ActivityShareView.WX_FRIEND, ActivityShareView.WX_CIRCLE))
        }

    }

    companion object {
        /**
         * Starts the screen with no extras, so initPage falls back to its defaults for type,
         * banner_type and title.
         */
        fun open(context: Context) {
            val intent = Intent(context, DrinkListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
