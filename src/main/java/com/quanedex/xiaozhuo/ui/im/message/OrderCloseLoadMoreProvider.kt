/*
 * Each invoke builds a new Boolean holder; its value is null until set.
 */
package com.quanedex.xiaozhuo.ui.im.message

import androidx.lifecycle.MutableLiveData

private object OrderCloseLoadMoreProvider : Function0<MutableLiveData<Boolean>> {
    override fun invoke(): MutableLiveData<Boolean> = MutableLiveData<Boolean>()
}
