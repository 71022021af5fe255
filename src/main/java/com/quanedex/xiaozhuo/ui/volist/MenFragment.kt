/*
 * Shows the goods list from the VOListViewModel response in a RecyclerView, and handles taps on a
 * sub-item by showing a dialog or posting a VoSkuEvent. initPage creates the view model, sends a
 * request with argument 3 and observes voListData, passing each result to setAdapter. onRefresh
 * sends the same request, so its result reaches the same observer. onDestroyView drops the adapter
 * so the next view builds a new one.
 */
package com.quanedex.xiaozhuo.ui.volist

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.drinklist.DrinkListBean
import com.quanedex.xiaozhuo.ui.drinklist.GoodsItem
import com.quanedex.xiaozhuo.ui.drinklist.adapter.DrinkListAdapter
import org.greenrobot.eventbus.EventBus

/**
 * @description VO列表页面
 *
 */
class MenFragment : BaseFragment() {

    private lateinit var mViewModel: VOListViewModel

    private var voListAdapter: DrinkListAdapter? = null
    /**
     * mViewModel is lateinit and assigned in initPage, so reading it here before initPage has run
     * throws.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun initPage() {
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(
                activity!!.application
            )
        ).get(
            VOListViewModel::class.java
        )
        mViewModel.requestVOListData(3)
        // The observer is tied to the fragment itself, and a response with null data passes null
        // to setAdapter.
        mViewModel.voListData.observe(this, Observer<ResponseBean<DrinkListBean>> {
            setAdapter(it.data?.list)
        })
    }

    private fun setAdapter(list: List<GoodsItem>?) {
        // The adapter and layout manager are attached only once per view, on the first result;
        // later results reuse the adapter and refresh it.
        if (voListAdapter == null) {
            voListAdapter = DrinkListAdapter(
                activity!!
            )
            voListAdapter!!.setData(list)
            view!!.findViewById<RecyclerView>(R.id.rv_vo_list).layoutManager =
                LinearLayoutManager(
                    activity!!
                )
            view!!.findViewById<RecyclerView>(R.id.rv_vo_list).adapter = voListAdapter
        } else {
            voListAdapter!!.setData(list)
            voListAdapter!!.notifyDataSetChanged()
        }
        // The listener is set again on every result so the closure reads the newest list when
        // looking up position and subposition.
        voListAdapter!!.setAddClick(object : DrinkListAdapter.OnAddClickListener {
            override fun onAddClick(position: Int, subposition: Int) {
                // Items with an alert text show a dialog instead of selecting the SKU
                if (!TextUtils.isEmpty(list?.get(position)?.goods_list?.get(subposition)?.alert_text)) {
                    // The dialog is kept in a field so that the button's lambda can dismiss this
                    // same instance.
                    commonDialog = CommonDialog.Builder(
                        activity!!
                    )
                        .title(
                            list?.get(position)?.goods_list?.get(subposition)?.alert_text!!,
                            resources.getColor(R.color.common_333333),
                            true
                        )
                        .leftBtn(
                            "知道了",
                            resources.getColor(R.color.main_color),
                            resources.getColor(R.color.white)
                        ) { view: View? -> commonDialog.dismiss() }
                        .build()
                    commonDialog.show()
                } else {
                    // The tapped sub-item's goods_id is posted on the default EventBus, so any
                    // subscriber to VoSkuEvent receives it.
                    EventBus.getDefault().post(VoSkuEvent(list?.get(position)?.goods_list?.get(subposition)?.goods_id!!))
                }
            }

        })

    }

    /**
     * The result reuses the existing adapter and triggers notifyDataSetChanged in setAdapter.
     */
    fun onRefresh() {
        mViewModel.requestVOListData(3)
    }

    /**
     * Assigned only when a tapped item has alert text, just before the dialog is shown.
     */
    private lateinit var commonDialog: CommonDialog

    override fun getViewPage(): Int {
        return R.layout.layout_fragment_vo
    }

    /**
     * With the adapter set to null, the first result on a recreated view builds a new adapter and
     * layout manager and attaches them to the new RecyclerView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        voListAdapter = null
    }

}
