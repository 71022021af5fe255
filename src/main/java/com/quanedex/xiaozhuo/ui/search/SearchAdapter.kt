/*
 * Binds a list of search results to rows that each show a user's avatar, name, introduction and
 * follow button, plus a container holding one inflated view per video in that user's
 * recommend_list. The host supplies rows with setData and an optional tip with setTips before the
 * list is laid out, and onBindViewHolder reads both on every bind. Every tap is forwarded to
 * SearchCallBack with the row position and, for video controls, the video index. Follow and
 * profile taps first check the account's login state and open PhoneLoginActivity when logged out.
 */
package com.quanedex.xiaozhuo.ui.search

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.utils.widget.video.controller.PrepareView

class SearchAdapter(var mCtx: Context): RecyclerView.Adapter<SearchAdapter.MHolder>() {

    /**
     * Set only through setData and lateinit, so setData must run before the RecyclerView first
     * asks for getItemCount.
     */
    private lateinit var mList : List<Search>
    /**
     * When null, taps on the follow button (while logged in), the video buttons and the thumbnails
     * do nothing.
     */
    var searchCallBack : SearchCallBack? = null
    /**
     * Shown above the first row only; null hides the tips view on every row.
     */
    private var tip : Tips? = null

    /**
     * Only swaps the reference and calls no notify method, so the caller must notify the adapter
     * for the change to appear.
     */
    fun setData(list: List<Search>){
        mList = list
    }

