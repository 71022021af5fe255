/*
 * Each invoke builds a new MutableLiveData for SoulMate, so callers never share one; its value
 * starts null.
 */
package com.quanedex.xiaozhuo.ui.im.message

import androidx.lifecycle.MutableLiveData

import com.quanedex.xiaozhuo.ui.friendrequest.SoulMate

private object SoulMateProvider : Function0<MutableLiveData<SoulMate>> {
    override fun invoke(): MutableLiveData<SoulMate> = MutableLiveData<SoulMate>()
}
