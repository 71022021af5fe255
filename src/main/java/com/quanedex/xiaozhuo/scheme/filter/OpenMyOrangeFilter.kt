/*
 * Opens the My Oranges screen with a title taken from the scheme parameters. The title is an empty
 * string when the parameters are null or title is absent or JSON null. The screen opens in every
 * case, unless a non-string title makes the cast throw first.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.myoranges.MyOrangesActivity

import org.json.JSONObject

class OpenMyOrangeFilter: ISchemeFilter {

    companion object {
        private const val MY_ORANGE_TITLE = "title"

    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        var title = ""
        paramObj?.apply {
            if(!isNull(MY_ORANGE_TITLE)) {
                title = get(MY_ORANGE_TITLE) as String
            }
        }
        MyOrangesActivity.open(context, title)
    }
}
