/*
 * Shows the detail of one drink order and lets the user act on it by paying, cancelling, deleting
 * or confirming receipt. initPage reads the order id from the launching Intent, subscribes to the
 * view model's LiveData and asks it to load the detail. Each detail it emits is rendered by
 * showPage, which rebuilds every section and the bottom buttons from scratch. A countdown driven
 * by two Runnables posted on the timer TextView shares the timeTick field and reloads the order as
 * it nears zero. Payment results that come back through onActivityResult also trigger a reload and
 * post a DrinkOrderStatusEvent.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.DrinkOrderStatusEvent
import com.quanedex.xiaozhuo.ui.order.OrderConfirmActivity
import com.quanedex.xiaozhuo.ui.order.pay.OrderPayDialogActivity

import kotlinx.android.synthetic.main.drink_order_detail_activity.*

import org.greenrobot.eventbus.EventBus

class DrinkOrderDetailActivity : BaseActivity() {


    /**
     * Rebuilt on every showConfirmDialog call, so the button listeners always dismiss the most
     * recently shown confirm dialog.
     */
    private lateinit var commonDialog: CommonDialog
    /**
     * Assigned only when the detail carries energy info with a non-empty title; its button
     * listener reads it lazily, after it has been assigned.
     */
    private lateinit var energyDialog: CommonDialog
    /**
     * Milliseconds left on the payment countdown, shared by showPage, the countdown Runnable and
     * onDestroy.
     */
    var timeTick = 0
    /**
     * Created lazily through the AndroidViewModelFactory, so the same instance survives
     * configuration changes and is reused as this page's lifecycle observer.
     */
    val mViewModel: DrinkOrderDetailViewModel by lazy {

        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(DrinkOrderDetailViewModel::class.java)
    }

    override fun getLifecycleObserver(): LifecycleObserver = mViewModel


    override fun initPage() {
        showLoadingDialog()
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener { finish() }
        tv_common_toolbar_title.text = getString(R.string.order_detail)
        // The observers are registered before the load starts, so the first emitted detail is
        // rendered by showPage.
        mViewModel.mOrderDetail.observe(this, Observer {
            showPage(it)
        })

        // finish() is requested when the "order_id" extra is missing, which happens if the page
        // was not opened through one of the companion open overloads.
        if (intent.getStringExtra(ORDER_ID_EXTRA) != null) {
            mViewModel.orderId = intent.getStringExtra(ORDER_ID_EXTRA)
        } else {
            finish()
        }

        mViewModel.toastString.observe(this, Observer { str ->
            showToast(str)

        })

        mViewModel.finishFlag.observe(this, Observer {
            finish()
        })
        mViewModel.mFinishLoad.observe(this, Observer {
            dismissLoadingDialog()
        })
        mViewModel.failed.observe(this, Observer {
            if (it) {
                ll_orderdetail_failed.visibility = View.VISIBLE
            } else {
                ll_orderdetail_failed.visibility = View.GONE
            }
        })
        // Reload is the only way out of the failure panel: it shows the loading dialog again and
        // repeats the request.
        tv_orderdetail_reload.clickDelay {
            showLoadingDialog()
            mViewModel.getOrderDetail()
        }
        mViewModel.getOrderDetail()


    }


    /**
     * Renders a full order detail and is called again on every emission, including reloads from
     * the countdown and from payment results. Each list section clears its container first, so
     * repeated calls replace the content rather than adding to it.
     */
    private fun showPage(orderDetail: DrinkOrderDetailData) {
        ImageUtil.showImageView(
            this, iv_order_detail_status,
            orderDetail.order_icon.image_url
        )
        tv_order_detail_status.text = orderDetail.order_status_text
        // The status icon is fixed to 46 units wide and its height follows the image's aspect
        // ratio. For example, a 92×46 image gives a ratio of 2.0, so the height becomes
        // dip2px375(46) / 2.
        iv_order_detail_status.layoutParams.height =
            (DensityUtil.dip2px375(this, 46) / (orderDetail.order_icon.image_width.toFloat() / orderDetail.order_icon.image_height)).toInt()

        val leftMarginLayoutParams =
            iv_order_detail_status.layoutParams as ViewGroup.MarginLayoutParams
        // The icon is shifted 4 units to the right only when the wait-pay block is hidden (is_show
        // == 0).
        leftMarginLayoutParams.leftMargin =
            DensityUtil.dip2px375(this, if (orderDetail.wait_pay_info.is_show == 0) 4 else 0)
        iv_order_detail_status.requestLayout()

        tv_order_detail_desc.text = orderDetail.order_status_text_desc
        if (orderDetail.order_status_text_desc.isNullOrEmpty()) {
            tv_order_detail_desc.visibility = View.GONE
        } else {
            tv_order_detail_desc.visibility = View.VISIBLE
        }
        val takeWord = orderDetail.take_word
        // The pickup-number card is shown only when take_word.word is non-null; the description
        // text is not checked on its own.
        if (takeWord.word != null) {
            cl_order_detail_eat_num.visibility = View.VISIBLE
            tv_order_detail_eat_num.text = takeWord.word
            tv_order_detail_eat_num_desc.text = takeWord.text
        } else {
            cl_order_detail_eat_num.visibility = View.GONE
        }

        val energyInfo = orderDetail.energy_info
        // Builds a popup with a vertical image-over-text layout in code and shows it. Because this
        // runs on every render, the popup appears again after each reload for as long as the
        // server keeps sending a titled energy_info.
        if (energyInfo != null && !energyInfo.title.isNullOrEmpty()) {
            val view = LinearLayout(this)
            val itemParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            view.gravity = Gravity.CENTER
            view.orientation = LinearLayout.VERTICAL
            view.setPadding(
                0, DensityUtil.dip2px375(this, 12),
                0, DensityUtil.dip2px375(this, 5)
            )
            val image = ImageView(this)
            val imageParams = ViewGroup.LayoutParams(
                DensityUtil.dip2px375(this, energyInfo.image_info.image_width),
                DensityUtil.dip2px375(this, energyInfo.image_info.image_height)
            )
            val tv = TextView(this)
            tv.text = energyInfo.desc
            tv.setTextColor(resources.getColor(R.color.common_333333))
            // dimen resources resolve to pixels, so COMPLEX_UNIT_PX keeps the text size from being
            // scaled a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_14).toFloat())
            view.addView(image, imageParams)
            view.addView(tv, itemParams)
            (tv.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DensityUtil.dip2px375(this, 29)
            ImageUtil.showImageView(this, image, energyInfo.image_info.image_url)
            energyDialog = CommonDialog.Builder(this)
                .title(energyInfo.title)
                .contentView(view)
                .funcBtn(energyInfo.button_text, View.OnClickListener {
                    // Collects the coin identified by coin_id through the view model and then
                    // closes the popup.
                    mViewModel.collectCoin(energyInfo.coin_id)
                    energyDialog.dismiss()
                })
                .showOutClose()
                .backgroundWidth(DensityUtil.dip2px375(this, 275))
                .backgroundVerticalPadding(DensityUtil.dip2px375(this, 10))
                .build()
            // The popup is made non-cancelable, so it is closed through its own controls.
            energyDialog.setCancelable(false)
            energyDialog.show()
        }
        // When the wait-pay block is visible, the countdown restarts from order_close_seconds. Any
        // pending tick is removed first, so a re-render never runs two countdowns at once.
        if (orderDetail.wait_pay_info.is_show == 1) {
            tv_order_detail_timer.visibility = View.VISIBLE
            timeTick = orderDetail.wait_pay_info.order_close_seconds * 1000
            tv_order_detail_timer.text = TimeUtil.msecToTime(timeTick)
            tv_order_detail_timer.removeCallbacks(runnable)
            tick()
        } else {
            tv_order_detail_timer.removeCallbacks(runnable)
            tv_order_detail_timer.visibility = View.GONE
        }
        showGoods(orderDetail.order_item)
        showOrderInfo(orderDetail.pay_info_list)
        showAmountInfo(orderDetail.order_text_list)
        val deliveryInfo = orderDetail.delivery_info
        // The delivery card is hidden when delivery_info is null or an empty list.
        if (deliveryInfo == null || deliveryInfo.isEmpty()) {
            cl_order_delivery_order_info.visibility = View.GONE
        } else {
            showDeliveryInfo(deliveryInfo)
            cl_order_delivery_order_info.visibility = View.VISIBLE
        }

        showInvoiceInfo(orderDetail.invoice_info)
        // The contact image is shown only when the server sends an image URL, and it is sized in
        // plain dp from the server's width and height.
        orderDetail.contact?.also { contact ->
            if (!TextUtils.isEmpty(contact.image_info.image_url)) {
                img_order_contact.layoutParams.also {
                    it.width = DensityUtil.dip2px(this, contact.image_info.image_width)
                    it.height = DensityUtil.dip2px(this, contact.image_info.image_height)
                    img_order_contact.layoutParams = it
                }
                ImageUtil.showImageView(this, img_order_contact, contact.image_info.image_url)
                img_order_contact.clickDelay {
                    // ACTION_DIAL only opens the dialer with the number filled in; nothing happens
                    // when the phone is empty.
                    if (!TextUtils.isEmpty(contact.phone)) {
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:${contact.phone}")
                        startActivity(intent)
                    }
                }
            }
        }
        tv_order_detail_amount_info_amount.text =
            String.format(getString(R.string.amount), orderDetail.payable_amount)
        tv_order_detail_amount_info_true_pay.text = orderDetail.payable_amount_text
        // pay_id is passed as a string to the pay screen opened by the pay button.
        showBottom(orderDetail.order_button_list, orderDetail.pay_id.toString())
        tv_order_detail_bottom_need_pay.text = orderDetail.wait_pay_info.need_pay_text
        tv_order_detail_bottom_amount.text =
            String.format(getString(R.string.amount), orderDetail.wait_pay_info.payable_amount)
        // The loading dialog is dismissed here as well as by the mFinishLoad observer, so
        // rendering alone is enough to hide it.
        dismissLoadingDialog()
    }

    override fun onDestroy() {
        // Removes both pending callbacks so that no tick or reload runs against this page or its
        // view model after destruction.
        tv_order_detail_timer.removeCallbacks(runnable)
        tv_order_detail_timer.removeCallbacks(reloadRunnable)
        timeTick = 0
        super.onDestroy()
    }

    /**
     * Tells other screens that the order status may have changed, then reloads this page. The
     * reload re-renders the page and resets the countdown from the server's new values.
     */
    private val reloadRunnable = Runnable {
        EventBus.getDefault().post(DrinkOrderStatusEvent())
        mViewModel.getOrderDetail()
    }

    // Counts the payment timer down once a second; near the end the order is reloaded
    private val runnable = Runnable {
        // Trace for order_close_seconds = 3 (3000 ms): after 1 s it shows 2000 ms, and after 2 s
        // it shows 1000 ms and schedules a reload 3 s later. At 3 s it reaches 0, re-schedules the
        // reload, and stops ticking.
        timeTick -= 1000
        tv_order_detail_timer.text = TimeUtil.msecToTime(timeTick)
        if (timeTick <= 1000) {
            tv_order_detail_timer.removeCallbacks(reloadRunnable)
            // The pending reload is removed before being posted again, so at most one reload is
            // queued at a time.
            tv_order_detail_timer.postDelayed(reloadRunnable, 3000)
        }
        // The countdown stops at zero or below. A start value of 0 still runs one tick to -1000,
        // which schedules the reload and then stops.
        if (timeTick > 0) {
            tick()
        }
    }

    /**
     * Schedules the next countdown step one second later on the timer view's handler.
     */
    fun tick() {
        tv_order_detail_timer.postDelayed(runnable, 1000)
    }

    /**
     * Rebuilds the bottom action bar from the server's button list and hides the whole bar when
     * the list is empty. The need-pay label and amount are hidden first and shown again only if
     * the list contains a pay button.
     */
    private fun showBottom(orderButtonList: List<DrinkOrderButton>, payId: String) {
        ll_order_detail_bottom_btn_container.removeAllViews()
        tv_order_detail_bottom_need_pay.visibility = View.GONE
        tv_order_detail_bottom_amount.visibility = View.GONE
        if (orderButtonList.isEmpty()) {
            cl_order_detail_bottom.visibility = View.GONE
            return
        }
        cl_order_detail_bottom.visibility = View.VISIBLE
        // Buttons are placed left to right in list order. Any entry whose button_type matches none
        // of the four known types leaves view null and is skipped.
        orderButtonList.forEachIndexed { index, orderButton ->
            var view: TextView? = null
            when (orderButton.button_type) {
                deleteOrder -> {
                    view = getBtn(orderButton, View.OnClickListener {
                        // Deleting, cancelling and confirming receipt each ask for confirmation
                        // first, and the view model call runs only when the right-hand confirm
                        // button is tapped.
                        showConfirmDialog("\u786e\u8ba4\u5220\u9664\u8ba2\u5355?", "\u8ba2\u5355\u88ab\u5220\u9664\u540e\uff0c\u5c06\u65e0\u6cd5\u6062\u590d") {
                            mViewModel.deleteOrder()
                        }
                    })
                }
                pay -> {
                    tv_order_detail_bottom_need_pay.visibility = View.VISIBLE
                    tv_order_detail_bottom_amount.visibility = View.VISIBLE
                    view = getBtn(orderButton, View.OnClickListener {
                        OrderPayDialogActivity.open(this, payId)
                    })
                }
                cancelOrder -> {
                    view = getBtn(orderButton, View.OnClickListener {
                        showConfirmDialog("\u786e\u8ba4\u53d6\u6d88\u8ba2\u5355\u5417?", null) {
                            mViewModel.cancelOrder()
                        }
                    })
                }
                receiveOrder -> {
                    view = getBtn(orderButton, View.OnClickListener {
                        showConfirmDialog("\u786e\u8ba4\u6536\u8d27", null) {
                            mViewModel.confirmReceive()
                        }
                    })
                }
            }
            view?.also {
                // Every button except the one at the last list index gets a 10 dp right margin to
                // space the row. The cast relies on getBtn inflating against the LinearLayout
                // container.
                if (index != orderButtonList.size - 1) {
                    (it.layoutParams as ViewGroup.MarginLayoutParams)
                        .rightMargin = DensityUtil.dip2px(this, 10)
                }
                ll_order_detail_bottom_btn_container.addView(it)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results that carry data are handled; the branches are checked in order
        // against the "error_code" extra.
        if (resultCode == RESULT_OK && data != null) {
            // A missing "error_code" reads as 0, and 4111059 is handled the same way as 0. Both
            // cases reload the detail, show a toast and post a DrinkOrderStatusEvent.
            if (data.getIntExtra("error_code", 0) == 4111059 || data.getIntExtra("error_code", 0) == 0) {
                mViewModel.getOrderDetail()
                showToast("\u652f\u4ed8\u6210\u529f")
                EventBus.getDefault().post(DrinkOrderStatusEvent())
            } else if (data.getIntExtra("error_code", 0) == -2) {
                showToast("\u652f\u4ed8\u5931\u8d25")
            } else if (data.getBooleanExtra("is_cancel", true)) {
                showToast("\u652f\u4ed8\u53d6\u6d88")
            }
        }
    }

    /**
     * Shows a two-button confirm dialog in which the left button only closes it. content may be
     * null, as the cancel and receive actions pass none.
     */
    fun showConfirmDialog(title: String, content: String?, confirmAction: () -> (Unit)) {
        commonDialog = CommonDialog.Builder(this)
            .title(title, resources.getColor(R.color.common_333333), true)
            .content(content, resources.getColor(R.color.common_333333))
            .leftBtn(
                getString(R.string.cancel),
                resources.getColor(R.color.common_666666),
                resources.getColor(R.color.white),
                View.OnClickListener { commonDialog.dismiss() }
            )
            .rightBtn(
                getString(R.string.confirm),
                resources.getColor(R.color.main_color),
                resources.getColor(R.color.white),
                View.OnClickListener {
                    // The dialog is dismissed before confirmAction runs, so the action starts with
                    // the dialog already closed.
                    commonDialog.dismiss()
                    confirmAction()
                }
            )
            .build()
        commonDialog.show()
    }

    private fun getBtn(btn: DrinkOrderButton, listener: View.OnClickListener): TextView {
        // Only button_style_type == 1 uses the positive layout; every other value, including 2,
        // falls back to the negative layout. Inflating with the container as parent (not attached)
        // gives the view LinearLayout params that showBottom can cast.
        val view = if (btn.button_style_type == positiveBtnStyle) layoutInflater.inflate(
            R.layout.order_detail_bottom_positive_btn_item,
            ll_order_detail_bottom_btn_container, false
        ) as TextView
        else layoutInflater.inflate(
            R.layout.order_detail_bottom_negative_btn_item,
            ll_order_detail_bottom_btn_container, false
        ) as TextView
        view.text = btn.text

        view.setOnClickListener(listener)
        return view
    }

    /**
     * Adds one key/value row per price line, rebuilding the container each time.
     */
    private fun showAmountInfo(orderTextList: List<DrinkOrderText>) {
        ll_order_detail_amount_info_container.removeAllViews()
        for (text in orderTextList) {
            val view = LayoutInflater.from(this).inflate(
                R.layout.order_detail_amount_info_item,
                ll_order_detail_amount_info_container, false
            )
            val key = view.findViewById<TextView>(R.id.tv_order_detail_amount_info_item_key)
            val amount =
                view.findViewById<TextView>(R.id.tv_order_detail_amount_info_item_amount)
            val icon =
                view.findViewById<ImageView>(R.id.iv_order_detail_amount_info_item_icon)
            val iconLayout =
                view.findViewById<View>(R.id.view_order_detail_amount_info_item_icon_click)
            // A non-null title_desc.title shows the info icon and makes its click area open a
            // popup with that title and text.
            if (text.title_desc.title != null) {
                icon.visibility = View.VISIBLE
                iconLayout.visibility = View.VISIBLE
                showIcon(text.title_desc.icon, icon)
                iconLayout.clickDelay {
                    OrderConfirmActivity.showPop(
                        text.title_desc.title,
                        text.title_desc.text, this@DrinkOrderDetailActivity
                    )
                }
            } else {
                iconLayout.visibility = View.GONE
                icon.visibility = View.GONE
            }
            key.text = text.title
            // text_type selects the formatting: 2 plain amount, 3 plus amount, 4 minus amount, 1
            // raw text. Any other value leaves the layout's default text in the amount view.
            when (text.text_type) {
                amountType -> amount.text = String.format(getString(R.string.amount), text.text)
                plusAmountType -> amount.text =
                    String.format(getString(R.string.plus_amount), text.text)
                minusAmountType -> amount.text =
                    String.format(getString(R.string.minus_amount), text.text)
                textType -> amount.text = text.text
            }

            ll_order_detail_amount_info_container.addView(view)
        }
    }

    /**
     * Renders delivery rows in the same way as the amount rows, plus an optional transporter label
     * and icon.
     */
    private fun showDeliveryInfo(deliveryTextList: List<DrinkDeliveryText>) {
        ll_order_delivery_pay_info_container.removeAllViews()
        for (text in deliveryTextList) {
            val view = LayoutInflater.from(this).inflate(
                R.layout.order_detail_delivery_info_item,
                ll_order_detail_amount_info_container, false
            )

            val key = view.findViewById<TextView>(R.id.tv_order_detail_delivery_info_item_key)
            val amount =
                view.findViewById<TextView>(R.id.tv_order_detail_delivery_info_item_amount)
            val transporter =
                view.findViewById<TextView>(R.id.tv_order_detail_delivery_info_item_transporter)
            val transporterIcon =
                view.findViewById<ImageView>(R.id.img_order_detail_delivery_info_item_transporter)
            // The transporter label and icon open the dialer with the same info.phone number. The
            // icon appears only when transporter info exists and has a non-empty image URL.
            val info = text.transporter_info
            if (info != null) {
                transporter.text = info.title
                transporter.visibility = View.VISIBLE
                transporter.clickDelay {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:${info.phone}")
                    startActivity(intent)
                }
            } else {
                transporter.visibility = View.GONE
            }

            if (info != null && !TextUtils.isEmpty(info.icon.image_url)) {
                transporterIcon.visibility = View.VISIBLE
                showIcon(info.icon, transporterIcon)
                transporterIcon.clickDelay {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:${info.phone}")
                    startActivity(intent)
                }
            } else {
                transporterIcon.visibility = View.GONE
            }
            key.text = text.title
            when (text.text_type) {
                amountType -> amount.text = String.format(getString(R.string.amount), text.text)
                plusAmountType -> amount.text =
                    String.format(getString(R.string.plus_amount), text.text)
                minusAmountType -> amount.text =
                    String.format(getString(R.string.minus_amount), text.text)
                textType -> amount.text = text.text
            }


            ll_order_delivery_pay_info_container.addView(view)
        }
    }

    /**
     * Adds one title/value row per payment info entry. A copy action is shown only when is_copy ==
     * 1.
     */
    private fun showOrderInfo(payInfoList: List<DrinkPayInfo>) {
        ll_order_detail_pay_info_container.removeAllViews()
        payInfoList.forEach { info ->
            val view = LayoutInflater.from(this).inflate(
                R.layout.order_detail_order_info_item,
                ll_order_detail_pay_info_container, false
            )
            val key = view.findViewById<TextView>(R.id.tv_order_detail_order_info_item_key)
            val value =
                view.findViewById<TextView>(R.id.tv_order_detail_order_info_item_value)
            val copy = view.findViewById<TextView>(R.id.tv_order_detail_order_info_item_copy)
            key.text = info.title
            value.text = info.value
            if (info.is_copy == 1) {
                copy.visibility = View.VISIBLE
                copy.setOnClickListener {
                    val cmb =
                        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies the text currently shown in the value view as plain text to the
                    // system clipboard.
                    cmb.setPrimaryClip(ClipData.newPlainText("label", value.text))
                    showToast(getString(R.string.copy_success))
                }
            } else {
                copy.visibility = View.GONE
            }

            ll_order_detail_pay_info_container.addView(view)
        }
    }


    /**
     * Adds one row per ordered item, and tapping a row opens its redirect_url through SchemeUtil.
     */
    private fun showGoods(orderItem: DrinkOrderItem) {
        ll_order_detail_goods_container.removeAllViews()
        orderItem.list.forEach { data ->
            val view = LayoutInflater.from(this).inflate(
                R.layout.order_detail_goods_item,
                ll_order_detail_goods_container, false
            )
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            val image = view.findViewById<ImageView>(R.id.iv_order_detail_order_item_image)
            val name = view.findViewById<TextView>(R.id.tv_order_detail_order_item_name)
            val option = view.findViewById<TextView>(R.id.tv_order_detail_order_item_option)
            val price = view.findViewById<TextView>(R.id.tv_order_detail_order_item_price)
            val originPrice =
                view.findViewById<TextView>(R.id.tv_order_detail_order_item_origin_price)
            val goods =
                view.findViewById<ConstraintLayout>(R.id.cl_order_detail_goods_item)
            val orderStatus =
                view.findViewById<TextView>(R.id.tv_order_detail_order_item_order_status)
            goods.clickDelay {
                SchemeUtil.openWebViewOrScheme(this@DrinkOrderDetailActivity, data.redirect_url, null)
            }
            name.text = data.goods_name

            val stringBuilder = StringBuilder()
            // SKU properties are joined with three spaces and no trailing separator. For example,
            // ["Large", "Less ice"] becomes "Large   Less ice", and an empty list gives an empty
            // string.
            for (i in data.sku_props.indices) {
                stringBuilder.append(data.sku_props[i])
                if (i != data.sku_props.size - 1) {
                    stringBuilder.append("   ")
                }
            }
            price.text = String.format(getString(R.string.amount), data.sku_final_price)
            // The shopping quantity is written into the originPrice view.
            originPrice.text = data.shopping_quantity.toString()
            option.text = "$stringBuilder"
            ImageUtil.showImageView(this, image, data.sku_image_info.image_middle)
            ll_order_detail_goods_container.addView(view)
            orderStatus.text = data.after_sale_status_text

        }
    }

    /**
     * The invoice card is hidden when invoice_id is null or empty. Otherwise it shows a header row
     * built from the amount-row layout, followed by one row per invoice_detail entry.
     */
    private fun showInvoiceInfo(invoiceInfo: DrinkInvoiceInfo) {
        if (invoiceInfo.invoice_id.isNullOrEmpty()) {
            cl_order_detail_invoice.visibility = View.GONE
            return
        }
        cl_order_detail_invoice.visibility = View.VISIBLE
        ll_order_detail_invoice_container.removeAllViews()
        // The divider and the check link are visible only when status is exactly the string "1";
        // the link opens invoice_url.
        view_order_detail_invoice_div.visibility =
            if (invoiceInfo.status == "1") View.VISIBLE else View.GONE
        tv_order_detail_invoice_check.visibility =
            if (invoiceInfo.status == "1") View.VISIBLE else View.GONE
        tv_order_detail_invoice_check.text = invoiceInfo.success_text
        tv_order_detail_invoice_check.clickDelay {
            SchemeUtil.openWebViewOrScheme(this@DrinkOrderDetailActivity, invoiceInfo.invoice_url)
        }
        val view = LayoutInflater.from(this).inflate(
            R.layout.order_detail_amount_info_item,
            ll_order_detail_amount_info_container, false
        )
        val key = view.findViewById<TextView>(R.id.tv_order_detail_amount_info_item_key)
        val amount = view.findViewById<TextView>(R.id.tv_order_detail_amount_info_item_amount)
        val icon = view.findViewById<ImageView>(R.id.iv_order_detail_amount_info_item_icon)
        val iconLayout = view.findViewById<View>(R.id.view_order_detail_amount_info_item_icon_click)
        // The amount-row layout is reused for the header, so its info icon and click area are
        // hidden and the row gets a 10 dp bottom margin.
        icon.visibility = View.GONE
        iconLayout.visibility = View.GONE
        key.text = invoiceInfo.status_title
        amount.text = invoiceInfo.status_text
        (view.layoutParams as ViewGroup.MarginLayoutParams).also { params ->
            params.bottomMargin = DensityUtil.dip2px(this, 10)
        }
        ll_order_detail_invoice_container.addView(view)


        invoiceInfo.invoice_detail.forEach { info ->
            val itemView = LayoutInflater.from(this).inflate(
                R.layout.order_detail_order_info_item,
                ll_order_detail_invoice_container, false
            )

            val keyView = itemView.findViewById<TextView>(R.id.tv_order_detail_order_info_item_key)
            val valueView =
                itemView.findViewById<TextView>(R.id.tv_order_detail_order_info_item_value)
            val copy = itemView.findViewById<TextView>(R.id.tv_order_detail_order_info_item_copy)
            // The order-info row layout is reused here with its copy action always hidden, and its
            // value view gets a 2 dp start margin.
            copy.visibility = View.GONE
            keyView.text = info.content_title
            valueView.text = info.content_desc
            (valueView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                setMarginStart(DensityUtil.dip2px(this@DrinkOrderDetailActivity, 2))
            }
            ll_order_detail_invoice_container.addView(itemView)
        }

    }

    /**
     * Resizes the ImageView in place to the icon's dp width and height, then loads the icon's URL
     * into it.
     */
    private fun showIcon(icon: Icon, imageView: ImageView) {
        imageView.layoutParams.apply {
            width = DensityUtil.dip2px(this@DrinkOrderDetailActivity, icon.image_width)
        }
        imageView.layoutParams.apply { height = DensityUtil.dip2px(this@DrinkOrderDetailActivity, icon.image_height) }
        ImageUtil.showImageView(this, imageView, icon.image_url)
    }

    companion object {
        private const val ORDER_ID_EXTRA = "order_id"
        private const val ORDER_TYPE_EXTRA = "order_type"

        /**
         * Both overloads start this page with an order id; this one also stores the order type
         * extra.
         */
        fun open(context: Context, orderId: String, orderType: String) {
            val intent = Intent(context, DrinkOrderDetailActivity::class.java)
            intent.putExtra(ORDER_ID_EXTRA, orderId)
            intent.putExtra(ORDER_TYPE_EXTRA, orderType)
            context.startActivity(intent)
        }

        fun open(context: Context, orderId: String) {
            val intent = Intent(context, DrinkOrderDetailActivity::class.java)
            intent.putExtra(ORDER_ID_EXTRA, orderId)
            context.startActivity(intent)
        }
    }


    /**
     * These button_type strings select the bottom buttons built in showBottom.
     */
    private val deleteOrder = "delete_order"
    private val pay = "pay"
    private val cancelOrder = "cancel_order"
    private val receiveOrder = "receive_order"

    /**
     * These button_style_type values decide the button layout in getBtn, where only the positive
     * value is compared.
     */
    private val positiveBtnStyle = 1
    private val negativeBtnStyle = 2

    /**
     * These text_type codes select the formatting of price and delivery rows in showAmountInfo and
     * showDeliveryInfo.
     */
    private val plusAmountType = 3
    private val minusAmountType = 4
    private val amountType = 2
    private val textType = 1

    override fun getViewPage() = R.layout.drink_order_detail_activity
}
