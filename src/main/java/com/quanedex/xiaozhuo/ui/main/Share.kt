/*
 * Carries share title, description, image and URL as read-only, non-null strings.
 */
package com.quanedex.xiaozhuo.ui.main

data class Share(
    val shareDesc: String,
    val shareImage: String,
    val shareTitle: String,
    val shareUrl: String
)
