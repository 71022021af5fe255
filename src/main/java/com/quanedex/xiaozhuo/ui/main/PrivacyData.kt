/*
 * Bundles a title, version, two Block sections and a BottomButton, all non-null; Serializable as a
 * whole.
 */
package com.quanedex.xiaozhuo.ui.main

import java.io.Serializable

data class PrivacyData(
        var bottom_button: BottomButton,
        var first_block: Block,
        var second_block: Block,
        var title: String,
        var version: String
) : Serializable
