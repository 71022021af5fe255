/*
 * Builds and refreshes a drink order confirmation screen. It reads a JSON list of SKU items from
 * the launching Intent, asks OrderConfirmViewModel for a confirmation response, and renders goods,
 * take-or-give mode, address, packing, arrival time, price rows and totals from that response.
 * Changes to quantity, mode, packing or address rewrite the shared fields skuItems, addressId,
 * express_type or need_packing and then request the confirmation again. The observer of that
 * request calls setData once more, so setData must be safe to run many times. EventBus
 * registration in initPage is paired with unregistration in onDestroy.
 */
package com.quanedex.xiaozhuo.ui.order

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.GsonUtils
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.address.AddAddressActivity
import com.quanedex.xiaozhuo.ui.address.AddressListActivity
import com.quanedex.xiaozhuo.ui.address.bean.AddressItem
import com.quanedex.xiaozhuo.ui.juicemenu.SkuOrderItem
import com.quanedex.xiaozhuo.ui.order.bean.OrderDrinkConfirmBean
import com.quanedex.xiaozhuo.ui.order.bean.PlanArriveTimeInfoItem
import com.quanedex.xiaozhuo.ui.order.bean.Valid
import com.quanedex.xiaozhuo.ui.order.pay.OrderPayDialogActivity
import com.quanedex.xiaozhuo.ui.shoppingcart.vo.ShoppingCartVOViewModel
import com.quanedex.xiaozhuo.utils.MyImageSpan
import kotlinx.android.synthetic.main.activity_order_confirm_drink.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderConfirmDrinkActivity : BaseActivity() {

    /**
     * JSON array of {quantity, sku_id} objects sent with every confirmation request. It stays
     * empty when the Intent has no SKU_ITEMS extra, and refreshState parses, edits and rewrites
     * it.
     */
    var skuItems = ""
    /**
     * Rebuilt by each setData from the goods list the server returns, not from skuItems.
     */
    var skuCreateItems = ""
    var isOfflineStore = ""
    var orderId = ""
    var pay_success_url = ""
    var pay_fail_url = ""
    var addressId = ""
    /**
     * Sent with each confirmation request. setTake sets it to "1" and setGive sets it to "5".
     */
    var express_type = "1"
    /**
     * "1" or "0". The packing checkbox sets it, setTake resets it to "0" and setGive forces it to
     * "1".
     */
    var need_packing = "0"
    var payable_amount = ""
    /**
     * In refreshState, a clamped quantity equal to this value removes the SKU from skuItems
     * instead of updating it.
     */
    private var mMinCount = 0
    private var mMaxCount = Int.MAX_VALUE
    lateinit var commonDialog: CommonDialog
    lateinit var mViewModel: OrderConfirmViewModel
    /**
     * Points at the arrival option list from the latest rendered response. showInvitation changes
     * isCheck and isCheckId on these items in place.
     */
    var planArriveList: List<PlanArriveTimeInfoItem>? = null
    /**
     * True after setGive and false after setTake. setData uses it to choose between the address
     * section and the packing row, and passes it to the goods adapter.
     */
    var isGive = false
    private var orderConfirmGoodsAdapter: OrderConfirmGoodsAdapter? = null
    /**
     * Set after the first successful response. From then on the failed observer always hides the
     * failure view.
     */
    private var isShow = false
    /**
     * Makes setData apply the server's default take/give selection only once. setTake and setGive
     * each issue a new request whose response calls setData again, so without this flag every
     * render could trigger another request, and later renders would override the user's choice.
     */
    private var isCheckout = false
    /**
     * Latest response with error_code 0. setData, refreshState and the delegated click and
     * observer classes read it.
     */
    internal var data : OrderDrinkConfirmBean? = null
    companion object {
        private const val SKU_ITEMS = "sku_items"
        private const val IS_OFFLINE_STORE = "is_offline_store"
        /**
         * isOfflineStore arrives as an Int but is stored as a String extra, which is why initPage
         * reads it with getStringExtra.
         */
        fun open(context: Context, skuItems: String, isOfflineStore: Int) {
            val intent = Intent(context, OrderConfirmDrinkActivity::class.java)
            intent.putExtra(SKU_ITEMS, skuItems)
            intent.putExtra(IS_OFFLINE_STORE, isOfflineStore.toString())
            context.startActivity(intent)
        }
    }
    override fun getViewPage(): Int = R.layout.activity_order_confirm_drink


    override fun getLifecycleObserver(): LifecycleObserver? = null

    override fun initPage() {
        hideSoftInputOutsideEditText()
        // Needed so onEvent receives AddressItem posts. onDestroy unregisters this.
        EventBus.getDefault().register(this)
        // Dismissed by either the confirmation observer or the mFinishLoad observer.
        showLoadingDialog()
        // The null checks keep the empty-string defaults when an extra is missing.
        if (intent.getStringExtra(SKU_ITEMS) != null){
            skuItems = intent.getStringExtra(SKU_ITEMS)
        }
        if (intent.getStringExtra(IS_OFFLINE_STORE) != null){
            isOfflineStore = intent.getStringExtra(IS_OFFLINE_STORE)
        }

        // Scoped to this activity. Every request below goes through this instance, and the
        // observers registered next receive the results.
        mViewModel = ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory.getInstance(
                application
            )
        ).get(OrderConfirmViewModel::class.java)

        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setBackgroundColor(Color.WHITE)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }

        tv_common_toolbar_subtitle.visibility = View.GONE
        tv_common_toolbar_title.visibility = View.VISIBLE
        tv_common_toolbar_function.visibility = View.GONE
        tv_common_toolbar_title.text = "订单确认"

        // A success replaces data and re-renders. A non-zero error_code leaves the previous screen
        // as it is and only shows the message as a toast.
        mViewModel.orderDrinkConfirmData.observe(this, Observer {
            dismissLoadingDialog()
            if (it.error_code == 0) {
                data = it
                setData(it)
                isShow = true
            } else {
                if (!TextUtils.isEmpty(it.message.toString())) {
                    ToastUtil.show(this, it.message.toString())
                }
            }
        })
        // Order creation results are handled by CreateOrderObserver, which holds a reference to
        // this activity.
        mViewModel.orderCreateData.observe(this, CreateOrderObserver(this))
        // Retry button inside the failure view. It repeats the request with the current fields and
        // does nothing while skuItems is empty.
        tv_confirm_drink_reload.clickDelay {
            if (!TextUtils.isEmpty(skuItems)){
                mViewModel.requestOrderDrinkConfirm(skuItems, addressId,express_type,need_packing)
            }
        }

        // Tapping anywhere on the packing row clicks the checkbox, so the checkbox handler below
        // runs.
        rl_drink_packing.clickDelay {
            cb_order_confirm_drind.performClick()
        }
        // The failure view can appear only before the first success, because isShow is never
        // reset.
        mViewModel.failed.observe(this, Observer {
            if (it && !isShow){
                ll_confirm_drink_failed.visibility = View.VISIBLE
            }else{
                ll_confirm_drink_failed.visibility = View.GONE
            }
        })

        mViewModel.mFinishLoad.observe(this, Observer {
            dismissLoadingDialog()
        })
        // The first request uses an empty addressId and the default "1"/"0" mode and packing
        // values.
        mViewModel.requestOrderDrinkConfirm(skuItems, addressId,express_type,need_packing)
        // Placing the order is delegated to OrderConfirmClickAction. That is why data and the URL
        // fields are not private.
        tv_confirm_drink_place_order.clickDelay(OrderConfirmClickAction(this))
        rl_drink_confirm_invitation.clickDelay {
            showInvitation()
        }

        // need_packing is derived from the checkbox state at click time and then sent with a fresh
        // request.
        cb_order_confirm_drind.clickDelay {
            showLoadingDialog()
            need_packing = if (cb_order_confirm_drind.isChecked) "1" else "0"
            mViewModel.requestOrderDrinkConfirm(skuItems, addressId,express_type,need_packing)
        }

        // The icon and the label for each mode share one handler, so both behave the same.
        cb_drink_take.clickDelay {
            showLoadingDialog()
            setTake()
        }
        tv_drink_take.clickDelay {
            showLoadingDialog()
            setTake()
        }
        cb_drink_give.clickDelay {
            showLoadingDialog()
            setGive()
        }
        tv_drink_give.clickDelay {
            showLoadingDialog()
            setGive()
        }
    }

    /**
     * Renders one confirmation response. The observer assigns the field data before calling this,
     * so the parameter and this.data are the same object. Goods go to a single reused adapter. The
     * mode, address, arrival, packing, alert, help, price-row and total sections are then shown or
     * hidden from the response. Any view listeners set here are replaced on the next render.
     */
    private fun setData(it: OrderDrinkConfirmBean) {
        // The first call creates the adapter and its layout manager. Later calls only swap the
        // data and the give flag. The `!!` throws when goods_sku_info is null.
        orderConfirmGoodsAdapter?.also {
            it.setData(this.data?.data?.goods_sku_info!!)
            orderConfirmGoodsAdapter!!.setIsGive(isGive)
            orderConfirmGoodsAdapter!!.notifyDataSetChanged()
        }?: kotlin.run {
            orderConfirmGoodsAdapter = OrderConfirmGoodsAdapter(this)
            orderConfirmGoodsAdapter?.setData(this.data?.data?.goods_sku_info!!)
            orderConfirmGoodsAdapter?.setIsGive(isGive)
            rv_order_drink_confirm.layoutManager = LinearLayoutManager(this)
            rv_order_drink_confirm.adapter = orderConfirmGoodsAdapter
        }
        // For +/- taps the adapter passes the current count, so the new value is computed here;
        // for example, quantity 2 with isAdd false gives 1. Values typed into the edit text are
        // passed on unchanged.
        orderConfirmGoodsAdapter?.confirmGoodsCallBack = object : OrderConfirmGoodsAdapter.ConfirmGoodsCallBack {
            override fun callBack(isAdd: Boolean, p: Int, quantity: Int, skuId: String) {
                val qua = if (isAdd) quantity + 1 else quantity - 1
                refreshState(p, qua, skuId)
            }

            override fun callEditTextBack(p: Int, quantity: Int, skuId: String) {
                refreshState(p, quantity, skuId)
            }
        }

        tv_packing_price.visibility = View.GONE
        val drinkCreateInfoList = mutableListOf<SkuOrderItem>()
        this.data?.data?.goods_sku_info!!.forEach {
            drinkCreateInfoList.add(SkuOrderItem(it?.quantity.toString(), it?.sku_id!!))
        }
        skuCreateItems = GsonUtils.toJson(drinkCreateInfoList)

        // Expects at least two entries: index 0 drives the take label and setTake, index 1 drives
        // the give label and setGive.
        if (this.data?.data?.express_type_info != null) {
            if (!TextUtils.isEmpty(this.data?.data?.express_type_info?.title)) {
                tv_drink_dining_style_title.text = this.data?.data?.express_type_info?.title
                tv_drink_take.text = this.data?.data?.express_type_info?.list?.get(0)?.text
                tv_drink_give.text = this.data?.data?.express_type_info?.list?.get(1)?.text
                if (!isCheckout){
                    if (this.data?.data?.express_type_info?.list?.get(0)?.selected == 1){
                        setTake()
                    }
                    if (this.data?.data?.express_type_info?.list?.get(1)?.selected == 1){
                        setGive()
                    }
                    isCheckout = true
                }
                rl_drink_dining_style.visibility = View.VISIBLE
            }else{
                rl_drink_dining_style.visibility = View.GONE
            }
        }else{
            rl_drink_dining_style.visibility = View.GONE
        }

        // In give mode a non-empty mobile counts as having an address. Otherwise placeholder texts
        // ask the user to add one.
        if (isGive) {
            if (!TextUtils.isEmpty(it.data?.address_info?.mobile)) {
                addressId = it.data?.address_info?.address_id!!
                tv_drink_confirm_address.setPadding(DensityUtil.dip2px(this,32),0,0,0)
                tv_drink_confirm_name.setPadding(DensityUtil.dip2px(this,32),0,0,0)
                img_drink_confirm_location.visibility = View.VISIBLE
                tv_drink_confirm_phone.visibility = View.VISIBLE
                tv_drink_confirm_phone.text = it.data?.address_info?.mobile
                tv_drink_confirm_name.text = it.data?.address_info?.receiver
                // City is skipped when it equals the province. For example, province "A", city
                // "A", district "B" and street "C" produce "ABC".
                val address = "${it.data?.address_info?.province}${if (it.data?.address_info?.city == it.data?.address_info?.province) "" else it.data?.address_info?.city}${it.data?.address_info?.district}${it.data?.address_info?.street}"
                tv_drink_confirm_address.text = address
                // An address marked support_delivery 0 that also has an explanation text is greyed
                // out, and the text is shown below it.
                if (it.data?.address_info?.support_delivery == 0 && !TextUtils.isEmpty(it.data?.address_info?.support_delivery_text)) {
                    tv_drink_confirm_support_delivery.text = it.data?.address_info?.support_delivery_text
                    tv_drink_confirm_support_delivery.visibility = View.VISIBLE
                    tv_drink_confirm_name.setTextColor(resources.getColor(R.color.common_999999))
                    tv_drink_confirm_phone.setTextColor(resources.getColor(R.color.common_999999))
                    tv_drink_confirm_address.setTextColor(resources.getColor(R.color.common_999999))
                }else{
                    tv_drink_confirm_support_delivery.visibility = View.GONE
                    tv_drink_confirm_name.setTextColor(resources.getColor(R.color.common_333333))
                    tv_drink_confirm_phone.setTextColor(resources.getColor(R.color.common_333333))
                    tv_drink_confirm_address.setTextColor(resources.getColor(R.color.common_666666))
                }
                rl_drink_confirm_address.clickDelay {
                    AddressListActivity.openForResultOrderConfirm(this@OrderConfirmDrinkActivity, addressId, data?.data?.type!!)
                }
            }else{
                tv_drink_confirm_support_delivery.visibility = View.GONE
                tv_drink_confirm_address.setPadding(DensityUtil.dip2px(this,15),0,0,0)
                tv_drink_confirm_name.setPadding(DensityUtil.dip2px(this,15),0,0,0)
                img_drink_confirm_location.visibility = View.GONE
                tv_drink_confirm_phone.visibility = View.GONE
                tv_drink_confirm_name.text = it.data?.page_config?.address_title
                tv_drink_confirm_address.text = it.data?.page_config?.address_placeholder
                rl_drink_confirm_address.clickDelay {
                    val intent = Intent(this@OrderConfirmDrinkActivity, AddAddressActivity::class.java)
                    intent.putExtra("type", "1")
                    intent.putExtra("order_type", data?.data?.type!!)
                    startActivityForResult(intent, AddressListActivity.ORDER_CONFIRM_ADDRESS)
                }
            }
            rl_drink_confirm_address.visibility = View.VISIBLE
            // Only the look of the button changes with can_create_delivery_order. Its click
            // handler is set once in initPage.
            if (this.data?.data?.can_create_delivery_order!=1){
                tv_confirm_drink_place_order.background = resources.getDrawable(R.drawable.bg_e9_radius4)
                tv_confirm_drink_place_order.setTextColor(resources.getColor(R.color.common_999999))
            }else{
                tv_confirm_drink_place_order.background = resources.getDrawable(R.drawable.btn_main_color_r_4)
                tv_confirm_drink_place_order.setTextColor(resources.getColor(R.color.white))
            }
        }else{
            rl_drink_confirm_address.visibility = View.GONE
            tv_confirm_drink_place_order.background = resources.getDrawable(R.drawable.btn_main_color_r_4)
            tv_confirm_drink_place_order.setTextColor(resources.getColor(R.color.white))
        }
        // Each render preselects the first option of the list just received and points
        // planArriveList at that list.
        if (this.data?.data?.plan_arrive_time_info?.list != null && this.data?.data?.plan_arrive_time_info?.list?.size!! > 0){
            rl_drink_confirm_invitation.visibility = View.VISIBLE
            planArriveList = this.data?.data?.plan_arrive_time_info?.list
            tv_drink_confirm_invitation.text = this.data?.data?.plan_arrive_time_info?.list?.get(0)?.text
            this.data?.data?.plan_arrive_time_info?.list?.get(0)?.isCheck = true
            this.data?.data?.plan_arrive_time_info?.list?.get(0)?.isCheckId = true

        }else{
            rl_drink_confirm_invitation.visibility = View.GONE
        }
        if (!isGive){
            // The packing row appears only in take mode. A null packing_quantity also passes this
            // check, because null != 0.
            if (this.data?.data?.packing_info?.packing_quantity!=0){
                tv_packing_price_title.text = this.data?.data?.packing_info?.title
                rl_drink_packing.visibility = View.VISIBLE
            }else{
                rl_drink_packing.visibility = View.GONE
            }
        }else{
            rl_drink_packing.visibility = View.GONE
        }

        // The dialog is shown on every render whose response carries a titled alert. `dialog` is
        // declared first so the button lambda can dismiss it.
        if (this.data?.data?.delivery_alert_info!=null){
            if (!TextUtils.isEmpty(this.data?.data?.delivery_alert_info?.title)){
                var dialog : Dialog? = null
                dialog = CommonDialog.Builder(this)
                    .title(this.data?.data?.delivery_alert_info?.title!!, resources.getColor(R.color.common_333333),true)
                    .content(this.data?.data?.delivery_alert_info?.desc!!, resources.getColor(R.color.common_333333))
                    .leftBtn(this.data?.data?.delivery_alert_info?.button_text!!, resources.getColor(R.color.main_color), resources.getColor(R.color.white)) {
                        dialog?.dismiss()
                    }
                    .build()
                dialog?.show()
            }
        }
        if (!TextUtils.isEmpty(this.data?.data?.delivery_help_info?.help_text)){
            // The trailing space is the character the image span replaces. The text is set only
            // when the drawable callback runs, after the bounds are sized in dp from the response.
            val help_text = this.data?.data?.delivery_help_info?.help_text + " "
            val msp = SpannableString(help_text)
            ImageUtil.getDrawable(this, this.data?.data?.delivery_help_info?.help_image_info?.image_url) {
                it.setBounds(
                    0,
                    0,
                    DensityUtil.dip2px(this, this.data?.data?.delivery_help_info?.help_image_info?.width!!),
                    DensityUtil.dip2px(this, this.data?.data?.delivery_help_info?.help_image_info?.height!!)
                )
                msp.setSpan(
                    MyImageSpan(it),
                    msp.length - 1,
                    msp.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tv_drink_confirm_delivery.text = msp
            }
            tv_drink_confirm_delivery.visibility = View.VISIBLE
            // Clicks on the help text are delegated to OrderConfirmDrinkSetDataLambda.
            tv_drink_confirm_delivery.clickDelay(OrderConfirmDrinkSetDataLambda(this))
        }else{
            tv_drink_confirm_delivery.visibility = View.GONE
        }

        // Rows are rebuilt from scratch, so removeAllViews prevents duplicates across renders. The
        // last row hides its divider.
        if (it.data?.order_text_list != null && it.data?.order_text_list?.size != 0) {
            ll_order_text_list.removeAllViews()
            for (i in 0 until it.data?.order_text_list?.size!!) {
                val view = LayoutInflater.from(this).inflate(R.layout.layout_order_confirm_text, ll_order_text_list, false)
                val tv_text = view.findViewById<TextView>(R.id.tv_confirm_text)
                val tv_value = view.findViewById<TextView>(R.id.tv_confirm_value)
                val img_icon = view.findViewById<ImageView>(R.id.img_confirm_icon)
                val view9 = view.findViewById<View>(R.id.order_confirm_text_lineview)
                if (i == it.data?.order_text_list?.size!! - 1){
                    view9.visibility = View.GONE }else{view9.visibility = View.VISIBLE
                }
                tv_text.text = it.data?.order_text_list?.get(i)?.title
                // Types 2, 3 and 4 wrap the text in the amount, plus_amount and minus_amount
                // formats. Other types leave the value unset, and a non-empty arrive_pay_text
                // replaces any value.
                if (it.data?.order_text_list?.get(i)?.text_type == 1) {
                    tv_value.text = it.data?.order_text_list?.get(i)?.text
                } else if (it.data?.order_text_list?.get(i)?.text_type == 2) {
                    tv_value.text = String.format(getString(R.string.amount), it.data?.order_text_list?.get(i)?.text)
                } else if (it.data?.order_text_list?.get(i)?.text_type == 3) {
                    tv_value.text = String.format(getString(R.string.plus_amount), it.data?.order_text_list?.get(i)?.text)
                } else if (it.data?.order_text_list?.get(i)?.text_type == 4) {
                    tv_value.text = String.format(getString(R.string.minus_amount), it.data?.order_text_list?.get(i)?.text)
                }
                if (!TextUtils.isEmpty(it.data?.order_text_list?.get(i)?.arrive_pay_text)) {
                    tv_value.text = it.data?.order_text_list?.get(i)?.arrive_pay_text
                }
                if (!TextUtils.isEmpty(it.data?.order_text_list?.get(i)?.title_desc?.icon?.image_url)) {
                    ImageUtil.showImageView(this, img_icon, it.data?.order_text_list?.get(i)?.title_desc?.icon?.image_url)
                }
                ll_order_text_list.addView(view)

                // Title and content are captured per row, so each icon opens its own popup. A tap
                // does nothing if either is null.
                val title = it.data?.order_text_list?.get(i)?.title_desc?.title
                val content = it.data?.order_text_list?.get(i)?.title_desc?.text
                img_icon.clickDelay {
                    if (content != null && title != null){
                        showPop(title,content,this@OrderConfirmDrinkActivity)
                    }
                }
            }
            ll_order_text_list.visibility = View.VISIBLE
        } else {
            ll_order_text_list.visibility = View.GONE
        }
        // Payable amount, goods amount and the page_config labels are reapplied on each render.
        tv_confirm_drink_total_price.text = String.format(getString(R.string.amount),this.data?.data?.amount_info?.payable_amount)
        tv_drink_total_price.text = String.format(getString(R.string.amount),this.data?.data?.amount_info?.goods_amount)
        tv_drink_payable_amount.text = this.data?.data?.page_config?.total_text
        tv_confirm_payable_amount.text = this.data?.data?.page_config?.payable_amount_text
        tv_confirm_drink_place_order.text = this.data?.data?.page_config?.button_text

        // The pre-sell row is made visible only when the response has a non-empty title.
        if (this.data?.data?.flower_pre_sell != null ) {
            if (!this.data?.data?.flower_pre_sell?.title.isNullOrEmpty()){
                rl_drink_pre_sell.visibility=View.VISIBLE
                tv_pre_sell_title.text = this.data?.data?.flower_pre_sell?.title
                tv_pre_sell_desc.text = this.data?.data?.flower_pre_sell?.desc
            }
        }
    }

    /**
     * Clamps the requested quantity, finds the SKU in skuItems by id, then either removes it or
     * stores the new count, and re-requests the confirmation. p indexes the server goods list and
     * is used only for the stock lookup. For example, stock 150 with a request of 120 gives 99,
     * stock 5 with 7 gives 5, and 0 removes the item while mMinCount is 0.
     */
    private fun refreshState(p : Int, quantity :Int, skuId: String){
        // Quantity is capped by the stock of the sku, and never above 99
        var qua = quantity
        qua = if (quantity > if (data?.data?.goods_sku_info?.get(p)?.sku_repertory!! > 99) 99 else data?.data?.goods_sku_info?.get(p)?.sku_repertory!!) {
            if (data?.data?.goods_sku_info?.get(p)?.sku_repertory!! > 99) 99 else data?.data?.goods_sku_info?.get(p)?.sku_repertory!!
        } else {
            quantity
        }
        // The position is looked up in skuItems by skuId, because p refers to the server list, not
        // to this list.
        var index = -1
        val skuItemsList = GsonUtils.fromJson<MutableList<SkuItem>>(
            skuItems,
            object : TypeToken<List<SkuItem>>() {}.type
        )
        for ((n, item) in skuItemsList.withIndex()) {
            if (item.sku_id == skuId) {
                index = n
                break
            }
        }
        if (qua == mMinCount) {
            skuItemsList.removeAt(index)
        } else {
            skuItemsList[index].quantity = qua.toString()
        }
        // Removing the last SKU closes the screen without sending another request.
        if (skuItemsList.size == 0) {
            finish()
            return
        }
        skuItems = GsonUtils.toJson(skuItemsList)
        mViewModel.requestOrderDrinkConfirm(skuItems, addressId,express_type,need_packing)
    }

    /**
     * Matches the JSON shape of skuItems. The quantity is kept as a String.
     */
    class SkuItem constructor(var quantity: String, var sku_id: String)

    /**
     * Results that come back without an Intent are ignored. A payment result always posts
     * EmptyCartEvent, opens pay_success_url or pay_fail_url, and finishes the screen. An address
     * result stores the new address id and re-requests the confirmation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == OrderPayDialogActivity.REQUEST_CODE_PAY) {
                EventBus.getDefault().post(EmptyCartEvent(true))
                // A missing error_code defaults to 0, which takes the success path. Code 4111059
                // is handled the same way as 0.
                if (data.getIntExtra("error_code", 0) == 4111059 || data.getIntExtra("error_code", 0) == 0) {
                    SchemeUtil.openWebViewOrScheme(this,pay_success_url,null)
                } else {
                    if (data.getBooleanExtra("is_cancel", true)){
                        SchemeUtil.openWebViewOrScheme(this,pay_fail_url,null)
                    }else{
                        SchemeUtil.openWebViewOrScheme(this,pay_fail_url,null)
                    }
                }
                finish()
            } else if (requestCode == AddressListActivity.ORDER_CONFIRM_ADDRESS) {
                var addressItem = data.getSerializableExtra("addressItem") as AddressItem
                addressId = addressItem?.address_id.toString()
                showLoadingDialog()
                mViewModel.requestOrderDrinkConfirm(skuItems, addressId,express_type,need_packing)
            } else if (requestCode == AddressListActivity.ORDER_CONFIRM_ADDRESS) {
                var addressItem = data.getSerializableExtra("addressItem") as AddressItem
                addressId = addressItem?.address_id.toString()
                showLoadingDialog()
                mViewModel.requestOrderDrinkConfirm(skuItems, addressId,express_type,need_packing)
            }
        }
    }

    /**
     * Another screen can post an AddressItem instead of returning a result. It updates addressId
     * and refreshes the same way as an address result.
     */
    @Subscribe
    fun onEvent(address: AddressItem) {
        addressId = address.address_id.toString()
        showLoadingDialog()
        mViewModel.requestOrderDrinkConfirm(skuItems, addressId,express_type,need_packing)
    }

    /**
     * The fields change before the request so it carries the take values. The icons and colors
     * switch right away, before the response arrives.
     */
    private fun setTake(){
        isGive = false
        express_type = "1"
        need_packing = "0"
        cb_order_confirm_drind.isChecked = false
        mViewModel.requestOrderDrinkConfirm(skuItems, addressId,express_type,need_packing)
        cb_drink_take.setImageDrawable(resources.getDrawable(R.drawable.icon_cart_selector_selected))
        tv_drink_take.setTextColor(resources.getColor(R.color.common_333333))
        cb_drink_give.setImageDrawable(resources.getDrawable(R.drawable.icon_cart_selector_default))
        tv_drink_give.setTextColor(resources.getColor(R.color.common_999999))
    }

    /**
     * Forces need_packing to "1" and unchecks the checkbox, while the packing row stays hidden in
     * give mode.
     */
    private fun setGive(){
        isGive = true
        express_type = "5"
        need_packing = "1"
        mViewModel.requestOrderDrinkConfirm(skuItems, addressId,express_type,need_packing)
        cb_drink_give.setImageDrawable(resources.getDrawable(R.drawable.icon_cart_selector_selected))
        tv_drink_give.setTextColor(resources.getColor(R.color.common_333333))
        cb_drink_take.setImageDrawable(resources.getDrawable(R.drawable.icon_cart_selector_default))
        tv_drink_take.setTextColor(resources.getColor(R.color.common_999999))
        cb_order_confirm_drind.isChecked = false
    }
    /**
     * Shows a bottom popup of planArriveList and returns early when there is no list. Taps move
     * isCheck to the tapped row only. Confirm copies the checked entry's text to the label and
     * sets its isCheckId. Cancel just dismisses, keeping whatever isCheck changes were made.
     */
    private fun showInvitation() {
        planArriveList ?: return

        var popupWindow:PopupWindow? = null

        val popupView = layoutInflater.inflate(R.layout.layout_invitation_date_dialog, null)
        val tv_dialog_leftbtn = popupView.findViewById<TextView>(R.id.tv_dialog_leftbtn)
        val tv_dialog_rightbtn = popupView.findViewById<TextView>(R.id.tv_dialog_rightbtn)
        val rv_invitation_date = popupView.findViewById<RecyclerView>(R.id.rv_invitation_date)
        val rl_invitation = popupView.findViewById<RelativeLayout>(R.id.rl_invitation)
        val params  = rl_invitation.layoutParams
        // The content area of the list is fixed at 180dp.
        params.height = DensityUtil.dip2px(this,180)
        val invitationAdapter = DrinkInvitationAdapter(this)
        invitationAdapter.setData(planArriveList!!)
        rv_invitation_date.layoutManager = LinearLayoutManager(this)
        rv_invitation_date.adapter = invitationAdapter
        invitationAdapter.invitationCallBack = object : DrinkInvitationAdapter.InvitationCallBack{
            override fun callBack(p: Int) {
                for (n in planArriveList!!.indices){
                    planArriveList?.get(n)?.also {
                        it.isCheck = n == p
                    }
                }
                invitationAdapter.notifyDataSetChanged()
            }
        }
        val parent = layoutInflater.inflate(R.layout.mine_fragment, null)
        if (popupWindow == null) {
            popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popupWindow.animationStyle = R.style.animTranslate
            popupWindow.isOutsideTouchable = true
        }
        if (popupWindow.isShowing)
            popupWindow.dismiss()
        else {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        }
        // Dims the activity window to 0.6 alpha while the popup shows. The dismiss listener
        // restores it to 1.
        darkenBackground(0.6f,this)
        popupWindow.setOnDismissListener { darkenBackground(1f,this) }
        tv_dialog_leftbtn.clickDelay {
            popupWindow?.dismiss()
        }
        tv_dialog_rightbtn.clickDelay {
            for (p in planArriveList!!.indices) {
                if (planArriveList!![p].isCheck) {
                    tv_drink_confirm_invitation.text = planArriveList?.get(p)?.text
                    planArriveList?.get(p)?.isCheckId = true
                }
            }
            popupWindow?.dismiss()
        }
    }

    /**
     * Turns each Valid into a BuyInfo and serializes the list. sku_id goes through toString, and a
     * null quantity throws at `!!`.
     */
    internal fun getBuyInfoJson(mutableList: MutableList<Valid>): String {
        val buyInfoList = mutableListOf<ShoppingCartVOViewModel.BuyInfo>()
        for (i in mutableList.indices) {
            buyInfoList.add(
                ShoppingCartVOViewModel.BuyInfo(
                    mutableList[i].sku_id.toString(),
                    mutableList[i].quantity!!
                )
            )
        }
        return GsonUtils.toJson(buyInfoList)
    }

    /**
     * Shows a bottom popup with one price row's title and description. context must be an
     * AppCompatActivity, or the cast throws.
     */
    fun showPop(title : String,content: String,context: Context){

        var popupWindow:PopupWindow? = null
        val popupView = (context as AppCompatActivity).layoutInflater.inflate(R.layout.layout_order_text_dialog, null)
        val img_close = popupView.findViewById<ImageView>(R.id.iv_order_dialog_close)
        val tv_dialog_title = popupView.findViewById<TextView>(R.id.tv_order_dialog_title)
        val tv_dialog_content = popupView.findViewById<TextView>(R.id.tv_order_dialog_content)
        tv_dialog_title.text = title
        tv_dialog_content.text = content
        val parent = context.layoutInflater.inflate(R.layout.activity_order_confirm, null)
        if (popupWindow == null) {
            popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popupWindow.animationStyle = R.style.animTranslate
            popupWindow.isOutsideTouchable = true
        }
        if (popupWindow.isShowing)
            popupWindow.dismiss()
        else {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        }
        darkenBackground(0.6f,context)
        popupWindow.setOnDismissListener { darkenBackground(1f,context) }
        img_close.clickDelay {
            popupWindow?.dismiss()
        }
    }

    /**
     * Changes the window alpha through its attributes. Assigning the attributes back is what
     * applies the change. context must be an AppCompatActivity.
     */
    private fun darkenBackground(bgcolor: Float, context: Context?) {
        val lp = (context as AppCompatActivity).window.attributes
        lp.alpha = bgcolor
        context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        context.window.attributes = lp
    }
    /**
     * Unregisters so AddressItem posts stop reaching this activity after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
