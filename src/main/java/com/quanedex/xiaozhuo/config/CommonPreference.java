package com.quanedex.xiaozhuo.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanedex.xiaozhuo.XiaoZhuoApplication;

/**
 * Static helpers over the private "common" preferences file, fetched through the application
 * singleton on every call.
 */
public class CommonPreference {
    private static String PreferenceName = "common";

    /**
     * 保存String 到SharedPreference
     *
     * @param strKey
     * @param value
     */
    public static void setStringValue(String strKey, String value) {
        SharedPreferences.Editor editor = XiaoZhuoApplication.Companion.getInstance().
                getSharedPreferences(PreferenceName, Context.MODE_PRIVATE).edit();
        editor.putString(strKey, value);
        // commit writes synchronously and blocks the calling thread; its boolean result is
        // ignored.
        editor.commit();
    }

    /**
     * get string value from key
     *
     * @param strKey
     * @param strDefault
     * @return
     */
    public static String getStringValue(String strKey, String strDefault) {
        // A value stored under this key with another type makes getString throw
        // ClassCastException, and the int and boolean getters behave the same way.
        String value = XiaoZhuoApplication.Companion.getInstance().
                getSharedPreferences(PreferenceName, Context.MODE_PRIVATE).getString(strKey, strDefault);
        return value;
    }

    /**
     * get int value from key
     *
     * @param strKey
     * @param iDefault
     * @return
     */
    public static int getIntValue(String strKey, int iDefault) {
        int value = XiaoZhuoApplication.Companion.getInstance().
                getSharedPreferences(PreferenceName, Context.MODE_PRIVATE).getInt(strKey, iDefault);
        return value;
    }

    /**
     * save int value to key
     *
     * @param strKey
     * @param iValue
     */
    public static void setIntValue(String strKey, int iValue) {
        SharedPreferences.Editor edit = XiaoZhuoApplication.Companion.getInstance().
                getSharedPreferences(PreferenceName, Context.MODE_PRIVATE).edit();
        edit.putInt(strKey, iValue);
        edit.commit();
    }

    /**
     * get boolean value from key
     *
     * @param strKey
     * @param value
     * @return
     */
    public static boolean getBooleanValue(String strKey, boolean value) {
        boolean ret = XiaoZhuoApplication.Companion.getInstance().
                getSharedPreferences(PreferenceName, Context.MODE_PRIVATE).getBoolean(strKey, value);
        return ret;
    }

    /**
     * save boolean value to key
     *
     * @param strKey
     * @param value
     */
    public static void setBooleanValue(String strKey, boolean value) {
        SharedPreferences.Editor edit = XiaoZhuoApplication.Companion.getInstance().
                getSharedPreferences(PreferenceName, Context.MODE_PRIVATE).edit();
        edit.putBoolean(strKey, value);
        edit.commit();
    }

}
