/*
 * Upload progress: the total content length and the count reached so far.
 */
package com.quanedex.framework.download

data class UploadInfo(val contentLength:Long,var nowCount:Long)
