/*
 * Holds an optional content, id and handle_param, each mutable and null by default.
 */
package com.quanedex.xiaozhuo.ui.inspiration.comment

class CommentHandleRefreshEvent(var content : String? = null, var id : String? = null,var handle_param : String? = null)
