/*
 * Launches TopicActivity unconditionally; no parameters are read, so a null parameter object still
 * opens it.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.topic.topiclist.TopicActivity
import org.json.JSONObject

/** 话题列表过滤器
 */
class TopicFilter : ISchemeFilter {
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        context.startActivity(Intent(context,TopicActivity::class.java))
    }
}
