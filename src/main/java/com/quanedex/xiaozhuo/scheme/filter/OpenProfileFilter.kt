/*
 * Opens the profile edit screen on every call, passing the type parameter when it is given and 0
 * otherwise.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ProfileActivity
import org.json.JSONObject

class OpenProfileFilter : ISchemeFilter {
    companion object {
        private const val TYPE_KEY: String = "type"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        var typeValue: Int = 0
        if (paramObj != null && !paramObj.isNull(TYPE_KEY)) {
            // The value must be stored as an Int. A string or a floating-point number throws on
            // the cast.
            typeValue = paramObj[TYPE_KEY] as Int
        }
        ProfileActivity.open(context, typeValue)
    }

}
