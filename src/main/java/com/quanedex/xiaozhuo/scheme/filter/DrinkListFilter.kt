/*
 * Chooses a list screen from the scheme parameters and starts it with title, type and banner_type
 * extras. A higo_goods value of 1 takes priority over type. A type of 2 selects NewVOListActivity,
 * and anything else goes to DrinkListActivity.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.drinklist.DrinkListActivity
import com.quanedex.xiaozhuo.ui.higolist.HigoListActivity
import com.quanedex.xiaozhuo.ui.volist.NewVOListActivity
import org.json.JSONObject

/**
 * 饮品列表
 */
class DrinkListFilter : ISchemeFilter {

    companion object {
        private const val TITLE = "title"
        private const val TYPE = "type"
        private const val BANNER_TYPE = "banner_type"
        private const val HIGO_GOODS = "higo_goods"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        // Defaults when paramObj is null or a key is missing: empty title, type 0, banner type 6
        // and higo_goods 3, so the default path is DrinkListActivity.
        var title: String = ""
        var type: Int? = 0
        var bannerType: Int? = 6
        var higo_goods: Int? = 3
        paramObj?.let {
            if (!it.isNull(TITLE)) title = it.get(TITLE) as String
            if (!it.isNull(TYPE)) type = it.get(TYPE) as Int
            if (!it.isNull(BANNER_TYPE)) bannerType = it.get(BANNER_TYPE) as Int
            if (!it.isNull(HIGO_GOODS)) higo_goods = it.get(HIGO_GOODS) as Int
        }

        val intent: Intent =
            when {
                // Order matters here: parameters with higo_goods 1 and type 2 open
                // HigoListActivity, not NewVOListActivity.
                higo_goods == 1 -> {
                    Intent(context, HigoListActivity::class.java)
                }
                (type == 2) -> {
                    Intent(context, NewVOListActivity::class.java)
                }
                else -> {
                    Intent(context, DrinkListActivity::class.java)
                }
            }
        // Only the Higo screen gets the higo_goods extra; the other screens receive title, type
        // and banner_type alone.
        if (higo_goods == 1) {  // 如果是Higo商品
            intent.putExtra(HIGO_GOODS, 1)
        }
        intent.putExtra(TITLE, title)
        // type and bannerType are nullable Int variables, so putExtra stores them as boxed
        // Serializable values rather than as int extras.
        intent.putExtra(TYPE, type)
        intent.putExtra(BANNER_TYPE, bannerType)
        context.startActivity(intent)
    }
}
