/*
 * Has the same single non-null String user_id field as MlsUserinfo, under a separate type.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class MlsUserinfos(
    val user_id:String
)
