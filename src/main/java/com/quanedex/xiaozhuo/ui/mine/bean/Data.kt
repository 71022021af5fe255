package com.quanedex.xiaozhuo.ui.mine.bean

import com.quanedex.xiaozhuo.ui.mine.mineprofile.AmbassadorInfo

/**
 * @PackageName:com.quanedex.xiaozhuo.ui.mine.bean.Data
 * @Description: 获取个人信息数据接口返回data
 */
data class Data(
        var account_id: String? = null,
        var avatar: String? = null,
        var background: String? = null,
        var button_text: String? = null,
        var member_join_status: String, //小卓会员状态,1是会员,0不是

        var card_info: CardInfo? = null, //加入小卓卡片信息
        var alert_info: AlertMineInfo? = null,

        var apply_status: String? = null,  // 成长值模式下,0没有,1为申请通过

        var join_card_info: JoinCardInfo? = null,
        var clock_in_icon_url: String? = null,
        var clock_in_num: Int? = null, //今日打卡次数
        var clock_in_status: Int? = null, // 打卡状态，0是未领取，1是领取
        var is_show_clock_in: Int? = null, // 是否进入时显示

        val scan_qrcode_icon: ScanInfo?,
        val search_image_info: ScanInfo?,
        var fans_num: Int? = null,

        var gain_favorite_num: String? = null,
        var vip_icon: String? = null,
        var official_account_id: String? = null, // 公众号ID
        var follow_num: Int? = null, //关注
        var list: List<MineItem>? = null, // 我的的列表
        var nick_name: String? = null, // 昵称
        var not_read_count: Int? = null, // 消息条数
        var personal_link: String? = null, // 个人主页
        var energy_url: String? = null,
        var energy_num_type: Int? = null, // 1是积分模式,2是成长值模式
        var energy_num: String? = null,
        var search_placeholder: String? = null,
        var energy_icon_url: String? = null,

        val ambassador_info: AmbassadorInfo?,
        val icon_list: List<AmbassadorInfo>?
)
