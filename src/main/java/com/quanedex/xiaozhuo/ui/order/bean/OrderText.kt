/*
 * Mutable holder for order text, its title and a nested TitleDesc; every field is nullable and
 * defaults to null.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class OrderText(var bold:Int ?= null,
                        var text : String ?= null,
                        var text_type : Int ?= null,
                        var arrive_pay_text : String ?= null,
                        var title : String ?= null,
                        var title_desc : TitleDesc ?=null
)
