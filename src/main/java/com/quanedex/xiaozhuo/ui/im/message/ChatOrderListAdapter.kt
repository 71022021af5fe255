/*
 * Lists orders in a RecyclerView and appends one footer row after them when the list is non-empty.
 * setData must run before the adapter is queried, since orders is lateinit. Each order row builds
 * a nested ChatOrderItemAdapter for its goods and hands it the goods click listener held at that
 * moment, so setOnClickListener has to be called before rows bind for clicks to reach the
 * listener.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.DensityUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.bean.OrderGoodsItem
import com.quanedex.xiaozhuo.ui.order.bean.OrderListItem
import com.quanedex.xiaozhuo.utils.itemclick.OnItemClickListenerOnlyItem

class ChatOrderListAdapter(val context: Context) : RecyclerView.Adapter<ChatOrderListAdapter.ChatOrderListViewHolder>() {

    /**
     * Reading this before setData throws UninitializedPropertyAccessException, so getItemCount
     * must not run first.
     */
    private lateinit var orders:List<OrderListItem>
    /**
     * View type codes: normal (0) for order rows and footer (1) for the trailing row.
     */
    var normal = 0
        private set
    val footer = 1;
    private var onItemClickListenerOnlyItem: OnItemClickListenerOnlyItem<OrderGoodsItem>? = null

    /**
     * Only swaps the reference; no notify call is made, so already shown rows are not refreshed
     * here.
     */
    fun setData(orders:List<OrderListItem>){
        this.orders =orders
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatOrderListViewHolder {
        // Any view type other than normal gets the footer layout, with a white background and a
        // height of 40dp converted to pixels.
        return if(viewType == normal){
            var view = LayoutInflater.from(context).inflate(R.layout.chat_order_list_item, parent, false)
            ChatOrderListViewHolder(view)
        }else{
            var view = LayoutInflater.from(context).inflate(R.layout.hello_item_footer, parent, false)
            val tv = view.findViewById<ConstraintLayout>(R.id.cl_footer_root)
            tv.setBackgroundColor(context.resources.getColor(R.color.white))
            val layoutParams = view.layoutParams
            layoutParams.height = DensityUtil.dip2px(context,40)
            FooterViewHolder(view)
        }

    }

    override fun getItemCount(): Int {
        // Example: 3 orders give 4 items, with positions 0–2 as orders and 3 as the footer; an
        // empty list gives 0, so no lone footer appears.
        return if (orders.isNotEmpty()){
            orders.size+1
        }else {
            orders.size
        }
    }

    override fun onBindViewHolder(holder: ChatOrderListViewHolder, position: Int) {
        // Skips the footer position, where orders[position] would be out of range.
        if (position != orders.size)
            holder.onBind(orders[position],position)
    }

    override fun getItemViewType(position: Int): Int {
        // The footer sits at index orders.size, one past the last order.
        return if (position == orders.size) footer else normal
    }

    open inner class ChatOrderListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun onBind(orderListItem: OrderListItem, position: Int) {

            val div = itemView.findViewById<View>(R.id.chat_order_list_div);
            // The first order row hides its divider and every other row shows it, the reverse of
            // the goods rows.
            if (position == 0) {
                div.visibility = View.GONE
            } else {
                div.visibility = View.VISIBLE
            }

            val time = itemView.findViewById<TextView>(R.id.tv_chat_order_list_item_time)
            val status = itemView.findViewById<TextView>(R.id.tv_chat_order_list_item_status)

            time.text = orderListItem.order_date
            status.text = orderListItem.order_status_text

            val rvChatOrderSubList = itemView.findViewById<RecyclerView>(R.id.rv_chat_order_sublist)
            // A new layout manager and nested adapter are created on every bind.
            rvChatOrderSubList.layoutManager = LinearLayoutManager(context)
            // item_list!! throws NullPointerException if an order has no goods list.
            val chatOrderSubListAdapter = ChatOrderItemAdapter(context, orderListItem.item_list!!)

            val tvChatOrderListItemStatus = itemView.findViewById<TextView>(R.id.tv_chat_order_list_item_status)

            // A value of 1 picks common_666666; every other value picks common_red.
            val color = if(orderListItem.order_status_text_color==1) R.color.common_666666 else R.color.common_red
            tvChatOrderListItemStatus.setTextColor(context.resources.getColor(color))

            // Copies the listener held now; a later setOnClickListener call reaches only rows
            // bound after it.
            chatOrderSubListAdapter.setOnClickListener(onItemClickListenerOnlyItem)
            rvChatOrderSubList.adapter = chatOrderSubListAdapter

        }
    }

    /**
     * Subclassing the order holder lets the adapter's single holder type also cover the footer;
     * its onBind does nothing.
     */
    inner class FooterViewHolder(view: View): ChatOrderListViewHolder(view) {

        override fun onBind(orderListItem: OrderListItem, position: Int) {

        }

    }

    fun setOnClickListener(onItemClickListenerOnlyItem: OnItemClickListenerOnlyItem<OrderGoodsItem>) {
        this.onItemClickListenerOnlyItem = onItemClickListenerOnlyItem
    }
}
