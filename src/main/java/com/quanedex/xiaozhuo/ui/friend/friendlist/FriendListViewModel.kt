/*
 * Loads the friend list page by page through FriendListModel and publishes it, with the server's
 * empty-page info, through LiveData. requestFriendListForFirst sets p back to 1 and then calls
 * requestFriendList, which is also the load-more entry point. Each request sends PublicParams plus
 * the current p and size. On success, page 1 replaces the list contents and later pages are
 * appended. On error, the server message is posted to mToastString.
 */
package com.quanedex.xiaozhuo.ui.friend.friendlist

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.xiaozhuo.ui.visitor.EmptyInfo
import com.quanedex.xiaozhuo.utils.params.PublicParams

/**
 * 好友列表ViewModel
 */
class FriendListViewModel(application: Application) : BaseViewModel(application) {
    /**
     * 第几页
     */
    var p = 1
    /**
     * 页面size
     */
    var size = 20
    /**
     * 好友列表
     */
    val friends by lazy {
        // The list starts empty so that the non-null assertion in onNext holds even when the first
        // response is an error.
        val friendList = MutableLiveData<MutableList<Friend>>()
        friendList.value = ArrayList()
        friendList
    }
    /**
     * 空页面信息封装
     */
    val mEmptyInfo: MutableLiveData<EmptyInfo> by lazy { MutableLiveData<EmptyInfo>() }
    private val mModel by lazy { ModelManager.getModel(FriendListModel::class.java) }
    /**
     * 请求好友列表
     */
    fun requestFriendListForFirst() {
        p = 1
        requestFriendList()
    }

    /**
     * 请求好友列表
     */
    fun requestFriendList() {
        makeRequest(mModel.getFriendList(buildRequestFriendParams(), object : ICallBack.CallBackImpl<FriendBean>() {
            override fun onNext(t: FriendBean?) {
                // The same MutableList instance is mutated and posted again, so observers receive
                // one object whose contents change.
                val list = friends.value!!
                if (t?.error_code == 0 && t.data != null) {
                    // p is raised on each page that came, so the next call asks for the following
                    // page; a refused one is asked for again.
                    if (p == 1) list.clear()
                    p++
                    update(mEmptyInfo, t.data!!.empty_info)
                    // An empty page stops load-more, but p is still raised and nothing is
                    // appended.
                    if (t.data!!.list.isEmpty()) {
                        update(mCloseLoadMore, true)
                    }
                    list.addAll(t.data!!.list)
                    update(friends, list)
                } else {
                    update(mToastString, t?.message.orEmpty())
                    // the list as it was ends the refresh or load-more
                    update(friends, list)
                }
            }
        }))
    }

    /**
     * 构建请求参数
     */
    private fun buildRequestFriendParams(): MutableMap<String, String> {
        val params = PublicParams.getParamsMap()
        // For example, the third page with the default size sends p="3" and size="20".
        params["p"] = p.toString()
        params["size"] = size.toString()
        return params
    }
}
