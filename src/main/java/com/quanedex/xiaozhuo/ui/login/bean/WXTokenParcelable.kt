/*
 * Holds the WeChat user identifiers and tokens as a Parcelable; writeToParcel and the parcel
 * constructor must keep the same four-string order, and CREATOR rebuilds instances from that
 * order.
 */
package com.quanedex.xiaozhuo.ui.login.bean

import android.os.Parcel
import android.os.Parcelable

data class WXTokenParcelable(
    var open_id: String,    //用户唯一标识
    var unionid: String,    //只有在用户将公众号绑定到微信开放平台帐号后，才会出现该字段。
    var wx_access_token: String,    //interface_token
    var refresh_token: String    //用户刷新access_token
) : Parcelable {
    /**
     * Reads the four strings in the same order writeToParcel writes them; a null string fails the
     * non-null assertion and throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(open_id)
        parcel.writeString(unionid)
        parcel.writeString(wx_access_token)
        parcel.writeString(refresh_token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WXTokenParcelable> {
        override fun createFromParcel(parcel: Parcel): WXTokenParcelable {
            return WXTokenParcelable(parcel)
        }

        override fun newArray(size: Int): Array<WXTokenParcelable?> {
            return arrayOfNulls(size)
        }
    }
}
