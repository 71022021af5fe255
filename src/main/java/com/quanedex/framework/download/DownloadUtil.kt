/*
 * Starts a file download through the DownloadApi service that BaseModelImpl supplies. The
 * streaming response, the callback and the target path go to requestFile, and the subscriber it
 * returns is handed back to the caller.
 */
package com.quanedex.framework.download

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import io.reactivex.subscribers.ResourceSubscriber

object DownloadUtil :BaseModelImpl<DownloadApi>() {

    /**
     * 下载一个文件
     * @param url 要下载的文件的地址
     */
    fun download(url: String, filePath: String,callBack: ICallBack<DownloadInfo>): ResourceSubscriber<DownloadInfo>{
       return requestFile(mService.download(url),callBack,filePath)
    }

    override fun getService(): Class<DownloadApi> = DownloadApi::class.java
}
