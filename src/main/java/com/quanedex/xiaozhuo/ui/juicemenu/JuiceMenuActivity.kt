/*
 * Shows a paged, pull-to-refresh list of juices with a local shopping cart and a checkout step.
 * initPage connects JuiceMenuViewModel LiveData to the views. The juice list fills
 * JuiceMenuAdapter, whose add button asks the view model for SKU data; that data comes back
 * through juiceSku and opens a GoodsSkuPicker. Confirmed picks merge into cartSkuList, and each
 * cart change made here, or reported by JuiceCartAdapter through its listener, runs
 * onCartDataChange to recount items, total the price and show or hide the cart bar. Checkout
 * serializes the cart as JSON for OrderConfirmDrinkActivity, and an EmptyCartEvent delivered over
 * EventBus clears the cart.
 */
package com.quanedex.xiaozhuo.ui.juicemenu

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.GsonUtils
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.juicemenu.widget.GoodsSkuPicker
import com.quanedex.xiaozhuo.ui.juicemenu.widget.JuiceCartAdapter
import com.quanedex.xiaozhuo.ui.order.EmptyCartEvent
import com.quanedex.xiaozhuo.ui.order.OrderConfirmDrinkActivity
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel

import java.math.BigDecimal

import kotlinx.android.synthetic.main.juice_menu_list_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class JuiceMenuActivity : BaseActivity() {
    private lateinit var mCartAdapter: JuiceCartAdapter
    private lateinit var commonDialog: CommonDialog
    /**
     * Stays null until the first SKU data arrives, so onBackPressed null-checks it before asking
     * whether it is showing.
     */
    private var goodsSkuPicker: GoodsSkuPicker? = null
    /**
     * True only while the cart's exit animation is running, so that repeated dismiss requests
     * don't restart it.
     */
    private var isAnim = false
    /**
     * Lazy, so the view model is created on first use, from initPage or getLifecycleObserver,
     * whichever comes first.
     */
    val mViewModel: JuiceMenuViewModel by lazy {
        ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory.getInstance(
                application
            )
        ).get(JuiceMenuViewModel::class.java)
    }
    /**
     * The same view model instance is returned to the base class as the lifecycle observer.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun getViewPage(): Int {
        return R.layout.juice_menu_list_activity
    }

    /**
     * Cart contents for this screen. The activity mutates this list and then calls
     * notifyDataSetChanged and onCartDataChange itself.
     */
    private val cartSkuList = mutableListOf<SkuInfo>()

    override fun initPage() {
        hideSoftInputOutsideEditText()

        EventBus.getDefault().register(this)

        // mFinishLoad ends both the refresh and load-more indicators, whichever started the
        // request.
        mViewModel.mFinishLoad.observe(this, Observer { finish ->
            dismissLoadingDialog()
            refresh_juice_menu.finishRefresh()
            refresh_juice_menu.finishLoadMore()
        })

        // Once disabled here, load-more stays off until a pull-to-refresh turns it back on.
        mViewModel.mCloseLoadMore.observe(this, Observer {
            refresh_juice_menu.setEnableLoadMore(false)
        })

        mViewModel.toastString.observe(this, Observer {
            showToast(it)
        })

        mViewModel.juiceSku.observe(this, Observer {
            showSkuPicker(it)
        })

        mViewModel.juices.observe(this, Observer { juices ->
            showJuiceList(juices)
        })

        mViewModel.shareModelLiveData.observe(this, Observer {
            initShare(it)
        })

        common_toolbar.setNavigationOnClickListener {
            finish()
        }

        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)

        rv_juice_menu.layoutManager = LinearLayoutManager(this)

        showLoadingDialog()
        // The argument is true on first load, pull-to-refresh and the reload button, and false
        // only for load-more.
        mViewModel.requestJuices(true)

        refresh_juice_menu.setOnLoadMoreListener {
            mViewModel.requestJuices(false)
        }

        refresh_juice_menu.setOnRefreshListener {
            // Load-more is re-enabled before the request because mCloseLoadMore may have switched
            // it off on the previous pass.
            refresh_juice_menu.setEnableLoadMore(true)
            mViewModel.requestJuices(true)
        }

        rv_juice_cart.layoutManager = LinearLayoutManager(this)
        mCartAdapter = JuiceCartAdapter(this)
        mCartAdapter.skuList = cartSkuList
        // Cart changes made inside the adapter come back through this listener, so the badge and
        // total stay in step with the list.
        mCartAdapter.dataChangeListener = object : JuiceCartAdapter.OnDataChangeListener {
            override fun onDataChange() {
                onCartDataChange()
            }
        }
        rv_juice_cart.adapter = mCartAdapter

        tv_juice_menu_reload.clickDelay {
            mViewModel.requestJuices(true)
        }

        mViewModel.failed.observe(this, Observer {
            if (it) {
                ll_juice_menu_failed.visibility = View.VISIBLE
            } else {
                ll_juice_menu_failed.visibility = View.GONE

            }
        })


        mViewModel.mFinishLoad.observe(this, Observer {
            dismissLoadingDialog()
        })


        ll_juice_cart_clear.clickDelay {
            // commonDialog is assigned before show(), so the button lambdas that reference it only
            // run once it is initialized.
            commonDialog = CommonDialog.Builder(this@JuiceMenuActivity)
                .title("确认清空购物车？", resources.getColor(R.color.common_333333), true)
                .leftBtn(getString(R.string.cancel), resources.getColor(R.color.common_666666), resources.getColor(
                    R.color.white
                )
                ) {
                    commonDialog.dismiss()
                }
                .rightBtn(getString(R.string.confirm), resources.getColor(R.color.main_color), resources.getColor(
                    R.color.white
                )){
                    commonDialog.dismiss()
                    // Clearing is followed by notifyDataSetChanged and onCartDataChange; when the
                    // list is empty, the latter also hides the bar and the panel.
                    cartSkuList.clear()
                    mCartAdapter.notifyDataSetChanged()
                    onCartDataChange()
                }
                .build()

            commonDialog.show()
        }

        view_bg_juice_cart.clickDelay {
            dismissCart()
        }


        view_juice_menu_bag.clickDelay {
            if (view_bg_juice_cart.visibility == View.VISIBLE) {
                dismissCart()
            } else {
                showCart()
            }
        }
        tv_juice_menu_cart_info.text = XiaoZhuoApplication.cart_desc
        // The cart description line is hidden entirely when there is no text to show.
        if (XiaoZhuoApplication.cart_desc.isNullOrEmpty()) {
            tv_juice_menu_cart_info.visibility = View.GONE
        }
        tv_juice_menu_cart_confirm.clickDelay {
            showLoadingDialog()
            val list = arrayListOf<SkuOrderItem>()
            // A single entry with a count below 1 shows a toast and aborts the whole checkout, so
            // no partial order is sent.
            cartSkuList.forEach {
                if (it.sku_count < 1) {
                    showToast("至少选择一件商品")
                    dismissLoadingDialog()
                    return@clickDelay
                }
                // The count is sent as a string next to the sku_id. The list is serialized with
                // GsonUtils and passed together with the flag 0.
                list.add(SkuOrderItem(it.sku_count.toString(), it.sku_id))
            }
            OrderConfirmDrinkActivity.open(this@JuiceMenuActivity, GsonUtils.toJson(list), 0)
            dismissLoadingDialog()
        }
    }

    private fun showSkuPicker(sku: JuiceSkuData) {
        goodsSkuPicker =
            GoodsSkuPicker.showDlg(this, object : GoodsSkuPicker.GoodsSkuListener {
                override fun onSureClicked(
                    skuId: String?,
                    goodsId: String?,
                    price: String?,
                    num: String,
                    skuInfo: SkuInfo,
                    skuStrList: MutableList<LinkedHashMap<String, String>>?,
                    isPay: Boolean
                ) {
                    // When the application-wide list is not empty and its first entry and the
                    // chosen sku differ in whether shop_id is null, that application-wide list is
                    // emptied.
                    if (XiaoZhuoApplication.cartSkuList.isNotEmpty() && ((XiaoZhuoApplication.cartSkuList[0].shop_id != null && skuInfo.shop_id == null) || (XiaoZhuoApplication.cartSkuList[0].shop_id == null && skuInfo.shop_id != null))) {
                        XiaoZhuoApplication.cartSkuList.clear()
                    }
                    // Picks merge by sku_id. For example, with 3 already in the cart, adding 4
                    // against a stock of 5 gives 7, which is cut back to 5 with a toast.
                    val posIndexOf = cartSkuList.indexOfFirst { it.sku_id == skuInfo.sku_id }
                    if (posIndexOf != -1) {
                        // num must parse as an Int; toInt throws on any other text.
                        cartSkuList[posIndexOf].sku_count += num.toInt()
                        if (cartSkuList[posIndexOf].sku_count > skuInfo.sku_repertory) {
                            cartSkuList[posIndexOf].sku_count = skuInfo.sku_repertory
                            ToastUtil.show(this@JuiceMenuActivity, "超出库存")
                        }
                    } else {
                        // A new sku stores the picker's own SkuInfo object, with its count set to
                        // the chosen amount.
                        skuInfo.sku_count = num.toInt()
                        cartSkuList.add(skuInfo)
                    }
                    mCartAdapter.notifyDataSetChanged()
                    onCartDataChange()
                }

                override fun onDismiss() {

                }

                override fun onShow() {

                }
            }, "加入购物车")
        goodsSkuPicker!!.setGoodsImg(sku.main_image.image_middle)
        goodsSkuPicker!!.setData(
            sku.sku_info,
            sku.goods_price,
            sku.remark,
            sku.goods_name
        )
        // Called with an empty string, so a category that has only one option is selected by
        // default.
        goodsSkuPicker!!.categoryOnlyContainOneItemDefaultChoose("")
        goodsSkuPicker!!.setCartType(sku.shopping_cart_type)
    }

    private fun showCart() {
        // showCart has no isAnim guard. It makes the backdrop and the panel visible before the
        // slide-in starts.
        val animation = AnimationUtils.loadAnimation(this, R.anim.translate_in)
        view_bg_juice_cart.visibility = View.VISIBLE
        ll_juice_cart_container.visibility = View.VISIBLE
        ll_juice_cart_container.startAnimation(animation)
    }


    private fun initShare(shareModel: ShareModel) {
        // Existing views are removed first, so calling this again with a new share model leaves a
        // single share icon.
        ll_common_toolbar_function_container.removeAllViews()
        ll_common_toolbar_function_container.visibility = View.VISIBLE
        tv_common_toolbar_function.visibility = View.GONE
        val share = ImageView(this)
        share.setImageResource(R.drawable.icon_share)
        share.layoutParams = LinearLayout.LayoutParams(
            DensityUtil.dip2px(this, 22),
            DensityUtil.dip2px(this, 22)
        )
        (share.layoutParams as ViewGroup.MarginLayoutParams).marginStart = DensityUtil.dip2px(
            this,
            20
        )
        // The padding is in raw pixels, while size and margin are converted from dp.
        share.setPadding(5, 5, 5, 5)
        ll_common_toolbar_function_container.addView(share)

        share.clickDelay {
            // Sharing is limited to the two targets in this array.
            ActivityShareView.open(this@JuiceMenuActivity, shareModel, intArrayOf(ActivityShareView.WX_FRIEND, ActivityShareView.WX_CIRCLE))
        }

    }

    private fun dismissCart() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.translate_out)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(p0: Animation?) {
                // The container and the backdrop are hidden only when the slide-out ends, so the
                // panel stays drawn while it animates.
                ll_juice_cart_container.visibility = View.GONE
                view_bg_juice_cart.visibility = View.GONE
                isAnim = false
            }

            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationStart(p0: Animation?) {
                isAnim = true
            }
        })
        // The listener above is attached to a fresh Animation on every call; this check drops
        // calls made while an earlier slide-out is still running.
        if (!isAnim) {
            ll_juice_cart_container.startAnimation(animation)
        }
    }

    fun onCartDataChange() {
        if (cartSkuList.size > 0) {
            include_juice_cart.visibility = View.VISIBLE
        } else {
            // When the cart is empty, the bar, the backdrop and the panel are hidden at once,
            // without the exit animation.
            include_juice_cart.visibility = View.GONE
            view_bg_juice_cart.visibility = View.GONE
            ll_juice_cart_container.visibility = View.GONE
        }
        // BigDecimal keeps the sum exact. For example, 2 × 3.50 plus 1 × 10 gives num 3 and a
        // total of 17.00.
        var total = BigDecimal(0)
        var num = 0
        cartSkuList.forEach {
            num += it.sku_count
            total = total.add(BigDecimal.valueOf(it.sku_count.toLong()).multiply(BigDecimal(it.sku_final_price)))
        }
        // The badge caps its text, so 120 items show as "99+".
        tv_juice_cart_count.text = if (num <= 99) num.toString() else "99+"
        // The amount text is followed by the mark string, so buildSuperLink can style the two
        // parts differently.
        tv_juice_menu_total_price.text = buildSuperLink(
            getString(R.string.not_include_wrap),
            String.format(resources.getString(R.string.amount), total) + getString(R.string.not_include_wrap)
        )
    }

    /**
     * Spans are placed at the first occurrence of mark, so content must contain it. The mark text
     * gets grey colour and a 12sp size, and everything before it is bold.
     */
    private fun buildSuperLink(mark: String, content: String): SpannableString {
        val superContent = SpannableString(content)

        superContent.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.common_666666)),
            content.indexOf(mark),
            content.indexOf(mark) + mark.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        //设置文字大小
        superContent.setSpan(
            AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.sp_12)),
            content.indexOf(mark),
            content.indexOf(mark) + mark.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        superContent.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            content.indexOf(mark),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        return superContent
    }

    private var mAdapter: JuiceMenuAdapter? = null
    private fun showJuiceList(juices: List<JuiceItem>) {
        // The adapter and its add listener are created once; later lists only replace the data and
        // redraw.
        if (mAdapter == null) {
            mAdapter = JuiceMenuAdapter(this)
            mAdapter!!.setData(juices)
            mAdapter!!.setAddClick(object : JuiceMenuAdapter.OnAddClickListener<JuiceItem> {
                override fun onAddClick(t: JuiceItem, view: View) {
                    // The loading dialog stays up while requestSkuData runs, and the reply reaches
                    // showSkuPicker through the juiceSku observer.
                    showLoadingDialog()
                    mViewModel.requestSkuData(t.goods_id)
                }
            })
            rv_juice_menu.adapter = mAdapter
        } else {
            mAdapter!!.setData(juices)
            mAdapter!!.notifyDataSetChanged()
        }
    }


    /**
     * Back closes the innermost layer first: the SKU picker, then the cart panel, and only then
     * the activity.
     */
    override fun onBackPressed() {
        if (goodsSkuPicker != null && goodsSkuPicker!!.isShowing()) {
            goodsSkuPicker!!.dismiss()
            return
        } else if (ll_juice_cart_container.visibility == View.VISIBLE) {
            dismissCart()
            return
        } else {
            super.onBackPressed()
        }

    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy(), pairing with the register call in initPage so no
        // events reach a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    /**
     * Runs on the main thread because it touches the adapter and the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEmptyCart(emptyCartEvent:EmptyCartEvent) {
        cartSkuList.clear()
        mCartAdapter.notifyDataSetChanged()
        onCartDataChange()

    }
}
