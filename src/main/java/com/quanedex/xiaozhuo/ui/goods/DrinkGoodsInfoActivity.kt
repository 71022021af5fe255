/*
 * Shows the details of one drink and lets the user start buying it. initPage reads the goods id
 * and store type from the intent, asks GoodsInfoViewModel for the details, and binds each LiveData
 * result to the views. Tapping buy requests SKU data, and the juiceSkuData result opens
 * GoodsSkuPicker through showSkuPicker. Confirming in the picker either opens an order
 * confirmation screen or merges the SKU into the shared cart list held in XiaoZhuoApplication.
 * Pull-to-refresh and the reload button both repeat the same details request.
 */
package com.quanedex.xiaozhuo.ui.goods

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.ui.scrollviewmaxheight.MaxHeightScrollView
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.GsonUtils
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceSkuData
import com.quanedex.xiaozhuo.ui.juicemenu.SkuInfo
import com.quanedex.xiaozhuo.ui.juicemenu.SkuOrderItem
import com.quanedex.xiaozhuo.ui.juicemenu.widget.GoodsSkuPicker
import com.quanedex.xiaozhuo.ui.order.OrderConfirmActivity
import com.quanedex.xiaozhuo.ui.order.OrderConfirmDrinkActivity

class DrinkGoodsInfoActivity : BaseActivity() {

    /**
     * Assigned only in initPage, so anything that reads it earlier throws as an uninitialized
     * lateinit.
     */
    private lateinit var mViewModel: GoodsInfoViewModel
    /**
     * Both ids stay empty strings when the intent lacks the extra; the store type is kept as a
     * string because open converts its Int to text.
     */
    private var goodsId = ""
    private var storeType = ""
    /**
     * Null until the first SKU data arrives; kept so onBackPressed can close the picker instead of
     * the screen.
     */
    private var goodsSkuPicker: GoodsSkuPicker? = null
    /**
     * Rebuilt on every delivery-label tap. It is a property so the dialog's own button lambda can
     * dismiss it.
     */
    lateinit var commonDialog: CommonDialog

    override fun getViewPage(): Int {
        return R.layout.activity_goods_info
    }

    /**
     * Returns the lateinit view model, so this must not be read before initPage has assigned it.
     */
    override fun getLifecycleObserver(): LifecycleObserver = mViewModel

