/*
 * Holds the table that maps each scheme name, an action key such as "open_webview" or "handlePay",
 * to the fully qualified class name of the filter that handles it. Every read of
 * mSchemeFilterLists builds a new read-only map from the pairs, so the table cannot be changed at
 * run time, and its iteration order is the order written below. The values come from each class's
 * Class.name, so renaming a filter class updates its entry along with the code. The keys are fixed
 * literals, and an incoming scheme has to match one exactly, case included.
 */
package com.quanedex.xiaozhuo.scheme

import com.quanedex.xiaozhuo.scheme.filter.AddShoppingCartFilter
import com.quanedex.xiaozhuo.scheme.filter.BackHomeFilter
import com.quanedex.xiaozhuo.scheme.filter.CloseWebviewFilter
import com.quanedex.xiaozhuo.scheme.filter.CoinAlertFilter
import com.quanedex.xiaozhuo.scheme.filter.CommentAreaFilter
import com.quanedex.xiaozhuo.scheme.filter.CommentListFilter
import com.quanedex.xiaozhuo.scheme.filter.CustomerMessageFilter
import com.quanedex.xiaozhuo.scheme.filter.DrinkBuyNowFilter
import com.quanedex.xiaozhuo.scheme.filter.DrinkListFilter
import com.quanedex.xiaozhuo.scheme.filter.GoodsInfoFilter
import com.quanedex.xiaozhuo.scheme.filter.HandelPayFilter
import com.quanedex.xiaozhuo.scheme.filter.ImageAlertFilter
import com.quanedex.xiaozhuo.scheme.filter.ImagePreviewFilter
import com.quanedex.xiaozhuo.scheme.filter.LoginFilter
import com.quanedex.xiaozhuo.scheme.filter.LogoffFilter
import com.quanedex.xiaozhuo.scheme.filter.MemberCaretoryPayFilter
import com.quanedex.xiaozhuo.scheme.filter.MemberDuesPayFilter
import com.quanedex.xiaozhuo.scheme.filter.MemberPhotoFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenCameraFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenDiscussFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenDrinkOrderDetailFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenDrinkOrderListFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenEnterVipPayFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenEnterVipPaySuccessFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenHigoFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenHomeFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenInspirationDetailFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenInspirationFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenInvoiceDetailFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenMineFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenMineMessageFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenMiniProgramFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenMyOrangeFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenOrderDetailFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenOrderListFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenPersonalHomepageFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenProfileFilter
import com.quanedex.xiaozhuo.scheme.filter.OpenSessionFilter
import com.quanedex.xiaozhuo.scheme.filter.OrderConfirmFilter
import com.quanedex.xiaozhuo.scheme.filter.OrderDrinkConfirmFilter
import com.quanedex.xiaozhuo.scheme.filter.OrderPayFilter
import com.quanedex.xiaozhuo.scheme.filter.PioneerGiftFilter
import com.quanedex.xiaozhuo.scheme.filter.RefreshLastFilter
import com.quanedex.xiaozhuo.scheme.filter.ResponseFilter
import com.quanedex.xiaozhuo.scheme.filter.SayHiFilter
import com.quanedex.xiaozhuo.scheme.filter.SendCommentFilter
import com.quanedex.xiaozhuo.scheme.filter.SendGiftFilter
import com.quanedex.xiaozhuo.scheme.filter.SendInspiration
import com.quanedex.xiaozhuo.scheme.filter.SendMessageFilter
import com.quanedex.xiaozhuo.scheme.filter.SettingFilter
import com.quanedex.xiaozhuo.scheme.filter.ShareInspirationCoinFilter
import com.quanedex.xiaozhuo.scheme.filter.ShoppingCartFilter
import com.quanedex.xiaozhuo.scheme.filter.ShowSkuFilter
import com.quanedex.xiaozhuo.scheme.filter.SmallClassEnrollFilter
import com.quanedex.xiaozhuo.scheme.filter.SmallClassFilter
import com.quanedex.xiaozhuo.scheme.filter.SmallClassHomeFilter
import com.quanedex.xiaozhuo.scheme.filter.SoulMateFilter
import com.quanedex.xiaozhuo.scheme.filter.SpecialIdentityFilter
import com.quanedex.xiaozhuo.scheme.filter.TagAcountListFilter
import com.quanedex.xiaozhuo.scheme.filter.TestFilter
import com.quanedex.xiaozhuo.scheme.filter.TopicFilter
import com.quanedex.xiaozhuo.scheme.filter.VOListFilter
import com.quanedex.xiaozhuo.scheme.filter.WebViewBtnFilter
import com.quanedex.xiaozhuo.scheme.filter.WebViewFilter
import com.quanedex.xiaozhuo.scheme.filter.WebViewIsRefreshFilter
import com.quanedex.xiaozhuo.scheme.filter.WebViewShareDirectFilter
import com.quanedex.xiaozhuo.scheme.filter.WebViewShareFilter
import com.quanedex.xiaozhuo.scheme.filter.WebViewToolbarFilter

