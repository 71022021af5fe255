/*
 * Starts SmallClassActivity with a "title" extra taken from the params.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.smallclass.SmallClassActivity

import org.json.JSONObject

class SmallClassHomeFilter:ISchemeFilter {
    companion object {
        private const val TITLE = "title"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        // Null params still open the screen, with an empty title; a present title must be a JSON
        // string.
        val title = if (paramObj != null && !paramObj.isNull(TITLE)) paramObj[TITLE] as String else ""
        context.startActivity(Intent(context, SmallClassActivity::class.java).apply {
            putExtra("title",title)
        })
    }
}
