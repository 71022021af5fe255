/*
 * Binds a feed to a RecyclerView in which adapter position 0 is a header and every later position
 * n shows findItemList[n - 1]. Each item row holds a ViewPager of images with indicator dots,
 * profile text and like, greet, vip and shop icons. The lateinit setters must run before layout:
 * getItemCount reads findItemList, and header binding reads headData and findData. Taps leave
 * through findCallBack as a type string, a list index and a page index, while the like and greet
 * icons first check the logged-in account and otherwise open phone login. Page changes move the
 * like and message icons with setGAnimatorY and setVAnimatorY, which share pendingShop so that a
 * shop icon reappears only when no later hide has arrived.
 */
package com.quanedex.xiaozhuo.ui.find

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.config.Account
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

/**
 * The context is used for inflation, image loading, dp and sp conversion and for starting
 * activities, so it must be able to start activities.
 */
class FindAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only position 0 gets this type; every other position keeps the default type and is built as
     * an MHolder.
     */
    private val TYPE_HEADER = 1001
    /**
     * Read only when the header row is bound, so it must be set before the header is bound.
     */
    private lateinit var headData: List<FindHeadBannerItem>
    /**
     * getItemCount reads this, so setFindList must be called before the adapter is attached or
     * counted; reading it unset throws.
     */
    private lateinit var findItemList: List<FindItem>
    private lateinit var findData: FindItemData
    /**
     * When this is 0, the last list row shows its bottom view; the flag is read only while binding
     * that row.
     */
    private var next = 1
    /**
     * Receives every tap reported by this adapter; while it is null, those taps only do their
     * local work, such as the like toggle.
     */
    var findCallBack:FindCallBack? = null
    /**
     * Takes effect only on rows bound after the call.
     */
    fun setIsNext(n: Int) {
        this.next = n
    }

    /**
     * Replaces the list reference without notifying RecyclerView, so the caller has to trigger the
     * refresh itself.
     */
    fun setFindList(list: List<FindItem>) {
        findItemList = list
    }

    /**
     * Supplies the slogan and logo shown in the header.
     */
    fun setFindData(findItemData: FindItemData) {
        this.findData = findItemData
    }


    /**
     * Passed whole to a new ImageChoiceHeader each time the header is bound.
     */
    fun setHeadData(list: List<FindHeadBannerItem>) {
        headData = list

    }

    /**
     * A header type at position 0 keeps the total at findItemList.size + 1, as getItemCount
     * returns.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) { // the first row is the header
            return TYPE_HEADER
        }
        return super.getItemViewType(position)
    }


    /**
     * Left empty: all binding happens in the payload overload below, and that overload's super
     * call ends here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

    /**
     * Shared by every row. It holds the page last selected in whichever row changed most recently,
     * while the like, vip and shop callbacks report their own row's current page.
     */
    private var tagPosition = 0
    /**
     * RecyclerView calls this overload, and it binds the row fully whatever the payloads hold, so
     * a partial update still rebuilds the whole row.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The holder is kept out of the reuse pool, so the page listener and click handlers added
        // below stay with this one row's views.
        holder.setIsRecyclable(false)
        // Converts the adapter position into a list index: position 3 reads findItemList[2]; for
        // the header the result is -1 and is used only in the final super call.
        val realPosition = position - 1
        when (holder) {
            is HeaderViewHolder -> {
                // Clears the previous header view before a new ImageChoiceHeader is added, so
                // binding again does not stack headers.
                holder.flFindfragmentHead.removeAllViews()
                holder.flFindfragmentHead?.let {
                    val findChoiceHeader = ImageChoiceHeader(context)
                    findChoiceHeader.setData(headData)
                    holder.flFindfragmentHead.addView(findChoiceHeader)
                }
                holder.tvFindContent.text = findData.slogan
                ImageUtil.showImageView(context, holder.imgFindLogo, findData.logo)
            }

            is MHolder -> {
                // Local like state, captured by the imgLike click handler; each bind resets it
                // from like_status, so a toggle lasts across rebinds only if the list data changes
                // too.
                var isLike = false
                // Filled with one dot per page at the end of this branch; the page listener reads
                // it later, once paging starts, when the list is already complete.
                val imageItemArrayList: ArrayList<ImageView> = ArrayList()
                // Makes the bottom view visible only on the last list row; this code never hides
                // it.
                if (next == 0 && realPosition == findItemList.size - 1) {
                    holder.bottomView.visibility = View.VISIBLE
                }
                // The pager is given the row index so that taps on its pages can report which row
                // they came from.
                holder.vp.adapter = FindItemAdapter(
                    findItemList[realPosition].item_list as List<Item>,
                    realPosition
                )

                // Each selected page drives the icon move and the dot highlight for this row only,
                // because the listener captures realPosition and this holder.
                holder.vp?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(i: Int) {
                        tagPosition = i
                        // A page whose has_tag is 1 brings the icons up and shows the shop icon;
                        // any other value, null included, hides it, both over 250 ms.
                        when (findItemList[realPosition].item_list?.get(i)?.has_tag) {
                            1 -> {
                                setVAnimatorY(
                                    holder.imgLike,
                                    holder.imgMessage,
                                    holder.imgShop,
                                    250
                                )
                            }

                            else -> {
                                setGAnimatorY(
                                    holder.imgLike,
                                    holder.imgMessage,
                                    holder.imgShop,
                                    250
                                )
                            }
                        }

                        // Dot i is the selected page's dot, because the loop at the end of this
                        // branch adds the dots in page order.
                        val imgItemList = findItemList[realPosition].item_list!!
                        for (position in 0 until imgItemList.size) {
                            if (position == i) {
                                imageItemArrayList[position].setImageResource(R.drawable.ic_item_process_selected_white)
                            } else {
                                imageItemArrayList[position].setImageResource(R.drawable.ic_item_process_unselected)
                            }
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })

                // The shop image comes only from the first page's tag_image, and that first page
                // also decides the starting icon layout.
                val tag = findItemList[realPosition].item_list?.get(0)?.tag_image
                ImageUtil.showImageView(context, holder.imgShop, tag)
                // Zero duration puts the icons straight into the state that matches the first
                // page, with no visible motion.
                when (findItemList[realPosition].item_list?.get(0)?.has_tag) {
                    1 -> {
                        setVAnimatorY(holder.imgLike, holder.imgMessage, holder.imgShop, 0)
                    }

                    else -> {
                        setGAnimatorY(holder.imgLike, holder.imgMessage, holder.imgShop, 0)
                    }
                }


                // The vip badge shows only when is_auth is exactly 1; a null account_info hides
                // it.
                if (findItemList[realPosition].account_info?.is_auth != 1) {
                    holder.imgVip.visibility = View.GONE
                } else {
                    holder.imgVip.visibility = View.VISIBLE
                    ImageUtil.showImageView(
                        context,
                        holder.imgVip,
                        findItemList[realPosition].account_info?.auth_tag
                    )
                }

                // A like_status of 1 counts as liked; any other value, null included, counts as
                // not liked.
                when (findItemList[realPosition].like_status) {
                    1 -> {
                        ImageUtil.showImageView(
                            context,
                            holder.imgLike,
                            findItemList[realPosition].like_image
                        )
                        isLike = true
                    }

                    else -> {
                        ImageUtil.showImageView(
                            context,
                            holder.imgLike,
                            findItemList[realPosition].unlike_image
                        )
                        isLike = false
                    }
                }

                // The greet icon shows only when need_greet is 1; otherwise it is gone and cannot
                // be tapped.
                when (findItemList[realPosition].account_info?.need_greet) {
                    1 -> {
                        ImageUtil.showImageView(
                            context,
                            holder.imgMessage,
                            findItemList[realPosition].account_info?.greet_image
                        )
                        holder.imgMessage.visibility = View.VISIBLE
                    }

                    else -> {
                        holder.imgMessage.visibility = View.GONE
                    }
                }
                // Sets the local drawable that matches isLike; the click handler below toggles
                // between these same two drawables.
                if (isLike) {
                    holder.imgLike.setImageDrawable(context.resources.getDrawable(R.mipmap.icon_find_like));
                } else {
                    holder.imgLike.setImageDrawable(context.resources.getDrawable(R.mipmap.icon_find_dislike));
                }
                holder.findName.text = findItemList[realPosition].account_info?.nick_name
                holder.findOccupation.text = findItemList[realPosition].account_info?.job
                val style = SpannableStringBuilder()

                // Builds one text from the distance part and the pass-by part, each with its
                // number set in bold at 14sp; either part is skipped when its text is empty.
                val distance = findItemList[realPosition].account_info?.distance_text
                if (!TextUtils.isEmpty(distance)) {
                    // distance_num must be non-null and must occur in distance_text: for "1.5km"
                    // and "1.5", firstStart is 0 and firstEnd is 3, so only "1.5" is styled.
                    val distanceNum = findItemList[realPosition].account_info?.distance_num!!
                    val firstStart = distance!!.indexOf(distanceNum)
                    val firstEnd = firstStart + distanceNum.length

                    val span =
                        SpannableString(distance)
                    val absoluteSizeSpan =
                        AbsoluteSizeSpan(DensityUtil.sp2px(context, 14f))
                    span.setSpan(absoluteSizeSpan, firstStart, firstEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    val styleSpan = StyleSpan(Typeface.BOLD); // 字体样式：粗体
                    span.setSpan(styleSpan, firstStart, firstEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    style.append(span)
                    // The three spaces separate the distance from the pass-by text and are added
                    // only when a distance is present.
                    style.append("   ")
                }
                val passBy = findItemList[realPosition].account_info?.pass_by_text
                if (!TextUtils.isEmpty(passBy)) {
                    val passByNum = findItemList[realPosition].account_info?.pass_by_count
                    // The count is matched by its text form, so for pass_by_text "Met 4 times" and
                    // count 4 the span covers index 4 to 5; the count's text has to appear in
                    // pass_by_text.
                    val secondStart = passBy!!.indexOf(passByNum.toString())
                    val secondEnd = secondStart + passByNum.toString().length
                    val span =
                        SpannableString(findItemList[realPosition].account_info?.pass_by_text)
                    val absoluteSizeSpan =
                        AbsoluteSizeSpan(DensityUtil.sp2px(context, 14f))
                    span.setSpan(absoluteSizeSpan, secondStart, secondEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    val styleSpan = StyleSpan(Typeface.BOLD); // 字体样式：粗体
                    span.setSpan(styleSpan, secondStart, secondEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    style.append(span)
                }
                holder.findDistance.text = style
                // Name, distance and occupation all open the same personal_link, which must be
                // non-null when tapped.
                holder.findName.clickDelay {
                    SchemeUtil.openWebViewOrScheme(
                        context,
                        findItemList[realPosition].account_info?.personal_link!!,
                        null
                    )
                }
                holder.findDistance.clickDelay {
                    SchemeUtil.openWebViewOrScheme(
                        context,
                        findItemList[realPosition].account_info?.personal_link!!,
                        null
                    )
                }
                holder.findOccupation.clickDelay {
                    SchemeUtil.openWebViewOrScheme(
                        context,
                        findItemList[realPosition].account_info?.personal_link!!,
                        null
                    )
                }
                // A non-null account is required here; when it is not logged in, the tap opens
                // phone login and the like state stays as it was.
                holder.imgLike.clickDelay {
                    val account: Account? = XiaoZhuoApplication.account
                    if (account!!.isLogin) {
                        // Flips the icon and isLike before reporting, so the callback comes after
                        // the local state has already changed.
                        if (isLike) {
                            holder.imgLike.setImageDrawable(context.resources.getDrawable(R.mipmap.icon_find_dislike));
                            isLike = false
                        } else {
                            holder.imgLike.setImageDrawable(context.resources.getDrawable(R.mipmap.icon_find_like));
                            isLike = true
                        }
                        setLikeAnimator(holder.imgLike)
                        // Reports the list index and the page currently shown in this row's pager.
                        findCallBack?.callBack("like",realPosition,holder.vp.currentItem)
                    } else {
                        context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                    }
                }
                // The vip and shop taps report straight to the callback, with no login check here.
                holder.imgVip.clickDelay {
                    findCallBack?.callBack("vip",realPosition,holder.vp.currentItem)
                }
                holder.imgShop.clickDelay {
                    findCallBack?.callBack("shop",realPosition,holder.vp.currentItem)
                }
                // The greet tap needs a logged-in account and a non-null greet_link; otherwise it
                // opens phone login.
                holder.imgMessage.clickDelay {
                    val account: Account? = XiaoZhuoApplication.account
                    if (account!!.isLogin) {
                        SchemeUtil.openWebViewOrScheme(
                            context,
                            findItemList[realPosition].account_info?.greet_link!!,
                            null
                        )
                    } else {
                        context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                    }
                }

                // Rebuilds the dots from scratch; with a single page the strip is hidden but still
                // gets its one dot.
                holder.llSelect.removeAllViews()
                if (findItemList[realPosition].item_list!!.size > 1) {
                    holder.llSelect.visibility = View.VISIBLE
                } else {
                    holder.llSelect.visibility = View.GONE
                }

                // For three pages, dots 0 and 1 get a 5dp right margin and dot 2 gets none, and
                // dot 0 starts selected to match the pager's first page.
                for (selectPosition in 0 until findItemList[realPosition].item_list!!.size) {
                    val img = ImageView(context)
                    val params =
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                    if (selectPosition != findItemList[realPosition].item_list!!.size - 1) {
                        params.rightMargin = DensityUtil.dip2px(context, 5)
                    }
                    img.layoutParams = params
                    if (selectPosition == 0) {
                        img.setImageResource(R.drawable.ic_item_process_selected_white)
                    } else {
                        img.setImageResource(R.drawable.ic_item_process_unselected)
                    }
                    // List order must equal page order, since the page listener looks dots up by
                    // page index.
                    imageItemArrayList.add(img)
                    holder.llSelect.addView(img)
                }
            }
        }
        // Forwards realPosition instead of position; the call reaches the empty two-argument
        // overload above.
        super.onBindViewHolder(holder, realPosition, payloads)

    }

    /**
     * Holds one page per image in the row, and i is the row's list index that the page taps
     * report.
     */
    inner class FindItemAdapter(var imgItemList: List<Item>,var i:Int) : PagerAdapter() {
        override fun getCount(): Int {
            return imgItemList.size
        }

        /**
         * Keeps the default result, so notifying this adapter does not rebuild pages that already
         * exist.
         */
        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        /**
         * Each page is a newly inflated view that Glide fills with image_middle; the view itself
         * is returned as the page key.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = View.inflate(context, R.layout.banner_find_item_layout, null)
            val imageView: ImageView = view.findViewById(R.id.banner_find_image)
            Glide.with(context)
                .load(imgItemList[position].image_info?.image_middle)
                .into(imageView)
            container.addView(view)
            // Reports the row index and this page's own position, not the pager's current item.
            view.clickDelay {
                findCallBack?.callBack("item",i,position)
            }

            return view
        }

        /**
         * Removes the same view that instantiateItem returned, because that view is the key.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View?)
        }

        /**
         * Identity check, matching instantiateItem's use of the page view as its key.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    /**
     * Holds the header's container, slogan text and logo image.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var flFindfragmentHead: FrameLayout = itemView.findViewById(R.id.fl_findfragment_head)
        var tvFindContent: TextView = itemView.findViewById(R.id.tv_find_content)
        var imgFindLogo: ImageView = itemView.findViewById(R.id.img_find_logo)
    }

    /**
     * Holds the views of one item row, looked up once when the holder is created.
     */
    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var findDistance: TextView = itemView.findViewById(R.id.tv_find_distance)
        var findOccupation: TextView = itemView.findViewById(R.id.tv_find_occupation)
        var findName: TextView = itemView.findViewById(R.id.tv_find_name)
        var imgShop: ImageView = itemView.findViewById(R.id.img_find_shop)
        var imgMessage: ImageView = itemView.findViewById(R.id.img_find_message)
        var imgLike: ImageView = itemView.findViewById(R.id.img_find_like)
        var imgVip: ImageView = itemView.findViewById(R.id.img_find_vip)
        var vp: ViewPager = itemView.findViewById(R.id.vp_find_head)
        var llSelect: LinearLayout = itemView.findViewById(R.id.ll_find_item_select)
        var clItem: View = itemView.findViewById(R.id.cl_find_item)
        var bottomView: View = itemView.findViewById(R.id.view_find_bottom)
    }

    /**
     * The header layout is used only for TYPE_HEADER; every other type gets the item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_HEADER) {
            return HeaderViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_find_head_view,
                    parent,
                    false
                )
            )
        }
        return MHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.layout_find_item_view, parent, false)
        )
    }

    /**
     * The extra 1 accounts for the header row at position 0.
     */
    override fun getItemCount(): Int {
        return findItemList.size + 1
    }

    /**
     * Scales the like icon from nothing up to 1.5 and back to 1 on both axes over 500 ms, as a
     * short pop after a toggle.
     */
    private fun setLikeAnimator(likeLike: ImageView) {
        //心标志出现/消失动画
        val imgScaleX: ObjectAnimator =
            ObjectAnimator.ofFloat(likeLike, "scaleX", 0f, 1.5f, 1f)

        val imgScaleY: ObjectAnimator =
            ObjectAnimator.ofFloat(likeLike, "scaleY", 0f, 1.5f, 1f)

        val btnAnimatorList: List<Animator> =
            mutableListOf(imgScaleX, imgScaleY)
        val btnAnimatorSet = AnimatorSet()
        btnAnimatorSet.playTogether(btnAnimatorList)
        btnAnimatorSet.setDuration(500).start()

    }


    // Shop icons whose show is waiting for the end of a setVAnimatorY move.
    private val pendingShop = HashSet<ImageView>()

    /**
     * Hides the shop icon and moves the like and message icons down.
     */
    private fun setGAnimatorY(
        likeLike: ImageView,
        likeMessage: ImageView,
        likeShop: ImageView,
        down: Long
    ) {
        // The visibility guard makes repeat calls no-ops once the shop icon is hidden and no show
        // is pending, so the icons are not moved a second time. The move starts from 0, so it
        // assumes the icons are at rest.
        if (likeShop.visibility != View.INVISIBLE || pendingShop.remove(likeShop)) {
            likeShop.visibility = View.INVISIBLE
            // The 77dp offset is turned into pixels so both icons move the same distance on any
            // screen density; with a down of 0 they jump there at once.
            val view = DensityUtil.dip2px(context, 77f).toFloat()
            val heli: ObjectAnimator = ObjectAnimator.ofFloat(likeLike, "translationY", 0f, view)
            val meli: ObjectAnimator = ObjectAnimator.ofFloat(likeMessage, "translationY", 0f, view)
            heli.setDuration(down)
            heli.start()
            meli.setDuration(down)
            meli.start()

        }

    }

    /**
     * Moves the like and message icons back up and shows the shop icon when done.
     */
    private fun setVAnimatorY(
        likeLike: ImageView,
        likeMessage: ImageView,
        likeShop: ImageView,
        down: Long
    ) {
        // Runs only when the shop icon is not visible, so calling it again while the icon shows
        // does not move the icons a second time.
        if (likeShop.visibility != View.VISIBLE) {
            val view = DensityUtil.dip2px(context, 77f).toFloat()
            val heli: ObjectAnimator = ObjectAnimator.ofFloat(likeLike, "translationY", view, 0f)
            heli.setDuration(down)
            heli.start()
            val meli: ObjectAnimator = ObjectAnimator.ofFloat(likeMessage, "translationY", view, 0f)
            meli.setDuration(down)
            // Registered before the move starts, so a setGAnimatorY call during the move can take
            // the icon out of the set, hide it again and stop this show. For example: a show
            // starts, a hide arrives 100 ms later, and the end listener then finds the icon
            // missing and leaves it hidden.
            pendingShop.add(likeShop)
            meli.start()
            meli.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                }

                // Shows the icon only if no hide claimed it during the move; the message animation
                // alone carries this listener.
                override fun onAnimationEnd(animation: Animator?) {
                    if (pendingShop.remove(likeShop)) {
                        likeShop.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

            })
        }
    }


    /**
     * Receives a btnType of "like", "vip", "shop" or "item", together with the list index of the
     * row and the page index that was current or tapped.
     */
    interface FindCallBack {
        fun callBack(btnType:String, position: Int,tagPosition:Int)
    }
}
