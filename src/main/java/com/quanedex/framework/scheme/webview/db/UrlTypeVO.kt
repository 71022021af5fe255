/*
 * Room row caching a URL's content type and length, keyed by its MD5 text.
 */
package com.quanedex.framework.scheme.webview.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "url_type")
data class UrlTypeVO(
    @PrimaryKey
    var urlMd5: String,
    var type: String,
    var length: Long = 0L
)
