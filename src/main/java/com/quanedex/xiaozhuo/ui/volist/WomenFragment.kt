/*
 * Shows a list of goods in a RecyclerView, fed by VOListViewModel, which is asked for data with
 * the argument 2. initPage creates the view model, starts the request and observes voListData.
 * Each delivery goes to setAdapter, which builds or refreshes the adapter and sets the add-click
 * handler. That handler either shows an alert dialog or posts a VoSkuEvent on EventBus, and
 * onRefresh repeats the request.
 */
package com.quanedex.xiaozhuo.ui.volist

import android.text.TextUtils
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.drinklist.GoodsItem
import com.quanedex.xiaozhuo.ui.drinklist.adapter.DrinkListAdapter
import org.greenrobot.eventbus.EventBus

class WomenFragment : BaseFragment() {

    /**
     * A null value means no adapter is attached to the current view yet, so the next data delivery
     * builds one.
     */
    private var voListAdapter: DrinkListAdapter? = null

    private lateinit var mViewModel: VOListViewModel

    lateinit var commonDialog: CommonDialog

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter makes the next view's first delivery create a new adapter and
        // attach it to that view's RecyclerView.
        voListAdapter = null
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        // mViewModel is lateinit, so reading it before initPage assigns it throws
        // UninitializedPropertyAccessException.
        return mViewModel
    }

    override fun initPage() {
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)).get(VOListViewModel::class.java)
        mViewModel.requestVOListData(2)
        // The list inside the result may be null, and it is passed to setAdapter unchanged.
        mViewModel.voListData.observe(this, Observer {
            setAdapter(it.data?.list)
        })
    }

    private fun setAdapter(list: List<GoodsItem>?) {
        // The first delivery on each view builds the adapter and attaches it to the RecyclerView;
        // later deliveries reuse it and only swap the data.
        if (voListAdapter == null) {
            voListAdapter = DrinkListAdapter(activity!!)
            voListAdapter?.setData(list)
            view!!.findViewById<RecyclerView>(R.id.rv_vo_list).layoutManager =
                LinearLayoutManager(activity!!)
            view!!.findViewById<RecyclerView>(R.id.rv_vo_list).adapter = voListAdapter
        } else {
            voListAdapter?.setData(list)
            voListAdapter?.notifyDataSetChanged()
        }
        // The listener is set again on each delivery, so position and subposition index into the
        // newest list.
        voListAdapter?.setAddClick(object : DrinkListAdapter.OnAddClickListener {
            override fun onAddClick(position: Int, subposition: Int) {
                // Goods with an alert text show a dialog instead of being added
                if (!TextUtils.isEmpty(list?.get(position)?.goods_list?.get(subposition)?.alert_text)) {
                    commonDialog = CommonDialog.Builder(activity!!)
                        .title(
                            list?.get(position)?.goods_list?.get(subposition)?.alert_text!!,
                            resources.getColor(R.color.common_333333),
                            true
                        )
                        .leftBtn(
                            "知道了",
                            resources.getColor(R.color.main_color),
                            resources.getColor(R.color.white)
                        ) {
                            commonDialog.dismiss()
                        }.build()
                    commonDialog.show()
                } else {
                    // A null goods_id makes the !! throw a NullPointerException before anything is
                    // posted.
                    EventBus.getDefault().post(
                        VoSkuEvent(list?.get(position)?.goods_list?.get(subposition)?.goods_id!!)
                    )
                }
            }
        })
    }

    fun onRefresh() {
        // This uses the same argument as initPage, and the result reaches the existing adapter
        // through the observer.
        mViewModel.requestVOListData(2)
    }

    override fun getViewPage(): Int {
        return R.layout.layout_fragment_vo
    }

}
