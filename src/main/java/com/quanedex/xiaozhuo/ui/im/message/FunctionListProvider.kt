/*
 * Each invoke builds a new holder for a FunctionItem list, with no value set yet.
 */
package com.quanedex.xiaozhuo.ui.im.message

import androidx.lifecycle.MutableLiveData

private object FunctionListProvider : Function0<MutableLiveData<List<FunctionItem>>> {
    override fun invoke(): MutableLiveData<List<FunctionItem>> =
        MutableLiveData<List<FunctionItem>>()
}