/**
 * mSchemeFilterLists has a getter and no backing field, so each access allocates a fresh map of
 * its 68 entries; a caller that looks up often can keep one reference instead. mapOf keeps the
 * last pair when a key repeats, so adding a key that already exists silently replaces the earlier
 * filter rather than adding a second one. A name that is not listed returns null from get; for
 * example "HandlePay" does not match the key "handlePay".
 */
object SchemeConstants {
    // scheme name -> filter class name
    val mSchemeFilterLists: Map<String, String>
        get() = mapOf(
                "test" to TestFilter::class.java.name,
                "open_webview" to WebViewFilter::class.java.name,
                "person_edit" to OpenProfileFilter::class.java.name,
                "say_greets" to SayHiFilter::class.java.name,
                "send_message" to SendMessageFilter::class.java.name,
                "open_images_browser" to ImagePreviewFilter::class.java.name,
                "topic_list" to TopicFilter::class.java.name,
                "member_upload_photo" to MemberPhotoFilter::class.java.name,
                "show_share_navigation_bar" to WebViewBtnFilter::class.java.name,
                "refresh_open_close" to WebViewIsRefreshFilter::class.java.name,
                "navigation_bar_alpha" to WebViewToolbarFilter::class.java.name,
                "open_login" to LoginFilter::class.java.name,
                "close_webview" to CloseWebviewFilter::class.java.name,
                "member_dues_pay" to MemberDuesPayFilter::class.java.name,
                "secret_order_confirm" to OrderConfirmFilter::class.java.name,
                "secret_order_list" to OpenOrderListFilter::class.java.name,
                "secret_order_detail" to OpenOrderDetailFilter::class.java.name,
                "order_pay" to OrderPayFilter::class.java.name,
                "handlePay" to HandelPayFilter::class.java.name,
                "customer_message" to CustomerMessageFilter::class.java.name,
                "shopping_cart" to ShoppingCartFilter::class.java.name,
                "add_shopcart_success" to AddShoppingCartFilter::class.java.name,
                "soul_mate_alert" to SoulMateFilter::class.java.name,
                "setting" to SettingFilter::class.java.name,
                "share_direct" to WebViewShareDirectFilter::class.java.name,
                "xz_upload" to OpenCameraFilter::class.java.name,
                "my_message" to OpenSessionFilter::class.java.name,
                "send_gift_alert" to SendGiftFilter::class.java.name,
                "send_inspiration" to SendInspiration::class.java.name,
                "tag_acount_list" to TagAcountListFilter::class.java.name,
                "acount_logoff" to LogoffFilter::class.java.name,
                "response_error_code" to ResponseFilter::class.java.name,
                "back_home" to BackHomeFilter::class.java.name,
                "refresh_last_webview" to RefreshLastFilter::class.java.name,
                "open_discuss" to OpenDiscussFilter::class.java.name,
                "open_home" to OpenHomeFilter::class.java.name,
                "open_inspiration" to OpenInspirationFilter::class.java.name,
                "open_mine" to OpenMineFilter::class.java.name,
                "mine_message" to OpenMineMessageFilter::class.java.name,
                "show_share_float_view" to WebViewShareFilter::class.java.name,
                "open_higo" to OpenHigoFilter::class.java.name,
                "open_inspiration_detail" to OpenInspirationDetailFilter::class.java.name,
                "open_personal_homepage" to OpenPersonalHomepageFilter::class.java.name,
                "member_apply_dues_pay" to OpenEnterVipPayFilter::class.java.name,
                "member_apply_success" to OpenEnterVipPaySuccessFilter::class.java.name,
                "open_mini_program" to OpenMiniProgramFilter::class.java.name,
                "my_energy_orange_detail" to OpenMyOrangeFilter::class.java.name,
                "invoice_detail" to OpenInvoiceDetailFilter::class.java.name,
                "share_inspiration_coin" to ShareInspirationCoinFilter::class.java.name,
                "my_coin_alert" to CoinAlertFilter::class.java.name,
                "drink_order_confirm" to OrderDrinkConfirmFilter::class.java.name,
                "drink_list" to DrinkListFilter::class.java.name,
                "popup_home" to PioneerGiftFilter::class.java.name,
                "small_class_list" to SmallClassFilter::class.java.name,
                "small_class_home" to SmallClassHomeFilter::class.java.name,
                "small_class_enroll" to SmallClassEnrollFilter::class.java.name,
                "send_comment" to SendCommentFilter::class.java.name,
                "all_comment_list" to CommentListFilter::class.java.name,
                "drink_order_list" to OpenDrinkOrderListFilter::class.java.name,
                "drink_order_detail" to OpenDrinkOrderDetailFilter::class.java.name,
                "drink_buy_now" to DrinkBuyNowFilter::class.java.name,
                "show_sku" to ShowSkuFilter::class.java.name,
                "goods_detail" to GoodsInfoFilter::class.java.name,
                "comment_area" to CommentAreaFilter::class.java.name,
                "popup_image_alert" to ImageAlertFilter::class.java.name,
                "open_special_identity" to SpecialIdentityFilter::class.java.name,
                "member_category_pay" to MemberCaretoryPayFilter::class.java.name,
                "high_fashion_list" to VOListFilter::class.java.name
        )
}
