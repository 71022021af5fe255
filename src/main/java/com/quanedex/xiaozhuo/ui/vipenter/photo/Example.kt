/*
 * Pairs a title with PhotographExampleItem entries; both are mutable, nullable and default to
 * null.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

data class Example(
     var list:List<PhotographExampleItem>? = null,
     var title:String? = null
)
