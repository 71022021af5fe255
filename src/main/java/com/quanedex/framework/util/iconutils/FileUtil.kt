/*
 * Uploads a local file as a multipart part whose body reports progress, and fetches image info by
 * id, handing the network calls to IconModel. uploadFile wraps the file in ProgressRequestBody,
 * whose listener forwards progress and completion to the caller's callback, then builds the form
 * part and passes it on. uploadIcon fixes the field name to "picture" and builds the URL from the
 * "v" entry of NetConfig.urlMap.
 */
package com.quanedex.framework.util.iconutils

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper

import com.quanedex.framework.config.NetConfig
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.download.UploadInfo

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import okio.BufferedSink

@SuppressLint("CheckResult")
object FileUtil {


    /**
     * 上传文件
     */
    fun uploadFile(path: String,callback: ICallBack.CallBackImpl<UploadIconReturnBean>,name:String,url:String) {
        val file = File(path)
        val progressRequestBody = ProgressRequestBody(file, "multipart/form-data", object : ProgressRequestBody.UploadCallbacks {
            override fun onProgressUpdate(uploaded: Long, total: Long) {
                callback.onUploadProgress(UploadInfo(total,uploaded))
            }

            override fun onError() {
                callback.onError("upload error")
            }

            override fun onFinish() {
                callback.onUploadFinish()
            }

        })
        // name becomes the form field name and file.name the filename sent with the part.
        val imagePart = MultipartBody.Part.createFormData(name, file.name, progressRequestBody)
        IconModel.uploadIcon(url, imagePart, callback)
    }

    /**
     * 上传文件
     */
    fun uploadIcon(path: String, callback: ICallBack.CallBackImpl<UploadIconReturnBean>) {
        uploadFile(path,callback,"picture",NetConfig.urlMap["v"] + "image/upload")
    }

    /**
     * 图片和视频 模型
     */
    fun downloadIconByIds(map: Map<String, String>,
                            callback: ICallBack.CallBackImpl<ResponseBean<List<ImageInfo>>>){
        IconModel.getImageInfoByIds(map,callback)
    }

    /**
     *  自定义的requestBody 类 主要自定义了可以监听上传进度的回调
     */
    class ProgressRequestBody(private val mFile: File, private val mMediaType: String, private var mEachBufferSize: Int,
                              private var mListener: UploadCallbacks) : RequestBody() {
        /**
         * Counts writeTo calls; a second or later write still sends every byte but posts no
         * progress.
         */
        var sum=0

        /**
         * Defaults the read chunk to 1024 bytes.
         */
        constructor(file: File, mediaType: String, listener: UploadCallbacks) : this(file, mediaType, 1024, listener) {}

        override fun contentType(): MediaType? {
            // OkHttp's MediaType.parse returns null for a string it cannot parse.
            return MediaType.parse(mMediaType)
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            sum++
            val fileLength = mFile.length()
            val buffer = ByteArray(mEachBufferSize)
            val `in` = FileInputStream(mFile)
            try {
                var uploaded: Long = 0
                var read: Int = `in`.read(buffer)
                // Progress updates are posted to the main looper, so the listener's
                // onProgressUpdate runs on the main thread whatever thread is writing.
                val handler = Handler(Looper.getMainLooper())
                while (read != -1) {
                    if (sum<=1)
                        // Progress is posted before the chunk is counted, so it lags one chunk: a
                        // 2,500-byte file with the 1024-byte buffer posts 0, 1024 and 2048, never
                        // 2500.
                        handler.post(ProgressUpdater(uploaded, fileLength))
                    uploaded += read.toLong()
                    sink.write(buffer, 0, read)
                    read = `in`.read(buffer)
                }
                // Called directly on the writing thread, not posted, so it can run before queued
                // progress updates reach the main thread.
                mListener.onFinish()
            } finally {
                // Closes the stream even when a read or sink.write throws; the exception still
                // propagates.
                `in`.close()
            }
        }

        interface UploadCallbacks {
            fun onProgressUpdate(uploaded: Long, total: Long)
            fun onError()
            fun onFinish()
        }

        /**
         * Inner class so the posted Runnable can reach the outer body's mListener.
         */
        private inner class ProgressUpdater(private val mUploaded: Long, private val mTotal: Long) : Runnable {
            override fun run() {
                mListener.onProgressUpdate(mUploaded, mTotal)
            }
        }
    }

}
