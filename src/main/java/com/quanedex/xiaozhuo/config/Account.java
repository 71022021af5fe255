/*
 * Keeps the signed-in user's profile in memory and mirrors it to shared preferences as one JSON
 * string stored under the "userInfo" key. The constructor reads and parses that string.
 * setAccountInfo copies fields from a Gson-mapped AccountInfoBean but only changes memory, so
 * callers must follow it with saveToPreference for the data to survive a restart. clear blanks
 * every field and writes the blanks back. The user counts as logged in exactly when the token is
 * non-empty.
 */
package com.quanedex.xiaozhuo.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {

    public static String kSaveKey = "userInfo";
    public static String kToken = "token";
    public static String kAccountId = "account_id";
    public static String kNickName = "nick_name";
    public static String kAvatarPath = "avatar_path";
    public static String kbindWechat = "bind_wechat";
    public static String kMobile = "mobile";
    public static String kMemberStatus = "member_status";

    public String token;
    public String accountId;
    public String nickName;
    public String avatar;
    public String bindWechat;
    public String mobile;
    public String memberStatus;

    public Account() {
        loadAccount();
    }
    
    private void loadAccount() {
        String json = CommonPreference.getStringValue(kSaveKey, "");
        // A missing or empty stored string leaves every field null, so isLogin reports false.
        if (!TextUtils.isEmpty(json)) {
            JSONObject obj = convertToJson(json);
            // Malformed stored JSON makes convertToJson return null, which also leaves all fields
            // null.
            if (obj != null) {
                // optString returns an empty string for an absent key, so a partially saved object
                // loads with "" rather than null in the missing fields.
                this.token = obj.optString(kToken);
                this.accountId = obj.optString(kAccountId);
                this.nickName = obj.optString(kNickName);
                this.avatar = obj.optString(kAvatarPath);
                this.bindWechat = obj.optString(kbindWechat);
                this.mobile = obj.optString(kMobile);
                this.memberStatus = obj.optString(kMemberStatus);
            }
        }
    }
    
    public void setAccountInfo (AccountInfoBean bean) {
        // A null bean is ignored and the current values are kept.
        if (bean != null) {
            this.accountId = bean.account_id;
            this.nickName = bean.nick_name;
            this.avatar = bean.avatar;
            this.token = bean.token;
            this.bindWechat = bean.bind_wechat;
            this.mobile = bean.mobile;
            this.memberStatus = bean.member_status;
        }
    }

    /**
     * 持久化保存
     */
    public void saveToPreference() {
        JSONObject object = new JSONObject();

        try {
            // org.json's put with a null value drops the key, so null fields are left out here and
            // read back as "" on the next load.
            object.put(kToken, this.token);
            object.put(kAccountId, this.accountId);
            object.put(kNickName, this.nickName);
            object.put(kAvatarPath, this.avatar);
            object.put(kbindWechat, this.bindWechat);
            object.put(kMobile, this.mobile);
            object.put(kMemberStatus, this.memberStatus);
            CommonPreference.setStringValue(kSaveKey, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 转JSON对象
     *
     * @param json json字符串
     * @return json对象
     */
    public static JSONObject convertToJson(String json) {
        // Both null input and unparseable text give null, so callers must null-check the result.
        if (json == null) {
            return null;
        }

        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void clear() {
        // Persisting empty strings means a later new Account() reads an empty token and reports
        // logged out.
        this.token = "";
        this.accountId = "";
        this.nickName = "";
        this.avatar = "";
        this.bindWechat = "";
        this.mobile = "";
        this.memberStatus = "";
        saveToPreference();
    }

    public boolean isLogin() {
        // True only for a token that is neither null nor "".
        return !TextUtils.isEmpty(token);
    }
}
