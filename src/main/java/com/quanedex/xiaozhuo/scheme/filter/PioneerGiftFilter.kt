/*
 * Opens the gift screen with a title, a banner type and a store type taken from the parameters. It
 * falls back to an empty title, 6 and 3 when a key is missing or null, or when there are no
 * parameters.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.pioneergift.PioneerGiftActivity
import org.json.JSONObject

class PioneerGiftFilter : ISchemeFilter {
    companion object {
        private const val TITLE: String = "title"
        private const val BANNER_TYPE: String = "banner_type"
        private const val STORE_TYPE: String = "store_type"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        var title: String = ""
        var bannerType: Int? = 6
        var storeType: Int? = 3
        if (paramObj != null) {
            // When present, the title must be a string and the two types must be Ints, or the
            // casts throw.
            title = if (!paramObj.isNull(TITLE)) paramObj[TITLE] as String else ""
            bannerType = if (!paramObj.isNull(BANNER_TYPE)) paramObj[BANNER_TYPE] as Int else 6
            storeType = if (!paramObj.isNull(STORE_TYPE)) paramObj[STORE_TYPE] as Int else 3
        }
        // The screen is started on every call, and the extras use the same key names as the scheme
        // parameters.
        val intent = Intent(context, PioneerGiftActivity::class.java)
        intent.putExtra("title",title)
        intent.putExtra("banner_type",bannerType)
        intent.putExtra("store_type",storeType)
        context.startActivity(intent)
    }
}
