/*
 * Holds a link, its text and an optional image; Serializable for Java serialization.
 */
package com.quanedex.xiaozhuo.ui.main

import java.io.Serializable

data class Mark(var mark_link: String, var mark_text: String, var mark_image: String?) : Serializable
