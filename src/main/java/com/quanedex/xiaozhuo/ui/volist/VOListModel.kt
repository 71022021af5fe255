/*
 * Binds VOListApi as this model's service and exposes the drink series list call, passing the
 * Flowable and callback to the inherited request helper and returning its subscriber.
 */
package com.quanedex.xiaozhuo.ui.volist

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.drinklist.DrinkListBean
import io.reactivex.subscribers.ResourceSubscriber

class VOListModel : BaseModelImpl<VOListApi>()
{
    override fun getService() = VOListApi::class.java
    fun getVOListData(map: Map<String, String>, callback: ICallBack<ResponseBean<DrinkListBean>>): ResourceSubscriber<ResponseBean<DrinkListBean>> =
        request(mService.getVOListData(map), callback)
}
