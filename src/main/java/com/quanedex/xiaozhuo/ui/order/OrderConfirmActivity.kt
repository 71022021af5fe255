/*
 * Runs the order confirmation screen: it loads a quote for the items passed in the launching
 * intent, renders it, lets the user pick delivery mode, address and pickup time, then creates the
 * order and routes the payment result. Control starts in initPage, which reads the extras, fires a
 * normal or "higo" confirm request on OrderConfirmViewModel and observes its LiveData. Each
 * successful response goes through setData, which fills every section and, for higo orders,
 * rewrites skuItems into the JSON the create call expects. Address picks arrive through
 * onActivityResult or the EventBus onEvent subscriber, and both update the shared addressId. The
 * place-order button sends skuItems, addressId, expressType and timeId to the view model, and the
 * pay dialog's result opens the success or fail URL before the screen finishes.
 */
package com.quanedex.xiaozhuo.ui.order

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.quanedex.xiaozhuo.ui.address.AddressListActivity
import com.quanedex.xiaozhuo.ui.address.bean.AddressItem
import com.quanedex.xiaozhuo.ui.juicemenu.HigoSkuOrderItem
import com.quanedex.xiaozhuo.ui.juicemenu.HigoSkuOrderItemSku
import com.quanedex.xiaozhuo.ui.juicemenu.SkuOrderItem
import com.quanedex.xiaozhuo.ui.order.adapter.TimeAdapter
import com.quanedex.xiaozhuo.ui.order.bean.OrderConfirmBean
import com.quanedex.xiaozhuo.ui.order.bean.TimeItem
import com.quanedex.xiaozhuo.ui.order.bean.Valid
import com.quanedex.xiaozhuo.ui.order.pay.OrderHigoPayDialogActivity
import com.quanedex.xiaozhuo.ui.order.pay.OrderPayDialogActivity
import com.quanedex.xiaozhuo.ui.shoppingcart.vo.ShoppingCartVOViewModel
import kotlinx.android.synthetic.main.activity_order_confirm.*
import kotlinx.android.synthetic.main.layout_invitation_date_dialog.view.*
import kotlinx.android.synthetic.main.layout_order_confirm_goodsitem.view.*
import kotlinx.android.synthetic.main.layout_order_confirm_text.view.*
import kotlinx.android.synthetic.main.layout_order_text_dialog.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 订单确认
 */
class OrderConfirmActivity : BaseActivity() {
    /**
     * Set to true after the first successful confirm response and never reset, so later failures
     * no longer show the reload panel.
     */
    private var isShow = false
    /**
     * Order type reported by the confirm data and forwarded to the address list. It is only
     * overwritten when the response carries a non-null type.
     */
    private var type = 0
    lateinit var mViewModel: OrderConfirmViewModel
    /**
     * Copy of data.is_gift, taken in setData when it is non-null; otherwise it keeps 0.
     */
    private var isGift = 0

