/*
 * Loads the orange-points list page by page and exposes it through LiveData.
 * requestOrangesListForFirst resets p to 1 and then loads, later requestOrangesList calls append
 * further pages to the same list, and orangesData keeps the first page's full response.
 */
package com.quanedex.xiaozhuo.ui.myoranges

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.utils.params.PublicParams

/**
 * description:我的小桔子
 */
class OrangesViewModel(application: Application): BaseViewModel(application) {
    //小桔子数据
    val orangesData by lazy { MutableLiveData<ResponseBean<OrangesBean>>() }

    //小桔子列表数据
    val orangesListData by lazy { MutableLiveData(mutableListOf<OrangesItem>()) }

    /**
     * Description : MVVM模式
     */
    private val mModel by lazy { ModelManager.getModel(OrangesModel::class.java) }

    //分页请求页数
    var p = 1


    // 首次请求小桔子列表
    fun requestOrangesListForFirst(){
        p = 1
        requestOrangesList()
    }

    /**
     * 请求小桔子列表
     */
    fun requestOrangesList() {
        val map = orangeListParams(p)
        val request = mModel.getOrangesList(map, object : ICallBack.CallBackImpl<ResponseBean<OrangesBean>>() {
            override fun onNext(data: ResponseBean<OrangesBean>?) {
                val orangesListValue= orangesListData.value
                // Clearing on page 1 keeps a refresh from appending duplicates; orangesData is
                // updated only from a successful first page, with error_code 0.
                if (p == 1) {//显示第一页的时候，先清空原来的集合
                    orangesListValue!!.clear()

                    if (data != null && data.data != null && data.error_code == 0) {
                        update(orangesData,data)
                    }
                }
                // p advances after each response, so the next call asks for the following page.
                p++
                data?.data?.list?.let {
                    // An empty page closes load-more; a missing list toasts the server message
                    // instead.
                    if (data?.data?.list?.isEmpty()!!) { update(mCloseLoadMore,true) }
                    orangesListValue!!.addAll(data?.data!!.list!!)
                    update(orangesListData,orangesListValue)
                } ?: data?.message?.let { update(mToastString, it) }
            }
        })
        makeRequest(request)
    }

    private fun orangeListParams(page: Int): Map<String, String> {
        // Writes into the shared PublicParams map with a fixed size of 20, so page 2 sends p=2,
        // size=20.
        val map = PublicParams.paramsMap
        map["p"] = page.toString()
        map["size"] = "20"
        return map
    }
}
