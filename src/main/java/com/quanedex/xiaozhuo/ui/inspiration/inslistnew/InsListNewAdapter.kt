/*
 * Binds a list of inspiration feed rows: each row shows an author header, a swipeable pager of
 * images or video first frames with dot indicators, action icons, an embedded comment list and an
 * optional horizontal new-friend list. onBindViewHolder hands the feed at a position to
 * InsListViewHolder.onBind, which fills every view and either creates or refreshes the nested
 * adapters kept on the holder. Taps are wrapped in small click classes built from the holder or
 * pager adapter and the feed, and those reach the host through the adapter's nullable callback
 * properties. The pager height comes from the first content item's size scaled to the width passed
 * in, and is stored in headerHeight, which getImageRealHeight also writes.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.StringUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.InspirationDetailActivity
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.InspirationDetailAdapter
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedContentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.NewFriendItem
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel
import com.quanedex.xiaozhuo.utils.widget.video.controller.PrepareView
import kotlinx.android.synthetic.main.ins_feed_new_item.view.*
import kotlin.jvm.internal.Ref

/**
 * width and height are the target pager size in pixels: width scales every media size, and height
 * caps the pager height in onBind.
 */
class InsListNewAdapter(val context: Context, private val width: Int, private val height: Int): RecyclerView.Adapter<InsListNewAdapter.InsListViewHolder>() {
    /**
     * Must be assigned before the RecyclerView asks for getItemCount, otherwise accessing the
     * lateinit property throws.
     */
    lateinit var feeds: List<InspirationFeedItem>
    /**
     * Holds whichever pager height was computed last, by onBind or by getImageRealHeight, so it
     * reflects the most recent call rather than any particular row.
     */
    private var headerHeight = 0
    /**
     * position is the page index inside the row's pager and adapterPosition is the row index that
     * was bound into ItemPagerAdapter.
     */
    var onVideoClick: ((feed: InspirationFeedItem, position: Int, adapterPosition: Int) -> Unit)? = null
    var onFollowClick: ((feed: InspirationFeedItem) -> Unit)? = null
    var onLikeClick: ((feed: InspirationFeedItem) -> Unit)? = null
    var onCommentClick: ((feed: InspirationFeedItem, reply: CommentItem?) -> Unit)? = null
    var onDeleteClick: ((feed: InspirationFeedItem) -> Unit)? = null
    var onDeleteCommentClick: ((feed: CommentItem) -> Unit)? = null
    var onNewFriendFollowClick: ((feed: NewFriendItem, follow: String)-> Unit)? = null
    /**
     * Keeps its comment, friend and pager adapters across rebinds, so a recycled holder refreshes
     * data instead of building new adapters where it can.
     */
    inner class InsListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val adapter: InsListNewAdapter get() = this@InsListNewAdapter
        var photoAdapter: ItemPagerAdapter? = null
        var commentAdapter: InspirationDetailAdapter? = null
        var newFriendAdapter: NewFriendAdapter? = null
        /**
         * Compared by reference in onBind to decide whether the comment adapter's feed-bound click
         * handlers need rebuilding.
         */
        private var commentFeed: InspirationFeedItem? = null
        /**
         * Every view is first reset to a default state, then changed by this feed's fields,
         * because the holder may still show a previous feed.
         */
        fun onBind(feed: InspirationFeedItem, position: Int) {
            // Captured by the page change listener below, so it must be filled before the pager
            // can report a selection.
            val selectViews = ArrayList<ImageView>() //创建一个保存点的集合

            ImageUtil.showCircleImage(context, itemView.iv_ins_feed_new_avatar, feed.account_info.avatar)
            itemView.iv_ins_feed_new_avatar.clickDelay(HeaderAccountClick(this, feed))
            itemView.tv_ins_feed_new_name.clickDelay(AccountLinkClick(this, feed))
            itemView.tv_ins_feed_new_name.text = feed.account_info.nick_name
            itemView.tv_ins_feed_new_time.text = feed.time_text
            // The more button starts hidden and is only shown in the share branch when neither
            // gift nor follow applies.
            itemView.iv_new_ins_list_more.visibility = View.GONE
            itemView.iv_ins_feed_new_gift.visibility = View.GONE
            if (feed.account_info.need_send_gift == 1) {
                itemView.iv_ins_feed_new_gift.visibility = View.VISIBLE
                ImageUtil.showImageView(context, itemView.iv_ins_feed_new_gift, feed.gift_image_info.image_original)
                itemView.iv_ins_feed_new_gift.clickDelay(GiftClick(this, feed))
            }
            itemView.iv_ins_feed_new_follow.visibility = View.GONE
            // When follow_status is 1 and need_follow is 1 the un-follow image is shown; when
            // follow_status is 2 and need_greet is 1 the follow image is shown; any other
            // combination leaves the icon hidden, though its click handler is still attached.
            if (feed.follow_status == 1 && feed.account_info.need_follow == 1) {
                itemView.iv_ins_feed_new_follow.visibility = View.VISIBLE
                ImageUtil.showImageView(context, itemView.iv_ins_feed_new_follow, feed.un_follow_image_info.image_original)
            } else if (feed.follow_status == 2 && feed.account_info.need_greet == 1) {
                itemView.iv_ins_feed_new_follow.visibility = View.VISIBLE
                ImageUtil.showImageView(context, itemView.iv_ins_feed_new_follow, feed.follow_image_info.image_original)
            }
            itemView.iv_ins_feed_new_follow.clickDelay(FollowClick(this, feed))
            // The like icon uses the un-favorite image only when like_status is 0; any other value
            // shows the favorite image.
            ImageUtil.showImageView(context, itemView.iv_ins_feed_new_like, if (feed.like_status == 0) feed.un_favorite_image_info.image_original else feed.favorite_image_info.image_original)
            itemView.ll_new_ins_list_like.clickDelay(LikeClick(this, feed))
            itemView.tv_ins_feed_new_like_num.text = StringUtil.formatNum(feed.like_num)
            itemView.ll_new_ins_list_comment.clickDelay(CommentClick(this, feed))
            ImageUtil.showImageView(context, itemView.iv_ins_feed_new_comment, feed.comment_image_info.image_original)
            itemView.tv_ins_feed_new_comment_num.text = StringUtil.formatNum(feed.comment_num)
            itemView.iv_ins_feed_new_share.visibility = View.GONE
            // The share icon and the more button are only wired when the feed carries a share_url;
            // otherwise the share icon stays hidden.
            if (feed.share_info?.share_url != null) {
                ImageUtil.showImageView(context, itemView.iv_ins_feed_new_share, feed.share_image_info.image_original)

                val shareModel = ShareModel()
                // An empty reference cell handed to ShareCardClick together with the model, so
                // that click handler has a place to keep a dialog.
                val commonDialog = Ref.ObjectRef<CommonDialog?>()
                // Set on the application at bind time, so the callback in place is the one from
                // the row bound most recently, not necessarily the row later shared.
                XiaoZhuoApplication.setShareCallback(feed.share_info.share_callback)
                shareModel.shareUrl = feed.share_info.share_url
                shareModel.shareTitle = feed.share_info.share_title
                shareModel.shareDesc = feed.share_info.share_desc
                shareModel.reportLink = feed.report_link
                shareModel.shareImage = feed.share_info.share_icon
                shareModel.viewTitle = feed.share_info.top_title
                shareModel.shareImageCard = feed.share_info.share_image_url
                shareModel.shareType = "ins"
                shareModel.shareRouteType = feed.share_info.share_type
                shareModel.shareCardIns = feed.share_info.share_card
                shareModel.isCard = feed.share_info.is_card == 1
                // Compares the feed author's account_id with the logged-in account's accountId.
                shareModel.isMe = feed.account_info.account_id == XiaoZhuoApplication.account.accountId

                itemView.iv_ins_feed_new_share.visibility = View.VISIBLE
                // The more button only appears when need_send_gift and need_follow are both 0, and
                // a tap on it just replays a tap on the share icon.
                if (feed.account_info.need_send_gift == 0 && feed.account_info.need_follow == 0) {
                    ImageUtil.showImageView(
                        context,
                        itemView.iv_new_ins_list_more,
                        feed.more_image_info.image_original
                    )
                    itemView.iv_new_ins_list_more.visibility = View.VISIBLE
                    itemView.iv_new_ins_list_more.clickDelay {
                        itemView.iv_ins_feed_new_share.performClick()
                    }
                }
                itemView.iv_ins_feed_new_share.clickDelay(ShareCardClick(this, commonDialog, feed, shareModel))
            }
            itemView.tv_ins_feed_new_content.text = feed.description
            // Null and empty descriptions both hide the text view.
            if (feed.description == null || feed.description.isEmpty()) {
                itemView.tv_ins_feed_new_content.visibility = View.GONE
            } else {
                itemView.tv_ins_feed_new_content.visibility = View.VISIBLE
            }
            itemView.tv_ins_feed_new_all_comment.text = String.format(context.getString(R.string.all_comment_num), StringUtil.formatNum(feed.comment_num))
            itemView.tv_ins_feed_new_all_comment.clickDelay {
                // Opens the detail screen for this feed id with the fixed argument "2".
                InspirationDetailActivity.open(context, feed.id, "2")
            }
            itemView.cl_ins_feed_new_comment.visibility = View.GONE
            // 评论列表不单独滚动
            itemView.rv_ins_feed_new_comment_list.layoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            itemView.rv_ins_feed_new_comment_list.apply {
                // The comment adapter is created again whenever a different feed is bound, so the
                // click lambdas use the current feed. Rebinding the same feed only replaces its data.
                // comment_list must not be null here.
                if (adapter == null || commentFeed !== feed) {
                    commentFeed = feed
                    // The reply handler is built with this exact feed, which is why a different
                    // feed forces a new adapter.
                    commentAdapter = InspirationDetailAdapter(this@InsListNewAdapter.context, funcReply = CommentItemClick(this@InsListViewHolder, feed))
                    commentAdapter!!.apply {
                        funcDelete = DeleteCommentClick(this@InsListViewHolder)
                        setData(feed.comment_list!!)
                        isHomeVideo(true)
                        isInsNew = true
                    }
                    adapter = commentAdapter
                } else {
                    commentAdapter!!.setData(feed.comment_list!!)
                    commentAdapter!!.notifyDataSetChanged()
                }
            }
            // The comment block becomes visible only when comment_list exists and has at least one
            // entry.
            if (feed.comment_list != null && feed.comment_list!!.isNotEmpty()) {
                itemView.cl_ins_feed_new_comment.visibility = View.VISIBLE
            }

            itemView.include_new_friend.visibility = View.GONE
            // The friend section shows only when friend_list exists and its list is non-empty; the
            // adapter is created once per RecyclerView and later rebinds only replace friends.
            if (feed.friend_list != null && feed.friend_list!!.list.isNotEmpty()) {
                itemView.include_new_friend.visibility = View.VISIBLE
                itemView.tv_new_friend_title.text = feed.friend_list!!.title
                itemView.rv_new_friend_list.apply {
                    if (adapter == null) {
                        newFriendAdapter = NewFriendAdapter(this@InsListNewAdapter.context).apply {
                            // The follow handler is bound to the holder rather than the feed, so
                            // reusing this adapter for another feed needs no new handler.
                            onFollowClick = NewFriendFollowClick(this@InsListViewHolder)
                            friends = feed.friend_list!!.list
                        }
                        layoutManager = LinearLayoutManager(this@InsListNewAdapter.context, LinearLayoutManager.HORIZONTAL, false)
                        adapter = newFriendAdapter
                    } else {
                        newFriendAdapter!!.friends = feed.friend_list!!.list
                        newFriendAdapter!!.notifyDataSetChanged()
                    }
                }
            }

            // 轮播图
            if (itemView.ins_list_vp.adapter == null) {
                // The first bind creates the pager adapter; later binds reuse it and update feed
                // and row position.
                photoAdapter = ItemPagerAdapter().apply {
                    this.feed = feed
                    adapterPosition = position
                }
                itemView.ins_list_vp.adapter = photoAdapter
            } else {
                photoAdapter!!.feed = feed
                photoAdapter!!.adapterPosition = position
                photoAdapter!!.notifyDataSetChanged()
            }
            itemView.ins_list_vp.adapter = photoAdapter
            // The dot strip is shown only for more than one item; item_list is asserted non-null
            // here.
            if (feed.item_list?.size!! > 1) {
                itemView.ll_list_find_head_select.visibility = View.VISIBLE
            } else {
                itemView.ll_list_find_head_select.visibility = View.GONE
            }
            // Old dots are removed so a recycled row does not keep the previous feed's dots; for
            // three items this adds three ImageViews, the first one selected.
            itemView.ll_list_find_head_select.removeAllViews()
            for (i in feed.item_list.indices) {
                val imageView = ImageView(context)
                //设置小圆点左右之间的间隔
                if (i != feed.item_list.size - 1) {
                    // Every dot except the last gets 5dp of right padding, measured in dp and
                    // converted to pixels.
                    imageView.setPadding(0, 0, DensityUtil.dip2px(context, 5), 0)
                }
                //默认选中的是第一张图片，此时第一个小圆点是选中状态，其他不是
                if (i == 0) {
                    imageView.setImageResource(R.drawable.ic_item_process_selected_white)
                } else {
                    imageView.setImageResource(R.drawable.ic_item_process_unselected)
                }
                selectViews.add(imageView)
                itemView.ll_list_find_head_select.addView(imageView)
            }
            //改变选中的小点
            //滚动viewpager的监听事件
            itemView.ins_list_vp.clearOnPageChangeListeners()
            // Earlier listeners are cleared first so a recycled row only updates the dots built in
            // this bind.
            itemView.ins_list_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(p0: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) { //position是viewpager当前选中的项
                    for (i in selectViews.indices) {
                        // Each selection marks the dot at the selected page and clears every other
                        // dot; with three dots and page 2 selected, dots 0 and 1 become
                        // unselected.
                        selectViews[position].setImageResource(R.drawable.ic_item_process_selected_white)
                        if (position != i) {
                            selectViews[i].setImageResource(R.drawable.ic_item_process_unselected)
                        }
                    }
                }
            })
            // 固定高度
            val realHeight: Int
            val realWidth: Int
            // Only the first item's size is used, taken from image_info when item_type is 1 and
            // from video_info otherwise, and any null dimension throws.
            if (feed.item_list?.get(0)?.item_type == 1) {
                realHeight = feed.item_list?.get(0)?.image_info?.image_height!!
                realWidth = feed.item_list?.get(0)?.image_info?.image_width!!
            } else {
                realHeight = feed.item_list?.get(0)?.video_info?.video_original_height!!
                realWidth = feed.item_list?.get(0)?.video_info?.video_original_width!!
            }
            // Scales the media to the given width and caps it at height; for width 1080 and a
            // 720×1280 image, 1280 × 1.5 = 1920, so with height 1500 the pager is 1500 pixels
            // tall.
            val scaledHeight = realHeight * (width.toFloat() / realWidth)
            headerHeight = (if (scaledHeight.toInt() > height) height.toFloat() else scaledHeight).toInt()
            itemView.ins_list_vp.apply {
                val lp = this.layoutParams
                lp.height = headerHeight
                this.layoutParams = lp
            }
        }
    }
    /**
     * Supplies one page per entry of feed.item_list; feed must be set before the ViewPager asks
     * for getCount.
     */
    inner class ItemPagerAdapter : PagerAdapter() {
        val adapter: InsListNewAdapter get() = this@InsListNewAdapter
        lateinit var feed: InspirationFeedItem
        /**
         * Holds the page view the ViewPager last reported as primary through setPrimaryItem.
         */
        var mCurrentView: View? = null
        /**
         * The row index of the feed, passed on with video taps so the host can find the row.
         */
        var adapterPosition = 0
        override fun getCount(): Int {
            return feed.item_list.size
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            mCurrentView = `object` as View
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself, so a page matches its key by identity.
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated with no parent and then added to the container manually below.
            val imageView: View = LayoutInflater.from(context).inflate(R.layout.layout_new_insbanner_item, null)
            val iv_banner: ImageView = imageView.findViewById(R.id.banner_image)
            val video = imageView.findViewById<PrepareView>(R.id.header_img)
            val ins_item_cv = imageView.findViewById<CardView>(R.id.ins_item_cv)

            val data = feed.item_list
            if (data[position].item_type == 1) {
                // Builds a Uri for every page from image_middle, so the preview opened from any
                // page gets the whole list plus the tapped index.
                val photoList = arrayOfNulls<Uri>(data.size)
                for (i in data.indices) {
                    photoList[i] = Uri.parse(data[i].image_info.image_middle)
                }
                Glide.with(context).load(data[position].image_info.image_middle).into(iv_banner)
                iv_banner.visibility = View.VISIBLE
                ins_item_cv?.visibility = View.GONE
                iv_banner.clickDelay(ImagePreviewClick(this, photoList, position))
            } else {
                // A video page shows only its first frame here. A tap reports the feed, the page
                // index and the row position to onVideoClick.
                ImageUtil.showImageView(context, video.findViewById<View>(R.id.thumb) as ImageView, data[position].video_info.video_first_frame)

                ins_item_cv.visibility = View.VISIBLE
                iv_banner.visibility = View.GONE
                ins_item_cv.clickDelay(VideoClick(this, position))
            }
            // The container must hold the view before it is returned as the page key.
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the same view that instantiateItem added.
            container.removeView(`object` as View)
        }
    }
    /**
     * Every row uses the same layout, so viewType is not read.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InsListViewHolder {
        Log.d("ADAPTER", "_____________________")
        val view = LayoutInflater.from(context).inflate(R.layout.ins_feed_new_item, parent, false)
        return InsListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return feeds.size
    }

    /**
     * The row index is passed through so the pager adapter can report it with video taps.
     */
    override fun onBindViewHolder(holder: InsListViewHolder, position: Int) {
        Log.d("ADAPTER", "((((((((((((((((((((_____________________))))))))))))))))))))")
        holder.onBind(feeds[position], position)
    }

    //获取图片真实高度
    fun getImageRealHeight(position: Int, itemType: Int, item: List<InspirationFeedContentItem>): Int {
        val realHeight: Int
        val realWidth: Int
        // Clamps position into the list by recursion: -1 retries with 0, and position 4 on a
        // three-item list retries with 3 and then 2.
        return if (position < 0) {
            getImageRealHeight(0, itemType, item)
        } else if (position > item.size - 1) {
            getImageRealHeight(position - 1, itemType, item)
        } else {
            // Image items use the item at position, while any other type always reads the video
            // size from item 0.
            if (itemType == 1) {
                realHeight = item[position]!!.image_info.image_height!!
                realWidth = item[position]!!.image_info.image_width!!
            } else {
                realHeight = item[0]!!.video_info.video_original_height!!
                realWidth = item[0]!!.video_info.video_original_width!!
            }

            // Scaled to the width with no height cap, unlike onBind; for width 1080 and a 540×960
            // image this gives 960 × 2 = 1920, which is also stored in headerHeight.
            headerHeight = (realHeight * (width.toFloat() / realWidth)).toInt()
            headerHeight
        }
    }
}
