/*
 * Drives an order detail screen. initPage copies the order id, source type and pay id from the
 * launching Intent into OrderDetailViewModel, subscribes to its LiveData and then asks for the
 * detail. Each OrderDetailData it emits goes through showPage, which redraws the status,
 * countdown, address, express, goods, pay info, amounts, invoice and bottom buttons. The list
 * sections clear their containers first, so a reload replaces rows instead of appending them.
 * Bottom buttons send actions back to the view model, mostly behind a confirm dialog. The
 * countdown shares timeTick with two Runnables posted on the timer view, and orderFromType 0, set
 * only by openForHigo, switches paying and chat to the Higo path.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.TimeUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.order.OrderConfirmActivity
import com.quanedex.xiaozhuo.ui.order.OrderStatusEvent
import com.quanedex.xiaozhuo.ui.order.pay.OrderHigoPayDialogActivity
import com.quanedex.xiaozhuo.ui.order.pay.OrderPayDialogActivity

import kotlinx.android.synthetic.main.order_detail_activity.*

import org.greenrobot.eventbus.EventBus

class OrderDetailActivity : BaseActivity() {
    /**
     * Hands the view model to BaseActivity as the lifecycle observer; calling this is also the
     * first read of the lazy mViewModel.
     */
    override fun getLifecycleObserver(): LifecycleObserver =
        mViewModel

    /**
     * The provider is scoped to this activity, so the same OrderDetailViewModel instance is
     * returned across configuration changes; the AndroidViewModelFactory passes it the
     * application.
     */
    val mViewModel: OrderDetailViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(OrderDetailViewModel::class.java)
    }


    override fun getViewPage(): Int =
        R.layout.order_detail_activity

    /**
     * Observers are registered and orderId, orderFromType and payId are set on the view model
     * before the final getOrderDetail call, so the first request runs with the Intent values in
     * place.
     */
    override fun initPage() {
        // The loading dialog is closed later either by the mFinishLoad observer or at the end of
        // showPage, whichever comes first.
        showLoadingDialog()
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener { finish() }
        tv_common_toolbar_title.text = getString(R.string.order_detail)
        iv_common_toolbar_function.visibility = View.VISIBLE
        tv_common_toolbar_function.visibility = View.GONE
        iv_common_toolbar_function.setImageResource(R.drawable.customer_service)

        mViewModel.mOrderDetail.observe(this, Observer { orderDetail ->
            showPage(orderDetail)
        })
        // The view model's value is overwritten only when the extra is present, so a missing extra
        // leaves whatever value the view model already holds.
        if (intent.getStringExtra(ORDER_ID_EXTRA)!=null) {
            mViewModel.orderId = intent.getStringExtra(ORDER_ID_EXTRA)
        }
        // Falls back to 1 when the extra is absent; open() never sets it, so only openForHigo
        // yields 0.
        mViewModel.orderFromType =
            intent.getIntExtra(ORDER_FROM_TYPE_EXTRA, 1)
        if (intent.getStringExtra(PAY_ID_EXTRA)!=null) {
            mViewModel.payId = intent.getStringExtra(PAY_ID_EXTRA)
        }
        mViewModel.toastString.observe(this, Observer {
            showToast(it)
        })

        mViewModel.finishFlag.observe(this, Observer { finish() })
        mViewModel.mFinishLoad.observe(this, Observer {
            dismissLoadingDialog()
        })
        // A result with code 0 opens the Higo pay dialog with the nested order number; any other
        // result shows its message as a toast.
        mViewModel.orderPay.observe(this, Observer {
            if (it!=null && it.code==0) {
                OrderHigoPayDialogActivity.open(this,it.data?.data?.orderNo!!)
            } else {
                ToastUtil.show(this,it?.message!!)
            }
        })

        // Shows or hides the failure panel whenever the view model reports the load state.
        mViewModel.failed.observe(this, Observer {
            if (it)
                ll_orderdetail_failed.visibility = View.VISIBLE
            else
                ll_orderdetail_failed.visibility = View.GONE
        })
        // The reload button shows the loading dialog again before requesting, since the earlier
        // dialog was already closed.
        tv_orderdetail_reload.clickDelay {
            showLoadingDialog()
            mViewModel.getOrderDetail()
        }

        mViewModel.getOrderDetail()
    }

    /**
     * Runs on every detail emission, including reloads after pay, cancel or the countdown, so
     * every section must fully overwrite what an earlier call drew.
     */
    private fun showPage(orderDetail: OrderDetailData) {
        tv_order_detail_status.text = orderDetail.order_status_text
        tv_order_detail_desc.text = orderDetail.order_status_text_desc
        // is_show 1 starts a countdown in milliseconds: order_close_seconds 90 gives timeTick
        // 90000, shown at once through msecToTime before the first step one second later.
        if (orderDetail.wait_pay_info.is_show==1) {
            tv_order_detail_timer.visibility = View.VISIBLE
            timeTick = orderDetail.wait_pay_info.order_close_seconds*1000
            tv_order_detail_timer.text = TimeUtil.msecToTime(timeTick)
            // Any pending step from an earlier emission is removed first; without this, two chains
            // would each take 1000 ms off per second and the clock would run twice as fast.
            tv_order_detail_timer.removeCallbacks(runnable)
            tick()
        } else {
            // With no wait-pay info the pending step is cancelled, so a reload after payment stops
            // the running clock.
            tv_order_detail_timer.removeCallbacks(runnable)
            tv_order_detail_timer.visibility = View.GONE
        }

        showAddress(orderDetail.address)

        showExpress(orderDetail.express)

        showGoods(orderDetail.order_item)

        showOrderInfo(orderDetail.pay_info_list)

        showAmountInfo(orderDetail.order_text_list)

        showInvoiceInfo(orderDetail.invoice_info)

        tv_order_detail_amount_info_amount.text =
            String.format(getString(R.string.amount),orderDetail.payable_amount)
        tv_order_detail_amount_info_true_pay.text = orderDetail.payable_amount_text

        // pay_id is passed as text for the non-Higo pay button; showBottom also decides whether
        // the two need-pay labels below are visible.
        showBottom(orderDetail.order_button_list,orderDetail.pay_id.toString())
        // These labels are filled after showBottom, which only makes them visible when a pay
        // button is present.
        tv_order_detail_bottom_need_pay.text = orderDetail.wait_pay_info.need_pay_text
        tv_order_detail_bottom_amount.text =
            String.format(getString(R.string.amount),orderDetail.wait_pay_info.payable_amount)
        dismissLoadingDialog()

        // The chat click is bound only when the goods list has items, because the non-Higo branch
        // reads the first item's item_id. The Higo path passes the order id and "10" instead, and
        // both pass the kf account and the view model's payId.
        if (orderDetail.order_item.list.isNotEmpty()) {
            iv_common_toolbar_function.clickDelay {
                ChatActivity.open(
                    this@OrderDetailActivity,
                    if (mViewModel.orderFromType==0) orderDetail.order_id.toString()
                    else orderDetail.order_item.list[0].item_id,
                    orderDetail.kf_account_id,
                    "1",
                    if (mViewModel.orderFromType==0) "10" else null,
                    mViewModel.payId
                )
            }
        }
    }

    override fun onDestroy() {
        // Stops the pending countdown step and reload so they no longer run once the screen is
        // gone.
        tv_order_detail_timer.removeCallbacks(runnable)
        // The delayed reload is cancelled too, so no OrderStatusEvent is posted after the screen
        // closes.
        tv_order_detail_timer.removeCallbacks(reloadRunnable)
        timeTick = 0
        super.onDestroy()
    }
    /**
     * Milliseconds left on the countdown; showPage sets it and each runnable step takes 1000 off
     * it.
     */
    var timeTick: Int = 0
    /**
     * Posts an OrderStatusEvent on the default EventBus for other subscribers, then refetches the
     * detail so the page shows the order's status after the deadline.
     */
    private val reloadRunnable = Runnable {
        EventBus.getDefault().post(OrderStatusEvent())
        mViewModel.getOrderDetail()
    }
    /**
     * Countdown step: each run takes 1000 ms off and redraws. Once 1000 ms or less is left it
     * schedules, 3 s later, an OrderStatusEvent and a detail reload. It keeps rescheduling itself
     * only while time is above 0. Example: order_close_seconds = 3 gives runs at 2000, 1000 and 0.
     * The 1000 and 0 runs each schedule a reload, the second replacing the first, so one reload
     * runs, and the run at 0 stops.
     */
    private val runnable = Runnable {
        timeTick -= 1000
        tv_order_detail_timer.text = TimeUtil.msecToTime(timeTick)
        if (timeTick<=1000) {
            tv_order_detail_timer.removeCallbacks(reloadRunnable)
            tv_order_detail_timer.postDelayed(reloadRunnable,3000)
        }
        if (timeTick>0)
            tick()
    }
    /**
     * Posts on the timer view's message queue, so removeCallbacks on that same view can cancel the
     * step.
     */
    fun tick() {
        tv_order_detail_timer.postDelayed(runnable,1000)
    }

    /**
     * Rebuilds the bottom bar from scratch each time: the old buttons are removed and the need-pay
     * labels are hidden until a pay button turns them back on.
     */
    private fun showBottom(orderButtonList: List<OrderButton>,payId:String) {
        ll_order_detail_bottom_btn_container.removeAllViews()
        tv_order_detail_bottom_need_pay.visibility = View.GONE
        tv_order_detail_bottom_amount.visibility = View.GONE
        // An empty list hides the whole bar, and the labels stay hidden.
        if (orderButtonList.isEmpty()) {
            cl_order_detail_bottom.visibility = View.GONE
            return
        }
        cl_order_detail_bottom.visibility = View.VISIBLE

        for (i in orderButtonList.indices) {
            val orderButton = orderButtonList[i]
            // button_type is matched against the private string constants at the end of the class;
            // an unknown type yields null and adds no view.
            val view = when (orderButton.button_type) {
                // The delete, cancel and receive buttons each open showConfirmDialog, and the view
                // model call runs only after the right button is pressed.
                deleteOrder -> {
                    getBtn(orderButton, View.OnClickListener {
                       showConfirmDialog("\u786e\u8ba4\u5220\u9664\u8ba2\u5355?","\u8ba2\u5355\u88ab\u5220\u9664\u540e\uff0c\u5c06\u65e0\u6cd5\u6062\u590d") {
                           mViewModel.deleteOrder()
                       }
                    })
                }
                // Only a pay button reveals the amount due. On the Higo path the order number is
                // fetched first and the pay dialog opens from the orderPay observer; otherwise the
                // pay dialog opens directly with payId.
                pay -> {
                    tv_order_detail_bottom_need_pay.visibility = View.VISIBLE
                    tv_order_detail_bottom_amount.visibility = View.VISIBLE
                    getBtn(orderButton, View.OnClickListener {
                        if (mViewModel.orderFromType==0) {
                           mViewModel.getHigoOrderNo()
                        } else {
                            OrderPayDialogActivity.open(this,payId)
                        }
                    })
                }
                cancelOrder -> {
                    getBtn(orderButton, View.OnClickListener {
                        showConfirmDialog("\u786e\u8ba4\u53d6\u6d88\u8ba2\u5355\u5417?",null) {
                            mViewModel.cancelOrder()
                        }
                    })
                }
                receiveOrder -> {
                    getBtn(orderButton, View.OnClickListener {
                        showConfirmDialog("\u786e\u8ba4\u6536\u8d27",null) {
                            mViewModel.confirmReceive()
                        }
                    })
                }
                else -> {
                    null
                }
            }
            // Every button but the last list entry gets a 10 dp right margin: with three buttons,
            // the first two get it. The index counts skipped unknown entries too, so if the last
            // entry is unknown, the last visible button keeps its margin.
            view?.let {
                if (i!=orderButtonList.size-1) {
                    // The button was inflated with the container as parent, which is where these
                    // layout params come from.
                    val layoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.rightMargin = DensityUtil.dip2px(this,10)
                }
                ll_order_detail_bottom_btn_container.addView(it)
            }
        }
    }

    /**
     * Only RESULT_OK results that carry data are handled; any other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //支付状态
        if (resultCode == Activity.RESULT_OK && data != null) {
            // error_code 0 also matches when the extra is missing, so a RESULT_OK result without
            // it counts as success, reloads the detail and shows the first toast.
            if (data.getIntExtra("error_code", 0) == 4111059 || data.getIntExtra(
                    "error_code",
                    0
                ) == 0
            ) {
                mViewModel.getOrderDetail()
                showToast("\u652f\u4ed8\u6210\u529f")
            } else if (data.getIntExtra("error_code", 0) == -2) {
                showToast("\u652f\u4ed8\u5931\u8d25")
            } else if (data.getBooleanExtra("is_cancel", true)) {
                showToast("\u652f\u4ed8\u53d6\u6d88")
            }
        }
    }

    /**
     * Each showConfirmDialog call assigns this before show(), and the button listeners read the
     * field to dismiss the dialog that is on screen.
     */
    private lateinit var commonDialog: CommonDialog
    /**
     * The left button only dismisses; the right one dismisses and then runs confirmAction. content
     * may be null, as the cancel and receive buttons pass it.
     */
    fun showConfirmDialog(title:String,content:String?,confirmAction:()->Unit) {
        commonDialog =
            CommonDialog.Builder(this)
                .title(title, resources.getColor(R.color.common_333333),true)
                .content(content, resources.getColor(R.color.common_333333))
                .leftBtn(
                    getString(R.string.cancel), resources.getColor(R.color.common_666666),
                    resources.getColor(R.color.white),
                    View.OnClickListener {
                        commonDialog.dismiss()
                    })
                .rightBtn(
                    getString(R.string.confirm),
                    resources.getColor(R.color.main_color), resources.getColor(R.color.white),
                    View.OnClickListener {
                        commonDialog.dismiss()
                        confirmAction()
                    })
                .build()
        commonDialog.show()
    }

    /**
     * button_style_type 1 uses the positive layout and any other value the negative one. The view
     * is inflated against the container without attaching, so showBottom can change its margin
     * before adding it.
     */
    private fun getBtn(btn: OrderButton, listener: View.OnClickListener): TextView {
        val view: TextView
        if (btn.button_style_type==positiveBtnStyle) {
            view = layoutInflater.inflate(R.layout.order_detail_bottom_positive_btn_item,
                ll_order_detail_bottom_btn_container,false) as TextView
        } else {
            view = layoutInflater.inflate(R.layout.order_detail_bottom_negative_btn_item,
                ll_order_detail_bottom_btn_container,false)as TextView
        }
        view.text = btn.text
        view.setOnClickListener(listener)
        return view
    }

    /**
     * One row per entry, in list order. A non-null title_desc.title shows the icon and a tap area
     * that opens OrderConfirmActivity's popup with that title and text.
     */
    private fun showAmountInfo(orderTextList: List<OrderText>) {
        ll_order_detail_amount_info_container.removeAllViews()
        for (orderText in orderTextList) {
            val view = LayoutInflater.from(this).inflate(R.layout.order_detail_amount_info_item,
                ll_order_detail_amount_info_container,false)
            val tvOrderKey = view.findViewById<TextView>(R.id.tv_order_detail_amount_info_item_key)
            val tvOrderValue = view.findViewById<TextView>(R.id.tv_order_detail_amount_info_item_amount)
            val ivIcon = view.findViewById<ImageView>(R.id.iv_order_detail_amount_info_item_icon)
            val viewIcon = view.findViewById<View>(R.id.view_order_detail_amount_info_item_icon_click)
            if (orderText.title_desc.title!=null) {
                ivIcon.visibility = View.VISIBLE
                viewIcon.visibility = View.VISIBLE
                showIcon(orderText.title_desc.icon,ivIcon)
                viewIcon.clickDelay {
                    OrderConfirmActivity.showPop(
                        orderText.title_desc.title,
                        orderText.title_desc.text, this@OrderDetailActivity
                    )
                }
            } else {
                viewIcon.visibility = View.GONE
                ivIcon.visibility = View.GONE
            }


            tvOrderKey.text = orderText.title
            // text_type 2, 3 and 4 pick the plain, plus or minus amount format: text "5.00" with
            // type 4 goes through minus_amount. Any other type leaves the value text as the layout
            // inflated it.
            when (orderText.text_type) {
                amountType -> {
                    tvOrderValue.text =
                        String.format(getString(R.string.amount),orderText.text)
                }
                plusAmountType -> {
                    tvOrderValue.text =
                        String.format(getString(R.string.plus_amount),orderText.text)
                }
                minusAmountType -> {
                    tvOrderValue.text = String.format(getString(R.string.minus_amount),orderText.text)
                }
            }
            ll_order_detail_amount_info_container.addView(view)
        }
    }

    /**
     * Rows are key and value pairs; is_copy 1 shows a copy button that puts the value text on the
     * clipboard under the label "label" and confirms with a toast.
     */
    private fun showOrderInfo(payInfoList: List<PayInfo>) {
        ll_order_detail_pay_info_container.removeAllViews()
        for (payInfo in payInfoList) {
            val view = LayoutInflater.from(this).inflate(
                R.layout.order_detail_order_info_item,
                ll_order_detail_pay_info_container,false)
            val tvOrderKey = view.findViewById<TextView>(R.id.tv_order_detail_order_info_item_key)
            val tvOrderValue = view.findViewById<TextView>(R.id.tv_order_detail_order_info_item_value)
            val tvOrderCopy = view.findViewById<TextView>(R.id.tv_order_detail_order_info_item_copy)
            tvOrderKey.text = payInfo.title
            tvOrderValue.text = payInfo.value
            if (payInfo.`is_copy`==1) {
                tvOrderCopy.visibility = View.VISIBLE
                tvOrderCopy.setOnClickListener {
                    val myClipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val myClip: ClipData = ClipData.newPlainText("label", tvOrderValue.text)
                    myClipboard.setPrimaryClip(myClip)
                    showToast(getString(R.string.copy_success))
                }
            } else {
                tvOrderCopy.visibility = View.GONE
            }
            ll_order_detail_pay_info_container.addView(view)
        }
    }

    /**
     * The header row shows only when redirect_info.title is non-empty, and tapping it opens
     * redirect_url through SchemeUtil as a web page or scheme.
     */
    private fun showGoods(orderItem: OrderItem) {
        ll_order_detail_goods_container.removeAllViews()
        if (orderItem.redirect_info.title.isNullOrEmpty()) {
            tv_order_detail_goods_title.visibility = View.GONE
            iv_order_detail_goods_icon.visibility = View.GONE
            view_order_detail_goods_title_arrow.visibility = View.GONE
        } else {
            tv_order_detail_goods_title.visibility = View.VISIBLE
            iv_order_detail_goods_icon.visibility = View.VISIBLE
            view_order_detail_goods_title_arrow.visibility = View.VISIBLE
            tv_order_detail_goods_title.text = orderItem.redirect_info.title
            showIcon(orderItem.redirect_info.icon!!,iv_order_detail_goods_icon)
            tv_order_detail_goods_title.setOnClickListener {
                SchemeUtil.openWebViewOrScheme(this,orderItem.redirect_info.redirect_url!!,null)
            }
        }

        // Each goods row opens its own redirect_url when tapped and shows name, joined sku props,
        // final price, quantity, image and after-sale status.
        for (item in orderItem.list) {
            val view = LayoutInflater.from(this).inflate(
                R.layout.order_detail_goods_item,
                ll_order_detail_goods_container,false)
            // The width is forced to fill the container whatever the item layout declares.
            view.layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT
            val iv = view.findViewById<ImageView>(R.id.iv_order_detail_goods_item_icon)
            val tvName = view.findViewById<TextView>(R.id.tv_order_detail_goods_item_name)
            val tvProp = view.findViewById<TextView>(R.id.tv_order_detail_goods_item_prop)
            val tvPrice = view.findViewById<TextView>(R.id.tv_order_detail_goods_item_price)
            val tvNum = view.findViewById<TextView>(R.id.tv_order_detail_goods_item_count)
            val clGoods = view.findViewById<ConstraintLayout>(R.id.cl_order_detail_goods_item)
            val tvOrderStatus = view.findViewById<TextView>(R.id.tv_order_detail_order_item_order_status)
            clGoods.clickDelay{
                SchemeUtil.openWebViewOrScheme(this@OrderDetailActivity,item.redirect_url,null)
            }

            tvName.text = item.goods_name
            // Joins the props with three spaces and no trailing separator: ["Red","XL"] becomes
            // "Red   XL", and an empty list gives an empty string.
            val skuProp = StringBuilder()
            for (i in item.sku_props.indices) {
                skuProp.append(item.sku_props[i])
                if (i!=item.sku_props.size-1)
                    skuProp.append("   ")
            }
            tvPrice.text = String.format(getString(R.string.amount),item.sku_final_price)
            tvNum.text = "${item.shopping_quantity}"
            tvProp.text = skuProp.toString()
            ImageUtil.showImageView(this@OrderDetailActivity,
                iv, item.sku_image_info.image_middle)

            ll_order_detail_goods_container.addView(view)
            tvOrderStatus.text = item.after_sale_status_text
        }
    }

    /**
     * The section is hidden when there is no express or no title; the container is only cleared in
     * the visible branch, where the rows are rebuilt.
     */
    private fun showExpress(express: Express?) {
        if (express==null || express.title==null) {
            cl_order_detail_logistic.visibility = View.GONE
        } else {
            cl_order_detail_logistic.visibility = View.VISIBLE
            ll_order_detail_logistic_container.removeAllViews()
            showIcon(express.icon, iv_order_detail_logistic_icon)
            tv_order_detail_logistic_title.text = express.title
            for (item in express.list) {
                val view = LayoutInflater.from(this).inflate(
                    R.layout.order_detail_logistic_item,
                    ll_order_detail_logistic_container,false)
                val tvOrderKey = view.findViewById<TextView>(R.id.tv_order_detail_logistic_item_key)
                val tvOrderValue = view.findViewById<TextView>(R.id.tv_order_detail_logistic_item_value)
                val tvOrderCopy = view.findViewById<TextView>(R.id.tv_order_detail_logistic_item_copy)
                tvOrderKey.text = item.title
                tvOrderValue.text = item.value
                // Same copy behaviour as the pay info rows: the value text is put on the
                // clipboard.
                if (item.`is_copy`==1) {
                    tvOrderCopy.visibility = View.VISIBLE
                    tvOrderCopy.setOnClickListener {
                        val myClipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val myClip: ClipData = ClipData.newPlainText("label", tvOrderValue.text)
                        myClipboard.setPrimaryClip(myClip)
                        showToast(getString(R.string.copy_success))
                    }
                } else {
                    tvOrderCopy.visibility = View.GONE
                }
                ll_order_detail_logistic_container.addView(view)
            }
        }
    }

    /**
     * The address card is hidden when there is no address or the receiver name is empty; otherwise
     * it shows name, mobile and address.
     */
    private fun showAddress(address: Address?) {
        if (address==null || address.info.receiver_name.isNullOrEmpty()) {
            cl_order_detail_address.visibility = View.GONE
        } else {
            cl_order_detail_address.visibility = View.VISIBLE
            showIcon(address.icon,iv_order_detail_address_icon)
            tv_order_detail_address_name.text = address.info.receiver_name
            tv_order_detail_address_phone.text = address.info.receiver_mobile
            tv_order_detail_address_address.text = address.info.receiver_address
        }
    }

    /**
     * An empty invoice_id hides the invoice card. status "1" shows the divider and the check link
     * that opens invoice_url.
     */
    private fun showInvoiceInfo(invoiceInfo: InvoiceInfo) {
        if (invoiceInfo.invoice_id.isNullOrEmpty()) {
            cl_order_detail_invoice.visibility = View.GONE
            return
        }
        cl_order_detail_invoice.visibility = View.VISIBLE
        ll_order_detail_invoice_container.removeAllViews()
        view_order_detail_invoice_div.visibility = if (invoiceInfo.status=="1") View.VISIBLE else View.GONE
        tv_order_detail_invoice_check.visibility = if (invoiceInfo.status=="1") View.VISIBLE else View.GONE
        tv_order_detail_invoice_check.text = invoiceInfo.success_text
        tv_order_detail_invoice_check.clickDelay {
            SchemeUtil.openWebViewOrScheme(this@OrderDetailActivity,invoiceInfo.invoice_url)
        }

        // The summary row reuses the amount-info layout, with the amount container as parent only
        // for its layout params, and is added to the invoice container with its icon hidden and a
        // 10 dp bottom margin.
        val view = LayoutInflater.from(this).inflate(R.layout.order_detail_amount_info_item,
            ll_order_detail_amount_info_container,false)
        val tvOrderKey = view.findViewById<TextView>(R.id.tv_order_detail_amount_info_item_key)
        val tvOrderValue = view.findViewById<TextView>(R.id.tv_order_detail_amount_info_item_amount)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_order_detail_amount_info_item_icon)
        val viewIcon = view.findViewById<View>(R.id.view_order_detail_amount_info_item_icon_click)

        ivIcon.visibility = View.GONE
        viewIcon.visibility = View.GONE
        tvOrderKey.text = invoiceInfo.status_title
        tvOrderValue.text = invoiceInfo.status_text

        (view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = DensityUtil.dip2px(this,10)
        ll_order_detail_invoice_container.addView(view)


        // The detail rows reuse the order-info layout with copy hidden and a 2 dp start margin on
        // the value.
        for (item in invoiceInfo.invoice_detail) {
            val view = LayoutInflater.from(this).inflate(R.layout.order_detail_order_info_item,
                ll_order_detail_invoice_container,false)
            val tvOrderKey = view.findViewById<TextView>(R.id.tv_order_detail_order_info_item_key)
            val tvOrderValue = view.findViewById<TextView>(R.id.tv_order_detail_order_info_item_value)
            val tvOrderCopy = view.findViewById<TextView>(R.id.tv_order_detail_order_info_item_copy)
            tvOrderCopy.visibility = View.GONE
            tvOrderKey.text = item.content_title
            tvOrderValue.text = item.content_desc

            (tvOrderValue.layoutParams as ViewGroup.MarginLayoutParams).marginStart = DensityUtil.dip2px(this,2)

            ll_order_detail_invoice_container.addView(view)
        }

    }

    /**
     * The icon supplies its size in dp, turned into pixels before the image loads: image_width 16
     * gives dip2px(16) px.
     */
    private fun showIcon(icon: Icon, imageView: ImageView) {
        imageView.layoutParams.width = DensityUtil.dip2px(this,icon.image_width)
        imageView.layoutParams.height = DensityUtil.dip2px(this,icon.image_height)
        ImageUtil.showImageView(this,imageView,icon.image_url)
    }


    companion object {
        private const val ORDER_ID_EXTRA = "order_id"
        private const val ORDER_FROM_TYPE_EXTRA = "order_from_type"
        private const val PAY_ID_EXTRA = "pay_id"
        /**
         * Sets no source type, so initPage falls back to 1 and the non-Higo pay and chat paths are
         * used.
         */
        fun open(context: Context,orderId:String) {
            val intent = Intent(context,OrderDetailActivity::class.java)
            intent.putExtra(ORDER_ID_EXTRA,orderId)
            context.startActivity(intent)
        }
        /**
         * Adds pay_id and source type 0, which routes pay through getHigoOrderNo and changes the
         * chat arguments.
         */
        fun openForHigo(context: Context,orderId:String,payId:String) {
            val intent = Intent(context,OrderDetailActivity::class.java)
            intent.putExtra(ORDER_ID_EXTRA,orderId)
            intent.putExtra(PAY_ID_EXTRA,payId)
            intent.putExtra(ORDER_FROM_TYPE_EXTRA,0)
            context.startActivity(intent)
        }
    }
    // 按钮类型、按钮风格（主按钮、次按钮）和金额类型
    private val deleteOrder = "delete_order"
    /**
     * The four button_type values showBottom understands; any other type gets no button.
     */
    private val pay = "pay"
    private val cancelOrder = "cancel_order"
    private val receiveOrder = "receive_order"
    /**
     * Compared against button_style_type in getBtn to choose the positive layout.
     */
    private val positiveBtnStyle = 1
    private val negativeBtnStyle = 2
    /**
     * text_type values that showAmountInfo maps to the plain, plus and minus amount formats.
     */
    private val amountType = 2
    private val plusAmountType = 3
    private val minusAmountType = 4
}
