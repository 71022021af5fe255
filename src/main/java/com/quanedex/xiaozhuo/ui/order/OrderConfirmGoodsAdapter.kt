/*
 * Binds a list of SKU rows on the order-confirmation screen into a RecyclerView, showing each
 * item's name, price, image, joined props and quantity stepper. Give mode, set through setIsGive,
 * can add a delivery notice and grey out rows that carry invalid-delivery text. The adapter never
 * changes quantities itself: plus, minus, typed input and delete each report a position, quantity
 * and sku id through ConfirmGoodsCallBack. The shown values change only after setData supplies a
 * new list and the rows are bound again. setData must run before the RecyclerView asks for a
 * count, because the list is lateinit.
 */
package com.quanedex.xiaozhuo.ui.order

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.bean.GoodsDrinkSkuInfo

/**
 * 功    能：确认订单-商品列表
 */
class OrderConfirmGoodsAdapter(private var context: Context) : RecyclerView.Adapter<OrderConfirmGoodsAdapter.MHolder>() {
    /**
     * callBack reports a plus or minus tap with the quantity shown when the row was bound, not a
     * new total; callEditTextBack carries an absolute quantity, and delete uses it with 0.
     */
    interface ConfirmGoodsCallBack {
        fun callBack(isAdd: Boolean, p: Int, quantity: Int, skuId: String)
        fun callEditTextBack(p: Int, quantity: Int, skuId: String)
    }

    /**
     * Reading this before setData, as getItemCount or onBindViewHolder would, throws because it is
     * lateinit.
     */
    private lateinit var data: List<GoodsDrinkSkuInfo>
    private var isGive = false

    var confirmGoodsCallBack: ConfirmGoodsCallBack? = null

    /**
     * Only the reference is replaced and no notify call is made, so rows refresh only when the
     * adapter is notified.
     */
    fun setData(d: List<GoodsDrinkSkuInfo>) {
        data = d
    }

