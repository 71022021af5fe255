/*
 * Profile sections from the response; each section is nullable and may be absent.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

data class ProfileData(
    var account_switch: List<AccountSwitch>?,
    var base_info_list: List<BaseInfo>?,
    var interest: Interest?,
    var photograph: Photograph?,
    var story: Story?,
    var introduction: Introduce?
)
