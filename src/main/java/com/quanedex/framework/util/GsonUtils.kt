/*
 * Wraps one shared Gson instance, built on first use, so callers turn objects into JSON and parse
 * JSON back by Class or reflective Type.
 */
package com.quanedex.framework.util

import com.google.gson.Gson
import java.lang.reflect.Type

object GsonUtils {
    private val mGson: Gson by lazy { Gson() }

    fun toJson(any: Any): String = mGson.toJson(any)
    fun toJson(src: Any, typeOfSrc: Type): String = mGson.toJson(src, typeOfSrc)

    fun <T> fromJson(json: String, classOfT: Class<T>): T = mGson.fromJson<T>(json, classOfT)
    fun <T> fromJson(json: String, typeOfT: Type): T = mGson.fromJson<T>(json, typeOfT)
}
