/*
 * Shows the user's addresses in a pull-to-refresh list backed by AddressListViewModel, where the
 * user can add or edit an address or, in order-confirm mode, pick one to hand back to the caller.
 * initPage reads the intent extras, creates the view model, observes its LiveData and wires the
 * toolbar and the refresh and load-more listeners. onResume then asks for the first page. Each
 * list the view model publishes goes to setAddressAdapter, which stops the refresh spinners and
 * fills a single adapter created on first use. The adapter's callbacks open AddAddressActivity or
 * finish with the chosen address.
 */
package com.quanedex.xiaozhuo.ui.address

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.address.bean.AddressItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Description: 地址列表界面
 */
class AddressListActivity : BaseActivity() {

    /**
     * Lateinit and first assigned in initPage, so getLifecycleObserver and onResume must not run
     * before initPage has been called.
     */
    private lateinit var mViewModel: AddressListViewModel
    private var listAdapter: AddressListAdapter? = null
    private var mList: List<AddressItem>? = null
    /**
     * Screen mode taken from the "type" extra. It is compared with ORDER_CONFIRM_ADDRESS_TYPE to
     * decide whether add and edit screens receive "confirmType".
     */
    private var addressType = 0
    private var addressId = ""

    override fun getViewPage(): Int =  R.layout.address_activity

