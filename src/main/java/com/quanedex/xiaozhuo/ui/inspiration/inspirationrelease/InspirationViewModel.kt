/*
 * Publishes an inspiration post: it fetches creation data, uploads a video or a set of images to
 * Qiniu storage, registers each upload with the backend, and then creates the feed from the
 * returned media ids. Each step starts only from the callback of the step before it. Both upload
 * paths end in createFeed, which clears the application's release flag, publishes the reply
 * through createFeedData and posts a NeedRefresh event. Results and errors reach the screen
 * through LiveData fields via the base update helper and mToastString, while video progress is
 * shown in the floating view.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease

import android.app.Application
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.qiniu.android.common.FixedZone
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.ui.floatingView.FloatingView
import com.quanedex.framework.util.FileUtil
import com.quanedex.framework.util.GsonUtils
import com.quanedex.framework.util.ToastUtil
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.im.util.IMClock
import com.quanedex.xiaozhuo.ui.inspiration.CreateFeedBean
import com.quanedex.xiaozhuo.ui.inspiration.InspirationModel
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ImageBean
import com.quanedex.xiaozhuo.utils.params.PublicParams
import java.io.IOException
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The three public LiveData fields are what the screen observes, and none of them holds a value
 * until its request answers.
 */
class InspirationViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Resolved from ModelManager on first use, so the model is not looked up until a request is
     * made.
     */
    private val mInspirationModel by lazy { ModelManager.getModel(InspirationModel::class.java) }

    val mInspirationGetData by lazy { MutableLiveData<InspirationGetData>() }

    val createFeedData by lazy { MutableLiveData<ResponseBean<CreateFeedBean>>() }

    /**
     * Set only to false, and only when the video token request fails or returns no data.
     */
    val mUpdateFinishFlag by lazy { MutableLiveData<Boolean>() }

    /**
     * Reports nothing on a failed or null reply: no toast and no LiveData change.
     */
    fun getImage(){
        val paramsMap = PublicParams.getParamsMap()

        makeRequest(mInspirationModel.getCreateImage(paramsMap,object : ICallBack.CallBackImpl<ResponseBean<InspirationGetData>>(){


            override fun onNext(data : ResponseBean<InspirationGetData>?){
                if (data != null) {
                    if (data.error_code == 0){
                        // Only a zero error_code is published, and the !! throws if such a reply
                        // carries no data.
                        update(mInspirationGetData,data.data!!)
                    }
                }
            }
        }))

    }

    /**
     * Last step of both upload flows, also callable directly with a ready JSON array of FeedItem
     * in params.
     */
    fun createFeed(description:String,params:String){
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["description"] = description
        // uploadVideo passes one item of type "2", while uploadImage passes one item of type "1"
        // per image.
        paramsMap["feed_item_params"] = params
        mInspirationModel.createFeed(paramsMap,object : ICallBack.CallBackImpl<ResponseBean<CreateFeedBean>>(){


            override fun onNext(data : ResponseBean<CreateFeedBean>?){
                if (data != null) {
                    if (data.error_code == 0){

                        // The release flag is cleared before observers get the result, and the
                        // EventBus post then tells other screens to refresh.
                        XiaoZhuoApplication.setReleaseInspiration(false)
                        update(createFeedData,data)
                        EventBus.getDefault().post(NeedRefresh())
                    }else{
                        update(mToastString,data.message)
                    }
                }
                // Runs for every onNext, whether success, server error or null data, so the
                // overlay is closed whatever the reply.
                FloatingView.get().remove();
            }
            override fun onError(e: String) {
                update(mToastString,"出现了一点问题...")
                FloatingView.get().remove();
            }
        })
    }

    /**
     * Three chained requests: get a token, upload the file at path to Qiniu, register the upload
     * with the backend, then create the feed.
     */
    fun uploadVideo(path:String,description: String){
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["api"] = "api/video/get_token"
        paramsMap["method"] = "get"

        mInspirationModel.getQiNiuToken(paramsMap,object : ICallBack.CallBackImpl<ResponseBean<Any>>(){

            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    // A data body that is not a map is dropped silently, with no toast and no
                    // finish flag.
                    if (data.data is Map<*,*>){
                        val token = (data.data as Map<*, *>)["upload_token"].toString()
                        val uploadManager = UploadManager(uploadConfiguration())

                        // The flow continues in complete, which hands the Qiniu reply to the
                        // backend registration.
                        uploadManager.put(path,getKey(),token,object : UpCompletionHandler{

                            override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
                                if (response != null && response.get("hash") != null){

                                    val paramsMap = PublicParams.getParamsMap()
                                    paramsMap["api"] = "api/video/upload"
                                    paramsMap["method"] = "post"
                                    // The hash, key and persistentId are taken from the Qiniu
                                    // reply, not from the key built locally, and sent as JSON
                                    // under params.
                                    val qiniuResponse = QiniuResponse(response.get("hash").toString(),response.get("key").toString(),response.get("persistentId").toString())
                                    val jsonString = GsonUtils.toJson(qiniuResponse)
                                    paramsMap["params"] = jsonString
                                    mInspirationModel.uploadFinish(paramsMap,object : ICallBack.CallBackImpl<ResponseBean<VideoData>>(){

                                        override fun onNext(data: ResponseBean<VideoData>?) {
                                            if (data != null) {
                                                if (data.error_code == 0){
                                                    val list = mutableListOf<FeedItem>()

                                                    // A video feed carries a single item of type "2"
                                                    // whose value is the backend's video_id.
                                                    list.add(FeedItem("2",data.data!!.video_id))
                                                    createFeed(description,GsonUtils.toJson(list))
                                                }else{
                                                    update(mToastString,data.message)
                                                    FloatingView.get().remove();
                                                }
                                            }

                                        }
                                        override fun onError(e: String) {
                                            update(mToastString,"出现了一点问题...")
                                            FloatingView.get().remove();
                                        }
                                    })
                                }else{
                                    // With no current activity both the toast and the removal of
                                    // the floating view are skipped.
                                    val context = XiaoZhuoApplication.getInstance()!!.currentActivity
                                    if (context != null) {
                                        ToastUtil.show(context,"上传失败_${info!!.statusCode}")
                                        FloatingView.get().remove();
                                    }
                                }
                            }

                        },UploadOptions(null,null,false,object :UpProgressHandler{
                            override fun progress(key: String?, percent: Double) {
                                // add, icon and text run on every progress tick. The text is a
                                // whole percent, so 0.427 becomes 42 by toInt truncation.
                                FloatingView.get().add();
                                FloatingView.get().icon(path)
                                FloatingView.get().text((100*percent).toInt())
                                Log.d("VideoUpLoad",percent.toString())
                            }
                        },null))

                    }
                }else{
                    if (data != null) {
                        update(mToastString,data.message)
                    }
                    update(mUpdateFinishFlag,false)
                }
            }

        })
    }

    /**
     * One token serves all images, and each image is uploaded, measured, deleted locally and
     * registered before the feed is created.
     */
    fun uploadImage(picList:List<ImageBean>,description: String) {

        // the base of every image id request below (each takes a copy)
        val paramsMap = PublicParams.getParamsMap()

        // Here the token comes back as a plain string in data.data.
        mInspirationModel.getQiniuImageToken(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<String>>() {
            override fun onNext(data: ResponseBean<String>?) {
                if (data != null) {
                    if (data.error_code == 0){
                        val uploadManager = UploadManager(uploadConfiguration())
                        // Slots are indexed by picList position, so the feed keeps the user's
                        // order whatever order uploads finish in. count tracks filled slots.
                        var mediaList = arrayOfNulls<FeedItem>(picList.size)
                        var count = 0

                        // An empty picList runs no iteration, so createFeed is never reached.
                        for (i in 0..picList.size - 1){

                            val path = picList[i].image_url
                            // The same key is reused below to form image_path.
                            val imageKey = getImageKey()

                            uploadManager.put(path,imageKey,data.data,object : UpCompletionHandler{
                                override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
                                    // each image id request gets its own copy: uploads finish together
                                    val paramsMap = HashMap(paramsMap)
                                    if (response != null && response.get("hash") != null){
                                        paramsMap["image_hash"] = response.get("hash").toString()

                                        // The local file is decoded after the upload for its size,
                                        // so it must still exist here; it is deleted only
                                        // afterwards.
                                        val bitMap = BitmapFactory.decodeFile(path)
                                        if (bitMap == null){
                                            val context = XiaoZhuoApplication.getInstance()!!.currentActivity
                                            if (context != null) {
                                                ToastUtil.show(context = context,text = "找不到图片")
                                            }
                                            // Returning leaves this slot empty, so count never
                                            // reaches picList.size and no feed is created for the
                                            // batch.
                                            return
                                        }else{
                                            paramsMap["image_path"] = "https://images.example/${imageKey}"
                                            paramsMap["image_width"] = bitMap.width.toString()
                                            paramsMap["image_height"] = bitMap.height.toString()
                                            // This is the decoded bitmap's memory size, not the
                                            // file size: a 1000×800 image at 4 bytes a pixel gives
                                            // at least 3,200,000.
                                            paramsMap["image_size"] = bitMap.allocationByteCount.toString()
                                        }

                                        try {
                                            // An IOException while deleting is ignored, and
                                            // registration goes on.
                                            FileUtil.deleteFile(picList[i].image_url!!)
                                        }catch (e :IOException){

                                        }

                                        mInspirationModel.getQiniuImageId(paramsMap,object : ICallBack.CallBackImpl<ResponseBean<Any>>(){
                                            override fun onNext(data: ResponseBean<Any>?) {
                                                if (data != null) {
                                                    if (data.error_code == 0 && data.data is Map<*,*>){

                                                        val temp = FeedItem(item_type = "1",item_value = (data.data as Map<*, *>)["image_id"].toString())
                                                        // i is captured per loop iteration, so each reply
                                                        // fills its own image's slot.
                                                        mediaList[i] = temp
                                                        count++
                                                        if (count == picList.size){
                                                            val jsonString = GsonUtils.toJson(mediaList.toList())
                                                            createFeed(description,jsonString)
                                                        }

                                                    }
                                                }

                                            }
                                        })

                                    }else{
                                        val context = XiaoZhuoApplication.getInstance()!!.currentActivity
                                        if (context != null) {
                                            // A failed upload only shows a toast. Its slot stays
                                            // empty, so the batch never reaches createFeed.
                                            ToastUtil.show(context,text = "上传失败_${info!!.statusCode}")
                                        }
                                    }
                                }
                            },UploadOptions(null,null,false,null,null))

                        }

                    }
                }
            }

        })
    }


    /**
     * The Qiniu SDK posts to the upload host of the settings (XiaoZhuoApplication.uploadUrl).
     */
    private fun uploadConfiguration(): Configuration {
        val url = Uri.parse(XiaoZhuoApplication.uploadUrl)
        return Configuration.Builder().zone(FixedZone(arrayOf(url.authority + url.path!!.trimEnd('/'))))
            .useHttps(url.scheme == "https").build()
    }

    /**
     * Built like getImageKey, from the time alone, under the video prefix and with no extension.
     */
    private fun getKey():String{
        // Made once per uploadVideo call and passed to put. The backend is told the key from
        // Qiniu's reply instead.
        return "/xz/video/${IMClock.toMd5(IMClock.toMd5(Base64.encode(System.currentTimeMillis().toString().toByteArray(), Base64.NO_WRAP)).toByteArray())}"
    }

    /**
     * The key comes from the current time in milliseconds plus a random UUID, Base64 encoded and
     * passed twice through IMClock.toMd5, so keys made in the same millisecond still differ.
     */
    private fun getImageKey():String{
        // Unlike getKey it ends in .jpg, and uploadImage reuses the string to build image_path.
        return "/xz/img/${IMClock.toMd5(IMClock.toMd5(Base64.encode((System.currentTimeMillis().toString() + UUID.randomUUID().toString()).toByteArray(), Base64.NO_WRAP)).toByteArray())}.jpg"
    }

}
