/*
 * Drives a profile screen built as one RecyclerView: position 0 is a header card, and each later
 * position shows entry position - 1 of data.data.list, whose type string picks the card layout.
 * Callers push content through the setters, which only store it in fields; the bind method reads
 * those fields, so the caller must trigger a refresh after setting data. Taps are either reported
 * to the host through MineCallBack or opened as links through SchemeUtil. Many taps check the
 * login state first and start PhoneLoginActivity for a logged-out user. The gift, small-class and
 * session cards each build a fresh nested adapter on every bind.
 */
package com.quanedex.xiaozhuo.ui.mine.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.fans.FansActivity
import com.quanedex.xiaozhuo.ui.im.session.adapter.SessionAdapter
import com.quanedex.xiaozhuo.ui.im.session.bean.Session
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.mine.bean.MineBean
import com.quanedex.xiaozhuo.ui.mine.bean.MineGiftItem
import com.quanedex.xiaozhuo.ui.mine.bean.SmallClassOrderItem
import com.quanedex.xiaozhuo.ui.order.DrinkOrderActivity
import com.quanedex.xiaozhuo.ui.order.bean.OrderListBean
import com.quanedex.xiaozhuo.ui.search.SearchActivity
import com.quanedex.xiaozhuo.ui.setting.SettingActivity

/**
 * context is used for inflation, image loading, resources and starting activities. The gift and
 * small-class cards cast it to Activity, so it must be an Activity when those card types appear.
 */
class MineAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the header content and the list that decides how many cards there are and what type
     * each one is. While it or its list is null, getItemCount returns 0 and nothing is shown.
     */
    private var data: MineBean? = null
    /**
     * Receives button events that the host must handle itself, such as punch, message, date
     * picking, invitation, scanning and session clicks. While it is null, those taps do nothing.
     */
    var mineCallBack: MineCallBack? = null
    /**
     * leftDate and rightDate are joined with no separator into the shoot card's date button text.
     * They are used only when both are non-empty.
     */
    private var leftDate: String = ""
    private var rightDate: String = ""
    /**
     * Passed unchanged to callDateBack when the shoot card's button is tapped.
     */
    private var appointmentId: String = ""
    /**
     * Stored by setinviteDate.
     */
    private var inviteDate: String = ""
    /**
     * Shown as the invite card's arrival time. While it is empty, the placeholder is shown and
     * both text fields are cleared.
     */
    private var arriveDate: String = ""
    /**
     * The invite submit requires this value to be non-empty and passes it as the date argument of
     * callInviteBack.
     */
    private var inviteYearDate: String = ""
    /**
     * Full session list from the host. The message card lists at most the first five sessions, but
     * uses this full size to decide whether the more row appears.
     */
    private var sessionDate: List<Session>? = null
    /**
     * Null means gift data has not arrived, so the gift card binds only its title. An empty list
     * shows the card's empty text instead.
     */
    private var giftDate: List<MineGiftItem>? = null
    /**
     * Only the first order in orderData.data.list is rendered.
     */
    private var orderData: OrderListBean? = null
    private var smallClassData: List<SmallClassOrderItem>? = null
    /**
     * Rebuilt as a new list on every message-card bind, so trimmed sessions from an earlier bind
     * never pile up.
     */
    private var sessionList: MutableList<Session>? = null
    /**
     * Controls whether the unread marker on the message card is shown.
     */
    private var hasMoreUnread = false
    /**
     * View type keys. onCreateViewHolder has no branch for TYPE_HEADER; that type and any
     * unmatched value fall through to the header layout.
     */
    private val TYPE_HEADER = 1001
    private val TYPE_SHOOT = 1002
    private val TYPE_INVITE = 1003
    private val TYPE_GIFT = 1004
    private val TYPE_ORDER = 1005
    private val TYPE_MEG = 1006
    private val TYPE_SMALL_CLASS = 1007

    /**
     * None of these setters call a notify method, so the new values show only when the caller
     * refreshes the adapter.
     */
    fun setMineData(mineBean: MineBean) {
        data = mineBean
    }

    /**
     * totalUnread becomes hasMoreUnread, which toggles the unread marker on the message card.
     */
    fun setSessionData(sessions: List<Session>, totalUnread: Boolean) {
        sessionDate = sessions
        hasMoreUnread = totalUnread
    }

    fun setOrderData(orderBean: OrderListBean) {
        orderData = orderBean
    }

    fun setGiftData(gifts: List<MineGiftItem>) {
        giftDate = gifts
    }

    fun setSmallClassData(items: List<SmallClassOrderItem>) {
        smallClassData = items
    }

    /**
     * date is stored as inviteDate, yearDate is the value the submit checks, and arriveDate is the
     * text the invite card displays.
     */
    fun setinviteDate(date: String, yearDate: String, arriveDate: String) {
        inviteDate = date
        inviteYearDate = yearDate
        this.arriveDate = arriveDate
    }

    /**
     * appointmentId is kept separately from the two date halves, so the shoot button can send it
     * even when no date text has been set.
     */
    fun setDate(leftDate: String, rightDate: String, appointmentId: String) {
        this.leftDate = leftDate
        this.rightDate = rightDate
        this.appointmentId = appointmentId
    }

    /**
     * Position 0 is always the header. Every other position reads entry position - 1, so position
     * 3 reads list[2]. A type string not in the when block falls to the base class, which returns
     * 0; onCreateViewHolder then maps 0 to the header layout.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) return TYPE_HEADER
        when (data?.data?.list?.get(position - 1)?.type) {
            "shoot" -> return TYPE_SHOOT
            "invite" -> return TYPE_INVITE
            "gift" -> return TYPE_GIFT
            "order" -> return TYPE_ORDER
            "msg" -> return TYPE_MEG
            "small_class" -> return TYPE_SMALL_CLASS
        }
        return super.getItemViewType(position)
    }

    /**
     * Looks up every header view once, when the holder is created. The icon row ll_mine_mark is
     * not held here and is looked up again on each bind.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgBgVipContent: ImageView = itemView.findViewById(R.id.img_bg_vip_content)
        var tvMineNoVipRecharge: TextView = itemView.findViewById(R.id.tv_mine_no_vip_recharge)
        var rlMineNoVip: RelativeLayout = itemView.findViewById(R.id.rl_mine_no_vip)
        var imgMineNoVipTitle: ImageView = itemView.findViewById(R.id.img_mine_no_vip_title)
        var imgBgVip: ImageView = itemView.findViewById(R.id.img_bg_vip)
        var imgBgNoVip: ImageView = itemView.findViewById(R.id.img_bg_no_vip)
        var imgVip: ImageView = itemView.findViewById(R.id.img_vip)
        var imgOrange: ImageView = itemView.findViewById(R.id.img_orange)
        var rlMneNoVipRecharge: RelativeLayout = itemView.findViewById(R.id.rl_mine_no_vip_recharge)
        var mineName: TextView = itemView.findViewById(R.id.tv_mine_name)
        var mineFollowNum: TextView = itemView.findViewById(R.id.tv_follow_num)
        var mineAvatarBtn: RelativeLayout = itemView.findViewById(R.id.tv_avatar_button)
        var tvAvatarBtn: TextView = itemView.findViewById(R.id.tv_avatar_button_link)
        var mineFansNum: TextView = itemView.findViewById(R.id.tv_fans_num)
        var llFans: LinearLayout = itemView.findViewById(R.id.ll_fans)
        var llFollow: LinearLayout = itemView.findViewById(R.id.ll_follow)
        var minePraiseNum: TextView = itemView.findViewById(R.id.tv_praise_num)
        var mineMsgNum: TextView = itemView.findViewById(R.id.tv_mine_msg_num)
        var mineVipTitle: ImageView = itemView.findViewById(R.id.img_mine_vip_title)
        var mineVipNum: TextView = itemView.findViewById(R.id.tv_mine_vip_num)
        var mineVipDate: TextView = itemView.findViewById(R.id.tv_mine_vip_date)
        var orangeNum: TextView = itemView.findViewById(R.id.tv_orange)
        var mineTvPunch: TextView = itemView.findViewById(R.id.tv_mine_punch)
        var mineDesc: TextView = itemView.findViewById(R.id.tv_mine_vip_recharge)
        var mineImgBg: ImageView = itemView.findViewById(R.id.img_mine_bg)
        var mineImgAvatar: ImageView = itemView.findViewById(R.id.img_mine_avatar)
        var mineImgPuch: ImageView = itemView.findViewById(R.id.img_mine_punch)
        var mineSetting: ImageView = itemView.findViewById(R.id.img_mine_setting)
        var mineScan: ImageView = itemView.findViewById(R.id.img_mine_scan)
        var mineSearch: ImageView = itemView.findViewById(R.id.img_mine_search)
        var mineRlVipRecharge: RelativeLayout = itemView.findViewById(R.id.rl_mine_vip_recharge)
        var mineRlVip: RelativeLayout = itemView.findViewById(R.id.rl_mine_vip)
        var mineRlMsg: RelativeLayout = itemView.findViewById(R.id.rl_mine_msg)
        var mineLlFollow: LinearLayout = itemView.findViewById(R.id.ll_mine_follow)
        var llOrangeNum: LinearLayout = itemView.findViewById(R.id.ll_orange_num)
    }

    /**
     * The shoot card shows either a fixed appointment time or a row for picking a date, depending
     * on appointment_time.
     */
    class ShootViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvShootDateBtn: TextView = itemView.findViewById(R.id.tv_mine_shoot_date_btn)
        var viewDate: View = itemView.findViewById(R.id.view_shoot_date)
        var tvShootDate: TextView = itemView.findViewById(R.id.tv_mine_shoot_date)
        var tvShootBtn: TextView = itemView.findViewById(R.id.tv_mine_shoot_btn)
        var tvShootTitle: TextView = itemView.findViewById(R.id.tv_mine_shoot_title)
        var rlShootDate: RelativeLayout = itemView.findViewById(R.id.rl_mine_shoot)
    }

    /**
     * Holds a horizontal list of small-class items with paging snap, plus an empty-text view and a
     * more row.
     */
    class SmallClassHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSmallClassTitle: TextView = itemView.findViewById(R.id.tv_mine_small_class_title)
        var rvSmallClass: RecyclerView = itemView.findViewById(R.id.rv_mine_small_class)
        var tvSmallClass: TextView = itemView.findViewById(R.id.tv_mine_small_class)
        var rlSmallClassMore: RelativeLayout = itemView.findViewById(R.id.rl_mine_small_class_more)
    }

    /**
     * The two edit texts take the friend's name and job. Their contents are read only when the
     * submit button is tapped.
     */
    class InviteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var etInviteWork: EditText = itemView.findViewById(R.id.et_mine_invite_work)
        var etInviteName: EditText = itemView.findViewById(R.id.et_mine_invite_name)
        var tvInviteBtn: TextView = itemView.findViewById(R.id.tv_mine_invite_btn)
        var tvInviteTitle: TextView = itemView.findViewById(R.id.tv_invite_shoot_title)
        var rlInviteDate: RelativeLayout = itemView.findViewById(R.id.rl_mine_invite_date)
        var tvInviteDate: TextView = itemView.findViewById(R.id.tv_mine_invite_date)
    }

    class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvGiftBtn: TextView = itemView.findViewById(R.id.tv_mine_gift_btn)
        var tvGiftTitle: TextView = itemView.findViewById(R.id.tv_mine_gift_title)
        var rvGift: RecyclerView = itemView.findViewById(R.id.rv_mine_gift)
        var tvGiftEmpty: TextView = itemView.findViewById(R.id.tv_mine_gift_empty)
    }

    /**
     * llOrderGoods holds the thumbnail strip used when an order has several items, and rlOrder
     * holds the single-item row. Exactly one of them is made visible.
     */
    class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvOrderDate: TextView = itemView.findViewById(R.id.tv_mine_order_date)
        var goodsNum: TextView = itemView.findViewById(R.id.tv_img_num)
        var tvOrderStatus: TextView = itemView.findViewById(R.id.tv_mine_order_status)
        var tvOrderTitle: TextView = itemView.findViewById(R.id.tv_mine_order_title)
        var tvOrderEmpty: TextView = itemView.findViewById(R.id.tv_mine_order_empty)
        var tvOrderMore: TextView = itemView.findViewById(R.id.tv_mine_order_more)
        var tvOrderPrice: TextView = itemView.findViewById(R.id.tv_mine_order_price)
        var tvOrderNum: TextView = itemView.findViewById(R.id.tv_mine_order_num)
        var llOrder: LinearLayout = itemView.findViewById(R.id.ll_mine_order)
        var llOrderGoods: LinearLayout = itemView.findViewById(R.id.ll_mine_order_goodsimg)
        var tvSku: TextView = itemView.findViewById(R.id.tv_mine_order_item_sku)
        var tvGoodsName: TextView = itemView.findViewById(R.id.tv_mine_order_item_name)
        var imgGoods: ImageView = itemView.findViewById(R.id.img_mine_order_item)
        var rlOrder: RelativeLayout = itemView.findViewById(R.id.rl_mine_order_item)
    }

    /**
     * msgBottom is hidden in every branch of the message binding.
     */
    class MegViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvMsgTitle: TextView = itemView.findViewById(R.id.tv_mine_msg_title)
        var tvMsgEmpty: TextView = itemView.findViewById(R.id.tv_mine_msg_empty)
        var tvMsgMore: TextView = itemView.findViewById(R.id.tv_mine_msg_more)
        var rlMsgMore: RelativeLayout = itemView.findViewById(R.id.rl_msg_more)
        var readView: View = itemView.findViewById(R.id.view_read)
        var msgBottom: View = itemView.findViewById(R.id.view_msg_bottom)
        var rvMineSession: RecyclerView = itemView.findViewById(R.id.recycler_view_mine_session_list)
    }

    /**
     * Left empty because all binding happens in the payloads overload. RecyclerView calls that
     * overload, and its final super call forwards back here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    /**
     * Branches on the holder class, not on the view type. Binding reads shared adapter state plus
     * the list entry at position - 1. Click handlers are set again on every bind, so they always
     * see the current fields.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

        if (holder is HeaderViewHolder) {
            // When data is null, the header holder keeps whatever it showed before.
            if (data != null) {
                holder.mineName.text = data?.data?.nick_name
                holder.mineFansNum.text = data?.data?.fans_num.toString()
                holder.mineFollowNum.text = data?.data?.follow_num.toString()
                holder.minePraiseNum.text = data?.data?.gain_favorite_num.toString()
                holder.tvAvatarBtn.text = data?.data?.button_text

                if (!data?.data?.vip_icon.isNullOrEmpty()) {
                    ImageUtil.showImageView(context, holder.imgVip, data?.data?.vip_icon)
                    holder.imgVip.visibility = View.VISIBLE
                } else {
                    holder.imgVip.visibility = View.GONE
                }

                // The row is cleared before icons are added, so a rebind does not stack a second
                // set of icons.
                if (!data?.data?.icon_list.isNullOrEmpty()) {
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_mine_mark).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_mine_mark).removeAllViews()
                    val iconList = data?.data?.icon_list!!
                    for (i in iconList.indices) {
                        val starImg =
                            LayoutInflater.from(context).inflate(R.layout.ambassador_star_iv, null) as ImageView
                        // Each icon takes its size from image_info through dip2px375. Every icon
                        // gets a start margin of 10, and only the last one also gets a matching
                        // end margin. With three icons, only the third has an end margin.
                        val width = DensityUtil.dip2px375(context, iconList[i].image_info.image_width)
                        val height = DensityUtil.dip2px375(context, iconList[i].image_info.image_height)
                        val params = LinearLayout.LayoutParams(
                            width,
                            height
                        )
                        params.marginStart = DensityUtil.dip2px375(context, 10)
                        if (i == iconList.lastIndex) {
                            params.marginEnd = DensityUtil.dip2px375(context, 10)
                        }
                        starImg.layoutParams = params
                        starImg.requestLayout()
                        ImageUtil.showImageView(context, starImg, iconList[i].image_info.image_url)
                        // Each icon opens its own url, captured through iconList[i] for that
                        // index.
                        starImg.clickDelay {
                            SchemeUtil.openWebViewOrScheme(context, iconList[i].url!!)
                        }
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_mine_mark).addView(starImg)
                    }
                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_mine_mark).removeAllViews()
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_mine_mark).visibility = View.GONE
                }

                // Three states: is_show_clock_in other than 1 hides both punch views. Otherwise
                // clock_in_status other than 1 shows the icon, and a status of 1 shows a day-count
                // text. For example, clock_in_num 7 gives "打卡7天". Both visible views send "punch"
                // to the callback.
                if (data?.data?.is_show_clock_in != 1) {
                    holder.mineImgPuch.visibility = View.GONE
                    holder.mineTvPunch.visibility = View.GONE
                } else {
                    if (data?.data?.clock_in_status != 1) {
                        holder.mineTvPunch.visibility = View.GONE
                        ImageUtil.showImageView(context, holder.mineImgPuch, data?.data?.clock_in_icon_url)
                        holder.mineImgPuch.visibility = View.VISIBLE
                        holder.mineImgPuch.clickDelay {
                            mineCallBack?.callBack("punch")
                        }
                    } else {
                        holder.mineImgPuch.visibility = View.GONE
                        holder.mineTvPunch.visibility = View.VISIBLE
                        holder.mineTvPunch.text = "打卡" + data?.data?.clock_in_num + "天"

                        holder.mineTvPunch.clickDelay {
                            mineCallBack?.callBack("punch")
                        }
                    }
                }

                // Energy is shown as an integer only when energy_num_type is 0
                val number = if (data?.data?.energy_num_type != 0) {
                    data?.data?.energy_num?.toFloat()
                } else {
                    data?.data?.energy_num?.toInt()
                }
                // The trailing space is part of the displayed text.
                holder.orangeNum.text = "${number} "

                // The energy row and its icon are hidden together when no icon URL is given, even
                // if a number was bound.
                if (!data?.data?.energy_icon_url.isNullOrEmpty()) {
                    ImageUtil.showImageView(context, holder.imgOrange, data?.data?.energy_icon_url)
                        holder.llOrangeNum.visibility = View.VISIBLE
                    holder.imgOrange.visibility = View.VISIBLE
                } else {
                    holder.llOrangeNum.visibility = View.GONE
                    holder.imgOrange.visibility = View.GONE
                }

                 // The energy row opens energy_url only for a logged-in user; otherwise it starts
                 // the phone login screen.
                 holder.llOrangeNum.clickDelay {
                     if(XiaoZhuoApplication.account!!.isLogin()){
                         SchemeUtil.openWebViewOrScheme(context, data?.data?.energy_url!!,null)
                     }else {
                         context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                     }
                 }

                // Three card states. member_join_status "1" shows the member card. Otherwise,
                // apply_status other than "-2" shows the non-member card, and "-2" shows only a
                // background image. In each branch, exactly one of mineRlVip, rlMineNoVip and
                // imgBgVipContent is left visible.
                if (data?.data?.member_join_status == "1") {
                    ImageUtil.showImageView(context, holder.imgBgVip, data?.data?.card_info?.card_background_info?.image_url)
                    ImageUtil.showImageView(context, holder.mineVipTitle, data?.data?.card_info?.xz_vo_image_url?.image_url)
                    // The title image size comes from xz_vo_image_url width and height, converted
                    // with dip2px.
                    holder.mineVipTitle.layoutParams.width =
                        DensityUtil.dip2px(context, data?.data?.card_info?.xz_vo_image_url?.width!!)
                    holder.mineVipTitle.layoutParams.height =
                        DensityUtil.dip2px(context, data?.data?.card_info?.xz_vo_image_url?.height!!)
                    holder.mineVipNum.text = data?.data?.card_info?.card_num
                    holder.mineVipDate.text = data?.data?.card_info?.member_range_time_text
                    holder.mineDesc.text = data?.data?.card_info?.card_desc

                    holder.mineRlVip.clickDelay {
                        SchemeUtil.openWebViewOrScheme(context, data?.data?.card_info?.card_desc_url!!,null)
                    }
                    holder.mineRlVip.visibility = View.VISIBLE
                    holder.rlMineNoVip.visibility = View.GONE
                    holder.imgBgVipContent.visibility = View.GONE
                } else {
                    if (data?.data?.apply_status != "-2") {
                        ImageUtil.showImageView(context, holder.imgBgNoVip, data?.data?.card_info?.card_background_info?.image_url)
                        ImageUtil.showImageView(context, holder.imgMineNoVipTitle, data?.data?.card_info?.xz_vo_image_url?.image_url)
                        holder.imgMineNoVipTitle.layoutParams.width =
                            DensityUtil.dip2px(context, data?.data?.card_info?.xz_vo_image_url?.width!!)
                        holder.imgMineNoVipTitle.layoutParams.height =
                            DensityUtil.dip2px(context, data?.data?.card_info?.xz_vo_image_url?.height!!)
                        holder.tvMineNoVipRecharge.text = data?.data?.card_info?.card_desc

                        holder.rlMineNoVip.clickDelay {
                            SchemeUtil.openWebViewOrScheme(context, data?.data?.card_info?.card_desc_url!!,null)
                        }

                        holder.mineRlVip.visibility = View.GONE
                        holder.rlMineNoVip.visibility = View.VISIBLE
                        holder.imgBgVipContent.visibility = View.GONE
                    }else {
                        ImageUtil.showImageView(context, holder.imgBgVipContent, data?.data?.card_info?.card_background_info?.image_url)
                        // Only the height is set from the background info, so the width comes from
                        // the layout.
                        holder.imgBgVipContent.layoutParams.height =
                            DensityUtil.dip2px(context, data?.data?.card_info?.card_background_info?.height!!)

                        holder.imgBgVipContent.clickDelay {
                            SchemeUtil.openWebViewOrScheme(context, data?.data?.card_info?.card_desc_url!!,null)
                        }

                        holder.mineRlVip.visibility = View.GONE
                        holder.rlMineNoVip.visibility = View.GONE
                        holder.imgBgVipContent.visibility = View.VISIBLE

                    }
                }

                ImageUtil.showImageView(context, holder.mineImgAvatar, data?.data?.avatar)
                ImageUtil.showImageView(context, holder.mineImgBg, data?.data?.background)

                // Counts above 99 are capped: 150 shows "99+" and 42 shows "42". A count of 0 or
                // less hides the badge entirely.
                if (data?.data?.not_read_count!! > 0) {
                    if (data?.data?.not_read_count!! > 99) {
                        holder.mineMsgNum.text = "99+"
                    }else {
                        holder.mineMsgNum.text = data?.data?.not_read_count.toString()
                    }
                    holder.mineRlMsg.visibility = View.VISIBLE
                } else {
                    holder.mineRlMsg.visibility = View.GONE
                }

                // The message badge hands off to the host with "message" instead of opening a
                // screen itself.
                holder.mineRlMsg.clickDelay {
                    if (XiaoZhuoApplication.account!!.isLogin()) {
                        mineCallBack?.callBack("message")

                    }else {
                        context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                    }
                }
                // The login check is applied again to the member card here, after the tap handler
                // set in the member branch above.
                holder.mineRlVip.clickDelay {
                    if (XiaoZhuoApplication.account!!.isLogin()) {
                        SchemeUtil.openWebViewOrScheme(context, data?.data?.card_info?.card_desc_url!!,null)
                    }else {
                        context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                    }
                }
                holder.mineSetting.clickDelay {
                    context.startActivity(Intent(context, SettingActivity::class.java))
                }
                holder.mineScan.clickDelay {
                    mineCallBack?.callScan()
                }
                // The scan and search icons are loaded from server data, not from fixed resources.
                ImageUtil.showImageView(context, holder.mineScan, data?.data?.scan_qrcode_icon?.image_url!!)
                ImageUtil.showImageView(context, holder.mineSearch, data?.data?.search_image_info?.image_url!!)
                holder.mineSearch.clickDelay {
                    // The search placeholder text is passed to SearchActivity under the key
                    // "search".
                    val intent = Intent(context, SearchActivity::class.java).apply {
                        putExtra("search", this@MineAdapter.data?.data?.search_placeholder)
                    }
                    context.startActivity(intent)
                }
                // The avatar button, the name and the avatar image all do the same thing: they
                // open personal_link when logged in, or start login otherwise.
                holder.mineAvatarBtn.clickDelay {
                    if (XiaoZhuoApplication.account!!.isLogin()) {
                        SchemeUtil.openWebViewOrScheme(context, data?.data?.personal_link!!,null)
                    }else {
                        context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                    }
                }
                holder.mineName.clickDelay {
                    if (XiaoZhuoApplication.account!!.isLogin()) {
                        SchemeUtil.openWebViewOrScheme(context, data?.data?.personal_link!!,null)
                    }else {
                        context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                    }
                }
                holder.mineImgAvatar.clickDelay {
                    if (XiaoZhuoApplication.account!!.isLogin()) {
                        SchemeUtil.openWebViewOrScheme(context, data?.data?.personal_link!!,null)
                    }else {
                        context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                    }
                }
                // FansActivity is opened with 1 from the fans row and 0 from the follow row.
                holder.llFans.clickDelay {
                    if (XiaoZhuoApplication.account!!.isLogin()) {
                        FansActivity.open(context, 1)
                    }else {
                        context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                    }
                }
                holder.llFollow.clickDelay {
                    if (XiaoZhuoApplication.account!!.isLogin()) {
                        FansActivity.open(context, 0)
                    }else {
                        context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                    }
                }
            }
        } else if (holder is ShootViewHolder) {
            // Reads entry position - 1, matching the offset used in getItemViewType.
            holder.tvShootTitle.text = data?.data?.list?.get(position - 1)?.title
            // A non-empty appointment_time shows that time and hides the date-picking row. An
            // empty one shows the picker row instead.
            if (!data?.data?.list?.get(position - 1)?.appointment_time.isNullOrEmpty()) {
                holder.tvShootDate.text = data?.data?.list?.get(position - 1)?.appointment_time
                holder.tvShootDate.visibility = View.VISIBLE
                holder.rlShootDate.visibility = View.GONE
            } else {
                holder.rlShootDate.visibility = View.VISIBLE
                holder.tvShootDate.visibility = View.GONE
            }


            // When both halves are set, the date text is dark (333333). Otherwise a grey (999999)
            // placeholder is shown. Setting only one half still shows the placeholder.
            if (!leftDate.isNullOrEmpty() && !rightDate.isNullOrEmpty()) {
                holder.tvShootDateBtn.text = leftDate + rightDate
                holder.tvShootDateBtn.setTextColor(context.resources.getColor(R.color.common_333333))
            } else {
                holder.tvShootDateBtn.setTextColor(context.resources.getColor(R.color.common_999999))
                holder.tvShootDateBtn.text = "选择预约时间"
            }

            // Tapping the date area asks the host to pick a date, and the host then supplies the
            // result through setDate.
            holder.viewDate.clickDelay {
                mineCallBack?.callBack("date")
            }

            // Sends whatever appointmentId was last stored, which is an empty string if setDate
            // was never called.
            holder.tvShootBtn.clickDelay {
                mineCallBack?.callDateBack(appointmentId)
            }
        } else if (holder is InviteViewHolder) {
            holder.tvInviteTitle.text = data?.data?.list?.get(position - 1)?.title
            // Tapping the date row sends "invitation", and the host then supplies the dates
            // through setinviteDate.
            holder.rlInviteDate.clickDelay {
                mineCallBack?.callBack("invitation")
            }
            // An empty arriveDate also clears both text fields, so resetting the dates resets the
            // whole form on the next bind.
            if (!arriveDate.isNullOrEmpty()) {
                holder.tvInviteDate.text = arriveDate
                holder.tvInviteDate.setTextColor(context.resources.getColor(R.color.common_333333))
            } else {
                holder.tvInviteDate.setTextColor(context.resources.getColor(R.color.common_999999))
                holder.tvInviteDate.text = "预计到店时间"
                holder.etInviteWork.setText("")
                holder.etInviteName.setText("")
            }

            // Checks the fields in this order: name, job, then inviteYearDate. The first one that
            // is empty shows a toast and stops the submit. The date check uses inviteYearDate, not
            // the displayed arriveDate.
            holder.tvInviteBtn.clickDelay {
                val name = holder.etInviteName.text.toString().trim()
                val work = holder.etInviteWork.text.toString().trim()
                if (name.isNullOrEmpty()) {
                    ToastUtil.show(context, "请填写好友姓名")
                    return@clickDelay
                }

                if (work.isNullOrEmpty()) {
                    ToastUtil.show(context, "请填写好友职业")
                    return@clickDelay
                }

                if (inviteYearDate.isNullOrEmpty()) {
                    ToastUtil.show(context, "请选择到店时间")
                    return@clickDelay
                }
                // The trimmed name and job are sent, followed by inviteYearDate and arriveDate.
                mineCallBack?.callInviteBack(name, work, inviteYearDate, arriveDate);
            }
        } else if (holder is GiftViewHolder) {
            holder.tvGiftTitle.text = data?.data?.list?.get(position - 1)?.title
            // With giftDate null, the button text, click handler and list visibility are not
            // touched on this bind.
            if (giftDate != null) {
                holder.tvGiftBtn.text = data?.data?.list?.get(position - 1)?.link_text
                holder.tvGiftBtn.clickDelay {
                    if (XiaoZhuoApplication.account!!.isLogin()) {
                        // The link is read from the entry at the bound position each time the
                        // button is tapped.
                        SchemeUtil.openWebViewOrScheme(context, data?.data?.list?.get(position - 1)?.link!!,null)
                    }else {
                        context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                    }
                }

                // Builds a new horizontal MIneGiftAdapter on each bind instead of updating an
                // existing one.
                if (giftDate!!.size > 0) {
                    val adapter = MIneGiftAdapter(context as Activity)
                    adapter.setGiftData(giftDate!!)
                    holder.rvGift.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    holder.rvGift.adapter = adapter
                    holder.tvGiftEmpty.visibility = View.GONE
                    holder.rvGift.visibility = View.VISIBLE
                } else {
                    holder.tvGiftEmpty.text = data?.data?.list?.get(position - 1)?.empty_text
                    holder.tvGiftEmpty.visibility = View.VISIBLE
                    holder.rvGift.visibility = View.GONE
                }
            }
        } else if (holder is SmallClassHolder) {
            holder.tvSmallClassTitle.text = data?.data?.list?.get(position - 1)?.title
            // Null and empty are treated alike here: both show the empty text and hide the list
            // and the more row.
            if (smallClassData != null && smallClassData!!.size > 0) {
                val adapter = MIneSmallClassAdapter(context as Activity)
                adapter.setSmallClassData(smallClassData!!)
                holder.rvSmallClass.layoutManager = LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL, false
                )
                holder.rvSmallClass.adapter = adapter
                // A fresh PagerSnapHelper is made on every bind. SnapHelper.attachToRecyclerView
                // throws if the RecyclerView already has a fling listener, so the one left by an
                // earlier bind is cleared first.
                holder.rvSmallClass.onFlingListener = null
                val snapHelper = PagerSnapHelper()
                snapHelper.attachToRecyclerView(holder.rvSmallClass)
                holder.tvSmallClass.visibility = View.GONE
                holder.rvSmallClass.visibility = View.VISIBLE
                holder.rlSmallClassMore.visibility = View.VISIBLE
                holder.rlSmallClassMore.clickDelay {
                    // The more row opens the link of the entry at this position.
                    SchemeUtil.openWebViewOrScheme(context, data?.data?.list?.get(position - 1)?.link!!,null)
                }
            } else {
                holder.tvSmallClass.text = data?.data?.list?.get(position - 1)?.empty_text
                holder.tvSmallClass.visibility = View.VISIBLE
                holder.rvSmallClass.visibility = View.GONE
                holder.rlSmallClassMore.visibility = View.GONE
            }
        } else if (holder is OrderViewHolder) {
            holder.tvOrderTitle.text = data?.data?.list?.get(position - 1)?.title
            // With orderData null, only the title is bound and the other views keep their previous
            // state.
            if (orderData != null) {
                if (orderData?.data?.list!!.size > 0) {
                    val item = orderData?.data?.list?.get(0)
                    holder.tvOrderEmpty.visibility = View.GONE
                    holder.llOrder.visibility = View.VISIBLE
                    holder.tvOrderStatus.text = item?.order_status_text
                    // A color value of 1 gives grey (666666); any other value gives red.
                    if (item?.order_status_text_color == 1) {
                        holder.tvOrderStatus.setTextColor(context.resources.getColor(R.color.common_666666))
                    } else {
                        holder.tvOrderStatus.setTextColor(context.resources.getColor(R.color.common_red))
                    }
                    holder.tvOrderDate.text = item?.order_date
                    holder.tvOrderNum.text = item?.total_quantity_text
                    // The price is shown as "¥" followed by payable_amount.
                    holder.tvOrderPrice.text = "¥" + item?.payable_amount
                    var size = orderData?.data?.list?.get(0)?.item_list?.size!!
                    // Two or more items build the thumbnail strip, and one item uses the detail
                    // row with name, SKU and image. The strip is cleared first so rebinding does
                    // not duplicate thumbnails.
                    if (size > 1) {
                        holder.llOrderGoods.removeAllViews()
                        for (i in item?.item_list!!.indices) {
                            val view = LayoutInflater.from(context).inflate(R.layout.order_goodsimg_item, null, false)
                            val img = view.findViewById<ImageView>(R.id.img_order_goodsitem)
                            val num = view.findViewById<TextView>(R.id.tv_img_num)
                            val line = view.findViewById<View>(R.id.view_order_line)
                            ImageUtil.showImageView(
                                context,
                                img,
                                item.item_list?.get(i)?.sku_image_info?.image_middle
                            )
                            // A quantity badge appears only when the quantity is above 1. The
                            // separator after each thumbnail is hidden only for the last one, so
                            // three items show two separators.
                            if (item.item_list?.get(i)?.shopping_quantity!!.toInt() > 1) {
                                num.text = item.item_list?.get(i)?.shopping_quantity
                                num.visibility = View.VISIBLE
                            }
                            if (i == item.item_list!!.size - 1) {
                                line.visibility = View.GONE
                            } else {
                                line.visibility = View.VISIBLE
                            }
                            holder.llOrderGoods.addView(view)
                        }
                        holder.llOrderGoods.visibility = View.VISIBLE
                        holder.rlOrder.visibility = View.GONE
                        // The whole strip opens the order detail URL, with the same login check as
                        // the single-item row.
                        holder.llOrderGoods.clickDelay {
                            if (XiaoZhuoApplication.account!!.isLogin()) {
                                SchemeUtil.openWebViewOrScheme(context, item?.order_detail_url!!,null)
                            }else {
                                context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                            }
                        }

                    } else {
                        // SKU props are joined with three trailing spaces each: ["Large", "Iced"]
                        // becomes "Large   Iced   ". When sku_props_list is null, tvSku keeps its
                        // previous text.
                        var sku = ""
                        item?.item_list?.get(0)?.sku_props_list?.let {
                            for (s in it) {
                                sku += s + "   "
                            }
                            holder.tvSku.text = sku
                        }

                        holder.tvGoodsName.text = item?.item_list?.get(0)?.goods_name
                        // Unlike the strip thumbnails, the badge here is hidden again when the
                        // quantity is 1 or less.
                        if (item?.item_list?.get(0)?.shopping_quantity!!.toInt() > 1) {
                            holder.goodsNum.text = item?.item_list?.get(0)?.shopping_quantity
                            holder.goodsNum.visibility = View.VISIBLE
                        } else {
                            holder.goodsNum.visibility = View.GONE
                        }
                        ImageUtil.showImageView(context, holder.imgGoods, item?.item_list?.get(0)?.sku_image_info?.image_middle)
                        holder.llOrderGoods.visibility = View.GONE
                        holder.rlOrder.visibility = View.VISIBLE
                        holder.rlOrder.clickDelay {
                            if (XiaoZhuoApplication.account!!.isLogin()) {
                                SchemeUtil.openWebViewOrScheme(context, item?.order_detail_url!!,null)
                            }else {
                                context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                            }
                        }
                    }

                    // The more link opens the full order list, behind the same login check.
                    holder.tvOrderMore.clickDelay {
                        if (XiaoZhuoApplication.account!!.isLogin()) {
                            DrinkOrderActivity.open(context)
                        }else {
                            context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                        }
                    }
                } else {
                    // When the first list is empty, the entry's empty_text is shown and the order
                    // block is hidden.
                    holder.tvOrderEmpty.text = data?.data?.list?.get(position - 1)?.empty_text
                    holder.tvOrderEmpty.visibility = View.VISIBLE
                    holder.llOrder.visibility = View.GONE
                }
            }
        } else if (holder is MegViewHolder) {
            // Reset before filling, so each bind starts from an empty list.
            sessionList = mutableListOf()
            holder.tvMsgTitle.text = data?.data?.list?.get(position - 1)?.title
            if (sessionDate != null) {
                if (sessionDate!!.size > 0) {
                    // Only the first five sessions are listed
                    for (i in sessionDate!!.indices) {
                        if (i < 5) {
                            sessionList?.add(sessionDate!!.get(i))
                        }
                    }
                    if (hasMoreUnread) {
                        holder.readView.visibility = View.VISIBLE
                    } else {
                        holder.readView.visibility = View.GONE
                    }
                    // A new SessionAdapter is built on each bind. Session taps and deletes go to
                    // the host only when logged in; avatar taps are ignored.
                    val adapter = SessionAdapter(context)
                    adapter.setData(sessionList!!)
                    holder.rvMineSession.layoutManager = LinearLayoutManager(context)
                    holder.rvMineSession.adapter = adapter
                    holder.tvMsgEmpty.visibility = View.GONE
                    holder.rvMineSession.visibility = View.VISIBLE
                    adapter.setItemClickListener(object : SessionAdapter.OnItemClickListener {
                        override fun onItemClick(session: Session, view: View) {
                            if (XiaoZhuoApplication.account!!.isLogin()) {
                                mineCallBack?.onSessionItemClick(session)
                            }else {
                                context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                            }
                        }

                        override fun onDeleteClick(session: Session, view: View) {
                            if (XiaoZhuoApplication.account!!.isLogin()) {
                                mineCallBack?.onSessionDeleteClick(session)
                            }else {
                                context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                            }

                        }

                        override fun onAvatarClick(session: Session, view: View) {
                        }
                    })
                    holder.tvMsgMore.clickDelay {
                        if (XiaoZhuoApplication.account!!.isLogin()) {
                            // The more link is read from the entry at this position when tapped.
                            var gotoUrl = data?.data?.list?.get(position - 1)?.link!!;
                            SchemeUtil.openWebViewOrScheme(context, gotoUrl,null)
                        }else {
                            context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                        }
                    }

                    // The more row appears once there are five or more sessions. With 5 sessions,
                    // all five are listed and the more row is shown anyway.
                    if (sessionDate!!.size > 4) {
                        holder.rlMsgMore.visibility = View.VISIBLE
                        holder.msgBottom.visibility = View.GONE
                    } else {
                        holder.rlMsgMore.visibility = View.GONE
                        holder.msgBottom.visibility = View.GONE
                    }
                } else {
                    // An empty but non-null session list shows empty_text. A null list leaves the
                    // card as it was, with only the title updated.
                    holder.tvMsgEmpty.text = data?.data?.list?.get(position - 1)?.empty_text
                    holder.tvMsgEmpty.visibility = View.VISIBLE
                    holder.rvMineSession.visibility = View.GONE
                    holder.rlMsgMore.visibility = View.GONE
                    holder.msgBottom.visibility = View.GONE
                }
            }
        }
        // The base implementation forwards to the empty two-argument overload above.
        super.onBindViewHolder(holder, position, payloads)
    }


    /**
     * Each known type inflates its own card layout, attached to the parent only for its layout
     * params. Any other value, including TYPE_HEADER and 0, gets the header layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_SHOOT) {
            return ShootViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_mine_shoot_view,
                    parent,
                    false
                )
            )
        }
        if (viewType == TYPE_INVITE) {
            return InviteViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_mine_invite_view,
                    parent,
                    false
                )
            )
        }
        if (viewType == TYPE_GIFT) {
            return GiftViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_mine_gift_view,
                    parent,
                    false
                )
            )
        }

        if (viewType == TYPE_SMALL_CLASS) {
            return SmallClassHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_mine_small_class,
                    parent,
                    false
                )
            )
        }

        if (viewType == TYPE_ORDER) {
            return OrderViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_mine_order_view,
                    parent,
                    false
                )
            )
        }

        if (viewType == TYPE_MEG) {
            return MegViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_mine_msg_view,
                    parent,
                    false
                )
            )
        }

        return HeaderViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.layout_mine_head_view,
                parent,
                false
            )
        )
    }

    /**
     * The extra 1 is the header. A list of 4 entries gives 5 positions, and a null list gives 0,
     * with no header either.
     */
    override fun getItemCount(): Int {

        return if (data?.data?.list != null) {
            val listSize: Int = data?.data?.list!!.size
            listSize + 1
        } else 0
    }


    /**
     * Implemented by the host screen. callBack receives the keys "punch", "message", "date" and
     * "invitation" from this adapter. In callInviteBack, date is inviteYearDate and d is
     * arriveDate.
     */
    interface MineCallBack {
        public fun callBack(btnType: String)
        public fun callDateBack(appointmentId: String)
        public fun callInviteBack(name: String, work: String, date: String, d: String)
        public fun callScan()
        public fun onSessionItemClick(session: Session)
        public fun onSessionDeleteClick(session: Session)
    }

}
