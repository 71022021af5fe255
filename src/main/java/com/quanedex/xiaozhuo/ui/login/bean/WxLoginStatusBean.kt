/*
 * Passes the code string from a WeChat login callback as a Parcelable, writing it as one string
 * that CREATOR turns back into an instance through the parcel constructor.
 */
package com.quanedex.xiaozhuo.ui.login.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Description:微信登录回调数据
 */
class WxLoginStatusBean(var code: String):Parcelable {

    /**
     * A null string in the parcel fails the non-null assertion and throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WxLoginStatusBean> {
        override fun createFromParcel(parcel: Parcel): WxLoginStatusBean {
            return WxLoginStatusBean(parcel)
        }

        override fun newArray(size: Int): Array<WxLoginStatusBean?> {
            return arrayOfNulls(size)
        }
    }
}
