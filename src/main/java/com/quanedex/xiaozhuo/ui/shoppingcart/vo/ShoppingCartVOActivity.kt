/*
 * Runs a shopping cart screen driven by ShoppingCartVOViewModel. initPage builds the view model,
 * subscribes the screen to its LiveData streams (toast text, cart items, amounts, select-all state
 * and empty-state info) and wires up the toolbar, select-all box, settlement button and refresh
 * layout. Cart data flows from the view model into updateCart, updateAmount and
 * changeAllCheckStatus, while taps on adapter rows go back to the view model. The adapter is
 * created on the first cart update and reused after that. mViewModel is lateinit, so initPage has
 * to assign it before onStart or getLifecycleObserver reads it.
 */
package com.quanedex.xiaozhuo.ui.shoppingcart.vo

import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.order.OrderConfirmActivity
import com.quanedex.xiaozhuo.ui.visitor.EmptyInfo
import com.quanedex.xiaozhuo.utils.SoftKeyboardUtils

class ShoppingCartVOActivity : BaseActivity() {
    override fun initPage() {
        isFullScreen = false

        hideSoftInputOutsideEditText();

        findViewById<View>(R.id.toolbar_shopping_cart).setPadding(0, 0, 0, 0)

        findViewById<Toolbar>(R.id.common_toolbar).setNavigationOnClickListener {
            finish()
        }

        findViewById<Toolbar>(R.id.common_toolbar).navigationIcon =
            BitmapUtil.getNavigationIcon(this)
        // Both the status bar colour and the light status bar flag need API 23 (M), and so does
        // the getColor overload that takes a theme, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.white, null)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // The factory receives the application, and ViewModelProvider hands back the same instance
        // for this activity's store, so cart state lives on across configuration changes.
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )
            .get(ShoppingCartVOViewModel::class.java)
        mViewModel.toastString.observe(this, Observer<String> {
            showToast(it)
        })
        mViewModel.cartItems.observe(this, Observer<CartItemDataList> {
            updateCart(it)
        })
        mViewModel.calculateAmountData
            .observe(this, Observer<CalculateAmountData?> {
                updateAmount(it)
            });
        mViewModel.changeAllCheckStatus
            .observe(this, Observer<Boolean> {
                changeAllCheckStatus()
            })
        mViewModel.mEmptyInfo
            .observe(this, Observer<EmptyInfo> {
                // An empty image_url hides the image view instead of loading it, but the
                // empty-state text is set in both cases.
                if (it.image_url.isNotEmpty()) {
                    ImageUtil.showImageView(
                        this,
                        findViewById(R.id.iv_no_goods),
                        it.image_url
                    );
                } else
                    findViewById<ImageView>(R.id.iv_no_goods).visibility = View.GONE;
                findViewById<TextView>(R.id.tv_no_goods).text = it.empty_text;
            });
        // A click listener fires after the box has toggled, so isChecked already holds the new
        // state. Both the adapter rows and the view model are updated so they stay in step. Before
        // the first cart load mAdapter is null, and then only the view model changes.
        findViewById<CheckBox>(R.id.view_shopping_cart_vo_all_check)
            .setOnClickListener {
                if (findViewById<CheckBox>(R.id.view_shopping_cart_vo_all_check).isChecked) {
                    mAdapter?.checkAll()
                    mViewModel.checkAll()
                } else {
                    mAdapter?.unCheckAll()
                    mViewModel.unCheckAll()
                }
            }
        findViewById<RecyclerView>(R.id.rv_shopping_cart).layoutManager =
            LinearLayoutManager(this)
        // Hide the bottom bar while the soft keyboard is showing
        findViewById<ConstraintLayout>(R.id.cl_cart_root).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // This runs on every layout pass of the root. The keyboard check is posted 100 ms
            // later so the resize from the keyboard has settled. The bottom bar is shown only
            // while no keyboard is detected.
            override fun onGlobalLayout() {
                findViewById<ConstraintLayout>(R.id.cl_shopping_cart_bottom)
                    .postDelayed(object : Runnable {
                        override fun run() {
                            if (!SoftKeyboardUtils.isSoftShowing(
                                    this@ShoppingCartVOActivity,
                                    findViewById(R.id.cl_cart_root)
                                )
                            ) {
                                findViewById<ConstraintLayout>(R.id.cl_shopping_cart_bottom)
                                    .visibility = View.VISIBLE
                            } else {
                                findViewById<ConstraintLayout>(R.id.cl_shopping_cart_bottom)
                                    .visibility = View.GONE
                            }
                        }
                    }, 100)
            }

        });
        findViewById<TextView>(R.id.tv_shopping_cart_vo_settlement).clickDelay {
            // Settlement needs at least one checked item. Otherwise a toast is shown and no order
            // screen opens. When items are checked, the view model's buy-info JSON is passed on to
            // OrderConfirmActivity.
            if (mViewModel.cartCheckedIsEmpty()) {
                showToast("请选择商品")
            } else {
                OrderConfirmActivity.open(
                    this@ShoppingCartVOActivity,
                    0,
                    mViewModel.getBuyInfoJson(),
                    2
                )
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_shopping_cart)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // A refresh reloads the cart from scratch. updateCart then calls finishRefresh
                    // to stop the indicator.
                    mViewModel.getCartLisForFirst()
                }
            });
        // The pull gesture is switched off here, although the listener above stays registered.
        findViewById<SmartRefreshLayout>(R.id.refresh_shopping_cart).setEnableRefresh(false)
    }

    /**
     * Returns the view model itself so it can follow this activity's lifecycle. This relies on
     * initPage having set the lateinit field first.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun getViewPage(): Int {
        return R.layout.shopping_cart_vo_activity
    }

    private var mAdapter: ShoppingCartVOAdapter? = null
    lateinit var mViewModel: ShoppingCartVOViewModel

    /**
     * A null result or an amount whose float value is 0 resets the footer to the zero amount, the
     * default title and empty tips. For example, "0.00" gives 0.0f and falls into this branch. Any
     * other value is formatted into the amount template together with the server's title and
     * remark.
     */
    private fun updateAmount(use: CalculateAmountData?) {
        if (use == null || use.goods_amount.toFloat() == 0.0f) {
            findViewById<TextView>(R.id.tv_shopping_cart_vo_amount).text =
                getString(R.string.amount_zero)
            findViewById<TextView>(R.id.tv_shopping_cart_vo_amount_title).text =
                getString(R.string.cart_total)
            findViewById<TextView>(R.id.tv_shopping_cart_vo_tips).text =
                ""
        } else {
            findViewById<TextView>(R.id.tv_shopping_cart_vo_amount).text =
                String.format(getString(R.string.amount), use.goods_amount)
            findViewById<TextView>(R.id.tv_shopping_cart_vo_amount_title).text =
                use.total_text
            findViewById<TextView>(R.id.tv_shopping_cart_vo_tips).text =
                use.amount_remark
        }
    }

    /**
     * The select-all box is ticked only when every valid item is checked and at least one is. With
     * 3 valid and 3 checked it is ticked. With 2 of 3 checked, or 0 and 0, it is not, so an empty
     * cart never shows as all selected.
     */
    fun changeAllCheckStatus() {
        findViewById<CheckBox>(R.id.view_shopping_cart_vo_all_check).isChecked =
            mViewModel.cartCheckedCount() == mViewModel.cartValidCount() && mViewModel.cartCheckedCount() != 0
    }

    /**
     * Applies a new item list to the screen. An empty list resets the footer amounts and disables
     * select-all, since there is nothing to select. The empty-state panel is shown only when the
     * list is empty.
     */
    private fun updateCart(itemBeanList: CartItemDataList) {
        var list = itemBeanList.list
        if (list.isEmpty()) {
            findViewById<TextView>(R.id.tv_shopping_cart_vo_amount).text =
                getString(R.string.amount_zero)
            findViewById<TextView>(R.id.tv_shopping_cart_vo_amount_title).text =
                getString(R.string.cart_total)
            findViewById<TextView>(R.id.tv_shopping_cart_vo_tips).text =
                ""
            findViewById<CheckBox>(R.id.view_shopping_cart_vo_all_check).isEnabled = false
        } else {
            findViewById<CheckBox>(R.id.view_shopping_cart_vo_all_check).isEnabled = true
        }
        findViewById<LinearLayout>(R.id.ll_no_goods).visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_shopping_cart_bottom).visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE
        // Ends any refresh animation that getCartLisForFirst started through the refresh listener.
        findViewById<SmartRefreshLayout>(R.id.refresh_shopping_cart).finishRefresh()

        // The title shows the global cart count formatted into the shop_cart string. The observer
        // below keeps it current when the count changes later.
        findViewById<TextView>(R.id.tv_common_toolbar_title).text =
            String.format(getString(R.string.shop_cart), XiaoZhuoApplication.cartCount.value)
        XiaoZhuoApplication.cartCount.observe(this, Observer {
            findViewById<TextView>(R.id.tv_common_toolbar_title).text =
                String.format(getString(R.string.shop_cart), XiaoZhuoApplication.cartCount.value)
        })
        // The first update builds the adapter, registers its listeners and attaches it to the
        // RecyclerView. Later updates only swap the data.
        if (mAdapter == null) {
            mAdapter = ShoppingCartVOAdapter(this)
            mAdapter?.setOnCheckedChangeListener(object :
                ShoppingCartVOAdapter.OnCheckedChangeListener {
                override fun onChange(
                    view: View,
                    isChecked: Boolean,
                    position: Int,
                    item: CartItemData
                ) {
                    // The check state is recorded by position and sku_id, and then the select-all
                    // box is recomputed from the view model's counts.
                    mViewModel.changeCheckStatus(isChecked, position, item.sku_id)
                    changeAllCheckStatus()
                }

            })
            mAdapter?.setOnCountChangeListener(object :
                ShoppingCartVOAdapter.OnCountChangeListener {
                override fun onChange(position: Int, quantity: Int) {
                    // A quantity change is passed to the view model by row position. The view
                    // model is left to update the cart and its amounts.
                    mViewModel.changeCart(position, quantity)
                }

            })
            mAdapter!!.setClickListener(object : ShoppingCartVOAdapter.OnClickListener {
                override fun onClick(view: View, item: CartItemData) {
                    // One listener serves the whole row, and the tapped view's id picks the
                    // action. The row body opens the goods link through SchemeUtil, and the delete
                    // area removes the item by sku_id.
                    when (view.id) {
                        R.id.cl_shopping_cart_content -> {
                            SchemeUtil.openWebViewOrScheme(
                                this@ShoppingCartVOActivity,
                                item.goods_link,
                                null
                            );
                        }
                        R.id.fl_shopping_cart_item_delete -> {
                            mViewModel.deleteCartItem(item.sku_id)
                        }
                    }
                }
            })
            mAdapter?.setData(list)
            findViewById<RecyclerView>(R.id.rv_shopping_cart).adapter = mAdapter
        } else {
            mAdapter?.setData(list)
            // setData alone does not redraw rows that are already bound, so a full
            // notifyDataSetChanged rebinds them all.
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads the cart each time the screen becomes visible, for example when coming back from
        // order confirmation, so counts and amounts show the latest server state.
        mViewModel.getCartLisForFirst()
    }
}
