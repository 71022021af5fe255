/*
 * Carries one login flag between Android components as a Parcelable, stored as a single byte and
 * rebuilt by CREATOR through the parcel constructor.
 */
package com.quanedex.xiaozhuo.ui.login.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Description:登录状态
 */
class LoginStatusBean(var b: Boolean) : Parcelable{
    /**
     * Any nonzero byte reads back as true.
     */
    constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (b) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoginStatusBean> {
        override fun createFromParcel(parcel: Parcel): LoginStatusBean {
            return LoginStatusBean(parcel)
        }

        override fun newArray(size: Int): Array<LoginStatusBean?> {
            return arrayOfNulls(size)
        }
    }
}