    /**
     * Read from the IS_HIGO extra with 0 as the default. A value of 1 switches requests, the
     * create call and setData to the higo variants.
     */
    private var isHigo = 0
    override fun getViewPage(): Int {

        return R.layout.activity_order_confirm
    }
    /**
     * Returns mViewModel, a lateinit that is assigned only inside initPage. Reading it before that
     * throws UninitializedPropertyAccessException.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    private var orderType = 0 //订单类型
    /**
     * Starts from the EXPRESS_TYPE extra. setData forces it to 1 for gift and higo orders, setSelf
     * and setMail toggle it, and the create request sends its current value.
     */
    var expressType = 2 //配送方式,1 自提 2 快递
    /**
     * For higo orders, setData replaces this with JSON rebuilt from the confirm response, so the
     * create call may send a different shape than the launching extra.
     */
    var skuItems = "" //商品相关信息
    /**
     * Filled from the confirm response's address_info, from an address-list result, or from an
     * EventBus AddressItem. Where it is checked, an empty value disables the place-order button
     * for delivery orders.
     */
    private var addressId = "" //收货地址id
    var orderId = ""
    /**
     * Defaults to the first slot's id in setData and is replaced when the time popup is confirmed.
     */
    private var timeId = "" //预约时间段
    private var payId = "" //支付id
    /**
     * Filled by the higo create observer. onActivityResult opens one of these two URLs once
     * payment returns.
     */
    var pay_success_url = "" //支付成功跳转链接
    var pay_fail_url = ""  //支付失败跳转链接
    lateinit var commonDialog: CommonDialog
    override fun initPage() {
        // Registration lets onEvent(AddressItem) receive address picks. onDestroy unregisters it.
        EventBus.getDefault().register(this)
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setBackgroundColor(Color.WHITE)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_common_toolbar_subtitle.visibility=View.GONE
        tv_common_toolbar_function.visibility=View.GONE
        tv_common_toolbar_title.text = "订单确认"
        // The confirm observers and mFinishLoad dismiss this dialog.
        showLoadingDialog()
        // A missing extra becomes an empty string, and the check below then sends no request.
        skuItems = intent.getStringExtra(SKU_ITEMS)?:""
        orderType = intent.getIntExtra(OREDR_TYPE, 0)
        isHigo = intent.getIntExtra(IS_HIGO,0)
        expressType = intent.getIntExtra(EXPRESS_TYPE, 2)
        // The view model is scoped to this activity and built by the application-level
        // AndroidViewModelFactory.
        mViewModel = ViewModelProvider(this, AndroidViewModelFactory.getInstance(application))
            .get(OrderConfirmViewModel::class.java)
        if (!TextUtils.isEmpty(skuItems)) {
            if (isHigo==1){
                mViewModel.requestHigoOrderConfirm(skuItems, expressType)
            }else{
                mViewModel.requestOrderConfirm(skuItems, expressType)
            }

        }
        // The request was already issued above. LiveData still delivers its latest value once this
        // observer becomes active, so the order does not lose a result.
        mViewModel.orderConfirmData.observe(this) {
            dismissLoadingDialog()
            // An error_code of 0 means success. Any other code only shows the response message as
            // a toast.
            if (it.error_code == 0) {
                setData(it)
                isShow = true
            } else {
                if (!TextUtils.isEmpty(it.message.toString())) {

                    ToastUtil.show(this, it.message.toString())
                }
            }
        }
        mViewModel.orderHigoConfirmData.observe(this) {
            dismissLoadingDialog()
            if (it.error_code == 0) {
                // The higo path stores the pickup address id on the view model before rendering.
                // The !! throws if data, self_pick_up_address or address_id is null.
                mViewModel.selfPickUpAddressId = it.data?.self_pick_up_address?.address_id!!
                setData(it)
                isShow = true
            } else {
                if (!TextUtils.isEmpty(it.message.toString())) {

                    ToastUtil.show(this, it.message.toString())
                }
            }
        }

        // Re-reads the intent extra instead of the skuItems field, because setData may already
        // have replaced that field with rebuilt higo JSON.
        tv_confirm_reload.clickDelay {
            val reloadItems = intent.getStringExtra(SKU_ITEMS)?:""
            if (!TextUtils.isEmpty(reloadItems)) {
                if (isHigo==1){
                    mViewModel.requestHigoOrderConfirm(reloadItems, expressType)
                }else{
                    mViewModel.requestOrderConfirm(reloadItems, expressType)
                }
            }
        }
        // The failure panel appears only when a request failed and no confirm has succeeded yet;
        // otherwise it is hidden.
        mViewModel.failed.observe(this) {
            if (it && !isShow) {
                ll_confirm_failed.visibility = View.VISIBLE
            } else {
                ll_confirm_failed.visibility = View.GONE
            }
        }
        mViewModel.mFinishLoad.observe(this) {
            dismissLoadingDialog()
        }
        // A code of 0 stores the pay id and the two redirect URLs, then opens the higo pay dialog
        // with the order number. The !! calls require data and each of these fields to be
        // non-null.
        mViewModel.orderHigoCreateData.observe(this) {
            dismissLoadingDialog()
            if (it != null && it.code == 0) {
                payId = it.data!!.pay_id!!
                pay_success_url = it.data!!.xz_pay_success_url!!
                pay_fail_url = it.data!!.xz_pay_fail_url!!
                OrderHigoPayDialogActivity.open(this, it.data?.data?.orderNo.toString())
            } else {
                it?.message?.let { msg -> ToastUtil.show(this, msg) }
            }
        }
        // The result of a non-higo create is handled by CreateOrderObserver, which is bound to
        // this activity.
        mViewModel.orderCreateData.observe(this, CreateOrderObserver(this))

        //选择地址
        rl_confirm_address.clickDelay {
            // Passes the current addressId and the confirm type. The pick comes back via
            // onActivityResult under ORDER_CONFIRM_ADDRESS or as an EventBus AddressItem.
            AddressListActivity.openForResultOrderConfirm(this@OrderConfirmActivity, addressId, type)
        }
        // The gift address row opens the same picker with the same arguments.
        rl_gift_confirm_address.clickDelay {
            AddressListActivity.openForResultOrderConfirm(this@OrderConfirmActivity, addressId, type)
        }
        //立即下单
        tv_confirm_place_order.clickDelay {
            // Sends the current state, including any higo JSON rebuilt in setData and the latest
            // expressType and timeId. Only the non-higo call also sends orderType.
            showLoadingDialog()
            if (isHigo == 1) {
                mViewModel.requestHigoOrderCreate(skuItems, addressId, expressType, timeId)
            }else{
                mViewModel.requestOrderCreate(skuItems, addressId, orderType, expressType, timeId)
            }

        }
    }

