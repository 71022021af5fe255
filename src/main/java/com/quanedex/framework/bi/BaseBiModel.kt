/*
 * Sends tracking uploads through the two BaseBiApi endpoints, handing each Flowable to the
 * inherited request with null as its second argument; nothing is returned to callers.
 */
package com.quanedex.framework.bi

import com.quanedex.framework.base.BaseModelImpl

class BaseBiModel : BaseModelImpl<BaseBiApi>() {
    override fun getService(): Class<BaseBiApi> = BaseBiApi::class.java

    fun submitBiData(data: Map<String, String>) {
        request(mService.upLoadBiData(data),null)
    }

    fun submitBiDataNew(data: Map<String, String>) {
        request(mService.upLoadBiDataNew(data),null)
    }



}
