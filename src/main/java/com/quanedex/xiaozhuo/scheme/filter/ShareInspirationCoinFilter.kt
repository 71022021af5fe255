/*
 * Passes coin_type to a hosting WebViewFragment's getOrangeDialog.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.scheme.WebViewFragment

import org.json.JSONObject

class ShareInspirationCoinFilter: ISchemeFilter {
    companion object{
        private const val COIN_TYPE = "coin_type"
    }
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        paramObj?.let {
            // The call is made only when the key is present and the fragment is a WebViewFragment;
            // otherwise nothing happens.
            if(!paramObj.isNull(COIN_TYPE) && fragment != null && fragment is WebViewFragment){
                val coinType = paramObj.getString(COIN_TYPE)
                fragment.getOrangeDialog(coinType)
            }
        }
    }

}
