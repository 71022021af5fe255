/*
 * Loads paged account lists and sends follow actions through FansModel, publishing the results on
 * LiveData. Both list requests use the same endpoint and parameters; they differ only in whether a
 * successful page goes to fansData or followData. Both also share the inherited failed,
 * mToastString and mFinishLoad signals. A follow action first posts a FollowStatusEvent on the
 * default EventBus and then updates follow.
 */
package com.quanedex.xiaozhuo.ui.fans

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.search.FollowBean
import com.quanedex.xiaozhuo.ui.search.SearchBean
import com.quanedex.xiaozhuo.utils.params.PublicParams

import org.greenrobot.eventbus.EventBus

class FansViewModel(application: Application) : BaseViewModel(application) {


    /**
     * The model is fetched from ModelManager on first use, so nothing is fetched until the first
     * request.
     */
    private val mModel: FansModel by lazy { ModelManager.getModel(FansModel::class.java) }
    /**
     * 粉丝列表
     */
    val fansData: MutableLiveData<ResponseBean<SearchBean>> by lazy { MutableLiveData<ResponseBean<SearchBean>>() }

    /**
     * 关注列表
     */
    val followData: MutableLiveData<ResponseBean<SearchBean>> by lazy { MutableLiveData<ResponseBean<SearchBean>>() }

    /**
     * 关注或者取关状态
     */
    val follow: MutableLiveData<FollowBean> by lazy { MutableLiveData<FollowBean>() }

    /**
     * 请求粉丝数据
     */
    fun requestFansData(list_type: String, p: Int) {
        makeRequest(mModel.getFansData(fansParams(list_type, p), object : ICallBack.CallBackImpl<ResponseBean<SearchBean>>() {
            override fun onNext(data: ResponseBean<SearchBean>?) {
                // error_code 0 means success. Any other code, or a null response, shows the server
                // message as a toast (an empty string when it is missing) and leaves fansData
                // unchanged.
                if (data?.error_code == 0) {
                    update(fansData, data)
                    update(failed, false)
                } else {
                    update(mToastString, data?.message.orEmpty())
                }
                // This is set after both success and error, so the screen can end its loading
                // state whatever the outcome.
                update(mFinishLoad, true)
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                // failed becomes true only here and goes back to false on the next successful
                // page; a non-zero error_code leaves it unchanged.
                update(failed, true)
            }
        }))
    }

    private fun fansParams(list_type: String, p: Int): MutableMap<String, String> {
        val params = PublicParams.getParamsMap()
        params["list_type"] = list_type
        params["p"] = p.toString()
        // The page size is fixed at 20. For p = 3, the shared public parameters gain p="3" and
        // size="20".
        params["size"] = "20"
        return params
    }


    /**
     * 请求关注数据
     */
    fun requestFollowData(list_type: String, p: Int) {
        makeRequest(mModel.getFansData(fansParams(list_type, p), object : ICallBack.CallBackImpl<ResponseBean<SearchBean>>() {
            override fun onNext(data: ResponseBean<SearchBean>?) {
                if (data?.error_code == 0) {
                    update(followData, data)
                    update(failed, false)
                } else {
                    update(mToastString, data?.message.orEmpty())
                }
                update(mFinishLoad, true)
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                update(failed, true)
            }
        }))
    }

    private fun followParams(list_type: String, p: Int): MutableMap<String, String> {
        val params = PublicParams.getParamsMap()
        params["list_type"] = list_type
        params["p"] = p.toString()
        params["size"] = "20"
        return params
    }

    /**
     * 请求关注或者取关请求
     */
    fun requestFollow(type: String, handle_account_id: String) {
        // Both arguments are Strings, so this call resolves to the two-String followParams
        // overload and not the paging one.
        makeRequest(mModel.handleFollow(followParams(type, handle_account_id), object : ICallBack.CallBackImpl<FollowBean>() {
            override fun onNext(data: FollowBean?) {
                // The data payload must be present because the event below reads its
                // follow_status.
                if (data?.error_code == 0 && data?.data != null ){
                    val event = FollowStatusEvent()
                    event.status= data?.data?.follow_status!!
                    event.accountId = handle_account_id
                    // Subscribers learn the new status for handle_account_id before the follow
                    // LiveData changes.
                    EventBus.getDefault().post(event)
                    update(follow, data!!)
                } else {
                    update(mToastString, data?.message.orEmpty())
                }
            }
        }))
    }

    private fun followParams(type: String, handle_account_id: String): MutableMap<String, String> {
        val params = PublicParams.getParamsMap()
        params["type"] = type
        params["handle_account_id"] = handle_account_id
        return params
    }

}
