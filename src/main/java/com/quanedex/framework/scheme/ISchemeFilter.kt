/*
 * SchemeUtil creates implementations by class name and passes each one the scheme's parsed JSON
 * parameters, which may be null.
 */
package com.quanedex.framework.scheme

import android.content.Context
import androidx.fragment.app.Fragment
import org.json.JSONException
import org.json.JSONObject

interface ISchemeFilter {
    @Throws(JSONException::class)
    fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?)
}
