/*
 * Immutable wrapper around one non-null result string, compared by value.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

data class ShareResult(val result: String)
