/*
 * Each invoke builds a new MutableLiveData for FriendStatusResult, so callers never share a
 * holder; its value starts null.
 */
package com.quanedex.xiaozhuo.ui.im.message

import androidx.lifecycle.MutableLiveData

import com.quanedex.xiaozhuo.utils.returnbean.FriendStatusResult

private object FriendStatusProvider : Function0<MutableLiveData<FriendStatusResult>> {
    override fun invoke(): MutableLiveData<FriendStatusResult> =
        MutableLiveData<FriendStatusResult>()
}
