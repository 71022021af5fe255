/*
 * Shows a paged list of accounts with a follow button per row, fed by FansViewModel through
 * LiveData. initPage attaches observers and asks for page 1. Each fansData result either replaces
 * or extends the shared data list, depending on isFresh, and setAdapter pushes that list into
 * FansAdapter. Tapping a row's button stores its index in pos and sends a follow request; the
 * reply patches that row. A FollowStatusEvent from EventBus patches matching rows or reloads page
 * 1. EventBus registration happens in initPage and is undone in onDestroy.
 */
package com.quanedex.xiaozhuo.ui.fans

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.search.EmptyInfo
import com.quanedex.xiaozhuo.ui.search.SearchItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FollowFragment : BaseFragment() {

    private lateinit var mViewModel: FansViewModel
    private var fansAdapter: FansAdapter? = null
    /**
     * Set true by the first setAdapter call; from then on the failed observer always hides the
     * failure layout, even when failed is true.
     */
    private var isShow:Boolean = false
    /**
     * Index of the row whose follow request is pending; the follow observer writes its result into
     * data at this index.
     */
    private var pos = 0
    /**
     * Last page merged into data. Load-more asks for p + 1, and p is only advanced when that page
     * arrives; for example, p = 1 requests page 2 and becomes 2 on the reply.
     */
    private var p = 1
    private var type = 1
    private var accountId = ""
    /**
     * Starts as an empty list, so the non-null assertions on data.value below rely on this initial
     * value.
     */
    private val data by lazy {
        MutableLiveData<MutableList<SearchItem>>().apply {
            value = mutableListOf()
        }
    }
    /**
     * True means the next fansData result replaces the list; false means it is appended.
     */
    private var isFresh = true
    private var emptyInfo: EmptyInfo? = null

    override fun getViewPage(): Int = R.layout.layout_follow_fragment

    override fun initPage() {
        EventBus.getDefault().register(this)
        showLoadingDialog()
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        ).get(FansViewModel::class.java)
        mViewModel.mCloseLoadMore.observe(this,{
            requireView().findViewById<SmartRefreshLayout>(R.id.follow_swiperefresh).setEnableLoadMore(false)
        })
        // Page 1 is requested before the result observers are attached; LiveData delivers its
        // latest value to an observer once it becomes active.
        mViewModel.requestFansData(type.toString(), p)
        mViewModel.toastString.observe(this, {
            dismissLoadingDialog()
            it?.let { ToastUtil.show(requireContext(), it) }
        })
        mViewModel.fansData.observe(this, {
            dismissLoadingDialog()
            // A fresh load clears old rows; an appended page instead moves p forward to the page
            // just received.
            if (isFresh) {
                data.value?.clear()
            } else {
                p++
            }
            data.value!!.addAll(it.data?.list!!)
            setAdapter(data.value!!)
            // The empty layout depends on the size of the page just received, not on the size of
            // the accumulated list.
            if (it.data?.list!!.size > 0) {
                requireView().findViewById<RelativeLayout>(R.id.follow_empty).visibility = View.GONE
            } else {
                ImageUtil.showImageView(requireContext(), requireView().findViewById<ImageView>(R.id.img_follow_empty), it.data?.empty_info?.image_url)
                requireView().findViewById<TextView>(R.id.tv_follow_empty).text = it.data?.empty_info?.empty_text
                requireView().findViewById<RelativeLayout>(R.id.follow_empty).visibility = View.VISIBLE
            }
            // A positive next value allows another load-more; zero or less turns it off.
            if (it.data?.next!! > 0) {
                requireView().findViewById<SmartRefreshLayout>(R.id.follow_swiperefresh).setEnableLoadMore(true)
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.follow_swiperefresh).setEnableLoadMore(false)
            }
            emptyInfo = it.data?.empty_info
        })
        mViewModel.failed.observe(this,{
            if(it && !isShow) {
                requireView().findViewById<LinearLayout>(R.id.ll_follow_failed).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_follow_failed).visibility = View.GONE
            }
        })
        mViewModel.mFinishLoad.observe(this, {
            dismissLoadingDialog()
            requireView().findViewById<SmartRefreshLayout>(R.id.follow_swiperefresh).finishLoadMore();
            requireView().findViewById<SmartRefreshLayout>(R.id.follow_swiperefresh).finishRefresh();
        })
        // Reload starts over from page 1, refreshes the activity title and re-enables load-more.
        requireView().findViewById<TextView>(R.id.tv_follow_reload).clickDelay {
            showLoadingDialog()
            isFresh = true
            p = 1
            (requireActivity() as FansActivity).setTitleData()
            mViewModel.requestFansData(type.toString(), p)
            requireView().findViewById<SmartRefreshLayout>(R.id.follow_swiperefresh).setEnableLoadMore(true)
        }
        mViewModel.follow.observe(this, {
            dismissLoadingDialog()
            // Only a zero error_code updates the title and the follow_status of the row at pos.
            if (it.error_code == 0) {
                (requireActivity() as FansActivity).setTitleData()
                data.value?.get(pos)?.follow_status = it.data?.follow_status
                setAdapter(data.value!!)
            }

            if(!TextUtils.isEmpty(it.message)) {
                // The message is toasted unless error_code is one of the five listed values.
                if (it.error_code != 4161222 && it.error_code != 4190027
                    && it.error_code != 4133205 && it.error_code != 4161240
                    && it.error_code != 4161241) {
                    if (it.error_code != 4161222) {
                        ToastUtil.show(requireContext(), it.message!!)
                    }
                }
            }
        })

        // Pull-to-refresh does the same reset as the reload button, without showing the loading
        // dialog.
        requireView().findViewById<SmartRefreshLayout>(R.id.follow_swiperefresh).setOnRefreshListener {
            isFresh = true
            p = 1
            (requireActivity() as FansActivity).setTitleData()
            mViewModel.requestFansData(type.toString(), p)
            requireView().findViewById<SmartRefreshLayout>(R.id.follow_swiperefresh).setEnableLoadMore(true)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.follow_swiperefresh).setOnLoadMoreListener {
            // Marks the reply as an append; p itself is advanced in the fansData observer.
            isFresh = false
            mViewModel.requestFansData(type.toString(), p + 1)
        }
    }

    /**
     * Ends both refresh spinners, then builds the adapter and layout manager on the first call or
     * swaps in the new items on later calls. The row callback is reassigned each time so it reads
     * the latest items.
     */
    private fun setAdapter(items: List<SearchItem>) {
        requireView().findViewById<SmartRefreshLayout>(R.id.follow_swiperefresh).finishLoadMore();
        requireView().findViewById<SmartRefreshLayout>(R.id.follow_swiperefresh).finishRefresh();
        fansAdapter?.let {
            it.setData(items)
            it.notifyDataSetChanged()
        } ?: run {
            fansAdapter = FansAdapter(requireContext())
            fansAdapter!!.setData(items)
            requireView().findViewById<RecyclerView>(R.id.rv_follow).layoutManager = LinearLayoutManager(requireContext())
            requireView().findViewById<RecyclerView>(R.id.rv_follow).adapter = fansAdapter
        }
        fansAdapter?.searchCallBack = object : FansAdapter.SearchCallBack {
            override fun callBack(position: Int) {
                showLoadingDialog()
                pos = position
                // Map the item's current follow status to the follow request type
                var followType = ""
                // Status "2" or "3" gives request type "2", and "1" gives "1". Any other status
                // leaves followType empty, and the empty string is sent as is.
                if (items[position]?.follow_status == "2" || items[position]?.follow_status == "3") {
                    followType = "2"
                } else if (items[position]?.follow_status == "1") {
                    followType = "1"
                }
                accountId = items[position].account_id.toString()
                mViewModel.requestFollow(followType, items[position].account_id.toString())
            }
        }

        isShow = true
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Every loaded row whose account_id matches the event takes the new status, and the adapter is
     * rebound for each match; flag notes whether any row matched.
     */
    @Subscribe
    fun onEvent(followStatusEvent: FollowStatusEvent) {
        var flag: Int = 0
        for (i in 0 until data.value!!.size) {
            if (data.value?.get(i)?.account_id == followStatusEvent.accountId) {
                data.value?.get(i)?.follow_status = followStatusEvent.status
                setAdapter(data.value!!)
                flag = 1
            }
        }

        // If no loaded row matches the account, the list is reloaded from page 1.
        if(flag == 0) {
            isFresh = true
            p = 1
            mViewModel.requestFansData(type.toString(), p)
        }

    }

    /**
     * mViewModel is lateinit, so this works only after initPage has assigned it.
     */
    override fun getLifecycleObserver(): LifecycleObserver = mViewModel
}
