/*
 * Shows a list of cart items as swipeable rows, each with image, name, joined SKU properties,
 * price and an editable quantity. A row counts as sellable only when sku_status is "1" and
 * sku_repertory is above zero; other rows get a mask and their quantity controls are hidden. The
 * host passes the list in through setData and registers listeners. Quantity changes, checkbox
 * toggles and clicks are reported back through those listeners, and the adapter never stores
 * quantities itself. During each bind, the plus and minus buttons, the input dialog and a text
 * watcher all share one local count.
 */
package com.quanedex.xiaozhuo.ui.shoppingcart.vo

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.android.db.swipemenulayout.SwipeMenuLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.RoundImageView
import com.quanedex.xiaozhuo.utils.TextWatcherImpl

/**
 * 调整购物车
 */
class ShoppingCartVOAdapter(val context: Context) :
    RecyclerView.Adapter<ShoppingCartVOAdapter.ShoppingCartVOViewHolder>() {
    private var onCheckedChangeListener: OnCheckedChangeListener? = null
    private var onCountChangeListener: OnCountChangeListener? = null
    private var onClickListener: OnClickListener? = null
    /**
     * The adapter keeps this reference rather than a copy, so the caller sees checkAll/unCheckAll
     * changes to isChecked. Calling getItemCount or checkAll before setData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var goods: List<CartItemData>
    /**
     * Toast texts: the quantity exceeds stock, and at least one item must be bought.
     */
    val overLoad = "购买数量超过最大库存"
    val leastOne = "购买数量至少购买一件"

    /**
     * This does not call any notify method, so the caller has to refresh the list after replacing
     * the data.
     */
    fun setData(goods: List<CartItemData>) {
        this.goods = goods
    }

    fun setOnCheckedChangeListener(onCheckedChangeListener: OnCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener
    }

    fun setOnCountChangeListener(onCountChangeListener: OnCountChangeListener) {
        this.onCountChangeListener = onCountChangeListener
    }

    fun setClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShoppingCartVOViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.shopping_cart_vo_item, parent, false)
        return ShoppingCartVOViewHolder(view)
    }

    override fun getItemCount() = goods.size

    override fun onBindViewHolder(holder: ShoppingCartVOViewHolder, position: Int) {
        holder.onBind(goods[position], position)
    }

    /**
     * Only sellable items are checked. An item with status "1" but stock 0 keeps whatever
     * isChecked value it already had, and is not cleared.
     */
    fun checkAll() {
        for (i in goods.indices) {
            if (goods[i].sku_status == "1") {
                if (goods[i].sku_repertory > 0) {
                    goods[i].isChecked = true
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Clears every item regardless of status, then rebinds all rows so the checkboxes match.
     */
    fun unCheckAll() {
        for (i in goods.indices) {
            goods[i].isChecked = false
        }
        notifyDataSetChanged()
    }

    inner class ShoppingCartVOViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holds the watcher attached during the previous bind. A recycled row removes it first, so
         * it doesn't pile up watchers that read an earlier item's count.
         */
        private var countWatcher: TextWatcherImpl? = null

        fun onBind(item: CartItemData, position: Int) {

            ImageUtil.showImageView(
                context,
                itemView.findViewById<RoundImageView>(R.id.iv_shopping_cart_item_main_pic),
                item.sku_image?.image_middle
            )

            itemView.findViewById<TextView>(R.id.tv_shopping_cart_item_title).text = item.goods_name

            val sb = StringBuilder()

            // Joins the props with three spaces and no trailing separator, so ["Red","XL"] becomes
            // "Red   XL" and an empty list gives empty text.
            for (i in 0 until item.sku_props.size) {
                sb.append(item.sku_props[i])
                if (i != item.sku_props.size - 1)
                    sb.append("   ")
            }

            // Only the last row gets a 30dp bottom margin. The else branch resets the margin to 0,
            // because a recycled view keeps the margin from its previous position.
            val itemLp =
                itemView.findViewById<SwipeMenuLayout>(R.id.cart_swipe_menu).layoutParams as ViewGroup.MarginLayoutParams
            if (position == goods.size - 1) {
                itemLp.bottomMargin = DensityUtil.dip2px(context, 30)
            } else {
                itemLp.bottomMargin = 0
            }
            itemView.findViewById<CheckBox>(R.id.checkbox_shopping_cart_item).isChecked = item.isChecked
            itemView.findViewById<TextView>(R.id.tv_shopping_cart_item_sku).text = sb

            itemView.findViewById<TextView>(R.id.tv_shopping_cart_item_amount).text = String.format(
                context.getString(R.string.amount),
                item.sku_price
            )

            // The closures below capture this local copy and update it. It starts from
            // shopping_quantity and is never written back to the item.
            var goodsCount = item.shopping_quantity

            // The watcher enables the buttons from goodsCount, not from the typed text. Plus stays
            // enabled while the count is below stock, and minus while it is above 1: with stock 5
            // and count 5, plus is disabled. It runs only when the count text changes, which is
            // why it is attached before the text is set.
            val textWatcher = object : TextWatcherImpl() {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    itemView.findViewById<ImageView>(R.id.iv_shopping_cart_item_plus).isEnabled =
                        goodsCount < item.sku_repertory

                    itemView.findViewById<ImageView>(R.id.iv_shopping_cart_item_minus).isEnabled = goodsCount > 1
                }
            }

            countWatcher?.let {
                itemView.findViewById<TextView>(R.id.tv_shopping_cart_item_count).removeTextChangedListener(it)
            }
            countWatcher = textWatcher
            itemView.findViewById<TextView>(R.id.tv_shopping_cart_item_count).addTextChangedListener(textWatcher)

            // Only sellable rows get their count text set here. Other rows keep whatever count
            // text the recycled view already held.
            if(item.sku_status == "1" && item.sku_repertory > 0){
                itemView.findViewById<TextView>(R.id.tv_shopping_cart_item_count).text = goodsCount.toString()
            }


            // A new input view and dialog are built on every bind, but the dialog is shown only
            // when the count text is tapped.
            val inputView = LayoutInflater.from(this@ShoppingCartVOAdapter.context).inflate(R.layout.cart_input_view, null)

            // Declared lateinit before building so the button lambdas can call dismiss on the
            // dialog that build() returns.
            lateinit var commonDialog: CommonDialog

            commonDialog = CommonDialog.Builder(context)
                .title(
                    "请输入购买数量",
                    context.resources.getColor(R.color.common_333333), true
                )
                .contentView(inputView)
                .leftBtn(
                    context.getString(R.string.cancel),
                    context.resources.getColor(R.color.common_666666),
                    context.resources.getColor(R.color.white),
                    View.OnClickListener {
                        commonDialog.dismiss()
                    })
                .rightBtn(
                    context.getString(R.string.confirm),
                    context.resources.getColor(R.color.main_color),
                    context.resources.getColor(R.color.white),
                    View.OnClickListener {
                        // The input is cut to 9 characters so toInt stays within Int range, since
                        // the largest possible value, 999,999,999, is below Int.MAX_VALUE.
                        var result = inputView.findViewById<EditText>(R.id.et_cart_input).text.toString()
                        if (result.length > 9) {
                            result = result.substring(0, 9)
                        }
                        if (!TextUtils.isEmpty(result)) {
                            goodsCount = result.toInt()
                            itemView.findViewById<TextView>(R.id.tv_shopping_cart_item_count).text =
                                goodsCount.toString()
                            // The raw value is shown first and then corrected. For example, stock
                            // 20 with input 35 shows the overLoad toast and the count becomes 20,
                            // while input 0 becomes 1 with the leastOne toast.
                            if (goodsCount > item.sku_repertory) {
                                (context as BaseActivity).showToast(overLoad)
                                goodsCount = item.sku_repertory
                                itemView.findViewById<TextView>(R.id.tv_shopping_cart_item_count).text =
                                    goodsCount.toString()
                            }
                            if (goodsCount <= 0) {
                                goodsCount = 1
                                itemView.findViewById<TextView>(R.id.tv_shopping_cart_item_count).text =
                                    goodsCount.toString()
                                (context as BaseActivity).showToast(leastOne)
                            }
                            // The clamped count is reported only for sellable items.
                            if(item.sku_status == "1" && item.sku_repertory > 0){
                                onCountChangeListener?.onChange(
                                    position,
                                    goodsCount
                                )
                            }
                        } else {
                            // Empty input counts as 1. It is reported for sellable items and shown
                            // as "1".
                            goodsCount = 1
                            if(item.sku_status == "1" && item.sku_repertory > 0){
                                onCountChangeListener?.onChange(
                                    position,
                                    goodsCount
                                )
                            }
                            itemView.findViewById<TextView>(R.id.tv_shopping_cart_item_count).text =
                                1.toString()
                        }
                        commonDialog.dismiss()
                    }
                )
                .build()

            // Fills the dialog's field with the currently shown count before opening it, so the
            // user edits the existing value.
            itemView.findViewById<TextView>(R.id.tv_shopping_cart_item_count).setOnClickListener {
                inputView.findViewById<EditText>(R.id.et_cart_input).setText(
                    itemView.findViewById<TextView>(
                        R.id.tv_shopping_cart_item_count
                    ).text
                )
                commonDialog.show()
            }


            /** 是否有货 */
            if (item.sku_status == "1" && item.sku_repertory > 0) {
                // Both branches set both views, because a recycled row may have had the opposite
                // state.
                itemView.findViewById<View>(R.id.view_shopping_cart_item_mask).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.ll_shopping_cart_item_count).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.view_shopping_cart_item_mask).visibility = View.VISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.ll_shopping_cart_item_count).visibility = View.GONE
            }

            // Decrements, then clamps to stock only if the count is still above it. A stored 12
            // against stock 8 becomes 11, then 8 with a toast. The result is reported, then shown;
            // the watcher disables this button once the count reaches 1.
            itemView.findViewById<ImageView>(R.id.iv_shopping_cart_item_minus).setOnClickListener {
                goodsCount--
                if (goodsCount > item.sku_repertory) {
                    (context as BaseActivity).showToast(overLoad)
                    goodsCount = item.sku_repertory
                    itemView.findViewById<TextView>(R.id.tv_shopping_cart_item_count).text = goodsCount.toString()
                }
                onCountChangeListener?.onChange(position, goodsCount)

                itemView.findViewById<TextView>(R.id.tv_shopping_cart_item_count).text = goodsCount.toString()

            }
            // Stock 5 and count 5 gives 6, which is clamped back to 5 with the overLoad toast. The
            // clamped value is still passed to the listener.
            itemView.findViewById<ImageView>(R.id.iv_shopping_cart_item_plus).setOnClickListener {
                goodsCount++
                if (goodsCount > item.sku_repertory) {
                    (context as BaseActivity).showToast(overLoad)
                    goodsCount = item.sku_repertory
                    itemView.findViewById<TextView>(R.id.tv_shopping_cart_item_count).text = goodsCount.toString()
                }
                onCountChangeListener?.onChange(position, goodsCount)

                itemView.findViewById<TextView>(R.id.tv_shopping_cart_item_count).text = goodsCount.toString()
            }

            // By the time this runs, the CheckBox has already toggled itself. It is then disabled
            // for 1500 ms to throttle repeated taps.
            itemView.findViewById<CheckBox>(R.id.checkbox_shopping_cart_item).setOnClickListener {
                val checkBox = it as CheckBox
                checkBox.isEnabled = false
                itemView.findViewById<CheckBox>(R.id.checkbox_shopping_cart_item)
                    .postDelayed({ checkBox.isEnabled = true }, 1500)
                // Only sellable items pass the new checked state to the listener.
                if (item.sku_status == "1" && item.sku_repertory > 0) {
                    onCheckedChangeListener?.onChange(it, it.isChecked, position, item)
                }
            }


            // The delete area and the content area both pass this row's item to the same onClick.
            // The view they pass comes from clickDelay's receiver.
            itemView.findViewById<FrameLayout>(R.id.fl_shopping_cart_item_delete).clickDelay {
                onClickListener?.onClick(this, item)
            }

            itemView.findViewById<ConstraintLayout>(R.id.cl_shopping_cart_content).clickDelay {
                onClickListener?.onClick(this, item)
            }
        }
    }

    /**
     * The position is the one captured at bind time, not re-read when the event fires.
     */
    interface OnCheckedChangeListener {
        fun onChange(view: View, isChecked: Boolean, position: Int, item: CartItemData)
    }

    interface OnCountChangeListener {
        /**
         * For plus and the dialog, the quantity has already been clamped to stock before this is
         * called.
         */
        fun onChange(position: Int, quantity: Int)
    }

    interface OnClickListener {
        fun onClick(view: View, item: CartItemData)
    }
}
