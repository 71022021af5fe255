/*
 * Opens the inspiration detail screen from the scheme parameters, and does nothing when paramObj
 * is null. A missing or JSON-null topic_id becomes an empty string. A missing or JSON-null type
 * defaults to "2", and an integer type such as 5 is passed on as the string "5".
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.InspirationDetailActivity

import org.json.JSONObject

class OpenInspirationDetailFilter: ISchemeFilter {
    companion object {
        private const val TOPIC_ID = "topic_id"
        private const val TYPE = "type"

    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        paramObj?.apply {
            val topicID = if(!isNull(TOPIC_ID)) {getString(TOPIC_ID)} else {""}
            val type = if(!isNull(TYPE)) {getInt(TYPE).toString()} else {"2"}
            InspirationDetailActivity.open(context,topicID,type)
        }

    }
}