    /**
     * Affects both the delivery notice and the invalid-row styling, and takes effect on the next
     * bind.
     */
    fun setIsGive(b: Boolean) {
        isGive = b
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // The separator is hidden only on the last row; the else branch restores it on recycled
        // holders.
        if (position == data.size - 1) {
            holder.itemLineView.visibility = View.GONE
        } else {
            holder.itemLineView.visibility = View.VISIBLE
        }
        // The llNum view is hidden on every bind.
        holder.llNum.visibility = View.GONE

        // The notice shows only in give mode when delivery is exactly 0 and the text is non-empty;
        // a null delivery counts as supported, and every other case hides the view so recycled
        // rows keep no stale notice.
        if (isGive) {
            if (data[position].delivery != null && data[position].delivery == 0) {
                if (!TextUtils.isEmpty(data[position].not_support_delivery_text)) {
                    holder.orderConfirmDelivery.apply {
                        text = data[position].not_support_delivery_text
                        visibility = View.VISIBLE
                    }
                } else {
                    holder.orderConfirmDelivery.visibility = View.GONE
                }
            } else {
                holder.orderConfirmDelivery.visibility = View.GONE
            }
        } else {
            holder.orderConfirmDelivery.visibility = View.GONE
        }
        //invalid_delivery_text
        if (isGive && !TextUtils.isEmpty(data[position].invalid_delivery_text)) {
            holder.orderConfirmInvalidDelivery.apply {
                text = data[position].invalid_delivery_text
            }

            holder.orderConfirmName.setTextColor(context.resources.getColor(R.color.common_999999))
            holder.imgOrderConfirm.alpha = 0.3f

            holder.orderConfirmInvalidDelivery.visibility = View.VISIBLE
            holder.orderConfirmPrice.visibility = View.GONE
            holder.addAndSubView.visibility = View.GONE
        } else {
            holder.imgOrderConfirm.alpha = 1f
            holder.orderConfirmName.setTextColor(context.resources.getColor(R.color.common_333333))

            holder.orderConfirmInvalidDelivery.visibility = View.GONE
            holder.orderConfirmPrice.visibility = View.VISIBLE
            holder.addAndSubView.visibility = View.VISIBLE
        }

        holder.orderConfirmName.apply {
            text = data[position].goods_name
        }
        holder.orderConfirmPrice.apply {
            // The amount string resource is used as a format pattern, with sku_price as its only
            // argument.
            text = String.format(
                this@OrderConfirmGoodsAdapter.context.getString(R.string.amount),
                data?.get(position)?.sku_price
            )
        }
        ImageUtil.showImageView(
            context,
            holder.imgOrderConfirm,
            data?.get(position)?.sku_image_info?.image_middle
        )

        // Each prop is followed by three spaces, so ["Large","Hot"] becomes "Large   Hot   ".
        var sku = ""
        data[position].sku_props_list!!.forEach { prop ->
            sku += "$prop   "
        }
        holder.orderConfirmSku.apply {
            text = sku
        }

        //数量
        val num = data[position].quantity!!
        holder.tvNum.text = num.toString()
        // The cap is stock limited to 99, with null stock counting as 0 (the elvis binds before
        // the comparison). Stock 150 and quantity 99 disables plus; stock 5 and quantity 3 leaves
        // it enabled.
        val current = if (data[position].sku_repertory ?: 0 > 99) {
            99
        } else {
            data[position].sku_repertory ?: 0
        }
        // Plus is disabled at or above the cap; minus gets no lower bound here.
        if (num >= current) {
            holder.ivAdd.setImageResource(R.drawable.icon_plus_gray)
            holder.ivAdd.isEnabled = false
        } else {
            holder.ivAdd.setImageResource(R.drawable.shop_cart_plus)
            holder.ivAdd.isEnabled = true
        }

        // The listeners capture position and num from this bind and report those values until the
        // row is bound again.
        holder.ivAdd.clickDelay {
            confirmGoodsCallBack?.callBack(true, position, num, data[position].sku_id!!)
        }
        holder.ivReduce.clickDelay {
            confirmGoodsCallBack?.callBack(false, position, num, data[position].sku_id!!)
        }


        //编辑器
        var editText: CommonDialog? = null
        // A new input view and dialog are built on every bind, even if the count is never tapped.
        val cartInputView: View =
            LayoutInflater.from(context).inflate(R.layout.cart_input_view, null)
        editText = CommonDialog.Builder(context)
            .title("请输入购买数量", context.resources.getColor(R.color.common_333333), true)
            .contentView(cartInputView)
            .leftBtn(
                context.getString(R.string.cancel),
                context.resources.getColor(R.color.common_666666),
                context.resources.getColor(R.color.white)
            ) {
                // editText is assigned from build() before any button can be pressed, so it is set
                // when this runs.
                editText!!.dismiss()
            }
            .rightBtn(
                context.getString(R.string.confirm),
                context.resources.getColor(R.color.main_color),
                context.resources.getColor(R.color.white)
            ) {
                val text: EditText = cartInputView.findViewById(R.id.et_cart_input)
                var editValue = text.text.toString()
                // Keeping at most nine characters keeps a digit string within Int range, so
                // 12345678901 becomes 123456789; empty input just closes the dialog without a
                // callback.
                if (editValue.length > 9) {
                    editValue = editValue.substring(0, 9)
                }
                if (!TextUtils.isEmpty(editValue)) {
                    confirmGoodsCallBack?.callEditTextBack(
                        position,
                        editValue.toInt(),
                        data[position].sku_id!!
                    )
                }
                editText!!.dismiss()
            }
            .build()

        //弹窗编辑数量
        holder.tvNum.clickDelay {
            editText!!.show()
        }

        //删除当前商品
        holder.delete.clickDelay {
            // Delete reuses the edit callback with quantity 0 instead of having a callback of its
            // own.
            confirmGoodsCallBack?.callEditTextBack(position, 0, data[position].sku_id!!)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        // Inflating with the parent but attachToRoot false applies the parent's layout params and
        // leaves attaching to RecyclerView.
        return MHolder(
            LayoutInflater.from(context)
                .inflate(
                    R.layout.layout_order_confirm_goodsitem,
                    parent,
                    false
                )
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * All child views are looked up once in init, so each bind reuses them instead of searching
     * again.
     */
    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var orderConfirmName: TextView
        var orderConfirmSku: TextView
        var orderConfirmPrice: TextView
        var orderConfirmDelivery: TextView
        var orderConfirmInvalidDelivery: TextView
        var imgOrderConfirm: ImageView
        var itemLineView: View
        var llNum: View

        //自动增加减少控件
        var addAndSubView: View
        //缩小控件
        var ivReduce: ImageView
        //展示数量
        var tvNum: TextView
        //添加控件
        var ivAdd: ImageView

        var delete: View

        init {
            orderConfirmName = itemView.findViewById(R.id.tv_confirm_goodsitem_name)
            orderConfirmSku = itemView.findViewById(R.id.tv_confirm_goodsitem_sku)
            orderConfirmPrice = itemView.findViewById(R.id.tv_confirm_goodsitem_price)
            orderConfirmDelivery = itemView.findViewById(R.id.tv_goods_support_delivery)
            orderConfirmInvalidDelivery = itemView.findViewById(R.id.tv_invalid_delivery_text)
            imgOrderConfirm = itemView.findViewById(R.id.img_confirm_goodsitem)
            itemLineView = itemView.findViewById(R.id.order_confirm_itemview)
            llNum = itemView.findViewById(R.id.ll_confirm_goodsitem_num)
            addAndSubView = itemView.findViewById(R.id.ll_annandsub)
            ivReduce = itemView.findViewById(R.id.ivConfirmReduce)
            tvNum = itemView.findViewById(R.id.tvConfirmNum)
            ivAdd = itemView.findViewById(R.id.ivConfirmAdd)
            delete = itemView.findViewById(R.id.fl_confirm_goods_item_delete)
        }
    }
}
