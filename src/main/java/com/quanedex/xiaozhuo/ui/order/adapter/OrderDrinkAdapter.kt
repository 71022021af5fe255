/*
 * Shows a list of drink orders under a single header row in a RecyclerView, so adapter position 0
 * is the header and position p shows order p - 1 from the list given to setData. The header shows
 * the two texts passed to setOrderUrl, and each half opens its matching URL through SchemeUtil.
 * Each order card shows either one product in detail or a row of thumbnails for several products,
 * plus status, date, quantity, amount and a horizontal row of buttons. Taps on buttons and on the
 * card body are reported through orderCallBack with the order's list index; a tap on the card body
 * also opens the order detail screen.
 */
package com.quanedex.xiaozhuo.ui.order.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.bean.OrderButton
import com.quanedex.xiaozhuo.ui.order.bean.OrderListItem
import com.quanedex.xiaozhuo.ui.order.drinkorderdetail.DrinkOrderDetailActivity

class OrderDrinkAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Must be set through setData before the adapter is attached, because getItemCount reads it.
     */
    private lateinit var mList: List<OrderListItem>
    private val TYPE_HEADER = 10001
    var orderCallBack: OrderCallBack? = null
    private var orderUrl = ""
    private var giftUrl = ""
    private var orderContent = ""
    private var giftContent = ""
    fun setData(orderList: List<OrderListItem>) {
        // Only swaps the reference; redrawing the list is left to the caller.
        mList = orderList
    }

    /**
     * Stores the header's texts and link targets; they are read on the next header bind.
     */
    fun setOrderUrl(orderUrl: String, giftUrl: String, orderContent: String, giftContent: String) {
        this.orderUrl = orderUrl
        this.giftUrl = giftUrl
        this.orderContent = orderContent
        this.giftContent = giftContent
    }

    /**
     * Only position 0 gets TYPE_HEADER; every other position falls back to the default view type,
     * which onCreateViewHolder turns into an order card.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_HEADER
        }
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, p: Int) {
        if (holder is MHolder) {
            // Shifts the adapter position past the header, e.g. adapter position 3 shows mList[2].
            // Every callback below passes this shifted index, not the adapter position.
            val position = p - 1
            // 判断商品数量
            if (mList[position].item_list!!.size > 1) {
                // 多个商品
                holder.llOrderGoods.removeAllViews()
                // The container is cleared first because recycled holders still hold the
                // thumbnails of the last order they showed. Each product gets one inflated
                // thumbnail row.
                for (posi in mList[position].item_list!!.indices) {
                    val view =
                        LayoutInflater.from(context).inflate(R.layout.order_goodsimg_item, null, false)
                    val imgGoods = view.findViewById<ImageView>(R.id.img_order_goodsitem)
                    val tvImgNum = view.findViewById<TextView>(R.id.tv_img_num)
                    val viewLine = view.findViewById<View>(R.id.view_order_line)
                    ImageUtil.showImageView(
                        context,
                        imgGoods,
                        mList[position].item_list?.get(posi)?.sku_image_info?.image_middle
                    )
                    val shoppingQuantity = mList[position].item_list?.get(posi)?.shopping_quantity
                    // shopping_quantity must be non-null and parse as an integer. The badge is
                    // shown only for quantities above 1, so "3" shows and "1" keeps the layout's
                    // default visibility.
                    if (shoppingQuantity!!.toInt() > 1) {
                        tvImgNum.text = shoppingQuantity
                        tvImgNum.visibility = View.VISIBLE
                    }
                    // Hides the divider after the last thumbnail only, e.g. with 3 products it is
                    // visible after the first and second and hidden after the third.
                    if (posi == mList[position].item_list!!.size - 1) {
                        viewLine.visibility = View.GONE
                    } else {
                        viewLine.visibility = View.VISIBLE
                    }
                    holder.llOrderGoods.addView(view)
                }
                holder.rlOrderItem.visibility = View.GONE
                holder.llOrderGoods.visibility = View.VISIBLE
            } else {
                // Single-product path, which also covers an empty item_list; it reads the first
                // product for name, props, image and quantity.
                holder.llOrderGoods.visibility = View.GONE
                holder.rlOrderItem.visibility = View.VISIBLE
                // sku
                val skuNameList = mList[position].item_list?.get(0)?.sku_props_list
                if (skuNameList != null) {
                    var skuName = ""
                    // Each prop is followed by three spaces, so ["Red", "L"] becomes "Red   L   ".
                    for (sku in skuNameList) {
                        skuName += sku + "   "
                    }
                    holder.orderSku.text = skuName
                } else {
                    holder.orderSku.text = ""
                }

                val name = mList[position].item_list?.get(0)?.goods_name
                if (!TextUtils.isEmpty(name)) {
                    holder.orderName.text = name
                } else {
                    holder.orderName.text = ""
                }
                val imgUrl = mList[position].item_list?.get(0)?.sku_image_info?.image_middle
                if (!TextUtils.isEmpty(imgUrl)) {
                    ImageUtil.showImageView(context, holder.imgOrder, imgUrl)
                } else {
                    // Clears the image so a recycled holder does not keep showing another order's
                    // picture.
                    holder.imgOrder.setImageDrawable(null)
                }

                val goodsNum = mList[position].item_list?.get(0)?.shopping_quantity
                if (goodsNum!!.toInt() > 1) {
                    holder.goodsNum.text = goodsNum
                    holder.goodsNum.visibility = View.VISIBLE
                } else {
                    holder.goodsNum.visibility = View.GONE
                }
            }

            // 状态
            if (!TextUtils.isEmpty(mList[position].order_status_text)) {
                // Grey only when the color flag is exactly 1; null or any other value gives red.
                if (mList[position].order_status_text_color == null || mList[position].order_status_text_color != 1) {
                    holder.orderStatus.setTextColor(context.resources.getColor(R.color.common_red))
                } else {
                    holder.orderStatus.setTextColor(context.resources.getColor(R.color.common_666666))
                }
                holder.orderStatus.text = mList[position].order_status_text
            }
            // 订单日期
            if (!TextUtils.isEmpty(mList[position].order_date)) {
                holder.orderTime.text = mList[position].order_date
            }
            // 数量
            if (!TextUtils.isEmpty(mList[position].total_quantity_text)) {
                holder.orderNum.text = mList[position].total_quantity_text
            }
            // 金额
            if (!TextUtils.isEmpty(mList[position].payable_amount)) {
                val str = context.getString(R.string.amount)
                // Puts payable_amount into the localized R.string.amount pattern.
                val priceStr = String.format(str, mList[position].payable_amount)
                holder.orderPrice.text = priceStr
            }

            val buttonList = mList[position].order_button_list
            // order_button_list must be non-null. A new button adapter is built on every bind, and
            // it forwards each tap's btnType with this order's list index.
            if (buttonList!!.size > 0) {
                holder.recycleOrderBtn.visibility = View.VISIBLE
                val adapter = OrderBtnAdapter(context)
                adapter.setData(buttonList as MutableList<OrderButton>)
                holder.recycleOrderBtn.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                holder.recycleOrderBtn.adapter = adapter
                adapter.orderBtnCallBack = object : OrderBtnAdapter.OrderBtnCallBack {
                    override fun callBack(btnType: String) {
                        orderCallBack?.callBack(btnType, position)
                    }
                }
            } else {
                holder.recycleOrderBtn.visibility = View.GONE
            }
            val layoutParams = holder.viewOrderLine.layoutParams
            val lp = layoutParams as LinearLayout.LayoutParams
            // 首项间距
            if (position == 0) {
                lp.height = DensityUtil.dip2px(context, 15)
            } else {
                lp.height = DensityUtil.dip2px(context, 10)
            }
            holder.viewOrderLine.layoutParams = lp

            // Tapping the single-product card reports an empty btnType, then opens the detail
            // screen with the order id as a string.
            holder.rlOrderItem.clickDelay {
                orderCallBack?.callBack("", position)
                DrinkOrderDetailActivity.open(context,mList[position].order_id.toString())
            }

            // The multi-product thumbnail row does the same as the single-product card.
            holder.llOrderGoods.clickDelay {
                orderCallBack?.callBack("", position)
                DrinkOrderDetailActivity.open(context,mList[position].order_id.toString())
            }
        } else if (holder is HeaderHolder) {
            // Uses whatever setOrderUrl last stored; until it is called these are empty strings.
            holder.tvDrinkContent.text = orderContent
            holder.tvGiftContent.text = giftContent

            holder.rlDrinkContent.clickDelay {
                SchemeUtil.openWebViewOrScheme(context, orderUrl, null)
            }
            holder.rlGiftContent.clickDelay {
                SchemeUtil.openWebViewOrScheme(context, giftUrl, null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Header rows and order cards use separate layouts, and each is inflated into the matching
        // holder type.
        return if (viewType == TYPE_HEADER) {
            HeaderHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_drinkorder_header,
                    parent,
                    false
                )
            )
        } else {
            MHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_order_item_view,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * Adds one row for the header, so an empty order list still shows the header.
     */
    override fun getItemCount(): Int {
        return mList.size + 1
    }

    /**
     * Holds the views of one order card; the views are looked up once, when the holder is created.
     */
    class MHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        // 日期
        var orderTime: TextView = ItemView.findViewById(R.id.tv_order_item_time)
        // 状态
        var orderStatus: TextView = ItemView.findViewById(R.id.tv_order_item_status)

        // 数量
        var orderNum: TextView = ItemView.findViewById(R.id.tv_order_item_num)
        // 价格
        var orderPrice: TextView = ItemView.findViewById(R.id.tv_order_item_price)

        // 商品名称
        var orderName: TextView = ItemView.findViewById(R.id.tv_order_item_name)
        // 规格   颜色，尺寸等
        var orderSku: TextView = ItemView.findViewById(R.id.tv_order_item_sku)
        /**
         * Quantity badge for the single-product layout; it has the same id as the badge in each
         * thumbnail row.
         */
        var goodsNum: TextView = ItemView.findViewById(R.id.tv_img_num)
        // 商品图片
        var imgOrder: ImageView = ItemView.findViewById(R.id.img_order_item)

        /**
         * Container for the single-product layout. It is toggled against llOrderGoods so only one
         * of the two is visible.
         */
        var rlOrderItem: RelativeLayout = ItemView.findViewById(R.id.rl_order_item)
        /**
         * Horizontal list of the order's action buttons; bind gives it a new adapter each time.
         */
        var recycleOrderBtn: RecyclerView = ItemView.findViewById(R.id.recycle_order_btn)

        // 订单多件商品
        var llOrderGoods: LinearLayout = ItemView.findViewById(R.id.ll_order_goodsimg)

        // 底部分隔线

        var viewOrderLine: View = ItemView.findViewById(R.id.view_order_item_line)



    }

    /**
     * Holds the header's two tappable areas and their text labels.
     */
    class HeaderHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        var rlDrinkContent: RelativeLayout = ItemView.findViewById(R.id.rl_drinkorder_content)
        var rlGiftContent: RelativeLayout = ItemView.findViewById(R.id.rl_giftorder_content)
        var tvDrinkContent: TextView = ItemView.findViewById(R.id.tv_drinkorder_content)
        var tvGiftContent: TextView = ItemView.findViewById(R.id.tv_giftorder_content)
    }


    /**
     * Called for order taps: btnType is empty for a tap on the card body and the button's type for
     * a button tap. position is the index into the data list, not the adapter position.
     */
    interface OrderCallBack {
        fun callBack(btnType: String, position: Int)
    }
}
