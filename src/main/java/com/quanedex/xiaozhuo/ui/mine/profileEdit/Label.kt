/*
 * Pairs an id with a tag_name and is Serializable, so it can go through Java object serialization.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import java.io.Serializable

data class Label(var id:Int,var tag_name: String) : Serializable
