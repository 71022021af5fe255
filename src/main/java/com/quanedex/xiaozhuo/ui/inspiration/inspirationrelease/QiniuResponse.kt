/*
 * Immutable record of three strings: a hash, a key and a persistent id.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease

data class QiniuResponse (
    val hash: String,
    val key: String,
    val persistent_id: String
)
