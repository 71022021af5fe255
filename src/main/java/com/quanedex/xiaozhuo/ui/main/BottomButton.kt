/*
 * Carries the left and right button strings as a mutable, Serializable pair.
 */
package com.quanedex.xiaozhuo.ui.main

import java.io.Serializable

data class BottomButton(
    var left_button: String,
    var right_button: String
) : Serializable
