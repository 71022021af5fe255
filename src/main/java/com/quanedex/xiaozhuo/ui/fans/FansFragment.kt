/*
 * Shows a paged list of accounts with follow buttons, loaded through FansViewModel and drawn by
 * FansAdapter inside a pull-to-refresh layout. initPage wires everything together. It observes the
 * view model's LiveData and sends the first request. It also hooks up the refresh, load-more and
 * reload actions, which all call requestFansData; the page counter p and the isFresh flag decide
 * whether a response replaces or extends the shared list in data. setAdapter redraws that list and
 * installs the follow-button callback, and the follow observer applies the result using the
 * remembered row index pos. Follow changes posted on EventBus update the matching rows or, when
 * none match, reload the first page.
 */
package com.quanedex.xiaozhuo.ui.fans

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.search.EmptyInfo
import com.quanedex.xiaozhuo.ui.search.SearchItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Description:关注、粉丝、TA的关注
 */
class FansFragment : BaseFragment() {
    /**
     * Index of the row whose follow button was last tapped; the follow observer writes the
     * returned status to this row.
     */
    private var pos = 0
    /**
     * Number of the last page merged into the list; it starts at 1 and is set back to 1 on every
     * full reload.
     */
    private var p = 1
    private var emptyInfo: EmptyInfo? = null
    /**
     * Sent as a string with every list request.
     */
    private var type = 2
    private var accountId = ""
    private var fansAdapter: FansAdapter? = null

    /**
     * A single list instance shared by all responses. Refreshes clear and refill it rather than
     * replace it, so the adapter and the follow callback keep working on the same object.
     */
    private val data by lazy { MutableLiveData<MutableList<SearchItem>>().apply { value = ArrayList() } }

    private lateinit var mViewModel: FansViewModel

    //请求数据时是否需要清空原数据
    private var isFresh = true

    //列表是否已展示过，已展示时不显示加载失败页
    private var isShow = false

    override fun getViewPage(): Int {
        return R.layout.layout_fans_fragment
    }

