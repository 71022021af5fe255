/*
 * Shows one tab of orders. It reads status, gift flag and order type from its arguments, registers
 * with EventBus, gets an OrderViewModel and observes that model's LiveData streams to fill a
 * RecyclerView through OrderAdapter. The adapter callback records the tapped order in orderId and
 * opens a confirm dialog or a payment screen. After a delete, cancel or receive succeeds, only
 * that order is fetched again, and its entry in mlist is replaced or removed. Pull-to-refresh,
 * load-more, the reload button and re-showing the fragment all go back through the view model.
 */
package com.quanedex.xiaozhuo.ui.order

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.adapter.OrderAdapter
import com.quanedex.xiaozhuo.ui.order.bean.OrderListItem
import com.quanedex.xiaozhuo.ui.order.pay.OrderHigoPayDialogActivity
import com.quanedex.xiaozhuo.ui.order.pay.OrderPayDialogActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderListFragment : BaseFragment() {
    companion object {
        /**
         * Packs the three values into the arguments bundle that initPage reads; orderType is
         * stored as an Int and later turned into text, so 2 becomes "2".
         */
        fun newFragment(status: Int, isGift: Int, orderType: Int): OrderListFragment {
            val orderListFragment = OrderListFragment()
            val args = Bundle()
            args.putInt("status", status)
            args.putInt("isgift", isGift)
            args.putInt("orderType", orderType)
            orderListFragment.arguments = args
            return orderListFragment
        }
    }

    override fun getViewPage(): Int {
        return R.layout.order_fragment
    }

    private var status: Int = 0
    private var isGift: Int = 0
    /**
     * Holds the text form of the integer orderType argument, which the view model request calls
     * take as a String.
     */
    private var orderType: String = ""

    fun getStatus(): Int {
        return status
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    fun isGift(): Int {
        return isGift
    }

    fun setGift(gift: Int) {
        this.isGift = gift
    }

    fun getOrderType(): String {
        return orderType
    }

    fun setOrderType(orderType: String) {
        this.orderType = orderType
    }

    private lateinit var mViewModel: OrderViewModel
    private var adapter: OrderAdapter? = null
    /**
     * Latest list emitted by orderListData; position-based lookups in the callback and dialogs
     * index into it.
     */
    private var mlist: MutableList<OrderListItem>? = null
    private lateinit var commonDialog: CommonDialog
    /**
     * Becomes true once the first list has been handed to the adapter; the failure layout only
     * appears while it is still false.
     */
    private var isShow = false
    /**
     * Id of the order last tapped in the adapter; every single-item refetch uses it.
     */
    private var orderId: String = ""

    /**
     * mViewModel is lateinit, so calling this before initPage assigns it throws
     * UninitializedPropertyAccessException.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun initPage() {
        // Fails with a NullPointerException unless arguments were set, as newFragment does.
        status = arguments!!.getInt("status")
        isGift = arguments!!.getInt("isgift")
        orderType = arguments!!.getInt("orderType").toString()

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)
        )
            .get(OrderViewModel::class.java)

        // Only switches load-more off; refresh, updateData and onHiddenChanged switch it back on.
        mViewModel.mCloseLoadMore.observe(this, Observer {
            view!!.findViewById<SmartRefreshLayout>(R.id.order_swiperefresh).setEnableLoadMore(false)
        })
        /**
         * 请求数据
         */
        mViewModel.requestOrderList(status.toString(), orderType ,isGift)

        // The empty text and image are set on every emission, whatever the list size;
        // setOrderAdapter decides whether their layout is visible.
        mViewModel.orderListData.observe(this, Observer {
            view!!.findViewById<TextView>(R.id.order_fragment_content).text = mViewModel.empty_info?.empty_text
            ImageUtil.showImageView(activity!!, view!!.findViewById(R.id.img_order_fragment_nothing),mViewModel.empty_info?.image_url)
            dismissLoadingDialog()
            mlist = it

            setOrderAdapter(it)
        })
        /**
         * 重新加载
         */
        view!!.findViewById<TextView>(R.id.tv_order_reload).clickDelay {
            // Shows the loading dialog and asks for the first page again, the same request that
            // pull-to-refresh sends.
            showLoadingDialog()
            mViewModel.requestOrderListForFirst(getStatus().toString(), getOrderType(), isGift)
        }

        /**
         * 判断是否请求失败
         */
        mViewModel.failed.observe(this, Observer {
            // A failure shows the error layout only when no list has been shown yet; after that,
            // failures leave the current list on screen.
            if (it && !isShow) {
                view!!.findViewById<LinearLayout>(R.id.ll_order_failed).visibility = View.VISIBLE
            } else {
                view!!.findViewById<LinearLayout>(R.id.ll_order_failed).visibility = View.GONE
            }
        })

        //刷新数据
        mViewModel.mFinishLoad.observe(this, Observer {
            // Stops both the load-more and refresh spinners, whichever one started the request.
            dismissLoadingDialog()
            view!!.findViewById<SmartRefreshLayout>(R.id.order_swiperefresh).finishLoadMore()
            view!!.findViewById<SmartRefreshLayout>(R.id.order_swiperefresh).finishRefresh()
        })

        //删除订单
        mViewModel.deleteOrderData.observe(this, Observer {
            dismissLoadingDialog()
            // On success the deleted order is fetched again by orderId; the orderItemData observer
            // then removes it if the result is empty.
            if (it.error_code == 0) {
                mViewModel.requestOrderItem(orderId,getStatus().toString(), getOrderType().toString(), isGift().toString())
            }
            // A toast appears only for a non-empty message whose error code is not one of the five
            // listed; the cancel and receive observers use the same five codes.
            if(!TextUtils.isEmpty(it.message) && it.error_code != 4161222 && it.error_code != 4190027 && it.error_code != 4133205 && it.error_code != 4161241 && it.error_code != 4161240) {
                // Skips the toast when the fragment has no activity, so the activity!! below
                // cannot fail.
                if (this@OrderListFragment.activity == null) {
                    return@Observer
                }
                ToastUtil.show(activity!!, it.message)
            }
        })

        //取消订单
        mViewModel.cancelOrderData.observe(this, Observer {
            dismissLoadingDialog()
            // Unlike delete, cancel refetches only when a list has been loaded.
            if (it.error_code == 0 && mlist != null) {
                mViewModel.requestOrderItem(orderId, getStatus().toString(), getOrderType(), isGift().toString())
            }
            if(!TextUtils.isEmpty(it.message) && it.error_code != 4161222 && it.error_code != 4190027 && it.error_code != 4133205 && it.error_code != 4161241 && it.error_code != 4161240) {
                if (this@OrderListFragment.activity == null) {
                    return@Observer
                }
                ToastUtil.show(activity!!, it.message)
            }
        })
        //确认收货
        mViewModel.receiveOrderData.observe(this, Observer {
            dismissLoadingDialog()
            if (it.error_code == 0 && mlist != null) {
                mViewModel.requestOrderItem(orderId, getStatus().toString(), getOrderType(), isGift().toString())
            }

            if(!TextUtils.isEmpty(it.message) && it.error_code != 4161222 && it.error_code != 4190027 && it.error_code != 4133205 && it.error_code != 4161240 && it.error_code != 4161241) {
                if (this@OrderListFragment.activity == null) {
                    return@Observer
                }
                ToastUtil.show(activity!!, it.message)
            }
        })
        //单个订单刷新：为空则移除，否则替换列表中的该订单
        mViewModel.orderItemData.observe(this, Observer {
            // Locks on the fragment instance while mlist is edited and the adapter is notified.
            synchronized(this@OrderListFragment){
                dismissLoadingDialog()
                if (it.error_code?.toInt()  == 0 && mlist != null) {
                    // An empty result removes the entry whose id matches orderId; if no entry
                    // matches, first throws NoSuchElementException, which is caught and printed.
                    if (it.data!!.list!!.size == 0){
                        try {
                            mlist!!.remove(mlist!!.first { it.order_id == orderId })
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }else {
                        // Otherwise the first returned order replaces the matching entry; when no
                        // entry matches, indexOfFirst gives -1 and nothing changes.
                        if (it.data!=null && it.data!!.list!=null && it.data!!.list!![0]!=null){
                            val index = mlist!!.indexOfFirst { it.order_id == orderId }
                            if (index >= 0) {
                                mlist!![index] = it.data!!.list!![0]
                            }
                        }
                    }
                    // When removal leaves the list empty (for example one order, then deleted), a
                    // fresh page is requested.
                    if (mlist != null && mlist!!.size > 0) {
                    } else {
                        mViewModel.requestOrderList(getStatus().toString(), getOrderType(), isGift())
                    }
                    // adapter!! assumes setOrderAdapter has already run.
                    adapter!!.notifyDataSetChanged()
                }
            }
        })
        //付款
        mViewModel.orderPay.observe(this, Observer {
            // Code 0 opens the Higo pay dialog with the returned orderNo; any other result shows
            // its message.
            if (it!=null && it.code == 0){
                OrderHigoPayDialogActivity.open(context!!,it.data?.data?.orderNo!!)
            }else{
                ToastUtil.show(context!!,it?.message!!)
            }
        })

        view!!.findViewById<SmartRefreshLayout>(R.id.order_swiperefresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Turns load-more back on, because mCloseLoadMore may have disabled it, then
                // requests the first page.
                refreshLayout.setEnableLoadMore(true)
                mViewModel.requestOrderListForFirst(getStatus().toString(), getOrderType(), isGift())
            }
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.order_swiperefresh).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more sends the same requestOrderList call as the initial request in
                // initPage.
                mViewModel.requestOrderList(getStatus().toString(), getOrderType(), isGift())
            }
        })
    }

    /**
     * Stops the spinners and toggles the empty layout. The adapter and RecyclerView are set up on
     * the first call only; later calls just hand over the new list. The click callback is assigned
     * again on every call, so it sees the latest list.
     */
    private fun setOrderAdapter(it: List<OrderListItem>) {
        view!!.findViewById<SmartRefreshLayout>(R.id.order_swiperefresh).finishLoadMore()
        view!!.findViewById<SmartRefreshLayout>(R.id.order_swiperefresh).finishRefresh()
        view!!.findViewById<LinearLayout>(R.id.ll_order_fragment_nothing).visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        //设置适配器
        if (adapter == null) {
            adapter = OrderAdapter(activity!!)
            adapter!!.setData(it)
            view!!.findViewById<RecyclerView>(R.id.rv_order).layoutManager = LinearLayoutManager(context)
            view!!.findViewById<RecyclerView>(R.id.rv_order).adapter = adapter
        } else {
            adapter!!.setData(it)
            adapter!!.notifyDataSetChanged()
        }
        if (adapter != null) {
            adapter!!.orderCallBack = object : OrderAdapter.OrderCallBack {
                override fun callBack(btnType: String, position: Int) {
                    // Stores the tapped order's id before branching, so the refetch after any
                    // action targets this order.
                    orderId = mlist!![position].order_id!!
                    if (btnType == "delete_order") {//删除订单
                        showDeleteDlg(position)
                    } else if (btnType == "pay") {//付款
                        if (activity != null) {
                            // When order_from_type is 0, an order number is requested and the
                            // orderPay observer opens the pay screen; any other type opens the
                            // cashier with pay_id.
                            if (it?.get(position)?.order_from_type==0){
                                mViewModel.getHigoOrderNo(it[position].order_id!!)
                            }else{
                                // 打开收银台
                                OrderPayDialogActivity.open(activity!!, it[position].pay_id!!)
                            }
                        }
                    } else if (btnType == "cancel_order") {//取消订单
                        showCancelDlg(position)
                    } else if (btnType == "receive_order") {//确认收货
                        showReceiveDlg(position)
                    }
                }
            }
        }
        // Marks that a list has been shown, so later failures no longer show the error layout.
        isShow = true
    }

    /**
     * commonDialog is assigned before the button lambdas can run, so their dismiss calls see an
     * initialised dialog.
     */
    private fun showDeleteDlg(position: Int) {
        commonDialog = CommonDialog.Builder(activity!!)
            .title("确认删除订单吗？", resources.getColor(R.color.common_333333), true)
            .content("订单被删除后，将无法恢复。", resources.getColor(R.color.common_333333))
            .leftBtn("取消", resources.getColor(R.color.common_666666), resources.getColor(R.color.white)) { commonDialog.dismiss() }
            .rightBtn("确认", resources.getColor(R.color.main_color), resources.getColor(R.color.white)) {
                commonDialog.dismiss()
                showLoadingDialog()
                // position still indexes mlist as it was at tap time; a list replaced in between
                // may point to a different order.
                if (mlist != null) {
                    mViewModel.requestDeleteOrder(mlist!![position].order_id.toString(),mlist!![position].order_from_type!!)
                }
            }.build()
        commonDialog.show()
    }

    /**
     * Same flow as delete: after confirmation, cancelOrder sends its result to cancelOrderData.
     */
    private fun showCancelDlg(position: Int) {
        commonDialog = CommonDialog.Builder(activity!!)
            .title("确认取消订单吗？", resources.getColor(R.color.common_333333), true)
            .leftBtn("取消", resources.getColor(R.color.common_666666), resources.getColor(R.color.white)) { commonDialog.dismiss() }
            .rightBtn("确认", resources.getColor(R.color.main_color), resources.getColor(R.color.white)) {
                commonDialog.dismiss()
                showLoadingDialog()
                if (mlist != null) {
                    mViewModel.cancelOrder(mlist!![position].order_id.toString(), mlist!![position].order_from_type!!)
                }
            }.build()
        commonDialog.show()
    }

    /**
     * After confirmation, confirmReceive sends its result to receiveOrderData, which refetches the
     * order.
     */
    private fun showReceiveDlg(position: Int) {
        commonDialog = CommonDialog.Builder(activity!!)
            .title("确认收货？", resources.getColor(R.color.common_333333), true)
            .leftBtn("取消", resources.getColor(R.color.common_666666), resources.getColor(R.color.white)) { commonDialog.dismiss() }
            .rightBtn("确认", resources.getColor(R.color.main_color), resources.getColor(R.color.white)) {
                commonDialog.dismiss()
                showLoadingDialog()
                if (mlist != null) {
                    mViewModel.confirmReceive(mlist!![position].order_id.toString(),mlist!![position].order_from_type!!)
                }
            }.build()
        commonDialog.show()
    }

    /**
     * EventBus 订单状态监听更新通知
     */
    @Subscribe
    fun onEvent(orderStatusEvent: OrderStatusEvent) {
        // Only a true status triggers the refetch, and it targets whatever orderId the last tap
        // stored.
        if (orderStatusEvent.status) {
                mViewModel.requestOrderItem(orderId, status.toString(), orderType.toString(),isGift.toString())
        }
    }

    /**
     * Unregistering here stops EventBus from calling onEvent on a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d("Lifecycle", "onDestroy status = " + status)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Safe calls let this run without a view, but mViewModel must already be initialised.
     */
    fun updateData() {
        view?.findViewById<SmartRefreshLayout>(R.id.order_swiperefresh)?.setEnableLoadMore(true)
        mViewModel.requestOrderListForFirst(status.toString(), orderType.toString(),isGift)
    }

    /**
     * Refetches the last tapped order only after a list has loaded.
     */
    fun updateItemData() {
        if (mlist != null) {
            mViewModel.requestOrderItem(orderId, status.toString(), orderType.toString(),isGift.toString())
        }
    }

    /**
     * Re-showing the tab turns load-more back on and reloads from the first page.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        //切换之前的页面隐藏了 切换过来重新显示 刷新数据
        if (!hidden) {
            view?.findViewById<SmartRefreshLayout>(R.id.order_swiperefresh)?.setEnableLoadMore(true)
            mViewModel.requestOrderListForFirst(status.toString(), orderType.toString(),isGift)
        }
    }

}
