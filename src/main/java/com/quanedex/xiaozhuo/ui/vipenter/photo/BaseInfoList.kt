/*
 * Groups BaseInfoItem entries under a title and sub_title; every property may stay null.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

data class BaseInfoList(
     var list:List<BaseInfoItem>? = null,
     var sub_title:String? = null,
     var title:String? = null
)
