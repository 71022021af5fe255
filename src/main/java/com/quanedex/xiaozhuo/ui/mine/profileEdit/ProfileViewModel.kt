/*
 * Holds the data behind profile editing: requestProfile loads the profile into mProfileData, the
 * caller fills mPhotos with the editable photo and video entries, and edits are collected as
 * strings in two maps that saveProfile and saveSwitch merge into the public request parameters.
 * mPhotos is lateinit, so it must be assigned before any photo method, saveProfile or a
 * profile-loaded isChanged call. A video upload runs in three steps: fetch a Qiniu token, put the
 * file with uploadManager, then report the Qiniu result back to the server. While an upload runs,
 * its progress is written into the matching entry and mPhotoViewInvalidate is set so observers
 * redraw. saveProfile refuses to run while any entry still shows progress.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.app.Application
import android.net.Uri
import android.text.TextUtils
import android.util.Base64

import androidx.lifecycle.MutableLiveData

import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.util.GsonUtils
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.im.util.IMClock
import com.quanedex.xiaozhuo.ui.inspiration.InspirationModel
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.QiniuResponse
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.VideoData
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.ui.mine.mineprofile.SetProfileEvent
import com.quanedex.xiaozhuo.utils.params.PublicParams

import org.greenrobot.eventbus.EventBus

class ProfileViewModel(application: Application) : BaseViewModel(application) {
    /**
     * The last profile loaded by requestProfile; isChanged uses it as the baseline for detecting
     * edits.
     */
    val mProfileData by lazy { MutableLiveData<ProfileData>() }
    /**
     * Entries with isShowPercent true count as still uploading; the other methods find entries by
     * their image_url or video_path.
     */
    lateinit var mPhotos: MutableList<ImageBean>
    /**
     * Set to true after an upload changes an entry's progress or contents, or removes it.
     */
    val mPhotoViewInvalidate by lazy { MutableLiveData<Boolean>() }

    private val mModel by lazy { ModelManager.getModel(ProfileModel::class.java) }
    internal val mInspirationModel by lazy { ModelManager.getModel(InspirationModel::class.java) }
    /**
     * Keyed by server field name; only fields passed to changeInfoSaveMap are sent, and
     * saveProfile rewrites photograph on every call.
     */
    private val mInfoSaveMap by lazy { mutableMapOf<String, String>() }
    /**
     * Switch states stored as "1" or "0" strings by changeSwitchSaveMap.
     */
    private val mSwitchSaveMap by lazy { mutableMapOf<String, String>() }
    /**
     * The Qiniu SDK posts to the upload host of the settings (XiaoZhuoApplication.uploadUrl).
     */
    val uploadManager by lazy {
        // The single fixed upload host is the URL's authority plus its path with trailing slashes
        // removed, and HTTPS is used only when the scheme is https.
        val url = Uri.parse(XiaoZhuoApplication.uploadUrl)
        UploadManager(Configuration.Builder().zone(FixedZone(arrayOf(url.authority + url.path!!.trimEnd('/'))))
            .useHttps(url.scheme == "https").build())
    }

    fun requestProfile() {
        makeRequest(mModel.requestProfile(buildRequestProfileParams(), object : ICallBack.CallBackImpl<ProfileBean>() {
            override fun onNext(data: ProfileBean?) {
                // A null response is ignored, and an error response leaves mProfileData as it was.
                data ?: return

                if (data.error_code == 0 && data.data != null) {
                    update(mProfileData, data.data!!)
                }
            }
        }))
    }

    // 删除动态
    fun deleteStory(id: Int) {
        // The server message is shown whatever the outcome, and a successful delete reloads the
        // profile so mProfileData no longer contains the story.
        makeRequest(mModel.deleteStory(buildDeleteStoryParams(id), object : ICallBack.CallBackImpl<ResponseBean<Int>>() {
            override fun onNext(data: ResponseBean<Int>?) {
                data?.let {
                    update(mToastString, it.message)
                }

                if (data?.error_code == 0) {
                    requestProfile()
                }
            }
        }))
    }

    // 保存基本信息
    fun saveProfile() {
        // Saving is blocked while any entry still has isShowPercent set, which addPhoto and
        // addVideo set until the upload finishes.
        for (p in mPhotos) {
            if (p.isShowPercent) {
                update(mToastString, "头像正在上传中，请稍后再试")
                return
            }
        }

        val photoStrBuilder = StringBuilder()
        // Joins one id per entry with commas; for example an image with image_id "a" followed by a
        // video with video_id "v" gives "a,v," before the trim below.
        for (p in mPhotos) {
            // type 1 is an image, anything else is sent as a video
            if (p.type == null || p.type != 1) {
                photoStrBuilder.append(p.video_id)
            } else {
                photoStrBuilder.append(p.image_id)
            }
            photoStrBuilder.append(",")
        }

        // Removes the trailing comma; with no entries the builder stays empty and photograph is
        // saved as an empty string.
        if (photoStrBuilder.isNotEmpty()) {
            photoStrBuilder.delete(photoStrBuilder.length - 1, photoStrBuilder.length)
        }

        val photoStr = photoStrBuilder.toString()
        changeInfoSaveMap("photograph", photoStr)

        makeRequest(mModel.saveProfile(buildSaveProfileParams(), object : ICallBack.CallBackImpl<ResponseBean<Int>>() {
            override fun onNext(data: ResponseBean<Int>?) {
                data?.let {
                    var message = data.message
                    // On success with an empty message, the save_success string is used; either
                    // success path sets mFinishFlag. Both events and the toast are still posted
                    // when error_code is non-zero.
                    if (TextUtils.isEmpty(message) && data.error_code == 0) {
                        message = getApplication<Application>().getString(R.string.save_success)
                        update(mFinishFlag, true)
                    } else if (data.error_code == 0) {
                        update(mFinishFlag, true)
                    }

                    EventBus.getDefault().post(LoginStatusBean(true))

                    EventBus.getDefault().post(SetProfileEvent())

                    update(mToastString, message)
                }
            }
        }))
    }

    // 保存开关
    fun saveSwitch() {
        makeRequest(mModel.saveSwitch(buildSaveSwitchParams(), object : ICallBack.CallBackImpl<ResponseBean<Int>>() {
            override fun onNext(data: ResponseBean<Int>?) {
                // A null response shows nothing; any other response shows its message, whether it
                // succeeded or failed.
                data ?: return
                update(mToastString, data.message)
            }
        }))
    }

    private fun buildRequestProfileParams(): MutableMap<String, String> {
        return PublicParams.paramsMap
    }

    private fun buildDeleteStoryParams(id: Int): MutableMap<String, String> {
        val params = PublicParams.paramsMap
        // The story id goes out as relation_id alongside the public parameters.
        params["relation_id"] = id.toString()
        return params
    }

    private fun buildSaveProfileParams(): MutableMap<String, String> {
        val params = PublicParams.paramsMap
        // putAll runs after the public parameters, so a saved field overrides a public key with
        // the same name.
        params.putAll(mInfoSaveMap)
        return params
    }

    private fun buildSaveSwitchParams(): MutableMap<String, String> {
        val params = PublicParams.paramsMap
        params.putAll(mSwitchSaveMap)
        return params
    }

    fun changeInfoSaveMap(key: String, value: String) {
        var newValue = value
        // Sex labels become codes: "男" gives "1", "女" gives "2", and any other text gives "0";
        // other keys are stored unchanged.
        if (key == "sex") {
            when (value) {
                "男" -> {
                    newValue = "1"
                }
                "女" -> {
                    newValue = "2"
                }
                else -> {
                    newValue = "0"
                }
            }
        }

        mInfoSaveMap[key] = newValue
    }

    fun addPhoto(url: String) {
        // New images start with isShowPercent true, so saveProfile stays blocked until
        // changePercent clears it.
        mPhotos.add(ImageBean(
                image_url = url, type = 1,
                isShowPercent = true
        ))
    }

    fun addVideo(url: String) {
        // New videos are keyed by their local path until changeVideo replaces it.
        mPhotos.add(ImageBean(
                type = 2, video_path = url,
                isShowPercent = true
        ))
    }

    fun deletePhoto(position: Int) {
        // A position outside the list makes removeAt throw.
        mPhotos.removeAt(position)
    }

    fun deletePhoto(path: String) {
        // When no entry matches, indexOfFirst returns -1 and removeAt throws.
        val index = mPhotos.indexOfFirst {
            it.video_path == path || it.image_url == path
        }

        mPhotos.removeAt(index)
    }

    fun changePhoto(path: String, newId: String, newUrl: String) {
        // The id is set before the url because both lookups match on the old path; replacing the
        // url first would make the second lookup miss.
        mPhotos.find { it.image_url == path }?.apply { image_id = newId }
        mPhotos.find { it.image_url == path }?.apply { image_url = newUrl }
    }

    fun changePercent(path: String, percent: Int, isShowPercent: Boolean) {
        // Only the first entry with this image_url is updated.
        mPhotos.find { it.image_url == path }?.apply { this.isShowPercent = isShowPercent }
        mPhotos.find { it.image_url == path }?.apply { this.percent = percent }
    }

    fun changeVideoPercent(path: String, percent: Int, isShowPercent: Boolean) {
        mPhotos.find { it.video_path == path }?.apply { this.isShowPercent = isShowPercent }
        mPhotos.find { it.video_path == path }?.apply { this.percent = percent }
    }

    fun changeVideo(path: String, newId: String, newUrl: String) {
        // Same order as changePhoto: video_id first, because video_path is the lookup key being
        // replaced.
        mPhotos.find { it.video_path == path }?.apply { video_id = newId }
        mPhotos.find { it.video_path == path }?.apply { video_path = newUrl }
    }

    fun uploadVideo(path: String) {
        val params = PublicParams.paramsMap
        // Requests an upload token for the Qiniu video upload.
        params["api"] = "api/video/get_token"
        params["method"] = "get"

        mInspirationModel.getQiNiuToken(params, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                data?.let {
                    if (data.error_code == 0 && data.data is Map<*, *>) {
                        val map: Map<*, *> = data.data as Map<*, *>
                        // The token is the string form of upload_token, so a missing entry becomes
                        // the text "null".
                        val token = "${map["upload_token"]}"
                        val key = getKey()

                        // Uploads the file to Qiniu under the generated key; the progress handler
                        // below turns Qiniu's fraction into a whole percent, so 0.456 becomes 45.
                        uploadManager.put(
                                path,
                                key,
                                token,
                                UpCompletionHandler { _, rinfo, response ->
                                    if (response == null || rinfo == null || !rinfo.isOK()) {
                                        // A failed upload drops every entry with this path and
                                        // asks the view to redraw.
                                        mPhotos.removeAll { it.video_path == path }
                                        update(mPhotoViewInvalidate, true)
                                        return@UpCompletionHandler
                                    }
                                    val params2 = PublicParams.paramsMap
                                    params2["api"] = "api/video/upload"
                                    params2["method"] = "post"
                                    // Qiniu's hash, key and persistentId are reported back to the
                                    // server as JSON.
                                    params2["params"] = GsonUtils.toJson(QiniuResponse(
                                            response.get("hash").toString(),
                                            response.get("key").toString(),
                                            response.get("persistentId").toString()))
                                    mInspirationModel.uploadFinish(params2, object : ICallBack.CallBackImpl<ResponseBean<VideoData>>() {
                                        override fun onNext(data: ResponseBean<VideoData>?) {
                                            data?.let {
                                                if (data.error_code == 0) {
                                                    // Clears progress and stores the server's video_id;
                                                    // video_path is passed the same local path, so it
                                                    // stays unchanged.
                                                    changeVideoPercent(path, 0, false)
                                                    changeVideo(path, data.data!!.video_id, path)
                                                    update(mPhotoViewInvalidate, true)
                                                }
                                            }
                                        }
                                    })
                                },
                                UploadOptions(null, null, false,
                                        UpProgressHandler { key, percent ->
                                            changeVideoPercent(path, (percent * 100).toInt(), true)
                                            update(mPhotoViewInvalidate, true)
                                        }, null)
                        )
                    }
                }
            }
        })
    }

    internal fun getKey(): String {
        val random = System.currentTimeMillis().toString()
        // The key is the current time in milliseconds, Base64-encoded and run through
        // IMClock.toMd5 twice, under "/xz/video/". Two calls in the same millisecond produce the
        // same key.
        return "/xz/video/" + IMClock.toMd5(IMClock.toMd5(Base64.encode(random.toByteArray(), Base64.NO_WRAP)).toByteArray())
    }

    fun getPhotoCount(): Int {
        return mPhotos.size
    }

    fun changeSwitchSaveMap(key: String, isShow: Boolean) {
        val value = if (isShow) {
            "1"
        } else {
            "0"
        }
        mSwitchSaveMap[key] = value
    }

    fun exchangePhotoId(indexT: Int, indexE: Int) {
        // Swaps two entries, so saveProfile sends the ids in the new order; equal indices leave
        // the list as it was.
        val temp = mPhotos[indexT]
        mPhotos[indexT] = mPhotos[indexE]
        mPhotos[indexE] = temp
    }

    fun isChanged(): Boolean {
        // Returns false when no profile has been loaded, because there is no baseline to compare
        // against.
        if (mProfileData.value == null) {
            return false
        }

        // A different number of entries counts as a change; this line assumes photograph is
        // non-null.
        if (mPhotos.size != mProfileData.value!!.photograph!!.list.size) {
            return true
        }

        // Ids are compared position by position, so swapping two entries alone counts as a change.
        for (i in 0 until mPhotos.size) {
            if (mPhotos[i].image_id != mProfileData.value!!.photograph!!.list[i].image_id) {
                return true
            }

            if (mPhotos[i].video_id != mProfileData.value!!.photograph!!.list[i].video_id) {
                return true
            }
        }

        if (mProfileData.value!!.introduction != null) {
            // A field never put into the map reads as null, so it counts as changed unless the
            // loaded value is also null.
            if (mInfoSaveMap[mProfileData.value!!.introduction!!.field] != mProfileData.value!!.introduction!!.value) {
                return true
            }
        }

        if (mProfileData.value!!.base_info_list != null) {
            for (giftInfo in mProfileData.value!!.base_info_list!!) {
                // The saved sex code is compared against the loaded label's code, as
                // changeInfoSaveMap maps it (男 1, 女 2, anything else 0).
                if (giftInfo.field == "sex") {
                    val loadedCode = when (giftInfo.value) {
                        "男" -> "1"
                        "女" -> "2"
                        else -> "0"
                    }
                    // Sex counts as changed only once it has been set and its code differs from
                    // the loaded one.
                    if (mInfoSaveMap[giftInfo.field] != null && mInfoSaveMap[giftInfo.field] != loadedCode) {
                        return true
                    }
                } else if (mInfoSaveMap[giftInfo.field] != giftInfo.value) {
                    return true
                }
            }
        }

        return false
    }
}
