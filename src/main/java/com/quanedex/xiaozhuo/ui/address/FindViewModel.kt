/*
 * Loads three kinds of data for a find feed through FindModel: a header banner, pages of feed
 * items, and the result of a like action. Each request method builds a parameter map from
 * PublicParams plus its own keys, then hands the model call to makeRequest. On a non-null response
 * the callback pushes the result into the matching LiveData for observers; a null response leaves
 * that LiveData untouched.
 */
package com.quanedex.xiaozhuo.ui.address

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.find.FindHeadBannerBean
import com.quanedex.xiaozhuo.ui.find.FindItemData
import com.quanedex.xiaozhuo.ui.find.FindLikeBean
import com.quanedex.xiaozhuo.ui.find.FindModel
import com.quanedex.xiaozhuo.utils.params.PublicParams

class FindViewModel constructor(application: Application) : BaseViewModel(application) {
    val findHeadBannerData: MutableLiveData<FindHeadBannerBean> by lazy { MutableLiveData<FindHeadBannerBean>() }
    val findItemData: MutableLiveData<ResponseBean<FindItemData>> by lazy { MutableLiveData<ResponseBean<FindItemData>>() }
    val findLikeData: MutableLiveData<FindLikeBean> by lazy { MutableLiveData<FindLikeBean>() }

    /**
     * Resolved once, on the first request, and shared by all three request methods.
     */
    private val mModel by lazy { ModelManager.getModel(FindModel::class.java) }

    fun requestFindHeadBanner() {
        makeRequest(mModel.getFindHeadBanner(headBannerParams(), object : ICallBack.CallBackImpl<FindHeadBannerBean>() {
            override fun onNext(data: FindHeadBannerBean?) {
                data?.run { update(findHeadBannerData, this) }
            }
        }))
    }

    private fun headBannerParams(): MutableMap<String, String> {
        val params = PublicParams.getParamsMap()
        // Banner requests are set apart from the shared parameters only by banner_type 1.
        params["banner_type"] = "1"
        return params
    }

    /**
     * p is sent as the page number and the page size is fixed at 20, so callers advance p to load
     * more items.
     */
    fun requestFindData(p: Int) {
        makeRequest(mModel.getFindData(findParams(p), object : ICallBack.CallBackImpl<ResponseBean<FindItemData>>() {
            override fun onNext(data: ResponseBean<FindItemData>?) {
                data?.run { update(findItemData, this) }
            }
        }))
    }

    private fun findParams(p: Int): MutableMap<String, String> {
        val params = PublicParams.getParamsMap()
        params["p"] = p.toString()
        params["size"] = 20.toString()
        return params
    }

    fun requestFindLike(targetId: String, op: String) {
        makeRequest(mModel.getFindLikeData(findLikeParams(targetId, op), object : ICallBack.CallBackImpl<FindLikeBean>() {
            override fun onNext(data: FindLikeBean?) {
                data?.run { update(findLikeData, this) }
            }
        }))
    }

    private fun findLikeParams(targetId: String, op: String): MutableMap<String, String> {
        val params = PublicParams.getParamsMap()
        // targetId and op are forwarded as given, while the target type is always xz_dynamic.
        params["type"] = "xz_dynamic"
        params["target_id"] = targetId
        params["op"] = op
        return params
    }

}
