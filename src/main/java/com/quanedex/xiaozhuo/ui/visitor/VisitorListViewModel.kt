/*
 * Holds a paged visitor list in LiveData and lets the user act on visitors through friend-request
 * calls. requestVisitorList fetches the page in p and appends it to the list already held in
 * visitors. requestVisitorListForFirst resets p so that the next reply replaces the list.
 * applyFriend and changeFriendStatus patch relation_status on the matching visitors in that same
 * list, then post it again. When the reply carries a soul mate with a title, they also post it to
 * mSoulMate.
 */
package com.quanedex.xiaozhuo.ui.visitor

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.friendrequest.FriendRequestListModel
import com.quanedex.xiaozhuo.ui.friendrequest.RelationStatus
import com.quanedex.xiaozhuo.ui.friendrequest.SoulMate
import com.quanedex.xiaozhuo.utils.params.PublicParams
import java.util.ArrayList

class VisitorListViewModel(application: Application) :
    BaseViewModel(application) {

    /**
     * Page number sent as "p". It is reset only by requestVisitorListForFirst and advanced only by
     * a successful reply.
     */
    var p = 1
    var size = 20

    /**
     * Starts as an empty ArrayList, and every later update posts that same instance back. This is
     * why the cast to a mutable list in requestVisitorList holds.
     */
    val visitors by lazy {
        MutableLiveData<List<Visitor>>().apply {
            value = ArrayList()
        }
    }

    private val mModel by lazy {
        ModelManager.getModel(VisitorListModel::class.java)
    }

    private val mFriendModel by lazy {
        ModelManager.getModel(FriendRequestListModel::class.java)
    }

    val mSoulMate by lazy {
        MutableLiveData<SoulMate>()
    }

    val mEmptyInfo by lazy {
        MutableLiveData<EmptyInfo>()
    }

    fun requestVisitorListForFirst() {
        p = 1
        requestVisitorList()
    }

    fun requestVisitorList() {
        makeRequest(mModel.getVisitorList(buildParams(), object : ICallBack.CallBackImpl<VisitorBean>() {
            override fun onNext(data: VisitorBean?) {
                // The cast relies on visitors never being given a list other than the initial
                // ArrayList.
                val mutList = visitors.value as MutableList<Visitor>?

                if (data?.error_code == 0 && data.data != null) {
                    // Only the first page clears old rows, so a refresh replaces the list while
                    // later pages append to it.
                    if (p == 1)
                        mutList!!.clear()
                    // p advances once per successful response, so the next call asks for the
                    // following page. For example, the first reply moves p from 1 to 2.
                    p++
                    update(mEmptyInfo, data.data!!.empty_info)
                    // An empty page sets mCloseLoadMore to true, and the empty list is still
                    // appended, which leaves the rows unchanged.
                    if (data.data!!.list.isEmpty())
                        update(
                            mCloseLoadMore, true
                        )
                    mutList!!.addAll(data.data!!.list)
                    update(visitors, mutList)
                } else {
                    // A failed reply only shows its message and leaves p unchanged, so the next
                    // call asks for the same page again.
                    data?.message?.let { update(mToastString, it) }
                }
            }
        }))
    }

    fun applyFriend(accountId: Long) {
        makeRequest(
            mModel.applyFriend(
                buildApplyFriendParams(accountId),
                object : ICallBack.CallBackImpl<ResponseBean<RelationStatus>>() {
                    override fun onNext(data: ResponseBean<RelationStatus>?) {
                        if (data != null && data.error_code == 0) {
                            update(mToastString, data.message)
                            val list = visitors.value!!
                            // Every visitor with this account_id is updated, including duplicates.
                            // If none matches, the list is posted back unchanged.
                            for (item in list) {
                                item.run {
                                    if (this.account_id == accountId) {
                                        relation_status = data.data
                                    }
                                }
                            }
                            update(visitors, list)
                            //记录心友对象
                            data.data?.soul_mate?.title?.let {
                                data.data?.soul_mate?.also {
                                    it.accountId = accountId.toString()
                                }
                                update(mSoulMate, data.data?.soul_mate!!)
                            }
                        }
                    }
                })
        )
    }

    /**
     * Sends the target id under add_account_id, added to the shared public parameters.
     */
    private fun buildApplyFriendParams(accountId: Long): Map<String, String> {
        val map = PublicParams.getParamsMap()
        map["add_account_id"] = accountId.toString()
        return map
    }

    fun changeFriendStatus(accountId: String, status: Int) {
        // 修改好友状态，此处调用的是同意好友申请的接口
        makeRequest(
            mFriendModel.agreeFriend(
                buildChangeFriendStatusParams(
                    accountId, status
                ), object : ICallBack.CallBackImpl<ResponseBean<RelationStatus>>() {
                    override fun onNext(data: ResponseBean<RelationStatus>?) {
                        if (data != null && data.error_code == 0) {
                            update(mToastString, data.message)
                            val list = visitors.value!!
                            for (item in list) {
                                item.run {
                                    // accountId must be a numeric string, because toLong throws a
                                    // NumberFormatException otherwise.
                                    if (this.account_id == accountId.toLong()) {
                                        relation_status = data.data
                                    }
                                }
                            }
                            update(visitors, list)
                            //记录心友对象
                            data.data?.soul_mate?.title?.let {
                                data.data?.soul_mate?.also {
                                    it.accountId = accountId
                                }
                                update(mSoulMate, data.data?.soul_mate!!)
                            }
                        }
                    }
                })
        )
    }

    /**
     * Status is sent as its decimal text, so status 2 becomes "2" next to update_account_id.
     */
    private fun buildChangeFriendStatusParams(
        accountId: String,
        status: Int
    ): MutableMap<String, String> {
        val map = PublicParams.getParamsMap()
        map["update_account_id"] = accountId
        map["status"] = "$status"
        return map
    }

    /**
     * Reads the current p and size. For example, with p = 3 and size = 20 it adds "p" = "3" and
     * "size" = "20" to the public parameters.
     */
    fun buildParams(): Map<String, String> {
        val map = PublicParams.getParamsMap()
        map["p"] = "$p"
        map["size"] = "$size"
        return map
    }
}