    fun setTips(tips: Tips?){
        tip = tips
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(mCtx).inflate(R.layout.layout_search_item_view,parent,false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Every view is set or hidden on each bind because holders are recycled and would otherwise
     * keep the previous row's state.
     */
    override fun onBindViewHolder(holder: MHolder, position: Int) {
        ImageUtil.showImageView(mCtx,holder.avatar,mList[position]?.avatar)
        if (!TextUtils.isEmpty(mList[position]?.nick_name)){
            holder.name.text = mList[position]?.nick_name
        } else {
            holder.name.text = ""
        }
        if (!TextUtils.isEmpty(mList[position]?.introduction)){
            holder.content.text = mList[position]?.introduction
            holder.content.visibility = View.VISIBLE
        } else {
            holder.content.visibility = View.GONE
        }
        // "-1" hides the button. Only "1", "2" and "3" restyle it below, so any other value keeps
        // the text and colours the recycled holder already had.
        if (mList[position]?.follow_status == "-1") {
            holder.follow.visibility = View.GONE
        } else {
            holder.follow.visibility = View.VISIBLE
        }

        // "1" uses the filled main-colour background with white text; "2" and "3" share the
        // outlined tag background with main-colour text and differ only in label.
        when (mList[position]?.follow_status) {
            "1" -> {
                holder.follow.text = "关注"
                holder.follow.background = mCtx.resources.getDrawable(R.drawable.btn_main_color_r_4)
                holder.follow.setTextColor(mCtx.resources.getColor(R.color.white))
            }
            "2" ->{
                holder.follow.text = "已关注"
                holder.follow.background = mCtx.resources.getDrawable(R.drawable.profile_interest_tag)
                holder.follow.setTextColor(mCtx.resources.getColor(R.color.main_color))
            }
            "3" ->{
                holder.follow.text = "相互关注"
                holder.follow.background = mCtx.resources.getDrawable(R.drawable.profile_interest_tag)
                holder.follow.setTextColor(mCtx.resources.getColor(R.color.main_color))
            }
        }

        // Clearing first stops a recycled holder from stacking new video views on top of those
        // from the row it showed before.
        holder.llVideo.removeAllViews()
        val recommendList = mList[position]?.recommend_list
        if (!recommendList.isNullOrEmpty()) {
            for (i in recommendList.indices){
                // Inflated with no parent, so the layout root's own layout attributes are not
                // applied, and addView below gives it the container's default parameters.
                val movieView = LayoutInflater.from(mCtx).inflate(R.layout.layout_search_video_item,null,false)
                val prepareView = movieView.findViewById<PrepareView>(R.id.prepare_view_home_video)
                val tvMessageNum = movieView.findViewById<TextView>(R.id.tv_video_messagenum)
                val tvHiFiveNum = movieView.findViewById<TextView>(R.id.tv_video_hifive_num)
                val imgHiFiveNum = movieView.findViewById<ImageView>(R.id.img_video_hifive)
                val imgVideoMessage = movieView.findViewById<ImageView>(R.id.img_video_message)
                val imgVideoShop = movieView.findViewById<ImageView>(R.id.img_video_shop)
                val imgVideoShare = movieView.findViewById<ImageView>(R.id.img_video_share)
                // comment_num is a numeric string. 1 to 9999 is shown as is, 10000 and above shows
                // the preformatted comment_num_text, 0 shows the comment placeholder label, and
                // any other value leaves the inflated text. Example: "12345" shows
                // comment_num_text rather than the raw count.
                recommendList[i].comment_num.let {
                    if (1 <= it.toInt() && 9999 >= it.toInt()){
                        tvMessageNum.text = it
                    } else if ( it.toInt() >= 10000){
                        tvMessageNum.text = recommendList[i].comment_num_text
                    } else if (it.toInt() == 0){
                        tvMessageNum.text = "留言"
                    }
                }

                // Status "1" shows the hi_five_image_info icon with the numeric count; any other
                // value shows the un_hi_five icon with hi_five_text instead.
                if (recommendList[i].hi_five_status == "1"){
                    ImageUtil.showImageView(mCtx,imgHiFiveNum,recommendList[i].hi_five_image_info,R.mipmap.icon_hi_five)
                    tvHiFiveNum.text = recommendList[i].hi_five_num.toString()
                } else {
                    ImageUtil.showImageView(mCtx,imgHiFiveNum,recommendList[i].un_hi_five_image_info,R.mipmap.icon_un_hi_five)
                    tvHiFiveNum.text = recommendList[i].hi_five_text
                }
                ImageUtil.showImageView(mCtx,imgVideoMessage,recommendList[i].comment_icon_url,R.mipmap.icon_home_video_msg)
                ImageUtil.showImageView(mCtx,imgVideoShare,recommendList[i].share_icon_url,R.drawable.icon_home_share)

                // The gift button appears only on videos whose is_me is not 1 and whose
                // need_send_gift is 1.
                if (recommendList[i].is_me != 1 && recommendList[i].need_send_gift == 1){
                    ImageUtil.showImageView(mCtx,imgVideoShop,recommendList[i].gift_icon_url,R.mipmap.icon_home_gift)
                    imgVideoShop.visibility = View.VISIBLE
                } else {
                    imgVideoShop.visibility = View.GONE
                }

                // need_hi_five, need_share and need_comment each toggle their control; the hi-five
                // and comment flags also hide the paired count text.
                if (recommendList[i].need_hi_five == 1){
                    imgHiFiveNum.visibility = View.VISIBLE
                    tvHiFiveNum.visibility = View.VISIBLE
                } else {
                    imgHiFiveNum.visibility = View.GONE
                    tvHiFiveNum.visibility = View.GONE
                }
                if (recommendList[i].need_share == 1){
                    imgVideoShare.visibility = View.VISIBLE
                } else {
                    imgVideoShare.visibility = View.GONE
                }
                if (recommendList[i].need_comment == 1){
                    imgVideoMessage.visibility = View.VISIBLE
                    tvMessageNum.visibility = View.VISIBLE
                } else {
                    imgVideoMessage.visibility = View.GONE
                    tvMessageNum.visibility = View.GONE
                }

                // position and i are captured at bind time, so the callbacks get the indexes as
                // they were when this row was bound.
                imgVideoShare.clickDelay {
                    searchCallBack?.callShareBack(position,i)
                }

                imgHiFiveNum.clickDelay {
                    // Passes the image and count views themselves, letting the callback change
                    // them directly without a rebind.
                    searchCallBack?.callHiFiveBack(position,i,imgHiFiveNum,tvHiFiveNum)
                }

                imgVideoShop.clickDelay {
                    searchCallBack?.callShopBack(position,i)
                }

                imgVideoMessage.clickDelay {
                    searchCallBack?.callCommentBack(position,i,tvMessageNum)
                }

                var prepareThumb = prepareView.findViewById<ImageView>(R.id.thumb)
                // The thumbnail is taken from the first entry of the video's item_list.
                ImageUtil.showImageView(mCtx,prepareThumb,recommendList[i].item_list[0].video_info.video_first_frame)
                prepareView.clickDelay {
                    searchCallBack?.onPrepareClick(position,i)
                }
                holder.llVideo.addView(movieView)
            }
        }

        // Only position 0 can carry the tip, and only when its content is non-empty; every other
        // case hides the view.
        if (position == 0 && tip != null){
            tip?.let {
                if (!TextUtils.isEmpty(it.content)){
                    // content is known to be non-empty here, but mark is asserted non-null, so a
                    // tip with content must also have a mark.
                    val string = buildSuperLink(it.mark!!, it.content!!)
                    holder.tips.text = string
                    holder.tips.visibility = View.VISIBLE
                } else {
                    holder.tips.visibility = View.GONE
                }
            }
        } else {
            holder.tips.visibility = View.GONE
        }

        // Logged-in users trigger callBack with the row position; everyone else is sent to
        // PhoneLoginActivity.
        holder.follow.clickDelay {
            if (XiaoZhuoApplication.account.isLogin){
                searchCallBack?.callBack(position)
            } else {
                mCtx.startActivity(Intent(mCtx, PhoneLoginActivity::class.java))
            }
        }

        holder.user.clickDelay {
            // The item is read from mList at tap time, so the opened personal_link follows
            // whatever the list holds then.
            if (XiaoZhuoApplication.account?.isLogin!!){
                val search = mList[position]
                SchemeUtil.openWebViewOrScheme(mCtx, search?.personal_link!!, null)
            } else {
                mCtx.startActivity(Intent(mCtx,PhoneLoginActivity::class.java))
            }
        }
    }

    /**
     * Colours only the first occurrence of mark with main_color and returns the text unstyled when
     * mark is absent. Example: mark "ab" in "xxabyy" is found at index 2, so the span covers
     * indices 2 to 4 with the end excluded.
     */
    private fun buildSuperLink(mark: String, content: String): SpannableString {
        val textString: CharSequence = content
        val spanText = SpannableString(textString)
        if (textString.indexOf(mark) < 0) return spanText
        spanText.setSpan(
            ForegroundColorSpan(mCtx.resources.getColor(R.color.main_color)),
            textString.indexOf(mark),
            textString.indexOf(mark) + mark.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spanText
    }

    /**
     * Each child view is looked up once, when the holder is created. The inflated layout must
     * contain every id, or the cast fails.
     */
    class MHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!){
        var avatar = itemView!!.findViewById(R.id.img_search_item) as ImageView
        var name = itemView!!.findViewById(R.id.tv_search_item_name) as TextView
        var content = itemView!!.findViewById(R.id.tv_search_item_content) as TextView
        var follow = itemView!!.findViewById(R.id.tv_search_follow) as TextView
        var tips = itemView!!.findViewById(R.id.tv_tips) as TextView
        var llVideo = itemView!!.findViewById(R.id.ll_search_video) as LinearLayout
        var user = itemView!!.findViewById(R.id.rl_user) as RelativeLayout
    }

    /**
     * position or outPosition is the index of the result row, and i or insidePosition is the index
     * into that row's recommend_list.
     */
    interface SearchCallBack {
        fun callBack(position: Int)
        fun onPrepareClick(outPosition: Int,insidePosition: Int)
        fun callShareBack(position: Int, i: Int)
        fun callShopBack(position: Int, i: Int)
        fun callCommentBack(position: Int, i: Int, tv: TextView)
        fun callHiFiveBack(position: Int, i: Int, imgView: ImageView, tv: TextView)
    }
}
