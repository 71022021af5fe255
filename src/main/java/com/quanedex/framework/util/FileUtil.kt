package com.quanedex.framework.util

import android.content.Context
import com.quanedex.framework.download.DownloadInfo
import io.reactivex.FlowableEmitter
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream

object FileUtil {
    /** The app's own files folder on external storage, or its internal one when there is none */
    fun getRootPath(context: Context): String =
        (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath

    /** Creates the file and its folders unless it exists */
    fun createFile(filePath: String): File {
        val file = File(filePath)
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            file.createNewFile()
        }
        return file
    }

    fun deleteFile(filePath: String): Boolean = File(filePath).delete()

    /**
     * Writes the body to the file, emitting a DownloadInfo as each chunk is written, then completes;
     * a failure goes to the emitter's onError.
     */
    fun writeFile(filePath: String, body: ResponseBody, emitter: FlowableEmitter<DownloadInfo>) {
        try {
            val total = body.contentLength()
            val info = DownloadInfo(total, 0, filePath)
            body.byteStream().use { input ->
                FileOutputStream(filePath).use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        info.nowCount += read
                        emitter.onNext(info.copy())
                    }
                }
            }
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
