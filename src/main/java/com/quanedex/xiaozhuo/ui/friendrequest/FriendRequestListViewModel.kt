/*
 * Keeps the paged list of incoming friend requests and the results of changing one, and exposes
 * both to the screen as LiveData. Each call goes through makeRequest with PublicParams plus paging
 * or status fields. Callbacks change the one shared request list in place and post it again. Page
 * number p moves forward with each response, so requestFriendRequestListForFirst resets it to page
 * one.
 */
package com.quanedex.xiaozhuo.ui.friendrequest

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.visitor.EmptyInfo
import com.quanedex.xiaozhuo.utils.params.PublicParams

class FriendRequestListViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Starts as an empty ArrayList, so the !! and the MutableList cast in the callbacks succeed
     * while this same list keeps being posted.
     */
    val mFriendRequests: MutableLiveData<List<FriendRequest>> by lazy { MutableLiveData<List<FriendRequest>>().apply { value = ArrayList<FriendRequest>()} }
    val mSoulMate: MutableLiveData<SoulMate> by lazy { MutableLiveData<SoulMate>() }
    val mEmptyInfo: MutableLiveData<EmptyInfo> by lazy { MutableLiveData<EmptyInfo>() }
    private val mModel by lazy { ModelManager.getModel(FriendRequestListModel::class.java) }
    /**
     * Page sent with each list request; after page 1 returns, p is 2 for the next call.
     */
    var p = 1
    var size = 20

    fun requestFriendRequestListForFirst() {
        p = 1
        requestFriendRequestList()
    }

    fun requestFriendRequestList() {
        makeRequest(mModel.getFriendRequestList(buildParams(), object : ICallBack.CallBackImpl<FriendRequestBean>() {
            override fun onNext(friendRequestBean: FriendRequestBean?) {
                // On page 1 the old items are cleared, so a refresh replaces the list and later
                // pages append to it.
                val list = mFriendRequests.value!! as MutableList<FriendRequest>
                if (p == 1) {
                    list.clear()
                }
                p++
                friendRequestBean?.error_code.let {
                    if (it == 0 && friendRequestBean?.data != null) {
                        update(mEmptyInfo, friendRequestBean.data!!.empty_info)
                        if (friendRequestBean.data!!.list.isEmpty()) {
                            // An empty page posts mCloseLoadMore so the screen stops asking for
                            // more pages.
                            update(mCloseLoadMore, true)
                        }
                        list.addAll(friendRequestBean.data!!.list)
                        update(mFriendRequests, list)
                    } else {
                        update(mToastString, friendRequestBean?.message.orEmpty())
                    }
                }
            }
        }))
    }

    /**
     * accountId must be numeric text, because it is matched against account_id through toLong().
     */
    fun changeFriendStatus(accountId: String, status: Int) {
        makeRequest(mModel.agreeFriend(buildChangeFriendStatusParams(accountId, status), object : ICallBack.CallBackImpl<ResponseBean<RelationStatus>>() {
            override fun onNext(bean: ResponseBean<RelationStatus>?) {
                bean?.let {
                    update(mToastString, it.message)
                    val list = mFriendRequests.value!!
                    for (friendRequest in list) {
                        if (friendRequest.account_id == accountId.toLong()) {
                            // The matching request takes the whole returned RelationStatus, which
                            // may be null.
                            friendRequest.apply_status = it.data
                        }
                    }
                    update(mFriendRequests, list)
                    // A soul mate is posted only when it has a title, tagged with the account id
                    // it came from.
                    if (it.data?.soul_mate?.title != null) {
                        it.data?.soul_mate?.accountId = accountId
                        update(mSoulMate, it.data?.soul_mate!!)
                    }
                }
            }
        }))
    }

    private fun buildChangeFriendStatusParams(accountId: String, status: Int): MutableMap<String, String> {
        return PublicParams.getParamsMap().apply {
            put("update_account_id", accountId)
            put("status", status.toString())
        }
    }


    fun buildParams(): MutableMap<String, String> {
        return PublicParams.getParamsMap().apply {
            put("p", p.toString())
            // The label is needed because inside apply a bare size would mean the map's own size.
            put("size", this@FriendRequestListViewModel.size.toString())
        }
    }
}
