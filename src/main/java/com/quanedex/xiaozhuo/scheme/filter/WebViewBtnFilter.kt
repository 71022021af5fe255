/*
 * Configures the toolbar of the WebViewFragment that issued the request. The parameters may carry
 * a custom button and share info, both parsed with Gson, plus numeric flags for the back-button
 * type, hiding the back, shopping cart and shopping bag buttons, and a goods type. Any absent key
 * keeps its default. The values are then pushed into the fragment in order: buttons first, then
 * the back type, and last the back action is hidden when requested.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.framework.util.GsonUtils
import com.quanedex.xiaozhuo.scheme.WebViewFragment
import com.quanedex.xiaozhuo.utils.share.ShareData
import org.json.JSONObject

/** H5按钮过滤器
 */
class WebViewBtnFilter : ISchemeFilter {

    companion object {
        private const val SHARE_INFO = "share_info"
        private const val CUSTOM_BUTTON = "custom_button"
        private const val BACK_BUTTON_TYPE = "back_button_type"
        private const val BACK_BUTTON_HIDDEN = "back_button_hidden"
        private const val SHOPCART_BUTTON_HIDDEN = "shopcart_button_hidden"
        private const val SHOPBAG_BUTTON_HIDDEN = "shopbag_button_hidden"
        private const val GOODS_TYPE = "goods_type"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        var customButton: CustomButton? = null
        var shareInfo: ShareData? = null
        // Defaults used when a key is absent are: back type 1, back hidden flag 0, cart and bag
        // hidden flags 1, and goods type 0.
        var backButtonType = 1
        var backButtonHidden = 0
        var shopcartButtonHidden = 1
        var shopbagButtonHidden = 1
        var goodsType = 0
        if (paramObj != null) {
            if (!paramObj.isNull(CUSTOM_BUTTON)) {
                customButton =
                    GsonUtils.fromJson(paramObj.get(CUSTOM_BUTTON).toString(), CustomButton::class.java)
            }
            if (!paramObj.isNull(SHARE_INFO)) {
                shareInfo = GsonUtils.fromJson(paramObj.get(SHARE_INFO).toString(), ShareData::class.java)
            }
            if (!paramObj.isNull(SHOPCART_BUTTON_HIDDEN)) {
                // Using toString().toInt() accepts both numbers and numeric strings, for example 1
                // or "1". A non-numeric value throws NumberFormatException, and the same applies
                // to the flags below.
                shopcartButtonHidden = paramObj.get(SHOPCART_BUTTON_HIDDEN).toString().toInt()
            }
            if (!paramObj.isNull(BACK_BUTTON_TYPE)) {
                backButtonType = paramObj.get(BACK_BUTTON_TYPE).toString().toInt()
            }
            if (!paramObj.isNull(BACK_BUTTON_HIDDEN)) {
                backButtonHidden = paramObj.get(BACK_BUTTON_HIDDEN).toString().toInt()
            }
            if (!paramObj.isNull(SHOPBAG_BUTTON_HIDDEN)) {
                shopbagButtonHidden = paramObj.get(SHOPBAG_BUTTON_HIDDEN).toString().toInt()
            }
            if (!paramObj.isNull(GOODS_TYPE)) {
                goodsType = paramObj.get(GOODS_TYPE).toString().toInt()
            }
        }
        // This cast throws unless the request came from a WebViewFragment; a null fragment also
        // fails here.
        val fragmentWebView = fragment as WebViewFragment
        fragmentWebView.showCustomBtn(customButton,shareInfo,shopcartButtonHidden,shopbagButtonHidden,goodsType)
        //上面放的是webViewFragment的方法和供给的数据
        fragmentWebView.showBackType(backButtonType)
        // Only the value 1 hides the back action; any other number leaves it in place.
        if(backButtonHidden == 1){
            fragmentWebView.hiddenBackInvoke()
        }
    }

    /**
     * Gson target for the custom_button object; its property names match the JSON keys directly.
     */
    data class CustomButton(val button_image: String?, val button_image_dark: String?,
                       val button_width: Int, val button_height: Int, val button_title: String?,
                       val redirect_url: String?, val handle_method: String)
}
