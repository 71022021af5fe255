/*
 * Binds a list of inspiration feed entries into RecyclerView cards. Each card gets a header for
 * user or official posts, a like icon with its count, a main image or video preview sized from its
 * aspect ratio, and an optional title. Taps go out through SchemeUtil, the login screen, or the
 * likeFunc callback. setData must be called before the adapter is used, and binding near the end
 * of the list fires previewLoadFunc so the caller can fetch more.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationlist

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

class InspirationFeedAdapter(val context: Context) : RecyclerView.Adapter<InspirationFeedAdapter.InspirationFeedViewHolder>(){
    /**
     * lateinit, so getItemCount throws if setData has not run yet; setData only swaps the
     * reference and does not notify the adapter.
     */
    private lateinit var insFeeds : List<InspirationFeedItem>
    /**
     * Called with the item id, "1" to like or "0" to unlike, and the fixed source tag "xz_feed".
     */
    var likeFunc: ((String, String, String) -> Unit)? = null
    private var previewLoadFunc: (() -> Unit)? = null
    var idToJump = ""
    /**
     * Set to the tapped card's detail_link when the user is not logged in and the login screen is
     * opened instead.
     */
    var linkToJump = ""
    fun setData(insFeeds : List<InspirationFeedItem>){
        this.insFeeds = insFeeds
    }
    fun setPreviewLoadFunc(func: () -> Unit) {
        previewLoadFunc = func
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InspirationFeedViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.inspiration_feed_item, parent, false)
        return InspirationFeedViewHolder(view)
    }

    override fun getItemCount(): Int {
       return insFeeds.size
    }

    override fun onBindViewHolder(holder: InspirationFeedViewHolder, position: Int) {
        holder.onBind(insFeeds[position], position)
    }

    inner class InspirationFeedViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun onBind(insItem: InspirationFeedItem, position: Int){
            // Holders are recycled, so every optional view is hidden first; otherwise a previous
            // item's header, video mark or mask would stay visible.
            itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_main).setImageResource(R.color.white)
            itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_video_mark).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.ll_official).visibility = View.GONE
            itemView.findViewById<ConstraintLayout>(R.id.cl_not_official).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_main).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.view_official_mask).visibility = View.GONE
            // feed_type 1 shows the user header and 3 shows the official header plus mask; any
            // other value leaves both hidden.
            if (insItem.feed_type == 1){
                itemView.findViewById<ConstraintLayout>(R.id.cl_not_official).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tv_ins_feed_item_title).text = insItem.description

                ImageUtil.showCircleImage(context, itemView.findViewById(R.id.iv_ins_feed_item_avatar),
                    insItem.account_info.avatar)

                // Avatar and name open detail_link directly, without the login check the main
                // image uses.
                itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_avatar).clickDelay {
                    SchemeUtil.openWebViewOrScheme(context,insItem.detail_link,null)
                }
                itemView.findViewById<TextView>(R.id.tv_ins_feed_item_name).setText(insItem.account_info.nick_name, TextView.BufferType.SPANNABLE)
                itemView.findViewById<TextView>(R.id.tv_ins_feed_item_name).clickDelay {
                    SchemeUtil.openWebViewOrScheme(context,insItem.detail_link,null)
                }
            }else if (insItem.feed_type == 3) {
                itemView.findViewById<ImageView>(R.id.view_official_mask).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.ll_official).visibility = View.VISIBLE

                ImageUtil.showImageView(context,itemView.findViewById(R.id.iv_ins_feed_item_official_img_title)
                    , insItem.image_title, R.drawable.official_sharp)

                itemView.findViewById<AppCompatTextView>(R.id.tv_ins_feed_item_official_title).text = insItem.title
                itemView.findViewById<AppCompatTextView>(R.id.tv_ins_feed_item_official_name).text = insItem.account_info.nick_name
                ImageUtil.showCircleImage(context, itemView.findViewById(R.id.iv_ins_feed_item_official_avatar),
                    insItem.account_info.avatar, R.drawable.official_avatar)
            }

            // A like_status of 0 means not liked, so a tap sends "1"; any other value sends "0".
            // The tap does not swap the icon; only the animation plays until the item is bound
            // again.
            if (insItem.like_status == 0){
                itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_like_icon).setImageResource(R.drawable.icon_like_default)
                itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_like_icon).clickDelay {
                    setLikeAnimator(insItem.id, "1",itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_like_icon))
                }
            }else{
                itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_like_icon).setImageResource(R.drawable.icon_liked)
                itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_like_icon).clickDelay {
                    setLikeAnimator(insItem.id, "0",itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_like_icon))
                }
            }

            // Zero or negative counts show an empty label instead of "0".
            if (insItem.like_num > 0){
                itemView.findViewById<TextView>(R.id.tv_ins_feed_item_like_num).text = insItem.like_num.toString()
            }else{
                itemView.findViewById<TextView>(R.id.tv_ins_feed_item_like_num).text = ""
            }
            // Only the first entry of item_list is used, so the list must not be empty; types
            // other than 1 and 2 leave the main image hidden.
            if (insItem.item_list[0].item_type == 1) {
                itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_main).visibility = View.VISIBLE
                val deltaRatio = 4.0f / 3
                // The height/width ratio is clamped to [0.75, 4/3] and multiplied by 167dp. For
                // example, 1080x1920 gives 1.78, clamped to 1.333, so about 222.7dp; 1920x1080
                // gives 0.5625, raised to 0.75, so 125.25dp.
                var imageHeight = insItem.item_list[0].image_info.image_height * 1.0f / insItem.item_list[0].image_info.image_width * 1.0f
                if (imageHeight > deltaRatio) {
                    imageHeight = deltaRatio
                }
                if (imageHeight < 3.0f / 4) {
                    imageHeight = 3.0f / 4
                }
                val mainSize = 167 * imageHeight
                itemView.findViewById<FrameLayout>(R.id.fl_ins_feed_item_main).layoutParams.height =
                    DensityUtil.dip2px(context, mainSize).toInt()
                itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_main).layoutParams.height =
                    DensityUtil.dip2px(context, mainSize).toInt()


                val imageUrl = insItem.item_list[0].image_info.image_webp
                ImageUtil.showGifWebp(context,
                    imageUrl,
                    null,
                    Priority.NORMAL,
                    itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_main),
                )
            } else if (insItem.item_list[0].item_type == 2) {
                itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_video_mark).visibility = View.VISIBLE
                // cover_video_info is used whenever its video_path is non-null; otherwise
                // video_info is used.
                var videoInfo: VideoInfo
                if (null == insItem.item_list[0].cover_video_info.video_path) {
                    videoInfo = insItem.item_list[0].video_info
                } else {
                    videoInfo = insItem.item_list[0].cover_video_info
                }
                val deltaRatio = 4.0f / 3f
                // Same clamp and 167dp scale as the image branch, but taken from the video's
                // original dimensions.
                var imageHeight = videoInfo.video_original_height * 1.0f / videoInfo.video_original_width * 1.0f
                if (imageHeight > deltaRatio) {
                    imageHeight = deltaRatio
                }
                if (imageHeight < 3.0f / 4) {
                    imageHeight = 3.0f / 4
                }
                val mainSize = 167 * imageHeight
                itemView.findViewById<FrameLayout>(R.id.fl_ins_feed_item_main).layoutParams.height =
                    DensityUtil.dip2px(context, mainSize).toInt()

                itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_main).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_main).layoutParams.height =
                    DensityUtil.dip2px(context, mainSize).toInt()

                // Forces a new layout pass so the changed height takes effect.
                itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_main).requestLayout()

                // The first-frame image is passed as a Glide thumbnail request next to the
                // animated webp.
                ImageUtil.showGifWebp(context,
                    videoInfo.image_webp,
                    null,
                    Priority.NORMAL,
                    itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_main),
                    thumbnailRequest = Glide.with(context).load(videoInfo.video_first_frame))
            }
            // Values other than 1 and 2 keep whatever height the recycled frame had before.
            if (insItem.textLine == 2) {
                // 占两行
                itemView.findViewById<FrameLayout>(R.id.fl_ins_feed_item_title).layoutParams.height =
                    DensityUtil.dip2px(context, 45)
            } else if (insItem.textLine == 1) {
                // 占一行
                itemView.findViewById<FrameLayout>(R.id.fl_ins_feed_item_title).layoutParams.height =
                    DensityUtil.dip2px(context, 20)
            }
            // An empty description hides the title frame whatever textLine says.
            itemView.findViewById<FrameLayout>(R.id.fl_ins_feed_item_title).visibility = if (insItem.description.isEmpty()) View.GONE else View.VISIBLE

            // The context is cast to BaseActivity, so the adapter must be built with one or this
            // tap throws. A logged-in user opens detail_link; otherwise PhoneLoginActivity starts
            // and the link is stored in linkToJump. The loading dialog is dismissed on both paths.
            itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_main).clickDelay {
                (context as BaseActivity).showLoadingDialog()
                if(XiaoZhuoApplication.account.isLogin()) {
                    SchemeUtil.openWebViewOrScheme(context,
                        insItem.detail_link,
                        null)
                    (context as BaseActivity).dismissLoadingDialog()
                } else{
                    context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                    linkToJump = insItem.detail_link
                    (context as BaseActivity).dismissLoadingDialog()
                }
            }

            // A title tap replays the main image click so it goes through the same login check.
            itemView.findViewById<AppCompatTextView>(R.id.tv_ins_feed_item_title).clickDelay {
                itemView.findViewById<ImageView>(R.id.iv_ins_feed_item_main).performClick()
            }

            // The last card gets a 90dp bottom margin; every other card is reset to 0 because
            // recycled holders may still carry it.
            if (position == insFeeds.size - 1){
                val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = DensityUtil.dip2px(context, 90)
            } else {
                val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = DensityUtil.dip2px(context, 0)
            }

            // 预加载数据
            // 5条时预加载数据
            if (position == insFeeds.size - 5) {
                previewLoadFunc?.invoke()
            }
        }
    }

    /**
     * s is the item id and op is "1" or "0". The callback is invoked before the pop animation, in
     * which both axes scale from 0 up to 1.5 and back to 1 over 500ms.
     */
    fun setLikeAnimator(s: String, op: String, image: ImageView) {
        likeFunc?.invoke(s, op, "xz_feed")
        val scaleX = ObjectAnimator.ofFloat(image, "scaleX", 0.0f, 1.5f, 1.0F)
        val scaleY = ObjectAnimator.ofFloat(image, "scaleY", 0.0f, 1.5f, 1.0F)
        val animators = listOf(scaleX, scaleY)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animators)
        animatorSet.duration = 500
        animatorSet.start()
    }
}