    override fun initPage() {
        isFullScreen = false
        findViewById<View>(R.id.toolbar_goods_info).setPadding(0, 0, 0, 0)

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23. It gives a white bar with dark icons, and
        // onDismiss restores the same state after the picker closes.
        if (Build.VERSION.SDK_INT >= 23) {
            window.statusBarColor = resources.getColor(R.color.white)
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        findViewById<Toolbar>(R.id.common_toolbar).navigationIcon =
            BitmapUtil.getNavigationIcon(this)
        findViewById<Toolbar>(R.id.common_toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_common_toolbar_title).text = "饮品详情"
        findViewById<TextView>(R.id.tv_common_toolbar_subtitle).visibility = View.GONE

        // getStringExtra returns null for a missing extra, so these checks keep the empty-string
        // defaults.
        if (intent.getStringExtra(GOODS_ID) != null) {
            goodsId = intent.getStringExtra(GOODS_ID)
        }
        if (intent.getStringExtra(STORE_TYPE) != null) {
            storeType = intent.getStringExtra(STORE_TYPE)
        }
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(GoodsInfoViewModel::class.java)

        // The request is issued before the observers attach. LiveData delivers its latest value
        // once the owner is active, so an early result is not lost.
        mViewModel.requestGoodsInfo(goodsId, storeType)

        mViewModel.toastString.observe(this, { msg ->
            showToast(msg)
        })

        // Every emission rebinds the whole screen, including a fresh image adapter.
        mViewModel.goodsInfoData.observe(this, { data ->
            findViewById<SmartRefreshLayout>(R.id.smart_goods).finishRefresh()
            // Buying is disabled when in_sale_time is not 1 or stock is at most zero. For example,
            // in_sale_time 1 with goods_repertory "0" disables the button. When data.data is null,
            // null != 1 is true and short-circuits before the !! calls.
            if (data.data?.in_sale_time != 1 || data.data!!.goods_repertory!!.toInt() <= 0) {
                findViewById<TextView>(R.id.tv_drink_goodsinfo_buy).background =
                    resources.getDrawable(R.drawable.bg_e9_radius6)
                findViewById<TextView>(R.id.tv_drink_goodsinfo_buy).isEnabled = false
            } else {
                findViewById<TextView>(R.id.tv_drink_goodsinfo_buy).background =
                    resources.getDrawable(R.drawable.btn_main_color_r_6)
                findViewById<TextView>(R.id.tv_drink_goodsinfo_buy).isEnabled = true
            }
            // The buy button stays hidden until the first details result is bound.
            findViewById<TextView>(R.id.tv_drink_goodsinfo_buy).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_goods_name).text = data.data?.goods_name
            findViewById<TextView>(R.id.tv_goods_name_en).text = data.data?.goods_name_en
            findViewById<TextView>(R.id.tv_goods_price_original).text =
                "¥" + data.data?.original_price
            // The member price line is hidden when goods_price is null or empty. Otherwise it
            // reads desc + "¥" + price, so desc "X" with price "12" shows "X¥12".
            if (data.data?.goods_price.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_goods_price_vip).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_goods_price_vip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_goods_price_vip).text =
                    data.data?.goods_price_desc + "¥" + data.data?.goods_price
            }
            // The click listener is attached again on every emission while delivery is 1.
            if (data.data?.delivery == 1) {
                findViewById<TextView>(R.id.tv_goods_delivery).text =
                    data.data?.delivery_text
                findViewById<TextView>(R.id.tv_goods_delivery).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_goods_delivery).clickDelay {
                    // A dialog appears only when alert info exists and has a non-empty title; any
                    // other tap does nothing.
                    if (data.data?.delivery_alert_info != null && !TextUtils.isEmpty(
                            data.data?.delivery_alert_info?.title
                        )
                    ) { // 弹窗
                        // The scroll view caps its height at 290 converted via dip2px375, so a
                        // long description scrolls instead of stretching the dialog.
                        val scrollView = MaxHeightScrollView(this@DrinkGoodsInfoActivity)
                        scrollView.mMaxHeight = DensityUtil.dip2px375(this@DrinkGoodsInfoActivity, 290)
                        val tvContent = TextView(this@DrinkGoodsInfoActivity)
                        // LinkMovementMethod makes links inside the description clickable.
                        tvContent.movementMethod = LinkMovementMethod.getInstance()
                        tvContent.text = data.data?.delivery_alert_info?.desc!!
                        // FrameLayout.LayoutParams extends MarginLayoutParams, which is why the
                        // casts below can set 20 dp side margins.
                        scrollView.layoutParams =
                            FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        (scrollView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                            DensityUtil.dip2px(this@DrinkGoodsInfoActivity, 20)
                        (scrollView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin =
                            DensityUtil.dip2px(this@DrinkGoodsInfoActivity, 20)
                        tvContent.layoutParams =
                            FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        scrollView.addView(tvContent)
                        // The button lambda dismisses through the commonDialog property, which has
                        // been assigned by the time the user can tap.
                        commonDialog = CommonDialog.Builder(this@DrinkGoodsInfoActivity)
                            .title(
                                data.data?.delivery_alert_info?.title!!,
                                resources.getColor(R.color.common_333333),
                                true
                            )
                            .contentView(scrollView).leftBtn(
                                data.data?.delivery_alert_info?.confirm_text!!,
                                resources.getColor(R.color.main_color),
                                resources.getColor(R.color.white)
                            ) {
                                commonDialog.dismiss()
                            }.build()
                        commonDialog.show()
                    }
                }
            } else {
                findViewById<TextView>(R.id.tv_goods_delivery).visibility = View.GONE
            }
            // The banner uses the middle-size main image, and the bottom image comes from
            // bottom_info.
            ImageUtil.showImageView(
                this,
                findViewById<ImageView>(R.id.img_goods_banner),
                data.data?.main_image?.image_middle
            )
            ImageUtil.showImageView(
                this,
                findViewById<ImageView>(R.id.img_bottom_goods),
                data.data?.bottom_info?.image_info?.image_url
            )
            // A new adapter and layout manager are created on each emission to list the
            // goods_image entries vertically.
            val adapter = GoodsInfoAdapter(this)
            adapter.setData(data.data?.goods_image)
            findViewById<RecyclerView>(R.id.rv_goods_img).layoutManager =
                LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rv_goods_img).adapter = adapter
        })

        // Clears the loading dialog and stops both SmartRefreshLayout indicators, whichever one
        // was active.
        mViewModel.mFinishLoad.observe(this, {
            dismissLoadingDialog()
            findViewById<SmartRefreshLayout>(R.id.smart_goods).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.smart_goods).finishRefresh()
        })

        // Shows the failure layout (with its reload button) exactly when the view model reports
        // failure.
        mViewModel.failed.observe(this, {
            if (it) {
                findViewById<LinearLayout>(R.id.ll_goodsinfo_failed).visibility =
                    View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_goodsinfo_failed).visibility =
                    View.GONE
            }
        })

        // This result answers getBuyDrink. data!! throws if the response has no data. The fixed
        // values 2 and 2 route a confirm to OrderConfirmDrinkActivity.
        mViewModel.juiceSkuData.observe(this, {
            dismissLoadingDialog()
            // 弹出选择框
            showSkuPicker(it.data!!, "立即购买", 2, 2)
        })

        findViewById<TextView>(R.id.tv_goodsinfo_reload).clickDelay {
            mViewModel.requestGoodsInfo(goodsId, storeType)
        }

        // Only pull-to-refresh is used here; load-more is turned off.
        findViewById<SmartRefreshLayout>(R.id.smart_goods).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.smart_goods).setOnRefreshListener {
            mViewModel.requestGoodsInfo(goodsId, storeType)
        }

        // clickDelay wraps the tap. The loading dialog shown here is dismissed by the juiceSkuData
        // observer.
        findViewById<TextView>(R.id.tv_drink_goodsinfo_buy).clickDelay {
            showLoadingDialog()
            mViewModel.getBuyDrink(goodsId, "立即购买", 2, 2)
        }
    }

    /**
     * Builds the picker with a listener, then fills it with the SKU data. actionType and goodsType
     * choose what a confirm does, as their inline comments say.
     */
    private fun showSkuPicker(
        skuData: JuiceSkuData,
        btnTitle: String,
        actionType: Int,//1购物车 2购买
        goodsType: Int//1商品 2饮品
    ) {
        goodsSkuPicker = GoodsSkuPicker.showDlg(
            this, object : GoodsSkuPicker.GoodsSkuListener {
                override fun onSureClicked(
                    skuId: String?,
                    goodsId: String?,
                    price: String?,
                    num: String,
                    skuInfo: SkuInfo,
                    skuStrList: MutableList<LinkedHashMap<String, String>>,
                    isPay: Boolean
                ) {
                    //点击确定数量
                    showLoadingDialog()
                    // The order screens receive a one-item list of SkuOrderItem serialized to
                    // JSON.
                    val args = ArrayList<SkuOrderItem>()
                    // sku_id
                    val skuItem = SkuOrderItem(num, skuId!!)
                    args.add(skuItem)
                    if (actionType == 2) {
                        if (goodsType == 2) {//饮品
                            OrderConfirmDrinkActivity.open(
                                this@DrinkGoodsInfoActivity,
                                GsonUtils.toJson(args),
                                0
                            )
                        } else if (goodsType == 1) {//商品
                            OrderConfirmActivity.open(
                                this@DrinkGoodsInfoActivity,
                                0,
                                GsonUtils.toJson(args),
                                2
                            )
                        }
                    } else if (actionType == 1) {
                        // In the cart path, entries are merged by sku_id and the added count is
                        // capped at sku_repertory. For example, an existing count of 3 plus num
                        // "2" with stock 4 gives 5, which is capped to 4 with a toast.
                        val cartSkuList = XiaoZhuoApplication.cartSkuList
                        val index = cartSkuList.indexOfFirst { it.sku_id == skuInfo.sku_id }
                        if (index != -1) {
                            cartSkuList[index].sku_count += num.toInt()
                            if (cartSkuList[index].sku_count > skuInfo.sku_repertory) {
                                cartSkuList[index].sku_count = skuInfo.sku_repertory
                                showToast("超出库存")
                            }
                        } else {
                            // For a new SKU, the picker's skuInfo object itself gets the count and
                            // is stored in the shared list.
                            skuInfo.sku_count = num.toInt()
                            cartSkuList.add(skuInfo)
                        }
                        // The badge total is the sum of all entry counts, so entries with counts 4
                        // and 1 publish 5 to cartSkuCount.
                        var number = 0
                        cartSkuList.forEach { skuInfo ->
                            number += skuInfo.sku_count

                        }
                        XiaoZhuoApplication.cartSkuCount.setValue(number)
                    }
                    // Dismissed right after navigation starts or the cart is updated; no result is
                    // awaited.
                    dismissLoadingDialog()
                }

                // Restores the white status bar from initPage and hides the soft keyboard if a
                // view still holds focus.
                override fun onDismiss() {
                    if (Build.VERSION.SDK_INT >= 23) {
                        window.statusBarColor = resources.getColor(R.color.white)
                        val decorView = window.decorView
                        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    if (currentFocus != null) { //有焦点时关闭键盘
                        val imm =
                            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            currentFocus!!.windowToken,
                            0
                        )
                    }
                }

                // Darkens the status bar while the picker is open. The and/inv clears only the
                // light-bar flag so the icons turn light, and other flags are kept.
                override fun onShow() {
                    if (Build.VERSION.SDK_INT >= 23) {
                        window.statusBarColor = resources.getColor(R.color.black_80)
                        val decorView = window.decorView
                        decorView.systemUiVisibility =
                            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    }
                }
            }, btnTitle
        )
        // The picker is configured after showDlg returns: image, SKU list, price, remark and name.
        goodsSkuPicker!!.setGoodsImg(skuData.main_image.image_middle)
        goodsSkuPicker!!.setData(
            skuData.sku_info,
            skuData.goods_price,
            skuData.remark,
            skuData.goods_name
        )
        goodsSkuPicker!!.categoryOnlyContainOneItemDefaultChoose("")
        goodsSkuPicker!!.setCartType(skuData.shopping_cart_type)
    }

    /**
     * Back closes an open picker first; only a second press leaves the screen.
     */
    override fun onBackPressed() {
        if (goodsSkuPicker != null && goodsSkuPicker!!.isShowing) {
            goodsSkuPicker!!.dismiss()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val GOODS_ID = "goods_id"
        private const val STORE_TYPE = "store_type"

        /**
         * storeType is passed as a string because initPage reads it back with getStringExtra.
         */
        fun open(context: Context, goodsId: String, storeType: Int) {
            val intent = Intent(context, DrinkGoodsInfoActivity::class.java)
            intent.putExtra(GOODS_ID, goodsId)
            intent.putExtra(STORE_TYPE, storeType.toString())
            context.startActivity(intent)
        }
    }
}
