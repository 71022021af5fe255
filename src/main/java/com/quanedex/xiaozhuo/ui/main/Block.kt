/*
 * Holds text content with its Mark list, in mutable, Serializable form.
 */
package com.quanedex.xiaozhuo.ui.main

import java.io.Serializable

data class Block(var content: String, var mark: List<Mark>) : Serializable
