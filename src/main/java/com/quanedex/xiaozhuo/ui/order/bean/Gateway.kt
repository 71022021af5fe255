/*
 * Immutable bank entry: codes, name, images and description, all non-null Strings.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class Gateway(val bank_code: String, val bank_img: String,
                                      val bank_name: String, val desc: String,
                                      val pm_code: String, val sub_img: String)
