/*
 * Each invoke builds a new holder for FollowData; its value stays null until something sets it.
 */
package com.quanedex.xiaozhuo.ui.im.message

import androidx.lifecycle.MutableLiveData

import com.quanedex.xiaozhuo.ui.search.FollowData

private object FollowStatusProvider : Function0<MutableLiveData<FollowData>> {
    override fun invoke(): MutableLiveData<FollowData> =
        MutableLiveData<FollowData>()
}
