/*
 * Shows a paged, pull-to-refresh list of accounts for the tag passed in the intent, and lets each
 * row send a follow request. The page number p and the isFresh flag are shared between the refresh
 * and load-more listeners and the userData observer. A refresh resets p to 1, so the observer
 * clears the list before appending; load more increments p, so results are appended. Tapping a row
 * records pos, and the follow observer uses it to update that item's follow_status once error_code
 * 0 comes back. Start the screen through open(), which supplies the tagId and title extras.
 */
package com.quanedex.xiaozhuo.userlist

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.fans.FansAdapter
import com.quanedex.xiaozhuo.ui.search.FollowBean
import com.quanedex.xiaozhuo.ui.search.SearchBean
import com.quanedex.xiaozhuo.ui.search.SearchItem

import kotlinx.android.synthetic.main.activity_user_list.*

class UserListActivity : BaseActivity() {

    private lateinit var mViewModel: UserListViewModel

    // Single backing list shared by both observers and handed to the adapter; it starts as an
    // empty ArrayList, so the !! reads of its value below do not meet null.
    private val data by lazy {
        MutableLiveData<MutableList<SearchItem>>().apply {
            value = ArrayList()
        }
    }

    private var fansAdapter: FansAdapter? = null

    // Page requested next, starting at 1.
    private var p = 1
    // True only after a pull-to-refresh, which makes the next userData response replace the list;
    // the first load leaves it false and appends to the empty list.
    private var isFresh: Boolean = false
    private var tagId = ""
    private var title = ""
    // Row index of the last tapped follow button, read by the follow observer.
    private var pos = 0

    override fun getViewPage(): Int {
        return R.layout.activity_user_list
    }

    override fun initPage() {
        showLoadingDialog()
        //初始化ViewModel
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(UserListViewModel::class.java)

        // When an extra is missing, tagId and title stay as empty strings.
        if (intent.getStringExtra("tagId") != null) {
            tagId = intent.getStringExtra("tagId")!!
        }

        if (intent.getStringExtra("title") != null) {
            title = intent.getStringExtra("title")!!
        }

        user_swiperefresh.setEnableLoadMore(true) //初始启用加载
        common_toolbar.navigationIcon =
            BitmapUtil.getNavigationIcon(this) //设置返回键图标
        common_toolbar.setNavigationOnClickListener { finish() }
        tv_common_toolbar_title.text = title
        tv_common_toolbar_subtitle.visibility = View.GONE
        //请求用户列表
        mViewModel.requestUserData(p,tagId)

        /**
         * 全局刷新
         */
        user_swiperefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isFresh = true
                p = 1
                mViewModel.requestUserData(p, tagId) //请求标签用户列表
                // Re-enabled because the last page may have turned load more off.
                user_swiperefresh.setEnableLoadMore(true) //初始启用加载
            }
        })

        /**
         * 加载页面
         */
        user_swiperefresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isFresh = false
                p += 1 //页码自增
                mViewModel.requestUserData(p, tagId) //请求标签用户列表
                // Ends the footer animation after 1000 ms even if no response has arrived;
                // setAdapter also finishes it when data comes in.
                refreshLayout.finishLoadMore(1000)
            }
        })

        mViewModel.userData.observe(this, Observer<ResponseBean<SearchBean>> { bean ->
            dismissLoadingDialog()
            if (isFresh) {
                data.value?.clear()
            }
            // A response with no data or no list appends nothing.
            bean.data?.list?.let { data.value!!.addAll(it) }
            setAdapter(data.value!!)
            // Example: next = 2 keeps the footer active, while next 0, negative or missing turns
            // load more off, so no further pages are requested.
            if (bean.data?.next?.let { it > 0 } == true) {
                user_swiperefresh.setEnableLoadMore(true)
            } else {
                user_swiperefresh.setEnableLoadMore(false)
            }
        })

        mViewModel.follow.observe(this, Observer<FollowBean> { bean ->
            dismissLoadingDialog()
            // Only error_code 0 copies the response's follow_status onto the tapped item and
            // redraws the list.
            if (bean.error_code != null && bean.error_code == 0) {
                data.value?.let {
                    it[pos]?.let { searchItem ->
                        searchItem.follow_status = bean.data?.follow_status
                    }
                }
                setAdapter(data.value!!)
            }
            // The message is toasted only when it is non-empty and error_code is none of the five
            // listed values.
            if (!TextUtils.isEmpty(bean.message) && bean.error_code != 4161222 && bean.error_code != 4190027 && bean.error_code != 4133205 && bean.error_code != 4161240 && bean.error_code != 4161241) {
                if (bean.error_code != 4161222) {
                    ToastUtil.show(this, bean.message!!)
                }
            }
        })
    }

    // Stops both refresh animations, then on the first call builds the adapter and layout manager,
    // and on later calls swaps in the list and redraws it.
    private fun setAdapter(searchItemList: List<SearchItem>) {
        /**
         * 适配器
         */
        user_swiperefresh.finishLoadMore()
        user_swiperefresh.finishRefresh()
        if (fansAdapter != null) {
            fansAdapter?.setData(searchItemList)
            fansAdapter!!.notifyDataSetChanged()
        } else {
            fansAdapter = FansAdapter(this)
            fansAdapter!!.setData(searchItemList)
            rv_tag_user!!.layoutManager = LinearLayoutManager(this)
            rv_tag_user!!.adapter = fansAdapter
        }
        if (fansAdapter != null) {
            // The callback is reassigned on every call, so it reads whichever list was passed most
            // recently.
            fansAdapter!!.searchCallBack = object : FansAdapter.SearchCallBack {
                override fun callBack(position: Int) {
                    showLoadingDialog()
                    pos = position
                    //按当前关注状态决定请求类型
                    var followType = ""
                    // The request type follows the row's current status: "1" sends "1", "2" or "3"
                    // send "2", and any other value sends an empty type.
                    if (searchItemList[position]?.follow_status == "1") {
                        followType = "1"
                    } else if (searchItemList[position]?.follow_status == "2" || (searchItemList[position]?.follow_status ?: "") == "3") {
                        followType = "2"
                    }
                    mViewModel.requestFollow(
                        followType, searchItemList[position].account_id.toString()
                    )
                }
            }
        }
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    companion object {
        /**
         * The tagId and title extras put here are read back in initPage.
         */
        fun open(context: Context, tagId: String, title: String) {
            val intent = Intent(context, UserListActivity::class.java)
            intent.putExtra("tagId", tagId)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
