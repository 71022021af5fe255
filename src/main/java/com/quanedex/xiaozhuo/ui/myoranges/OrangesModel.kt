/*
 * Fetches the paged orange list: getService supplies the OrangesApi class, and getOrangesList
 * hands that API's call plus the caller's callback to request, returning the subscriber so the
 * caller can manage it.
 */
package com.quanedex.xiaozhuo.ui.myoranges

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import io.reactivex.subscribers.ResourceSubscriber

class OrangesModel : BaseModelImpl<OrangesApi>() {
    override fun getService(): Class<OrangesApi> {
        return OrangesApi::class.java
    }

    /**
     * 查看我的小桔子
     */
    fun getOrangesList(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<OrangesBean>
        >): ResourceSubscriber<ResponseBean<OrangesBean>> {
        return request(mService.getOrangesList(params), callback)
    }
}
