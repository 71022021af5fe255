/*
 * Opens the small class detail screen for phase_id with the given title; null params open nothing.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.smallclass.SmallClassDeatilActivity

import org.json.JSONObject

class SmallClassFilter:ISchemeFilter {

    companion object {
        private const val TITLE = "title"
        private const val PHASE_ID = "phase_id"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        paramObj?.let {
            // Both keys must be JSON strings when present; e.g. {"phase_id":"5"} opens phase "5"
            // with an empty title.
            val title = if (!paramObj.isNull(TITLE)) paramObj[TITLE] as String else ""
            val phaseId = if (!paramObj.isNull(PHASE_ID)) paramObj[PHASE_ID] as String else ""
            SmallClassDeatilActivity.open(context,phaseId,title)
        }

    }
}