    companion object {

        const val EXTRA_ORDER_TYPE = "order_type"

        /**
         * Starts this screen for a result with request code ORDER_CONFIRM_ADDRESS (0). Callers
         * pass the currently chosen addressId so the adapter can mark it.
         */
        fun openForResultOrderConfirm(activity: Activity, addressId : String, orderType: Int = 0) {
            val intent = Intent(activity, AddressListActivity::class.java)
            intent.putExtra("type", ORDER_CONFIRM_ADDRESS_TYPE)
            intent.putExtra("addressId", addressId)
            intent.putExtra(EXTRA_ORDER_TYPE, orderType)
            activity.startActivityForResult(intent, ORDER_CONFIRM_ADDRESS)
        }

        //订单确认中选择地址的请求码
        val ORDER_CONFIRM_ADDRESS = 0
        //订单确认中编辑地址type类型
        var ORDER_CONFIRM_ADDRESS_TYPE = 1
            private set

        var ADDRESS_LIST_TYPE = 2
            private set

    }

    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun initPage() {
        EventBus.getDefault().register(this)
        // The default of 1 equals ORDER_CONFIRM_ADDRESS_TYPE, so an intent without "type" is
        // treated as order-confirm selection.
        addressType = intent.getIntExtra("type", 1)
        // addressId keeps its initial value when the extra is absent.
        if (intent.getStringExtra("addressId")!= null){
            addressId = intent.getStringExtra("addressId")!!
        }
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(AddressListViewModel::class.java)
        // Load more is switched off here and switched back on whenever the first page is requested again.
        mViewModel.mCloseLoadMore.observe(this, Observer {
            findViewById<SmartRefreshLayout>(R.id.address_swiperefresh).setEnableLoadMore(false)
        })
        // Each list delivery closes the loading dialog that onResume opened.
        mViewModel.addressListData.observe(this, Observer {
            dismissLoadingDialog()
            setAddressAdapter(it)
        })
        mViewModel.orderType = intent.getIntExtra(EXTRA_ORDER_TYPE, 0)

        findViewById<Toolbar>(R.id.common_toolbar).navigationIcon = BitmapUtil.getNavigationIcon(this)
        findViewById<Toolbar>(R.id.common_toolbar).setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_common_toolbar_title).text = "我的地址"
        findViewById<TextView>(R.id.tv_common_toolbar_subtitle).visibility = View.GONE
        findViewById<TextView>(R.id.tv_common_toolbar_function).text = "添加新地址"
        findViewById<TextView>(R.id.tv_common_toolbar_function).setTextColor(resources.getColor(R.color.common_333333))
        findViewById<Toolbar>(R.id.common_toolbar).setBackgroundColor(Color.WHITE)
        findViewById<TextView>(R.id.tv_common_toolbar_function).clickDelay {
            val intent = Intent(this@AddressListActivity, AddAddressActivity::class.java)
            if (addressType == ORDER_CONFIRM_ADDRESS_TYPE){
                intent.putExtra("confirmType", ORDER_CONFIRM_ADDRESS_TYPE)
            }
            // Adding is sent as the string "1", while the edit callback sends "2" for the same
            // extra.
            intent.putExtra("type", "1")
            intent.putExtra("order_type", mViewModel.orderType)
            startActivity(intent)
        }
        // A pull-to-refresh turns load-more back on, because an earlier mCloseLoadMore signal may
        // have switched it off.
        findViewById<SmartRefreshLayout>(R.id.address_swiperefresh).setOnRefreshListener {
            findViewById<SmartRefreshLayout>(R.id.address_swiperefresh).setEnableLoadMore(true)
            mViewModel.requestAddressListForFirst()
        }
        findViewById<SmartRefreshLayout>(R.id.address_swiperefresh).setOnLoadMoreListener{
            mViewModel.requestAddressList()
        }
    }

    /**
     * The first page is reloaded on every resume, so changes made in AddAddressActivity show up
     * when the user returns here.
     */
    override fun onResume() {
        super.onResume()
        findViewById<SmartRefreshLayout>(R.id.address_swiperefresh).setEnableLoadMore(true)
        mViewModel.requestAddressListForFirst()
        showLoadingDialog()
    }

    /**
     * 地址列表回调成功
     */
    private fun setAddressAdapter(list: List<AddressItem>) {
        findViewById<SmartRefreshLayout>(R.id.address_swiperefresh).finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.address_swiperefresh).finishRefresh()
        // The empty-state text is shown only for an empty list, for example when a first page
        // comes back with zero items.
        findViewById<TextView>(R.id.address_content).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        // The adapter, layout manager and callbacks are set up only on the first delivery. Later
        // deliveries only swap the data and refresh the rows.
        if (listAdapter == null) {
            val context: Context = this
            listAdapter = AddressListAdapter(context, addressType, addressId)
            listAdapter?.addressCallBack = object : AddressListAdapter.AddressCallBack {
                /**
                 * 编辑地址
                 */
                override fun editCallBack(address: AddressItem) {
                    val intent = Intent(this@AddressListActivity, AddAddressActivity::class.java)
                    intent.putExtra("type", "2")
                    if (addressType == ORDER_CONFIRM_ADDRESS_TYPE){
                        intent.putExtra("confirmType", ORDER_CONFIRM_ADDRESS_TYPE)
                    }
                    intent.putExtra("address", address)
                    intent.putExtra("order_type", mViewModel.orderType)
                    startActivity(intent)
                }

                /**
                 * 点击地址，去下单
                 */
                override fun clickCallBack(address: AddressItem) {
                    // Addresses with support_delivery "0" ignore the tap, so no result is set and
                    // the screen stays open.
                    if (address.support_delivery == "0"){
                        return
                    }
                    // Throws if address_id is null. The new id marks the picked row before the
                    // screen closes.
                    listAdapter!!.addressId = address.address_id!!
                    listAdapter!!.notifyDataSetChanged()
                    val intent = Intent()
                    intent.putExtra("addressItem", address)
                    // The picked address goes back under "addressItem", with ORDER_CONFIRM_ADDRESS
                    // used as the result code.
                    setResult(ORDER_CONFIRM_ADDRESS, intent)
                    finish()
                }
            }
            listAdapter!!.setData(list)
            findViewById<RecyclerView>(R.id.rv_address).layoutManager = LinearLayoutManager(context)
            findViewById<RecyclerView>(R.id.rv_address).adapter = listAdapter
        } else {
            listAdapter!!.setData(list)
            listAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Any AddressItem posted on the default EventBus with isFinish set closes this screen. The
     * subscription lasts from initPage until onDestroy.
     */
    @Subscribe
    fun onEvent(event: AddressItem) {
        if (event.isFinish) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
