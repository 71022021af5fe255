/*
 * Backs a screen that loads the member's current photographs, offers a set of example bad images,
 * and saves up to three chosen photo ids to the profile. The view calls getVipEnterInfo to fill
 * mPhotograph, then reports each slot through changePhotoId, and finally calls saveProfile.
 * Successful saves set mNextFlag, and server or validation messages go to mToastString.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ProfileModel
import com.quanedex.xiaozhuo.utils.params.PublicParams

class VipEnterViewModel(application: Application) : BaseViewModel(application) {

    private val mVipEnterModel by lazy { ModelManager.getModel(VipEnterModel::class.java) }
    private val mProfileModel by lazy { ModelManager.getModel(ProfileModel::class.java) }

    val mPhotograph by lazy { MutableLiveData<Photograph>() }
    val mNextFlag by lazy { MutableLiveData<Boolean>() }
    val mBadImgData by lazy { MutableLiveData<BadImgData>() }
    private val mInfoSaveMap by lazy { mutableMapOf<String, String>() }
    /**
     * One entry per photo slot, so changePhotoId only accepts indices 0 to 2; null marks an empty
     * slot.
     */
    private val mPhotoId = arrayOf<String?>(null, null, null)


    fun getVipEnterInfo() {
        makeRequest(
            mVipEnterModel.getVipEnterInfo(buildGetInfoParams(), object :
                ICallBack.CallBackImpl<VipEnterInfoBean>() {
                override fun onNext(data: VipEnterInfoBean?) {
                    val photograph =
                        if (data != null && data.data != null) data.data!!.photograph else null
                    if (photograph != null) {// 加载照片信息
                        update(mPhotograph, data!!.data!!.photograph!!)
                    } else if (data != null) {
                        when (data.error_code) {
                            // These error codes are handled silently, while any other non-zero
                            // code shows the server message if one is present.
                            4161222, 4190027, 4133205, 4161240, 4161241 -> {
                                // no toast for these error codes
                            }
                            else -> if (data.error_code != 0) {
                                data.message?.let { update(mToastString, it) }
                            }
                        }
                    }
                }
            })
        )
    }

    fun getBadImg() {
        val data = mBadImgData.value
        // A value already loaded is re-posted, so observers get it again without a second request.
        if (data != null) {
            update(mBadImgData, data)
        } else {
            makeRequest(
                mVipEnterModel.getBadImg(
                    PublicParams.getParamsMap(),
                    object : ICallBack.CallBackImpl<ResponseBean<BadImgData>>() {
                        override fun onNext(data: ResponseBean<BadImgData>?) {
                            // Only a zero error code updates the LiveData, so a failed request
                            // leaves it null and the next call retries.
                            if (data != null && data.error_code == 0) {
                                update(mBadImgData, data.data!!)
                            }
                        }
                    })
            )
        }
    }

    private fun buildGetInfoParams(): Map<String, String> {
        val map = PublicParams.getParamsMap()
        map["need_field"] = "photograph"
        return map
    }

    fun changePhotoId(index: Int, id: String?) {
        mPhotoId[index] = id
    }

    fun saveProfile() {
        val params = buildSaveProfileParams()
        // When every slot is null the joined string is empty, so no request is sent and a toast
        // asks for at least one picture.
        if (TextUtils.isEmpty(params["photograph"])) {
            update(mToastString, getApplication<Application>().getString(R.string.least_one_picture))
            return
        }
        makeRequest(mProfileModel.saveProfile(
            params,
            object : ICallBack.CallBackImpl<ResponseBean<Int>>() {
                override fun onNext(data: ResponseBean<Int>?) {
                    if (data != null) {
                        if (data.error_code == 0) {// 保存成功
                            update(mNextFlag, true)
                        }
                        // The server message is shown whether or not the save succeeded.
                        if (data.message.isNotEmpty()) {
                            update(mToastString, data.message)
                        }
                    }
                }
            })
        )
    }

    private fun buildSaveProfileParams(): Map<String, String> {
        val map = PublicParams.getParamsMap()
        val sb = StringBuilder()
        // Non-null ids are joined in slot order, so slots ["a", null, "c"] give "a,c" once the
        // trailing comma is removed.
        for (id in mPhotoId) {
            if (id != null) {
                sb.append(id).append(",")
            }
        }
        if (sb.isNotEmpty()) {
            sb.delete(sb.length - 1, sb.length)
        }
        val photoStr = sb.toString()
        map["photograph"] = photoStr
        map["source"] = "member_enter_photo"
        // These entries are merged last, so any matching key overrides photograph or source.
        map.putAll(mInfoSaveMap)
        return map
    }
}
