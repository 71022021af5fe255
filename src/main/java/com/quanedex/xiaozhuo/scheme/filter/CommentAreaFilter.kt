/*
 * Opens AllChatActivity for the thread_id in the parameters. The id is empty when that key is
 * missing or JSON null, and nothing opens when paramObj is null.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.allchat.AllChatActivity
import org.json.JSONObject

/**
 * 载入指定话题讨论区
 */
class CommentAreaFilter : ISchemeFilter {

    companion object {
        private const val THREAD_ID = "thread_id"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        paramObj?.let {
            var thread_id = ""
            if (!it.isNull(THREAD_ID)) thread_id = it.get(THREAD_ID) as String

            AllChatActivity.open(context, thread_id)
        }

    }
}
