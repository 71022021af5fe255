/*
 * An immutable event carrying three strings: a type, a status and an id, compared by value.
 */
package com.quanedex.xiaozhuo.ui.inspiration

data class NiceChangeEvent(val type: String, val status: String, val id: String)
