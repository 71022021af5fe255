/*
 * Share-card text and links; Serializable for Java serialization, with avatar the only
 * reassignable field.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import java.io.Serializable

data class ShareCardIns(
    var avatar: String,
    val ctime: String,
    val image_url: String,
    val mark: String,
    val nick_name: String,
    val share_desc: String,
    val share_url: String
):Serializable
