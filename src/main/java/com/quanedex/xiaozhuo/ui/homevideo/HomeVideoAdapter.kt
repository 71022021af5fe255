/*
 * Drives a vertical home feed in which adapter position 0 is a header filled from HomeBean and
 * every later position shows one HomeVideoFeedItem from index position minus one. The caller hands
 * in the list and header data through the setters and must then notify the adapter itself. All
 * binding happens in the payload overload of onBindViewHolder, which RecyclerView calls for every
 * bind. Taps are forwarded to homeVideoCallBack with the already shifted feed index. Avatar,
 * follow and like taps first check the login state and open PhoneLoginActivity instead when the
 * account is logged out.
 */
package com.quanedex.xiaozhuo.ui.homevideo

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.home.HomeBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HomeVideoFeedItem
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import com.quanedex.xiaozhuo.utils.widget.video.controller.PrepareView

class HomeVideoAdapter(var mCtx: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type returned for position 0; feed rows keep the default type from the superclass, so
     * onCreateViewHolder only has to tell the header apart from everything else.
     */
    private val TYPE_HEADER = 1001

    /**
     * Every position argument here is an index into the feed list, not an adapter position. The
     * views passed along let the receiver update the tapped row directly without a rebind.
     */
    interface HomeVideoCallBack {
        fun callBack(position: Int, type: String, tvMessage: TextView)
        fun callLikeBack(position: Int, imgView: ImageView, tv: TextView)
        fun callShareBack(position: Int)
        fun callFollowBack(position: Int, imgFollow: ImageView)
        fun onPrepareClick(position: Int)
        fun callSearch()
        fun callScan()
        fun startVideo(position: Int, mPrepareViewHome: RelativeLayout)
    }

    /**
     * While this is null, every forwarded tap is silently dropped.
     */
    var homeVideoCallBack: HomeVideoCallBack? = null
    /**
     * Holds the caller's own list object, not a copy, so any later change the caller makes shows
     * up on the next bind.
     */
    private var mList: MutableList<HomeVideoFeedItem>? = null
    private var homeData: HomeBean? = null
    private var mCountDownTimer: CountDownTimer? = null
    private var isStart = false
    private var clickCount = 0
    /**
     * Only stores the reference; the caller must notify the adapter for the rows to refresh.
     */
    fun setData(list: MutableList<HomeVideoFeedItem>) {
        this.mList = list
    }

    /**
     * Read only when the header row is bound, so a notify on position 0 is needed to show new
     * header data.
     */
    fun setHomeData(data: HomeBean) {
        this.homeData = data
    }



    /**
     * Only the first adapter position is a header; there is no footer or other row type.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_HEADER
        }
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        p: Int,
        payloads: MutableList<Any>,
    ) {
        // Feed rows are shifted by one for the header, e.g. adapter position 3 binds mList[2], and
        // that shifted index is what all click handlers capture.
        if (holder is MHolder) {
            val position = p - 1
            //初始化图标
            mList?.let {

                // An empty value is written explicitly because a recycled holder would otherwise
                // keep the previous row's text.
                var description = it[position].description
                if (!description.isNullOrEmpty()) {
                    holder.tvDescription.text = description
                } else {
                    holder.tvDescription.text = ""
                }

                var nickName = it[position].account_info?.nick_name
                if (!nickName.isNullOrEmpty()) {
                    holder.tvName.text = "@  $nickName"
                } else {
                    holder.tvName.text = ""
                }

                // comment_num must be non-null here. For 1 to 9999 the raw number is shown, for
                // 10000 and up the server-formatted comment_num_text (e.g. 12000 shows whatever
                // text came with it), and for 0 the label "留言" replaces the count.
                if (it[position].comment_num!!.toInt() in 1..9999) {
                    holder.tvMessageNum.text = it[position].comment_num.toString()
                } else if (it[position].comment_num!!.toInt() >= 10000) {
                    holder.tvMessageNum.text = it[position].comment_num_text
                } else {
                    if (it[position].comment_num.toString().toInt() == 0) {
                        holder.tvMessageNum.text = "留言"
                    }
                }

                ImageUtil.showImageView(
                    mCtx,
                    holder.imgAvatar,
                    it[position].account_info?.avatar,
                    R.mipmap.icon_logo
                )

                // The jump badge is shown only when an image URL exists, and then image_width and
                // image_height must both be non-null. They are treated as dp and converted with
                // DensityUtil.dip2px before being set on the view's layout params.
                val jumpUrl = it[position].jump_image_info?.image_original
                if (!jumpUrl.isNullOrEmpty()) {
                    var liveLayoutParams =
                        holder.imgJump.layoutParams
                    liveLayoutParams.width =
                        DensityUtil.dip2px(
                            mCtx,
                            it[position].jump_image_info!!.image_width!!.toInt()
                        )
                    liveLayoutParams.height =
                        DensityUtil.dip2px(
                            mCtx,
                            it[position].jump_image_info!!.image_height!!.toInt()
                        )
                    holder.imgJump.layoutParams = liveLayoutParams
                    ImageUtil.showImageView(
                        mCtx,
                        holder.imgJump,
                        jumpUrl,
                        R.drawable.bg_black90_radius
                    )
                    // The handler reads jump_url from mList at tap time, not bind time, and opens
                    // it as a web page or scheme only when it is non-empty.
                    holder.imgJump.clickDelay {
                        if (!mList?.get(position)?.jump_url.isNullOrEmpty()) {
                            SchemeUtil.openWebViewOrScheme(mCtx, mList?.get(position)?.jump_url!!, null)
                        }
                    }
                    holder.imgJump.visibility = View.VISIBLE
                } else {
                    holder.imgJump.visibility = View.GONE
                }
                // The gift icon appears only on other users' videos (is_me not 1) that also ask
                // for a gift; in every other case it is hidden.
                if (it[position].is_me != 1) {
                    if (it[position].need_send_gift == 1) {
                        ImageUtil.showImageView(
                            mCtx,
                            holder.imgShop,
                            it[position].gift_icon_url,
                            R.mipmap.icon_home_gift
                        )
                        holder.imgShop.visibility = View.VISIBLE
                    } else {
                        holder.imgShop.visibility = View.GONE
                    }
                } else {
                    holder.imgShop.visibility = View.GONE
                }
                ImageUtil.showImageView(
                    mCtx,
                    holder.imgMessage,
                    it[position].comment_icon_url,
                    R.mipmap.icon_home_video_msg
                )
                // hi_five_status is compared as the string "1". In the liked state the count
                // hi_five_num is shown, otherwise hi_five_text is shown; each state has its own
                // server icon and local fallback.
                if (it[position].hi_five_status == "1") {
                    ImageUtil.showImageView(
                        mCtx,
                        holder.imgLike,
                        it[position].hi_five_image_info,
                        R.mipmap.icon_hi_five
                    )
                    holder.tvLikeNum.text = it[position].hi_five_num.toString()

                } else {
                    ImageUtil.showImageView(
                        mCtx,
                        holder.imgLike,
                        it[position].un_hi_five_image_info,
                        R.mipmap.icon_un_hi_five
                    )
                    holder.tvLikeNum.text = it[position].hi_five_text
                }
                ImageUtil.showImageView(
                    mCtx,
                    holder.imgShare,
                    it[position].share_icon_url,
                    R.drawable.icon_home_share
                )
                // Each need_ flag shows its control only when it equals exactly 1. Null or any
                // other value hides it.
                if (it[position].need_hi_five != 1) {
                    holder.imgLike.visibility = View.GONE
                    holder.tvLikeNum.visibility = View.GONE
                } else {
                    holder.imgLike.visibility = View.VISIBLE
                    holder.tvLikeNum.visibility = View.VISIBLE
                }
                if (it[position].need_share != 1) {
                    holder.imgShare.visibility = View.GONE
                } else {
                    holder.imgShare.visibility = View.VISIBLE
                }

                if (it[position].need_comment != 1) {
                    holder.imgMessage.visibility = View.GONE
                    holder.tvMessageNum.visibility = View.GONE
                } else {
                    holder.imgMessage.visibility = View.VISIBLE
                    holder.tvMessageNum.visibility = View.VISIBLE
                }
                // Follow is offered only on other users' videos that set need_follow to 1. A
                // follow_status of 1 shows the un_follow icon, so the icon reflects the current
                // state, not the action.
                if (it[position].is_me != 1) {
                    if (it[position].need_follow == 1) {
                        //关注按钮
                        if (it[position].follow_status == 1) {
                            ImageUtil.showImageView(
                                mCtx,
                                holder.imgFollow,
                                it[position].un_follow_icon_url,
                                R.mipmap.icon_blue_isfollow
                            )

                        } else {
                            ImageUtil.showImageView(
                                mCtx,
                                holder.imgFollow,
                                it[position].follow_icon_url,
                                R.mipmap.icon_blue_follow
                            )
                        }
                        holder.imgFollow.visibility = View.VISIBLE
                    } else {
                        holder.imgFollow.visibility = View.GONE
                    }
                } else {
                    holder.imgFollow.visibility = View.GONE
                }


                // Message and shop taps are not gated by login. Both go through the shared
                // callBack with a type string, and both pass tvMessageNum so the receiver can
                // update the comment count.
                holder.imgMessage.clickDelay {
                    homeVideoCallBack?.callBack(position, "message", holder.tvMessageNum)
                }
                holder.imgAvatar.clickDelay {
                    // Assumes XiaoZhuoApplication.account and its isLogin() result are both
                    // non-null when the avatar is tapped.
                    if (XiaoZhuoApplication.account!!.isLogin()!!) {
                        homeVideoCallBack?.callBack(position, "avatar", holder.tvMessageNum)
                    } else {
                        mCtx.startActivity(Intent(mCtx, PhoneLoginActivity::class.java))
                    }

                }
                holder.imgFollow.clickDelay {
                    if (XiaoZhuoApplication.account!!.isLogin()!!) {
                        homeVideoCallBack?.callFollowBack(position, holder.imgFollow)
                    } else {
                        mCtx.startActivity(Intent(mCtx, PhoneLoginActivity::class.java))
                    }


                }
                holder.imgLike.clickDelay {
                    if (XiaoZhuoApplication.account!!.isLogin()!!) {
                        homeVideoCallBack?.callLikeBack(position, holder.imgLike, holder.tvLikeNum)
                    } else {
                        mCtx.startActivity(Intent(mCtx, PhoneLoginActivity::class.java))
                    }


                }
                holder.imgShop.clickDelay {
                    homeVideoCallBack?.callBack(position, "shop", holder.tvMessageNum)
                }
                holder.imgShare.clickDelay {
                    homeVideoCallBack?.callShareBack(position)
                }
                // The prepare view and its thumb are looked up on every bind rather than cached in
                // MHolder.
                val prepareView =
                    holder.itemView.findViewById<PrepareView>(R.id.prepare_view_home_video)
                val thumb = prepareView.findViewById<ImageView>(R.id.thumb) //封面图
                XiaoZhuoApplication.getProxy(mCtx)
                // The cover comes from the first entry of item_list. A null list, entry or
                // video_info yields a null URL passed to ImageUtil.
                ImageUtil.showImageView(
                    mCtx,
                    thumb,
                    it[position].item_list?.get(0)?.video_info?.video_first_frame
                )
                // Tapping the player container only reports the index; starting playback is up to
                // the callback receiver.
                holder.itemView.findViewById<FrameLayout>(R.id.fl_home_video_player_container).clickDelay {
                    homeVideoCallBack?.onPrepareClick(position)
                }
                //指引
                if (it[position].isGuide && !PreferenceUtils.isGuideHiFive()) {
                    // The guide shows only on items flagged isGuide while the hi-five guide
                    // preference is still false.
                    holder.rlGuide.visibility = View.VISIBLE
                } else {
                    holder.rlGuide.visibility = View.GONE
                }
                // Tapping the guide hides it for this view only; the preference is not changed
                // here, so a later bind can show it again.
                holder.rlGuide.clickDelay {
                    if (holder.rlGuide.visibility == View.VISIBLE) {
                        holder.rlGuide.visibility = View.GONE
                    }
                }


            }

        }
        // The header is rebuilt from homeData on every bind; null fields fall back to the local
        // icons.
        if (holder is HeaderHolder) {
            holder.rlHomeTitle.visibility = View.VISIBLE
            holder.tvHomeTiele.text = homeData?.data?.app_title
            // The subtitle joins date, two spaces, weather, " · " and area, e.g. a date, then the
            // weather, then " · " before the area.
            holder.tvHomeArticle.text =
                homeData?.data?.date + "  " + homeData?.data?.weather + " · " + homeData?.data?.area
            ImageUtil.showImageView(
                mCtx,
                holder.imgHomeScan,
                homeData?.data?.scan_qrcode_icon?.image_url,
                R.mipmap.icon_scan
            )
            ImageUtil.showImageView(
                mCtx,
                holder.imgHomeSearch,
                homeData?.data?.search_icon?.image_url,
                R.mipmap.icon_search
            )
            ImageUtil.showImageView(
                mCtx,
                holder.imgHomeLogo,
                homeData?.data?.logo_icon?.image_url,
                R.mipmap.icon_logo
            )
            // Search and scan taps are not gated by login.
            holder.imgHomeSearch.clickDelay {
                homeVideoCallBack?.callSearch()
            }
            holder.imgHomeScan.clickDelay {
                homeVideoCallBack?.callScan()
            }
        }
    }

    /**
     * Left empty on purpose: the payload overload above does all the binding, and RecyclerView
     * calls that overload directly.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

    /**
     * Any view type other than TYPE_HEADER inflates a feed row, so a new row type would need its
     * own branch here.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {

        var holder: RecyclerView.ViewHolder? = null
        if (viewType == TYPE_HEADER) {
            var view: View =
                LayoutInflater.from(mCtx).inflate(R.layout.layout_home_video_head, parent, false)
            holder = HeaderHolder(view)
        } else {
            var view: View =
                LayoutInflater.from(mCtx).inflate(R.layout.layout_home_video_item_view, parent, false)
            holder = MHolder(view)
        }
        return holder

    }
    /**
     * One extra slot for the header, e.g. 5 feed items give 6 positions. Before setData is called
     * the count is 0, so not even the header appears.
     */
    override fun getItemCount() = if (mList != null) mList?.size!! + 1 else 0

    /**
     * Looks up all child views once when the holder is created. Each cast throws if the inflated
     * layout lacks the id or has a different view type there.
     */
    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgAvatar = itemView.findViewById<View>(R.id.img_video_avatar) as ImageView
        var imgMessage = itemView.findViewById<View>(R.id.img_video_message) as ImageView
        var imgShop = itemView.findViewById<View>(R.id.img_video_shop) as ImageView
        var imgLike = itemView.findViewById<View>(R.id.img_video_like) as ImageView
        var imgShare = itemView.findViewById<View>(R.id.img_video_share) as ImageView
        var imgFollow = itemView.findViewById<View>(R.id.img_video_follow) as ImageView
        var imgJump = itemView.findViewById<View>(R.id.img_home_video_jump) as ImageView
        var tvDescription = itemView.findViewById<View>(R.id.tv_video_description) as TextView
        var tvName = itemView.findViewById<View>(R.id.tv_video_name) as TextView
        var tvMessageNum = itemView.findViewById<View>(R.id.tv_video_messagenum) as TextView
        var tvLikeNum = itemView.findViewById<View>(R.id.tv_video_likenum) as TextView
        var videoView = itemView.findViewById<View>(R.id.view_video) as View
        var rlGuide = itemView.findViewById<View>(R.id.rl_guide_hi_five) as RelativeLayout
        var cv = itemView.findViewById<View>(R.id.cv_video_item) as CardView

    }

    /**
     * Holds the header row's views, looked up once from layout_home_video_head; a missing id makes
     * the cast throw at creation.
     */
    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rlHomeTitle = itemView.findViewById<View>(R.id.rl_home_title) as RelativeLayout
        var tvHomeTiele = itemView.findViewById<View>(R.id.tv_home_title) as TextView
        var tvHomeArticle = itemView.findViewById<View>(R.id.tv_home_article) as TextView
        var imgHomeScan = itemView.findViewById<View>(R.id.img_homevideo_scan) as ImageView
        var imgHomeLogo = itemView.findViewById<View>(R.id.img_homevideo_logo) as ImageView
        var imgHomeSearch = itemView.findViewById<View>(R.id.img_homevideo_search) as ImageView
    }

}
