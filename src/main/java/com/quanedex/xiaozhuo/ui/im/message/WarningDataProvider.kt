/*
 * Each invoke builds a new holder for WarningData whose value stays null until set.
 */
package com.quanedex.xiaozhuo.ui.im.message

import androidx.lifecycle.MutableLiveData

private object WarningDataProvider : Function0<MutableLiveData<WarningData>> {
    override fun invoke(): MutableLiveData<WarningData> = MutableLiveData<WarningData>()
}
