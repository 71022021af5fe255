/*
 * Gson maps the server's account JSON onto these fields by their serialized names, and
 * Account.setAccountInfo copies them one by one. Implementing Serializable lets instances go
 * through Java serialization.
 */
package com.quanedex.xiaozhuo.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountInfoBean implements Serializable {

    @SerializedName("account_id")
    public String account_id;
    @SerializedName("token")
    public String token;
    @SerializedName("nick_name")
    public String nick_name;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("bind_wechat")
    public String bind_wechat;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("member_status")
    public String member_status;

}
