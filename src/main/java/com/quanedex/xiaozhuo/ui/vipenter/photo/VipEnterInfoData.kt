/*
 * Enter-info payload grouping the base info, photograph and story sections.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

data class VipEnterInfoData(
    var base_info_list: BaseInfoList? = null,
    var photograph: Photograph? = null,
    var story: Story? = null
)
