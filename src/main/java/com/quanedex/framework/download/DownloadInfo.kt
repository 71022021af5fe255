/*
 * Download progress: the total content length, the count reached so far and the target file path.
 */
package com.quanedex.framework.download

data class DownloadInfo(val contentLength: Long, var nowCount: Long, var filePath: String)
