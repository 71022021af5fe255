/*
 * Immutable pairing of a title string with a list of Goods.
 */
package com.quanedex.xiaozhuo.ui.volist

import com.quanedex.xiaozhuo.ui.drinklist.Goods

data class HotListBean(val list: List<Goods>, val title: String)
