/*
 * Shows the user's drink orders (order_type "2") as a paged, pull-to-refresh list and lets them
 * delete, cancel or pay for one order. initPage registers with EventBus, creates the ViewModel,
 * observes its LiveData streams and sends the first list request. List results go through
 * setOrderAdapter into OrderDrinkAdapter. Tapping a button in the adapter stores its index in
 * position. Every later single-order refresh reads that index: after a delete, a cancel, an OK
 * activity result or a DrinkOrderStatusEvent, the activity re-requests that one order with
 * requestOrderItem and patches the reply into mlist.
 */
package com.quanedex.xiaozhuo.ui.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.adapter.OrderDrinkAdapter
import com.quanedex.xiaozhuo.ui.order.bean.OrderListItem
import com.quanedex.xiaozhuo.ui.order.pay.OrderPayDialogActivity

import kotlinx.android.synthetic.main.activity_drink_order.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DrinkOrderActivity:BaseActivity(){

    companion object {

        /**
         * Starts this screen with an explicit Intent that carries no extras, so the list always
         * opens with the same request parameters.
         */
        fun open(context: Context) {

            val intent = Intent()
            intent.setClass(context, DrinkOrderActivity::class.java)
            context.startActivity(intent)

        }

    }

    /**
     * getLifecycleObserver reads this field. If that runs before the assignment in initPage, the
     * lateinit access throws UninitializedPropertyAccessException.
     */
    internal lateinit var mViewModel: OrderViewModel
    private var adapter: OrderDrinkAdapter?=null
    private lateinit var commonDialog: CommonDialog
    /**
     * Stays null until the first list result arrives. The delete, event and activity-result paths
     * read it with !!, so they assume a list has loaded.
     */
    internal var mlist: MutableList<OrderListItem>?=null
    /**
     * Index of the last order whose button was tapped. All single-order requeries and patches use
     * it, so it must still match mlist when their replies arrive.
     */
    private var position:Int=0
    /**
     * Set to true once setOrderAdapter has run. After that, the failure layout stays hidden even
     * when a later request fails.
     */
    private var isShow:Boolean=false
    override fun getViewPage(): Int {
        return R.layout.activity_drink_order
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun initPage() {
        // Paired with unregister in onDestroy, so onEvent only receives events while the activity
        // exists.
        EventBus.getDefault().register(this)
        common_toolbar.navigationIcon=BitmapUtil.getNavigationIcon(this)
        common_toolbar.setBackgroundColor(Color.WHITE)
        common_toolbar.setNavigationOnClickListener { finish() }
        tv_common_toolbar_subtitle.visibility=View.GONE
        tv_common_toolbar_function.visibility=View.GONE
        tv_common_toolbar_function.setTextColor(resources.getColor(R.color.common_333333))
        tv_common_toolbar_title.text="我的订单"

        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(
            OrderViewModel::class.java
        )
        //获取订单列表
        mViewModel.orderListData.observe(this,Observer{it->
            dismissLoadingDialog()
            // Unchecked cast. mlist now refers to the same object that is passed to
            // setOrderAdapter below.
            mlist=it as MutableList<OrderListItem>
            tv_drink_order_nothing.text=mViewModel.empty_list_title
            // The toolbar button is only made visible here, never hidden again. So once a result
            // has isShow 1, the button stays until the activity closes.
            if(mViewModel.isShow==1){
                tv_common_toolbar_function.text=mViewModel.text
                tv_common_toolbar_function.visibility=View.VISIBLE
                tv_common_toolbar_function.clickDelay {
                    SchemeUtil.openWebViewOrScheme(this@DrinkOrderActivity,mViewModel.url,null)
                }

            }
            ImageUtil.showImageView(this,img_drink_order_nothing,mViewModel.empty_list_logo?.image_url)
          setOrderAdapter(it)
        })

        // Shows the failure layout only when failed is true and no list has been displayed yet.
        mViewModel.failed.observe(this,Observer{
            if(it&&!isShow){
                ll_drink_order_failed.visibility=View.VISIBLE
            }else{
                ll_drink_order_failed.visibility=View.GONE
            }

        })
        //加载结束，收起刷新
        mViewModel.mFinishLoad.observe(this,Observer {
            // Ends both the refresh and load-more animations, whichever one started the request.
            dismissLoadingDialog()
            drinkorder_swiperefresh.finishLoadMore()
            drinkorder_swiperefresh.finishRefresh()
        })

        //删除订单
        mViewModel.deleteOrderData.observe(this, Observer {
            dismissLoadingDialog()
            if(it.error_code==0){
                // A successful delete requeries that order. An empty reply then removes it from
                // mlist in the orderItemData observer.
                mViewModel.requestOrderItem(mlist!![position].order_id.toString(), "", "2", "")
            }
            // Shows a toast only when the message is non-empty and the error code is not one of
            // the five listed here.
            if(!TextUtils.isEmpty(it.message)
                &&it?.error_code!=4161222
                &&it?.error_code!=4190027
                &&it?.error_code!=4133205
                &&it?.error_code!=4161240
                &&it?.error_code!=4161241){
                ToastUtil.show(this,it.message)}
        })

        //取消订单
        mViewModel.cancelOrderData.observe(this, Observer {
            dismissLoadingDialog()
            if(it.error_code==0){
                if(mlist!=null){
                    // Same requery as after a delete; here it is guarded by a null check on mlist.
                    mViewModel.requestOrderItem(mlist!![position].order_id.toString(), "", "2", "")
                }

            }
            if(!TextUtils.isEmpty(it.message)
                &&it?.error_code!=4161222
                &&it?.error_code!=4190027
                &&it?.error_code!=4133205
                &&it?.error_code!=4161240
                &&it?.error_code!=4161241){
                ToastUtil.show(this,it.message)}
        })

        //某个订单的请求
        mViewModel.orderItemData.observe(this, Observer {
            dismissLoadingDialog()
            // Acts only on error_code 0 and only after a list has loaded.
            if(it.error_code!=null&&it.error_code==0&&mlist!=null){
                val list =it.data!!.list
                // An empty reply removes the entry at position; for example, size 3 at position 1
                // leaves 2 entries. Otherwise the first returned item replaces the entry in place.
                if(list!!.size==0){
                    mlist!!.remove(mlist!![position])
                }else if(it!=null&&it.data!=null&&it.data!!.list!=null){
                    if(it.data!!.list!![0]!=null){
                        mlist!!.set(position,it.data!!.list!![0])
                    }
                }

                if(mlist!=null){
                    // When the last order is removed, the list is requested again so the screen
                    // can fill in or show its empty state.
                    if(mlist!!.size<=0){
                        mViewModel.requestOrderList(type = "", order_type = "2", isGift = 0)
                    }
                }else{
                    mViewModel.requestOrderList(type = "", order_type = "2", isGift = 0)
                }
                // Redraws from the mlist edits made above, which work on the object handed to the
                // adapter.
                adapter!!.notifyDataSetChanged()
            }


        })
        //下拉刷新
        drinkorder_swiperefresh.setOnRefreshListener { refreshLayout ->
            mViewModel.requestOrderListForFirst(type = "", order_type = "2", isGift = 0)
        }
        //加载更多
        drinkorder_swiperefresh.setOnLoadMoreListener { refreshLayout ->
            mViewModel.requestOrderList( type = "", order_type = "2", isGift = 0)
        }
        //第一次进来
        mViewModel.requestOrderList(type = "", order_type = "2", isGift = 0)
        // The loading dialog opened here is closed by the list or mFinishLoad observer.
        tv_drink_order_reload.clickDelay {
            showLoadingDialog()
            mViewModel.requestOrderListForFirst(type = "", order_type = "2", isGift = 0)
        }
    }

    /**
     * Refreshes only the order at position, the one last tapped, whatever the event holds.
     */
    @Subscribe
    fun onEvent(drinkOrderStatusEvent: DrinkOrderStatusEvent){
        mViewModel.requestOrderItem(mlist!![position].order_id.toString(), "", "2", "")
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * 订单列表
     */
    internal fun setOrderAdapter(list: List<OrderListItem>){
        drinkorder_swiperefresh.finishLoadMore()
        drinkorder_swiperefresh.finishRefresh()
        ll_drink_order_nothing.visibility=if(list.isEmpty()) View.VISIBLE else View.GONE
        if(adapter==null){
            adapter= OrderDrinkAdapter(this)
            adapter!!.setData(list)
            adapter!!.setOrderUrl(
                mViewModel.goods_order_url,
                mViewModel.gift_order_url,
                mViewModel.goods_order_title,
                mViewModel.gift_order_title
            )
            rv_drinkorder.layoutManager=LinearLayoutManager(this)
            rv_drinkorder.adapter=adapter
        }else{
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
        }
        //delete_order:删除订单   pay:支付    cancel_order:取消订单

        adapter?.orderCallBack = object:OrderDrinkAdapter.OrderCallBack{
            override fun callBack(btnType: String, position: Int) {
                // Stored before any dialog or payment screen opens, so the replies that come later
                // requery this order.
                this@DrinkOrderActivity.position=position

                if(btnType=="delete_order"){
                    showDeleteDlg(position)
                }else if(btnType=="pay"){
                    // A RESULT_OK reply carrying an error_code is handled in onActivityResult.
                    OrderPayDialogActivity.open(this@DrinkOrderActivity,list[position].pay_id!!)

                }else if(btnType=="cancel_order")
                    showCancelDlg(position)

            }

        }
        // From here on, the failed observer keeps the failure layout hidden.
        isShow=true
    }


    /**
     * Confirming closes the dialog, shows loading and sends the delete with flag 1. The reply
     * arrives through deleteOrderData.
     */
    private fun showDeleteDlg(position: Int) {
        commonDialog=CommonDialog.Builder(this)
            .title("确认删除订单吗？",resources.getColor(R.color.common_333333),true)
            .content("订单被删除后，将无法恢复。",resources.getColor(R.color.common_333333))
            .leftBtn("取消",resources.getColor(R.color.common_666666),resources.getColor(R.color.white), View.OnClickListener {
                commonDialog.dismiss()
            })
            .rightBtn("确认",resources.getColor(R.color.main_color),resources.getColor(R.color.white), View.OnClickListener {
                commonDialog.dismiss()
                showLoadingDialog()
                if(mlist!=null){
                    mViewModel.requestDeleteOrder(mlist!![position].order_id.toString(),1)
                }

            }).build()
        commonDialog.show()
    }
    /**
     * Same flow as showDeleteDlg, but calls cancelOrder; the reply arrives through
     * cancelOrderData.
     */
    private fun showCancelDlg(position: Int) {
        commonDialog=CommonDialog.Builder(this)
            .title("确认取消订单吗？",resources.getColor(R.color.common_333333),true)
            .leftBtn("取消",resources.getColor(R.color.common_666666),resources.getColor(R.color.white), View.OnClickListener {
                commonDialog.dismiss()
            })
            .rightBtn("确认",resources.getColor(R.color.main_color),resources.getColor(R.color.white), View.OnClickListener {
                commonDialog.dismiss()
                showLoadingDialog()
                if(mlist!=null){
                    mViewModel.cancelOrder(mlist!![position].order_id.toString(),1)
                }
            }).build()
        commonDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode==Activity.RESULT_OK&&data!=null){
            // A missing extra defaults to 0, so an OK result without error_code still counts as a
            // match below.
            val check_code =data.getIntExtra("error_code",0)
            // Either code 0 or 4111059 triggers a requery of the order at position.
            if(check_code==4111059||check_code==0){
                mViewModel.requestOrderItem(mlist!![position].order_id.toString(), "", "2", "")
            }
        }
    }

}
