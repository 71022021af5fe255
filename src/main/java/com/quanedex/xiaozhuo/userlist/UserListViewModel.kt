/*
 * Fetches a page of users for a tag and sends follow or unfollow actions through UserListModel,
 * and posts each response into its own lazily created LiveData. Both requests build their
 * parameters by adding keys to the map that PublicParams.paramsMap returns. makeRequest wraps the
 * call that the model returns. A failed user request goes to mToastString instead of userData.
 */
package com.quanedex.xiaozhuo.userlist

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.search.FollowBean
import com.quanedex.xiaozhuo.ui.search.SearchBean
import com.quanedex.xiaozhuo.utils.params.PublicParams

class UserListViewModel(application: Application) : BaseViewModel(application) {
    private val mModel: UserListModel by lazy { ModelManager.getModel(UserListModel::class.java) }

    val userData by lazy {
        MutableLiveData<ResponseBean<SearchBean>>()
    }

    fun requestUserData(p: Int, tagId: String) = makeRequest(
        mModel.getUserData(
            userParams(p, tagId),
            object : ICallBack.CallBackImpl<ResponseBean<SearchBean>>() {
                override fun onNext(data: ResponseBean<SearchBean>?) {
                    // A response counts as success only when it is non-null and error_code is 0.
                    // Any other code, for example 1, sends the server message to the toast
                    // channel.
                    if (data != null && data.error_code == 0) {
                        update(userData, data)
                    } else {
                        // A null response or a null message posts an empty message.
                        update(mToastString, data?.message.orEmpty())
                    }

                }

            }
        ))

    private fun userParams(p: Int, tagId: String): MutableMap<String, String> {
        val paramsMap = PublicParams.paramsMap
        // p is sent as its decimal string, so 3 becomes "3".
        paramsMap["p"] = p.toString()
        paramsMap["tag_id"] = tagId
        // The page size is fixed at 20 on every request.
        paramsMap["size"] = 20.toString()
        return paramsMap
    }

    /**
     * 关注取关
     */
    val follow by lazy {
        MutableLiveData<FollowBean>()
    }

    fun requestFollow(
        type: String,
        handle_account_id: String
    ) = makeRequest(mModel.handleFollow(
        followParams(type, handle_account_id),
        object : ICallBack.CallBackImpl<FollowBean>() {
            override fun onNext(data: FollowBean?) {
                // The follow result is posted without checking any error code, so observers of
                // follow must look at the response themselves.
                update(follow, data!!)
            }

        }
    ))

    private fun followParams(
        type: String,
        handle_account_id: String
    ): MutableMap<String, String> {
        val paramsMap = PublicParams.paramsMap
        paramsMap["type"] = type
        paramsMap["handle_account_id"] = handle_account_id
        return paramsMap
    }

}
