/*
 * Reads and writes string, int and boolean values in one private SharedPreferences file named by
 * PreferenceName, opening it through the given Context on each call. Setters use apply, so later
 * getters see the new value at once while the disk write happens in the background.
 */
package com.quanedex.framework.util

import android.content.Context

object PreferenceUtil {

    private var PreferenceName = "common"

    fun setStringValue(context: Context, key: String, value: String) {
        val sp = context.getSharedPreferences(
            PreferenceName,
            Context.MODE_PRIVATE
        )
        val editor = sp.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun getStringValue(
        context: Context,
        key: String,
        defaultValue: String
    ): String? {
        val sp = context.getSharedPreferences(
            PreferenceName,
            Context.MODE_PRIVATE
        )
        // Returns the stored string, or defaultValue when the key is absent. Reading a key that
        // was stored as another type throws ClassCastException, and the same holds for the int and
        // boolean getters.
        return sp.getString(key, defaultValue)
    }

    fun getIntValue(context: Context, key: String, defaultValue: Int): Int {
        val sp = context.getSharedPreferences(
            PreferenceName,
            Context.MODE_PRIVATE
        )
        return sp.getInt(key, defaultValue)
    }

    fun setIntValue(context: Context, key: String, value: Int) {
        val sp = context.getSharedPreferences(
            PreferenceName,
            Context.MODE_PRIVATE
        )
        val editor = sp.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun getBooleanValue(context: Context, key: String, defaultValue: Boolean): Boolean {
        val sp = context.getSharedPreferences(
            PreferenceName,
            Context.MODE_PRIVATE
        )
        return sp.getBoolean(key, defaultValue)
    }

    fun setBooleanValue(context: Context, key: String, value: Boolean) {
        val sp = context.getSharedPreferences(
            PreferenceName,
            Context.MODE_PRIVATE
        )
        val editor = sp.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }
}