    /**
     * Renders one confirm response. In order, it rebuilds the info rows, rebuilds higo skuItems,
     * fills both address blocks, inflates the goods rows, fills the totals, and then sets up the
     * delivery-mode section and the place-order button state. Because it can run again on reload,
     * every list container is cleared first and the click listeners are replaced with ones that
     * capture the new data.
     */
    private fun setData(data: OrderConfirmBean) {
        // A null type leaves the previous value in place.
        if (data.data?.type != null) {
            type = data.data?.type!!
        }

        addOrderText(data,false)
        if (isHigo == 1){
            // Each shop becomes a HigoSkuOrderItem with its shop_id. Each of the shop's groups
            // adds one HigoSkuOrderItemSku, keyed by the path_id of the group's first express
            // option and holding every sku's quantity and id. For example, one shop with two
            // groups of one sku each yields one item with two groups. An empty options list
            // throws, and so does a null shop_list.
            val skuItems:MutableList<HigoSkuOrderItem> = mutableListOf()
            data.data?.shop_list!!.forEach {
                val higoSkuOrderItem = HigoSkuOrderItem(it.shop_id,mutableListOf())
                skuItems.add(higoSkuOrderItem)
                it.groups.forEach { group->
                    val pathId = group.express_info.options[0].path_id
                    val higoSkuOrderItemSku = HigoSkuOrderItemSku(pathId, mutableListOf())
                    higoSkuOrderItem.groups!!.add(higoSkuOrderItemSku)
                    group.skus.forEach { sku->
                        higoSkuOrderItemSku.skus.add(SkuOrderItem(sku.shopping_quantity,sku.sku_id))
                    }
                }
            }
            // The local list shadows the field, which is why the qualified this is needed to
            // overwrite the field.
            this@OrderConfirmActivity.skuItems = GsonUtils.toJson(skuItems)
            Log.d("XXXXXXXx",this@OrderConfirmActivity.skuItems)
        }
        //是否有地址
        val addressInfo = data.data?.address_info
        // A non-empty mobile counts as having an address. The 32dp left padding goes with the
        // visible location icon, and the other branch uses 15dp with the icon hidden.
        if (!TextUtils.isEmpty(addressInfo?.mobile)) {
            tv_confirm_address.setPadding(DensityUtil.dip2px(this, 32), 0, 0, 0)
            tv_confirm_name.setPadding(DensityUtil.dip2px(this, 32), 0, 0, 0)
            img_confirm_location.visibility = View.VISIBLE
            tv_confirm_phone.visibility = View.VISIBLE
            tv_confirm_phone.text = addressInfo?.mobile
            tv_confirm_name.text = addressInfo?.receiver
            // The city is dropped when it equals the province. For example, province "Beijing",
            // city "Beijing", district "Chaoyang", street "Main St" gives "BeijingChaoyangMain
            // St".
            val address = addressInfo?.province + (if (addressInfo?.city == addressInfo?.province) "" else addressInfo?.city) + addressInfo?.district + addressInfo?.street
            tv_confirm_address.text = address
            tv_gift_confirm_address.setPadding(DensityUtil.dip2px(this, 32), 0, 0, 0)
            tv_gift_confirm_name.setPadding(DensityUtil.dip2px(this, 32), 0, 0, 0)
            img_gift_confirm_location.visibility = View.VISIBLE
            tv_gift_confirm_phone.visibility = View.VISIBLE
            tv_gift_confirm_phone.text = addressInfo?.mobile
            tv_gift_confirm_name.text = addressInfo?.receiver
            tv_gift_confirm_address.text = address
            // addressId is only written in this branch. Without an address it keeps its earlier
            // value, which is empty on the first load.
            addressId = addressInfo?.address_id.toString()
        } else {
            tv_confirm_address.setPadding(DensityUtil.dip2px(this, 15), 0, 0, 0)
            tv_confirm_name.setPadding(DensityUtil.dip2px(this, 15), 0, 0, 0)
            img_confirm_location.visibility = View.GONE
            tv_confirm_phone.visibility = View.GONE
            tv_confirm_name.text = data.data?.page_config?.address_title
            tv_confirm_address.text = data.data?.page_config?.address_placeholder

            tv_gift_confirm_address.setPadding(DensityUtil.dip2px(this, 15), 0, 0, 0)
            tv_gift_confirm_name.setPadding(DensityUtil.dip2px(this, 15), 0, 0, 0)
            img_gift_confirm_location.visibility = View.GONE
            tv_gift_confirm_phone.visibility = View.GONE
            tv_gift_confirm_name.text = data.data?.page_config?.address_title
            tv_gift_confirm_address.text = data.data?.page_config?.address_placeholder
        }
        //商品信息
        ll_order_confirm_item.removeAllViews()
        if (data.data?.goods_sku_info != null) {
            for (j in data.data?.goods_sku_info!!.indices) {
                val view =
                    LayoutInflater.from(this).inflate(R.layout.layout_order_confirm_goodsitem, null, false)
                view.tv_confirm_goodsitem_name.text = data.data?.goods_sku_info?.get(j)?.goods_name
                view.tv_confirm_goodsitem_price.text = String.format(getString(R.string.amount), data.data?.goods_sku_info?.get(j)?.sku_price)
                view.tv_confirm_goodsitem_num.text = data.data?.goods_sku_info?.get(j)?.quantity.toString()
                ImageUtil.showImageView(this, view.img_confirm_goodsitem, data.data?.goods_sku_info?.get(j)?.sku_image_info?.image_middle)
                var sku = ""
                // Every prop is followed by three spaces, so ["Large","Less ice"] becomes "Large
                // Less ice   ", trailing spaces included.
                for (i in data.data?.goods_sku_info?.get(j)?.sku_props_list!!) {
                    sku = sku + i + "   "
                }
                view.tv_confirm_goodsitem_sku.text = sku

                // Hides the divider on the last row only.
                view.order_confirm_itemview.visibility = if (j == data.data?.goods_sku_info?.size!! - 1) View.GONE else View.VISIBLE
                view.ll_confirm_goodsitem_num.visibility = View.VISIBLE
                ll_order_confirm_item.addView(view)
                ll_order_confirm_item.visibility = View.VISIBLE
            }
        }
        tv_confirm_payable_amount.text = data.data?.page_config?.payable_amount_text
        tv_confirm_total_price.text = String.format(getString(R.string.amount), data.data?.amount_info?.payable_amount)
        ll_order_goodsitem.visibility = View.VISIBLE
        rl_order_confirm.visibility = View.VISIBLE
        // This checks expressType before the gift/higo branch below forces it to 1. Pickup shows
        // the extra total row; delivery shows the address row only for orders that are neither
        // gift nor higo.
        if (expressType == 1){
            tv_total_price.text = String.format(getString(R.string.amount), data.data?.amount_info?.payable_amount)
            rl_order_confirm_price.visibility = View.VISIBLE
        }else{
            if (data.data?.is_gift!=1 && isHigo!=1){
                rl_confirm_address.visibility=View.VISIBLE
            }

        }
        ll_order_confirm_text.visibility = View.VISIBLE
        if (data.data?.is_gift != null) {
            isGift = data.data?.is_gift!!
        }

        //是否为送礼订单
        if (data.data?.is_gift == 1 || isHigo == 1) {
            expressType = 1
            //自提
            tv_self_order_confirm.text = data.data?.express_type_info?.list?.get(0)?.text!!
            tv_mail_self_order_confirm.text = data.data?.express_type_info?.list?.get(1)?.text!!
            tv_self_order_confirm_title.text = data.data?.express_type_info?.title
            // The time row is always shown for gift orders. For higo orders it is shown only when
            // plan_arrive_time_info.is_show is 1.
            if (data.data?.is_gift == 1){
                rl_self_time.visibility = View.VISIBLE
            }else{
                if (isHigo == 1){
                    if (data.data?.plan_arrive_time_info?.is_show==1){
                        rl_self_time.visibility = View.VISIBLE
                    }
                }
            }
            rl_order_self.visibility = View.VISIBLE
            tv_confirm_place_order.background = resources.getDrawable(R.drawable.btn_main_color_r_4)
            tv_confirm_place_order.isEnabled = true

            //自提,邮寄点击事件
            cb_gift_self_order_confirm.clickDelay {
                setSelf(data)
            }
            tv_self_order_confirm.clickDelay {
                setSelf(data)
            }
            cb_mail_order_confirm.clickDelay {
                setMail(data)
            }
            tv_mail_self_order_confirm.clickDelay {
                setMail(data)
            }
            // Marks the first slot as selected and uses its id as the default timeId. An empty
            // list throws here.
            data.data?.plan_arrive_time_info?.list?.get(0)?.isSelect = true
            tv_self_time.text = data.data?.plan_arrive_time_info?.list?.get(0)?.text
            timeId = data.data?.plan_arrive_time_info?.list?.get(0)?.id.toString()
            //选择自提时间
            rl_self_time.clickDelay {
                // Passes the same TimeItem list, so selections made in the popup change these
                // objects directly.
                showInvitationDateShop(data.data?.plan_arrive_time_info?.list!!)
            }
        } else {
            // Ordinary orders disable the button only when there is no address and the delivery
            // mode is not pickup (1).
            if (TextUtils.isEmpty(addressId) && expressType != 1) {
                tv_confirm_place_order.background = resources.getDrawable(R.drawable.bg_e9_radius4)
                tv_confirm_place_order.isEnabled = false
            } else {
                tv_confirm_place_order.background = resources.getDrawable(R.drawable.btn_main_color_r_4)
                tv_confirm_place_order.isEnabled = true
            }
        }
    }

