/*
 * Share-card data of avatar, image, QR code and text fields plus a card type, all non-null
 * strings, and Serializable so it can travel in a Bundle.
 */
package com.quanedex.xiaozhuo.utils.share

import java.io.Serializable

data class ShareCardJuice(
    val account_id: String,
    val avatar: String,
    val desc_bottom: String,
    val desc_top: String,
    val juice_image: String,
    val nick_name: String,
    val qr_code: String,
    val qr_text: String,
    val xz_logo: String,
    val card_type: String
): Serializable
