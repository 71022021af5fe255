/*
 * Opens NewVOContentListActivity with series_type, banner_type and extend_type from the scheme
 * parameters, each forwarded under the key it was read from. Absent or null keys fall back to 0, 0
 * and an empty string, so the activity opens even without parameters.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.volist.NewVOContentListActivity
import java.io.Serializable
import org.json.JSONObject

/** vo商品列表过滤器
 */
class VOListFilter : ISchemeFilter {

    companion object {
        private const val SERIES_TYPE = "series_type"
        private const val BANNER_TYPE = "banner_type"
        private const val EXTEND_TYPE = "extend_type"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        var seriesType: Int? = 0
        var extendType = ""
        var bannerType: Int? = 0
        if (paramObj != null) {
            if (!paramObj.isNull(SERIES_TYPE)) {
                // The as Int casts accept only JSON integers; a value sent as a string, such as
                // "3", throws ClassCastException.
                seriesType = paramObj.get(SERIES_TYPE) as Int
            }
            if (!paramObj.isNull(EXTEND_TYPE)) {
                extendType = paramObj.get(EXTEND_TYPE) as String
            }
            if (!paramObj.isNull(BANNER_TYPE)) {
                bannerType = paramObj.get(BANNER_TYPE) as Int
            }
        }
        val intent = Intent(context, NewVOContentListActivity::class.java)
        // The variables are nullable Int, so the Serializable cast selects the putExtra overload
        // that stores the boxed value.
        intent.putExtra(SERIES_TYPE, seriesType as Serializable)
        intent.putExtra(BANNER_TYPE, bannerType as Serializable)
        intent.putExtra(EXTEND_TYPE, extendType)
        context.startActivity(intent)
    }
}