    /**
     * Rebuilds the info rows from order_text_list and throws if that list is null. text_type 1
     * shows the raw text, 2 formats it as an amount, 3 as a plus amount and 4 as a minus amount;
     * any other type leaves the value blank. When invitation is true, a non-empty arrive_pay_text
     * replaces the value. Tapping the icon opens showPop only when title_desc has both a title and
     * a text.
     */
    private fun addOrderText(it: OrderConfirmBean, invitation: Boolean) {
        ll_order_confirm_text.removeAllViews()
        //信息列表
        for (k in it.data?.order_text_list!!.indices) {
            val view = LayoutInflater.from(this)
                .inflate(R.layout.layout_order_confirm_text, ll_order_confirm_text, false)
            val keyItem = view.tv_confirm_key
            val valueItem = view.tv_confirm_value
            val imageItem = view.img_confirm_icon
            // Hides the divider on the last row.
            view.order_confirm_text_lineview.visibility =
                if (k == it.data?.order_text_list!!.size - 1) View.GONE else View.VISIBLE
            keyItem.text = it.data?.order_text_list?.get(k)?.title
            when (it.data?.order_text_list?.get(k)?.text_type) {
                1 ->
                    valueItem.text = it.data?.order_text_list?.get(k)?.text
                2 ->
                    valueItem.text = String.format(getString(R.string.amount), it.data?.order_text_list?.get(k)?.text)
                3 ->
                    valueItem.text = String.format(getString(R.string.plus_amount), it.data?.order_text_list?.get(k)?.text)
                4 ->
                    valueItem.text = String.format(getString(R.string.minus_amount), it.data?.order_text_list?.get(k)?.text)
            }
            if (invitation) {
                if (!TextUtils.isEmpty(it.data?.order_text_list?.get(k)?.arrive_pay_text)) {
                    valueItem.text = it.data?.order_text_list?.get(k)?.arrive_pay_text
                }
            }
            //图片
            if (!TextUtils.isEmpty(it.data?.order_text_list?.get(k)?.title_desc?.icon?.image_url)) {
                ImageUtil.showImageView(this, imageItem, it.data?.order_text_list?.get(k)?.title_desc?.icon?.image_url)
            }
            ll_order_confirm_text.addView(view)
            val mTitle = it.data?.order_text_list?.get(k)?.title_desc?.title
            val mContent = it.data?.order_text_list?.get(k)?.title_desc?.text
            // 图标点击事件
            imageItem.clickDelay {
                if (mContent != null && mTitle != null) {
                    //展示说明弹窗
                    showPop(mTitle,mContent,this@OrderConfirmActivity)
                }
            }
        }
    }

