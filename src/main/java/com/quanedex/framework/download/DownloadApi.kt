package com.quanedex.framework.download

import io.reactivex.Flowable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 下载相关服务。
 */
interface DownloadApi {

    /**
     * 下载一个文件。
     *@param url 要下载的文件的地址
     */
    @Streaming
    @GET
    fun download(@Url url: String): Flowable<ResponseBody>
}
