/*
 * Wraps an upload response: an integer code, a non-null data payload and a message.
 */
package com.quanedex.framework.util.iconutils

data class UploadIconReturnBean( val code:Int
                                 ,val data: UploadIconReturnData
                                 ,val message:String)