    /**
     * mViewModel is lateinit, so calling this before initPage assigns it throws.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun initPage() {
        EventBus.getDefault().register(this)
        showLoadingDialog()
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application))
            .get(FansViewModel::class.java)
        val owner = this
        mViewModel.mCloseLoadMore.observe(owner, Observer {
            requireView().findViewById<SmartRefreshLayout>(R.id.fans_swiperefresh).setEnableLoadMore(false)
        })
        // First page request; the fansData observer attached below still receives the result,
        // since LiveData hands its latest value to a new active observer.
        mViewModel.requestFansData(type.toString(), p)
        // Attach an observer on the data (instead of polling for changes)
        mViewModel.fansData.observe(this, Observer { bean ->
            dismissLoadingDialog()
            // A refresh replaces the list, while a load-more appends and only now advances p, so p
            // counts pages actually received. Example: with p = 1, load-more requests page 2, the
            // response arrives and p becomes 2, so the next load-more asks for page 3.
            if (isFresh) {
                data?.value?.clear()
            } else {
                p++
            }
            // The !! makes a response without a list throw here.
            data!!.value!!.addAll(bean.data?.list!!)
            setAdapter(data!!.value!!)

            // The empty view depends only on this response's size, not on the accumulated list.
            if (bean.data?.list?.size!! > 0) {
                requireView().findViewById<RelativeLayout>(R.id.fans_empty).visibility = View.GONE
            } else {
                ImageUtil.showImageView(requireContext(), requireView().findViewById(R.id.img_fans_empty), bean.data?.empty_info?.image_url)
                requireView().findViewById<TextView>(R.id.tv_fans_empty).text = bean.data?.empty_info?.empty_text
                requireView().findViewById<RelativeLayout>(R.id.fans_empty).visibility = View.VISIBLE
            }
            // A next value above zero means more pages exist, so load-more is switched on;
            // otherwise it is switched off.
            if (bean.data?.next!! > 0) {

                requireView().findViewById<SmartRefreshLayout>(R.id.fans_swiperefresh).setEnableLoadMore(true)
            } else {

                requireView().findViewById<SmartRefreshLayout>(R.id.fans_swiperefresh).setEnableLoadMore(false)
            }
            emptyInfo = bean.data?.empty_info

        })

        // The failure page appears only while no list has been rendered yet (isShow); once rows
        // exist, a failed request leaves them visible.
        mViewModel.failed.observe(this, Observer { failed ->
            if (failed && !isShow) {
                requireView().findViewById<LinearLayout>(R.id.ll_fans_failed).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_fans_failed).visibility = View.GONE
            }
        })
        // Ends the dialog and both refresh and load-more animations.
        mViewModel.mFinishLoad.observe(this, Observer {
            dismissLoadingDialog()
            requireView().findViewById<SmartRefreshLayout>(R.id.fans_swiperefresh).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.fans_swiperefresh).finishRefresh()

        })

        // Retrying from the failure page restarts at page 1 like a pull-to-refresh and also
        // refreshes the activity title.
        requireView().findViewById<TextView>(R.id.tv_fans_reload).clickDelay {
            showLoadingDialog()
            isFresh = true
            p = 1
            (activity as FansActivity).setTitleData()
            mViewModel.requestFansData(type.toString(), p)
            requireView().findViewById<SmartRefreshLayout>(R.id.fans_swiperefresh).setEnableLoadMore(true)
        }
        mViewModel.follow.observe(this, Observer {
            dismissLoadingDialog()
            // An error_code of 0 is success: the new status goes to the row at pos and the list is
            // redrawn.
            if (it.error_code == 0) {
                (activity as FansActivity).setTitleData()
                data?.value?.get(pos)?.follow_status = it.data?.follow_status
                setAdapter(data!!.value!!)
            }
            if (!TextUtils.isEmpty(it.message)) {

                // Messages for the listed error codes are suppressed; any other non-empty message
                // is toasted, whether or not the follow succeeded.
                if (it.error_code != 4161222 && it.error_code!=4190027&&it.error_code!=4133205&&it.error_code!=4161240&&it.error_code!=4161241) {
                    if (it.error_code != 4161222)
                        ToastUtil.show(requireContext(), it.message!!)
                }
            }
        })

        mViewModel.toastString.observe(this, Observer {
            dismissLoadingDialog()
            if (it != null) {
                ToastUtil.show(requireContext(), it)
            }
        })

        // Pull-to-refresh resets to page 1, clears the list when the response arrives and
        // re-enables load-more, which that response may switch off again.
        requireView().findViewById<SmartRefreshLayout>(R.id.fans_swiperefresh).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isFresh = true
                p = 1
                (activity as FansActivity).setTitleData()
                mViewModel.requestFansData(type.toString(), p)
                requireView().findViewById<SmartRefreshLayout>(R.id.fans_swiperefresh).setEnableLoadMore(true)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.fans_swiperefresh).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isFresh = false
                // Requests the next page without changing p; p moves forward only when the page
                // arrives in the fansData observer.
                mViewModel.requestFansData(type.toString(), p + 1)

            }
        })


    }


    /**
     * Redraws the list and ends the refresh animations. The adapter and layout manager are built
     * on the first call only, and the list is then marked as shown.
     */
    private fun setAdapter(list: MutableList<SearchItem>) {
        requireView().findViewById<SmartRefreshLayout>(R.id.fans_swiperefresh).finishLoadMore()
        requireView().findViewById<SmartRefreshLayout>(R.id.fans_swiperefresh).finishRefresh()
        if (fansAdapter != null) {
            fansAdapter!!.setData(list)
            fansAdapter!!.notifyDataSetChanged()
        } else {
            fansAdapter = FansAdapter(requireContext())
            fansAdapter!!.setData(list)
            requireView().findViewById<RecyclerView>(R.id.rv_fans).layoutManager = LinearLayoutManager(requireContext())
            requireView().findViewById<RecyclerView>(R.id.rv_fans).adapter = fansAdapter
        }
        if (fansAdapter != null) {
            // The callback is set again on every call and reads the list passed here, which is the
            // shared data list.
            fansAdapter!!.searchCallBack = object : FansAdapter.SearchCallBack {
                override fun callBack(position: Int) {
                    showLoadingDialog()
                    pos = position
                    var isFollow = ""
                    // Maps the row's current follow_status to the value sent with the follow
                    // request: "1" stays "1", "2" or "3" become "2", and any other value sends an
                    // empty string.
                    if (list[position].follow_status == "1") {
                        isFollow = "1"
                    } else if (list[position].follow_status == "2" || list[position].follow_status == "3") {
                        isFollow = "2"
                    }
                    accountId = list!![position].account_id.toString()
                    mViewModel.requestFollow(isFollow, list!![position].account_id.toString())

                }

            }
        }
        // From now on, request failures no longer show the failure page.
        isShow = true
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in initPage, so the fragment stops receiving follow events
        // once destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Each row with the event's account id takes the new status, and the list is redrawn once per
     * match; city counts the matches.
     */
    @Subscribe
    fun onEvent(followStatusEvent: FollowStatusEvent) {
        var city = 0
        for (i in 0 until data!!.value!!.size) {
            if (data!!.value?.get(i)?.account_id == followStatusEvent.accountId) {
                data!!.value?.get(i)?.follow_status = followStatusEvent.status//是否关注
                setAdapter(data!!.value!!)
                city++
            }
        }
        // 列表中没有该用户时重新请求数据
        if (city == 0) {
            // No row in the list matches this account, so the first page is requested again and
            // replaces the list.
            isFresh = true
            p = 1
            mViewModel.requestFansData(type.toString(), p)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
