/*
 * Each invoke builds a new MutableLiveData for EmptyInfo; its value starts unset and reads as
 * null.
 */
package com.quanedex.xiaozhuo.ui.im.message

import androidx.lifecycle.MutableLiveData

import com.quanedex.xiaozhuo.ui.visitor.EmptyInfo

private object EmptyInfoProvider : Function0<MutableLiveData<EmptyInfo>> {
    override fun invoke(): MutableLiveData<EmptyInfo> = MutableLiveData<EmptyInfo>()
}
