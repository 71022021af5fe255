/*
 * Shows a gift list screen with a header, a bottom image and a banner strip, all drawn from
 * LiveData on PioneerGiftViewModel. initPage reads the intent extras, sets up the toolbar, creates
 * the view model and registers every observer, then requests one list, chosen by storeType, and
 * the banner; pull-to-refresh and the reload button repeat those requests. The list observer sets
 * isShow, which the failure observer reads to decide whether the error panel appears. A juiceSku
 * emission opens a SKU picker whose confirm merges items into the application-wide cartSkuList,
 * which onDestroy clears.
 */
package com.quanedex.xiaozhuo.ui.pioneergift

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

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
import com.quanedex.xiaozhuo.ui.drinklist.FindHeadBannerItem
import com.quanedex.xiaozhuo.ui.drinklist.adapter.DrinkBannerAdapter
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceSkuData
import com.quanedex.xiaozhuo.ui.juicemenu.SkuInfo
import com.quanedex.xiaozhuo.ui.juicemenu.widget.GoodsSkuPicker
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.pioneergift.adapter.PioneerGiftAdapter
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel

import kotlinx.android.synthetic.main.activity_pioneer_gift.*

class PioneerGiftActivity : BaseActivity() {

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, PioneerGiftActivity::class.java))
        }
    }

    private lateinit var mViewModel: PioneerGiftViewModel
    private var pioneerGiftAdapter: PioneerGiftAdapter? = null
    private var drinkBannerAdapter: DrinkBannerAdapter? = null
    override fun getViewPage(): Int {
        return R.layout.activity_pioneer_gift
    }

    // mViewModel is lateinit, so a call to this before initPage assigns it throws
    // UninitializedPropertyAccessException.
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    private var goodsSkuPicker: GoodsSkuPicker? = null
    private var commonDialog: CommonDialog? = null

    // initPage always reassigns this from getIntExtra, which returns a non-null Int, so after that
    // the later ?: throw branches are not reached.
    private var bannerType: Int? = 6//banner类型
    private var storeType: Int = 3

    // Becomes true after the first list emission and is never reset, so from then on the failed
    // observer keeps the error panel hidden.
    private var isShow: Boolean = false

    override fun initPage() {
        isFullScreen = false
        findViewById<View>(R.id.toolbar_pioneer_gift_list).setPadding(
            0,
            0,
            0,
            0
        )
        // The light-status-bar flag needs API 23 (M); it gives dark icons on the white bar set
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.white)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        title = intent.getStringExtra("title")
        // The intent extras replace the field defaults when present. open() passes no extras, so
        // title is null and bannerType and storeType keep their field defaults.
        bannerType = intent.getIntExtra("banner_type", bannerType ?: 0)
        storeType = intent.getIntExtra("store_type", storeType)
        hideSoftInputOutsideEditText()
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_common_toolbar_title.text = title
        tv_common_toolbar_subtitle.visibility = View.GONE
        // The factory uses the application, and ViewModelProvider scopes the instance to this
        // activity, so the same view model survives configuration changes.
        mViewModel =
            ViewModelProvider(
                this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            ).get(PioneerGiftViewModel::class.java)

        // Every field is read null-safely; a missing title or desc hides its TextView instead of
        // showing blank text.
        mViewModel.pioneerGiftData.observe(this, Observer {
            tv_pioneer_gift_list_title.text = it?.data?.top_info?.title
            tv_pioneer_gift_list_subtitle.text = it?.data?.top_info?.desc
            ImageUtil.showImageView(this,
                img_bottom_pioneer_gift,
                it?.data?.bottom_info?.image_info?.image_url)

            if (!TextUtils.isEmpty(it?.data?.top_info?.title)) {
                tv_pioneer_gift_list_title.text = it?.data?.top_info?.title
                tv_pioneer_gift_list_title.visibility = View.VISIBLE
            } else {
                tv_pioneer_gift_list_title.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(it?.data?.top_info?.desc)) {
                tv_pioneer_gift_list_subtitle.text = it?.data?.top_info?.desc
                tv_pioneer_gift_list_subtitle.visibility = View.VISIBLE
            } else {
                tv_pioneer_gift_list_subtitle.visibility = View.GONE
            }

            // The top image appears only when image_info exists and its image_url is non-empty. In
            // that case width and height are required: a null one throws NullPointerException
            // inside the observer. Both are treated as dp and converted with dip2px.
            if (it?.data?.top_info?.image_info != null && !TextUtils.isEmpty(it.data?.top_info?.image_info?.image_url)) {
                ImageUtil.showImageView(this,
                    img_top_pioneer_gift,
                    it.data?.top_info?.image_info?.image_url)
                img_top_pioneer_gift.layoutParams.width = DensityUtil.dip2px(this@PioneerGiftActivity, it.data?.top_info?.image_info?.width ?: throw NullPointerException())
                img_top_pioneer_gift.layoutParams.height = DensityUtil.dip2px(this@PioneerGiftActivity, it.data?.top_info?.image_info?.height ?: throw NullPointerException())
                img_top_pioneer_gift.visibility = View.VISIBLE
            } else {
                img_top_pioneer_gift.visibility = View.GONE
            }
            setAdapter(it.data?.list)
        })
        mViewModel.shareModelLiveData.observe(this, Observer {
            initShare(it)
        })
        mViewModel.bannerData.observe(this, Observer {
            setBannerAdapter(it.data?.list)
        })
        mViewModel.juiceSku.observe(this, Observer {
            dismissLoadingDialog()
            showSkuPicker(it)
        })
        // Shows the panel only when the request failed and no list has been shown yet. For
        // example, failed true after an earlier success still hides it, so old content stays
        // visible instead of the error.
        mViewModel.failed.observe(this, Observer {
            if (it && !isShow) {
                ll_pioneer_gift_failed.visibility = View.VISIBLE
            } else {
                ll_pioneer_gift_failed.visibility = View.GONE
            }
        })
        // A single finish event stops both the refresh and the load-more animations and closes the
        // loading dialog, whichever request ended.
        mViewModel.mFinishLoad.observe(this, Observer {
            dismissLoadingDialog()
            sl_pioneer_gift_list.finishLoadMore()
            sl_pioneer_gift_list.finishRefresh()
        })
        // Only storeType 3 loads pioneer gift data; every other value loads the other list.
        // Refresh and reload repeat the same choice.
        if (storeType ==3){
            mViewModel.requestPioneerGiftData()
        }else{
            mViewModel.requesHigoItemListData()
        }
        // The banner request does not depend on storeType; each path requests it with the same
        // bannerType.
        mViewModel.requestPioneerGiftBanner(bannerType ?: throw NullPointerException())
        // Snaps the horizontal banner so that one item settles in view at a time.
        PagerSnapHelper().attachToRecyclerView(rv_pioneer_gift_banner)
        // Only pull-to-refresh is enabled, so finishLoadMore in the mFinishLoad observer has
        // nothing to stop.
        sl_pioneer_gift_list.setEnableLoadMore(false)
        sl_pioneer_gift_list.setOnRefreshListener {
            if (storeType ==3){
                mViewModel.requestPioneerGiftData()
            }else{
                mViewModel.requesHigoItemListData()
            }
            mViewModel.requestPioneerGiftBanner(bannerType ?: throw NullPointerException())
        }
        tv_pioneer_gift_reload.clickDelay {
            if (storeType ==3){
                mViewModel.requestPioneerGiftData()
            }else{
                mViewModel.requesHigoItemListData()
            }
            mViewModel.requestPioneerGiftBanner(bannerType ?: throw NullPointerException())
        }
    }

    // Creates the adapter and layout manager on the first call only; later calls replace the data
    // and redraw the whole list. isShow is set even for a null or empty list, so an empty success
    // still suppresses the error panel.
    private fun setAdapter(list: List<PioneerGiftItem>?) {
        if (pioneerGiftAdapter == null) {
            pioneerGiftAdapter = PioneerGiftAdapter(this)
            pioneerGiftAdapter?.setData(list)
            rv_pioneer_gift_list.layoutManager = LinearLayoutManager(this)
            rv_pioneer_gift_list.adapter = pioneerGiftAdapter
        } else {
            pioneerGiftAdapter?.setData(list)
            pioneerGiftAdapter?.notifyDataSetChanged()
        }
        isShow = true
    }

    // Exactly one item shows the static image with a click handler. A null list, an empty list, or
    // more than one item shows the RecyclerView instead. For example, size 1 gives the static
    // image, while size 0 or 3 gives the RecyclerView. The handler is set again on each emission
    // and captures that emission's list.
    private fun setBannerAdapter(list: List<FindHeadBannerItem>?) {
        if (!list.isNullOrEmpty() && list.size <= 1) {
            rv_pioneer_gift_banner.visibility = View.GONE
            rl_pioneer_gift_banner.visibility = View.VISIBLE
            img_pioneer_gift_banner.clickDelay {
                // A need_login of null or 0 opens jump_url directly, as does a signed-in user. Any
                // other value opens phone login instead of the link. jump_url must be non-null then.
                if (list[0].need_login == null){
                    SchemeUtil.openWebViewOrScheme(this@PioneerGiftActivity,list[0].jump_url ?: throw NullPointerException(), null, 0)
                    return@clickDelay
                }
                if (list[0].need_login == 0 || XiaoZhuoApplication.account.isLogin){
                    SchemeUtil.openWebViewOrScheme(this@PioneerGiftActivity,list[0].jump_url ?: throw NullPointerException(), null, 0)
                }else{
                    val intent = Intent(this@PioneerGiftActivity,PhoneLoginActivity::class.java)
                    startActivity(intent)
                }
            }
            ImageUtil.showImageView(
                    this@PioneerGiftActivity,
                    img_pioneer_gift_banner,
                    list[0].content_info?.image_middle
            )
        } else {
            rl_pioneer_gift_banner.visibility = View.GONE
            rv_pioneer_gift_banner.visibility = View.VISIBLE
        }
        // The adapter gets the list even in the single-item case, where the RecyclerView is
        // hidden, so it stays in step with the latest emission.
        if (drinkBannerAdapter == null) {
            drinkBannerAdapter = DrinkBannerAdapter(this)
            drinkBannerAdapter?.setData(list)
            rv_pioneer_gift_banner.layoutManager =
                LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            rv_pioneer_gift_banner.adapter = drinkBannerAdapter
        } else {
            drinkBannerAdapter?.setData(list)
            drinkBannerAdapter?.notifyDataSetChanged()
        }
    }

    private fun showSkuPicker(sku: JuiceSkuData) {
        goodsSkuPicker = GoodsSkuPicker.showDlg(
            this,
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
                    //添加到购物车
                    val index = XiaoZhuoApplication.cartSkuList.indexOfFirst {
                        it.sku_id == skuInfo.sku_id
                    }
                    // A matching sku_id adds to the existing count and clamps the total to
                    // sku_repertory. For example, 3 in the cart, num 4 and a repertory of 5 gives
                    // 7, which is cut to 5 with a toast. With no match, the skuInfo object itself
                    // is appended with count num. A non-numeric num makes parseInt throw
                    // NumberFormatException.
                    if (index != -1) {
                        XiaoZhuoApplication.cartSkuList[index].sku_count += Integer.parseInt(
                            num
                        )
                        if (XiaoZhuoApplication.cartSkuList[index].sku_count > skuInfo.sku_repertory) {
                            XiaoZhuoApplication.cartSkuList[index].sku_count = skuInfo.sku_repertory
                            ToastUtil.show(this@PioneerGiftActivity, "超出库存")
                        }
                    } else {
                        skuInfo.sku_count = Integer.parseInt(num)
                        XiaoZhuoApplication.cartSkuList.add(skuInfo)
                    }
                }

                // Restores the white bar with dark icons that initPage set; this assignment
                // replaces all other system UI flags with the light flag alone.
                override fun onDismiss() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.statusBarColor = resources.getColor(R.color.white)
                        window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                }

                // Darkens the bar while the picker is open and clears only the light flag with
                // and/inv, so the icons turn light and other flags are kept.
                override fun onShow() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.statusBarColor = resources.getColor(R.color.black_80)
                        window.decorView.systemUiVisibility =
                            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    }
                }
            },
            "加入购物车"
        )
        //设置内容
        goodsSkuPicker!!.setGoodsImg(sku.main_image.image_middle)
        goodsSkuPicker!!.setData(
            sku.sku_info,
            sku.goods_price,
            sku.remark,
            sku.goods_name
        )
        //将没有规格或者只有一个规格的 规格默认选择
        goodsSkuPicker!!.categoryOnlyContainOneItemDefaultChoose("")
        goodsSkuPicker!!.setCartType(sku.shopping_cart_type)
    }

    // A back press first closes an open picker and only finishes the activity when none is
    // showing.
    override fun onBackPressed() {
        if (goodsSkuPicker != null && goodsSkuPicker!!.isShowing) {
            goodsSkuPicker!!.dismiss()
            return
        }
        super.onBackPressed()
    }

    // Clears the whole application-wide cart list, so items added here do not outlive this screen.
    override fun onDestroy() {
        XiaoZhuoApplication.cartSkuList.clear()
        super.onDestroy()
    }

    // Removing the old views first stops repeated share emissions from stacking icons; the text
    // function button is hidden so that only the icon shows.
    private fun initShare(shareModel: ShareModel) {
        ll_common_toolbar_function_container.removeAllViews()
        ll_common_toolbar_function_container.visibility = View.VISIBLE
        tv_common_toolbar_function.visibility = View.GONE
        val imgShare = ImageView(this)
        imgShare.setImageResource(R.drawable.icon_share)
        imgShare.layoutParams = LinearLayout.LayoutParams(
                DensityUtil.dip2px(this, 22),
                DensityUtil.dip2px(this, 22)
        )
        (imgShare.layoutParams as ViewGroup.MarginLayoutParams).setMarginStart(
                DensityUtil.dip2px(this, 20)
        )
        // setPadding takes raw pixels, unlike the dp-converted size and margin above.
        imgShare.setPadding(5, 5, 5, 5)
        ll_common_toolbar_function_container.addView(imgShare)
        // The click captures the ShareModel from this emission, and it is offered only the two
        // share targets listed.
        imgShare.clickDelay {
            ActivityShareView.open(
                    this@PioneerGiftActivity,
                    shareModel,
                    intArrayOf(ActivityShareView.WX_FRIEND, ActivityShareView.WX_CIRCLE)
            )
        }
    }
}
