/*
 * Shows a juice shopping cart as a RecyclerView list, where each row has one SkuInfo's image,
 * name, joined property values, count and price, and lets the user change or delete it. The row's
 * listeners change the shared skuList and the bound SkuInfo's sku_count directly. They then call
 * notifyDataSetChanged and dataChangeListener.onDataChange so the owner can recompute totals.
 * Counts stay between 0 and sku_repertory: the add button turns off at the stock limit, reducing
 * from 1 deletes the row, and typed values are clamped. A row left at zero is removed when its
 * count field loses focus.
 */
package com.quanedex.xiaozhuo.ui.juicemenu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.juicemenu.SkuInfo
import com.quanedex.xiaozhuo.ui.juicemenu.SkuProps
import com.quanedex.xiaozhuo.utils.RoundImageView

class JuiceCartAdapter(private var context: Context) : RecyclerView.Adapter<JuiceCartAdapter.JuiceCartViewHolder>() {

    /**
     * Captured in onAttachedToRecyclerView so the focus handler can check isComputingLayout before
     * changing the list.
     */
    var mRecyclerView: RecyclerView? = null
    interface OnDataChangeListener {
        fun onDataChange()
    }

    /**
     * Must be assigned before any row is clicked or edited, since every change handler calls it
     * without a check.
     */
    lateinit var dataChangeListener: OnDataChangeListener


    /**
     * Must be assigned before the adapter is attached, because getItemCount reads it directly.
     */
    lateinit var skuList: MutableList<SkuInfo>
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JuiceCartViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.juice_cart_item, parent, false)
        return JuiceCartViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return skuList.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView

    }

    override fun onBindViewHolder(holder: JuiceCartViewHolder, position: Int) {
        holder.onBind(position, skuList[position])
    }

    /**
     * Detaching the watcher keeps a reused holder's old watcher from writing into the SkuInfo it
     * was bound to before.
     */
    override fun onViewRecycled(holder: JuiceCartViewHolder) {
        holder.removeTextWatcher()
        super.onViewRecycled(holder)
    }

    inner class JuiceCartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var textWatcher: TextWatcher
        /**
         * True while afterTextChanged is running, so the setText inside it does not run the
         * watcher again.
         */
        var flag = false
        /**
         * Set when a click has already removed the row, so losing focus afterwards does not remove
         * it a second time.
         */
        var alreadyRemove = false
        fun removeTextWatcher() {
            val etNum = itemView.findViewById<EditText>(R.id.etNum)
            etNum.removeTextChangedListener(textWatcher)
        }

        @SuppressLint("SetTextI18n")
        fun onBind(position: Int, sku: SkuInfo) {

            flag = false
            alreadyRemove = false
            ImageUtil.showImageView(context, itemView.findViewById<RoundImageView>(R.id.iv_juice_cart_item_main), sku.sku_image.image_middle)
            itemView.findViewById<TextView>(R.id.tv_juice_cart_item_name).text = sku.goods_name
            itemView.findViewById<TextView>(R.id.tv_juice_cart_item_sku).text = getSkuString(sku.sku_props_list)
            itemView.findViewById<EditText>(R.id.etNum).setText(sku.sku_count.toString() + "")
            itemView.findViewById<TextView>(R.id.tv_juice_cart_item_price)
                .text = String.format(context.resources.getString(R.string.amount), sku.sku_final_price)

            // The plus button is off only when the count equals the stock, for example 5 of 5.
            itemView.findViewById<ImageView>(R.id.ivAdd).isEnabled = sku.sku_count != sku.sku_repertory
            itemView.findViewById<ImageView>(R.id.ivReduce).setOnClickListener {
                // Reducing from a count of 1 deletes the row instead of showing 0.
                if (sku.sku_count <= 1) {
                    alreadyRemove = true
                    skuList.removeAt(position)
                    // Rebinding every row refreshes the positions that each row's click handlers
                    // capture.
                    notifyDataSetChanged()
                } else {
                    sku.sku_count--
                    itemView.findViewById<ImageView>(R.id.ivAdd).isEnabled = true
                    itemView.findViewById<EditText>(R.id.etNum).setText(sku.sku_count.toString() + "")
                }
                dataChangeListener.onDataChange()
            }


            itemView.findViewById<FrameLayout>(R.id.fl_shopping_cart_item_delete).clickDelay {
                alreadyRemove = true
                skuList.removeAt(position)
                notifyDataSetChanged()
                dataChangeListener.onDataChange()
            }
            itemView.findViewById<ImageView>(R.id.ivAdd).setOnClickListener {
                sku.sku_count++
                itemView.findViewById<EditText>(R.id.etNum).setText(sku.sku_count.toString() + "")
                if (sku.sku_count == sku.sku_repertory) {
                    itemView.findViewById<ImageView>(R.id.ivAdd).isEnabled = false
                }
                dataChangeListener.onDataChange()
            }
            val etNum = itemView.findViewById<EditText>(R.id.etNum)
            etNum.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                } else if (sku.sku_count <= 0 && !alreadyRemove && skuList.size > 0) {
                    // RecyclerView throws if it is notified of changes while computing a layout,
                    // so the removal is posted 50 ms later in that case.
                    if (mRecyclerView != null && mRecyclerView!!.isComputingLayout) {
                        mRecyclerView!!.postDelayed({
                            // Removal matches this exact SkuInfo by identity rather than by
                            // position, because positions may have shifted since binding.
                            skuList.removeAll { it === sku }
                            notifyDataSetChanged()
                            dataChangeListener.onDataChange()
                        }, 50)
                    } else {
                        skuList.removeAll { it === sku }
                        notifyDataSetChanged()
                        dataChangeListener.onDataChange()
                    }
                }
            }

            textWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // setText below re-triggers this watcher; skip the nested call
                    if (flag) {

                        return
                    }
                    flag = true
                    val value = s.toString()
                    if (!TextUtils.isEmpty(value)) {
                        // With stock 5, typing 8 shows a toast, turns off plus and rewrites the
                        // field to 5. Typing 0 keeps the count at 0 and leaves the field as is.
                        var count = value.toInt()
                        if (count > sku.sku_repertory) {
                            ToastUtil.show(context, "超出库存")
                            itemView.findViewById<ImageView>(R.id.ivAdd).isEnabled = false
                            count = sku.sku_repertory
                        } else if (count < 1) {
                            itemView.findViewById<ImageView>(R.id.ivAdd).isEnabled = true
                            count = 0
                        } else {
                            itemView.findViewById<ImageView>(R.id.ivAdd).isEnabled = true
                        }
                        sku.sku_count = count
                    } else {
                        // An empty field counts as 0, which lets the focus handler delete the row
                        // later.
                        sku.sku_count = 0
                    }

                    // A zero count is not written back, so the user can keep typing into the
                    // field.
                    if (sku.sku_count != 0) {
                        itemView.findViewById<EditText>(R.id.etNum).setText(sku.sku_count.toString() + "")

                    }
                    dataChangeListener.onDataChange()
                    // Moves the cursor to the end after the text is rewritten.
                    itemView.findViewById<EditText>(R.id.etNum).setSelection(itemView.findViewById<EditText>(R.id.etNum).text.toString().length)
                    flag = false
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
            etNum.addTextChangedListener(textWatcher)
        }

        private fun getSkuString(skuPropsList: List<SkuProps>): CharSequence {
            val builder = StringBuilder()
            for (skuProps in skuPropsList) {
                // Each value is followed by a space, so the values "Large" and "Cold" give "Large
                // Cold ".
                builder.append(skuProps.value + " ")
            }
            return builder.toString()

        }
    }
}
