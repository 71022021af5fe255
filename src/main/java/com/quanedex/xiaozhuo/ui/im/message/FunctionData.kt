/*
 * Pairs a list of FunctionItem entries with one message_hint string.
 */
package com.quanedex.xiaozhuo.ui.im.message

data class FunctionData(val list: List<FunctionItem>, val message_hint:String){
}
