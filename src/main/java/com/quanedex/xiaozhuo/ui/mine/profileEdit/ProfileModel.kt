/*
 * Binds ProfileApi to the framework's base model and exposes one call per endpoint, each handing
 * that endpoint's Flowable and the caller's callback to the inherited request.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean

class ProfileModel : BaseModelImpl<ProfileApi>() {
    /**
     * Supplies the ProfileApi class to the base model, whose inherited mService the methods below
     * call.
     */
    override fun getService(): Class<ProfileApi> {
        return ProfileApi::class.java
    }

    fun requestProfile(map: Map<String, String>, callback: ICallBack.CallBackImpl<ProfileBean>) = request(mService.getProfile(map), callback)

    /**
     * Forwards to the interest-tag relation delete endpoint, not to a story path.
     */
    fun deleteStory(map: Map<String, String>, callback: ICallBack.CallBackImpl<ResponseBean<Int>>) = request(mService.deleteStory(map), callback)

    fun saveProfile(map: Map<String, String>, callback: ICallBack.CallBackImpl<ResponseBean<Int>>) = request(mService.saveProfile(map), callback)

    fun saveSwitch(map: Map<String, String>, callback: ICallBack.CallBackImpl<ResponseBean<Int>>) = request(mService.saveSwitch(map), callback)

    /**
     * The callback receives UserBean itself, not a ResponseBean wrapper.
     */
    fun getBriefById(
        map: Map<String, String>,
        callback: ICallBack.CallBackImpl<UserBean>
    ) = request(mService.getBriefById(map), callback)

}