    /**
     * Switches to self-pickup. It re-renders the rows without arrive_pay_text, sets expressType to
     * 1, swaps the selector icons and text colours, and applies the same gift/higo rule as setData
     * to the time row. It also hides the gift address row and enables the button, since pickup
     * needs no address.
     */
    private fun setSelf(it: OrderConfirmBean) {
        //信息列表
        addOrderText(it,false)
        expressType = 1
        cb_gift_self_order_confirm.setImageDrawable(resources.getDrawable(R.drawable.icon_cart_selector_selected))
        cb_mail_order_confirm.setImageDrawable(resources.getDrawable(R.drawable.icon_cart_selector_default))
        tv_mail_self_order_confirm.setTextColor(resources.getColor(R.color.common_999999))
        tv_self_order_confirm.setTextColor(resources.getColor(R.color.common_333333))
        if (it.data?.is_gift == 1){
            rl_self_time.visibility = View.VISIBLE
        }else{
            if (isHigo == 1){
                if (it.data?.plan_arrive_time_info?.is_show==1){
                    rl_self_time.visibility = View.VISIBLE
                }
            }
        }

        rl_gift_confirm_address.visibility = View.GONE
        tv_confirm_place_order.background = resources.getDrawable(R.drawable.btn_main_color_r_4)
        tv_confirm_place_order.isEnabled = true

    }

