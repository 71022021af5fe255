/*
 * Payload of the tag pool response: the account's tags, the selectable pool and the tag limits.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.tag

data class TagData(
    var account_tag_count: Int? = null,
    var account_tag_list: List<AccountTag>,
    var config_info: ConfigInfo,
    var p: Int? = null,
    var platform_tag_count: Int? = null,
    var platform_tag_list: List<PlatformTag>,
    var size: Int? = null
)
