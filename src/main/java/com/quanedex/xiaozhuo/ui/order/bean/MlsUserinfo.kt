/*
 * Wraps a single user_id as a non-null String, which has no default.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class MlsUserinfo(
    val user_id:String
)