    /**
     * Switches to mail delivery. It re-renders the rows with arrive_pay_text, sets expressType to
     * 2, hides the time row and shows the gift address row. The button is enabled only when
     * addressId is non-empty.
     */
    private fun setMail(it: OrderConfirmBean) {
        //信息列表
        addOrderText(it,true)
        expressType = 2
        cb_gift_self_order_confirm.setImageDrawable(resources.getDrawable(R.drawable.icon_cart_selector_default))
        cb_mail_order_confirm.setImageDrawable(resources.getDrawable(R.drawable.icon_cart_selector_selected))
        tv_self_order_confirm.setTextColor(resources.getColor(R.color.common_999999))
        tv_mail_self_order_confirm.setTextColor(resources.getColor(R.color.common_333333))
        rl_self_time.visibility = View.GONE
        rl_gift_confirm_address.visibility = View.VISIBLE
        if (!TextUtils.isEmpty(addressId)) {
            tv_confirm_place_order.background = resources.getDrawable(R.drawable.btn_main_color_r_4)
            tv_confirm_place_order.isEnabled = true
        } else {
            tv_confirm_place_order.background = resources.getDrawable(R.drawable.bg_e9_radius4)
            tv_confirm_place_order.isEnabled = false
        }
    }

    /**
     * Shows a bottom popup listing the time slots through TimeAdapter, and InvitationDateCallBack
     * receives the list and the adapter. The background is dimmed to 0.6 and restored to 1 on
     * dismiss. The left button closes the popup without changes, and the right button applies the
     * selection.
     */
    private fun showInvitationDateShop(mData: List<TimeItem>) {
        val view = layoutInflater.inflate(R.layout.layout_invitation_date_dialog, null)
        val leftbtn = view.tv_dialog_leftbtn
        val rightbtn = view.tv_dialog_rightbtn
        val rvshop = view.rv_invitation_date
        val adapter = TimeAdapter(this)
        adapter.setData(mData)
        rvshop.layoutManager = LinearLayoutManager(this)
        rvshop.adapter = adapter
        adapter.invitationCallBack = InvitationDateCallBack(mData, adapter)

        val rootView: View = layoutInflater.inflate(R.layout.mine_fragment, null)
        val popupWindow =
            PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.run {
            animationStyle = R.style.animTranslate
            isOutsideTouchable = true
        }

        // The popup is created fresh on each call, so isShowing is false here and the popup is
        // shown.
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
        }
        darkenBackground(0.6f, this)
        popupWindow.setOnDismissListener {
            darkenBackground(1f, this)
        }
        leftbtn.clickDelay {
            popupWindow.dismiss()
        }
        rightbtn.clickDelay {
            // Every selected item is applied in turn, so if several are selected the last one
            // wins. If none is selected, timeId and the label stay unchanged.
            for (i in mData.indices) {
                if (mData[i].isSelect) {
                    timeId = mData[i].id.toString()
                    tv_self_time.text = mData[i].text!!
                }
            }
            popupWindow.dismiss()
        }
    }

    /**
     * A null data intent is ignored. An address pick reads the serializable "addressItem", and the
     * cast throws if that extra is absent. A pay result from either pay dialog posts
     * EmptyCartEvent(true), opens the success URL when error_code is 4111059 or 0 and the fail URL
     * otherwise, and then finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        when (requestCode) {
            AddressListActivity.ORDER_CONFIRM_ADDRESS -> {
                val addressItem = data.getSerializableExtra("addressItem") as AddressItem
                addressId = addressItem.address_id.toString()
                img_confirm_location.visibility = View.VISIBLE
                tv_confirm_phone.visibility = View.VISIBLE
                tv_confirm_phone.text = addressItem.mobile
                tv_confirm_name.text = addressItem.receiver
                val address = addressItem.province + (if (addressItem.city == addressItem.province) "" else addressItem.city) + addressItem.district + addressItem.street
                tv_confirm_address.text = address
                img_gift_confirm_location.visibility = View.VISIBLE
                tv_gift_confirm_phone.visibility = View.VISIBLE
                tv_gift_confirm_phone.text = addressItem.mobile
                tv_gift_confirm_name.text = addressItem.receiver
                tv_gift_confirm_address.text = address
            }
            OrderPayDialogActivity.REQUEST_CODE_PAY, OrderHigoPayDialogActivity.REQUEST_CODE_PAY -> {
                EventBus.getDefault().post(EmptyCartEvent(true))
                // A missing error_code reads as 0 and therefore counts as success.
                if (data.getIntExtra("error_code",0) == 4111059 || data.getIntExtra("error_code",0)==0) {
                    SchemeUtil.openWebViewOrScheme(this, pay_success_url, null)
                } else {
                    if (data.getBooleanExtra("is_cancel",true)) {
                        SchemeUtil.openWebViewOrScheme(this, pay_fail_url, null)
                    }else{
                        SchemeUtil.openWebViewOrScheme(this, pay_fail_url, null)
                    }

                }
                // Finishes after either URL has been opened.
                finish()
            }

        }
    }

    /**
     * Receives AddressItem posts on EventBus and updates both address blocks, their padding and
     * the button state. With no threadMode the handler runs on the posting thread, so posts must
     * come from the main thread for these view updates.
     */
    @Subscribe
    fun onEvent(address: AddressItem) {
        addressId = address.address_id.toString()
        img_confirm_location.visibility = View.VISIBLE
        tv_confirm_phone.visibility = View.VISIBLE
        tv_confirm_phone.text = address.mobile
        tv_confirm_name.text = address.receiver
        val addressText = address.province + (if (address.city == address.province) "" else address.city) + address.district + address.street
        tv_confirm_address.text = addressText
        tv_confirm_address.setPadding(DensityUtil.dip2px(this, 32), 0, 0, 0)
        tv_confirm_name.setPadding(DensityUtil.dip2px(this, 32), 0, 0, 0)
        img_gift_confirm_location.visibility = View.VISIBLE
        tv_gift_confirm_phone.visibility = View.VISIBLE
        tv_gift_confirm_phone.text = address.mobile
        tv_gift_confirm_name.text = address.receiver
        tv_gift_confirm_address.text = addressText
        tv_gift_confirm_address.setPadding(DensityUtil.dip2px(this, 32), 0, 0, 0)
        tv_gift_confirm_name.setPadding(DensityUtil.dip2px(this, 32), 0, 0, 0)
        // The button is enabled whenever the picked address has a non-empty id, whatever the
        // delivery mode.
        if (!TextUtils.isEmpty(addressId)) {
            tv_confirm_place_order.background = resources.getDrawable(R.drawable.btn_main_color_r_4)
            tv_confirm_place_order.isEnabled = true
        } else {
            tv_confirm_place_order.background = resources.getDrawable(R.drawable.bg_e9_radius4)
            tv_confirm_place_order.isEnabled = false
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * Intent extra keys shared by open() and initPage.
     */
    companion object {
        private const val OREDR_TYPE = "order_type"
        private const val SKU_ITEMS = "sku_items"
        private const val EXPRESS_TYPE = "express_type"
        private const val IS_HIGO = "is_higo"
        /**
         * This overload leaves IS_HIGO unset, so the screen reads isHigo as 0.
         */
        fun open(context: Context, orderType: Int, skuItems: String, expressType: Int) {
            val intent = Intent(context, OrderConfirmActivity::class.java)
            intent.putExtra(OREDR_TYPE, orderType)
            intent.putExtra(SKU_ITEMS, skuItems)
            intent.putExtra(EXPRESS_TYPE, expressType)
            context.startActivity(intent)
        }
        fun open(context: Context, orderType: Int, skuItems: String, expressType: Int,isHigo:Int) {
            val intent = Intent(context, OrderConfirmActivity::class.java)
            intent.putExtra(OREDR_TYPE, orderType)
            intent.putExtra(SKU_ITEMS, skuItems)
            intent.putExtra(EXPRESS_TYPE, expressType)
            intent.putExtra(IS_HIGO, isHigo)
            context.startActivity(intent)
        }
        /**
         * 显示弹窗
         */
        fun showPop(title: String, content: String, context: Context) {
            // Shows a bottom popup with a title and an explanation, closed by the close icon or an
            // outside touch, and dims the window while it is open. The context must be an
            // AppCompatActivity, or the cast throws ClassCastException.
            val view = (context as AppCompatActivity).layoutInflater.inflate(R.layout.layout_order_text_dialog, null)
            val close = view.iv_order_dialog_close
            val titleView = view.tv_order_dialog_title
            val contentView = view.tv_order_dialog_content
            titleView.text = title
            contentView.text = content
            val rootView: View = context.layoutInflater.inflate(R.layout.activity_order_confirm, null)
            val popupWindow =
                PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popupWindow.run {
                animationStyle = R.style.animTranslate
                isOutsideTouchable = true
            }

            // The popup is new on each call, so the show branch always runs.
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            } else {
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
            }
            darkenBackground(0.6f, context)
            // 设置弹窗消失监听器
            popupWindow.setOnDismissListener {
                darkenBackground(1f, context)
            }
            // 关闭按钮
            close.clickDelay {
                popupWindow.dismiss()
            }
        }

        /**
         * Sets the activity window's alpha, with 0.6 used for dimming and 1 to restore.
         * FLAG_DIM_BEHIND is added on each call and not cleared here. A null context or one that
         * is not an AppCompatActivity makes the cast throw.
         */
        fun darkenBackground(bgcolor: Float, context: Context?) {
            val lp = (context as AppCompatActivity).window.attributes
            lp.alpha = bgcolor
            context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.window.attributes = lp
        }
    }
    /**
     * 将 Valid 列表转为 JsonArray
     * @param mutableList 商品信息
     * @return String 标准 JsonArray
     */
    fun getBuyInfoJson(mutableList: MutableList<Valid>): String {
        // Maps each Valid to a BuyInfo holding sku_id as a string and its quantity, in list order,
        // then serializes the list. A null quantity throws at the !!.
        val buyInfoList: ArrayList<ShoppingCartVOViewModel.BuyInfo> = ArrayList()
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
}
