/*
 * Each invoke builds a new MutableLiveData for UserData, so callers never share one; its value
 * starts null.
 */
package com.quanedex.xiaozhuo.ui.im.message

import androidx.lifecycle.MutableLiveData

import com.quanedex.xiaozhuo.ui.mine.profileEdit.UserData

private object ToUserDataProvider : Function0<MutableLiveData<UserData>> {
    override fun invoke(): MutableLiveData<UserData> = MutableLiveData<UserData>()
}
