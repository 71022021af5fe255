/*
 * Feeds the RecyclerView of an inspiration detail screen. With an offset of 3, positions 0 to 2
 * are a header, the publisher's post and a comment divider, and every later position is a comment.
 * With an offset of 0 every row is a comment, which is how each comment row shows its replies: it
 * builds a child adapter of the same class. Rows are bound from state the adapter reads at bind
 * time (headData, commentList, isHomeVideo, emptyString), so the setters must run before the list
 * is shown. Clicks are handed to listener objects that get the holder and the bound item.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R

import me.shaohui.bottomdialog.BottomDialog

import org.greenrobot.eventbus.EventBus

/**
 * offset is the number of leading non-comment rows; getItemViewType only recognises 3, so any
 * other value turns every position into a comment row.
 */
class InspirationDetailAdapter(
  internal val mContext: Context,
  private val offset: Int = 3,
  private var emptyString: String? = null,
  internal val funcReply: (CommentItem?) -> Unit
) : RecyclerView.Adapter<InspirationDetailAdapter.InspirationDetailViewHolder>() {

  /**
   * Must be set through setData before the RecyclerView calls getItemCount or binds, or the
   * lateinit access throws.
   */
  internal lateinit var commentList: List<CommentItem>
  /**
   * When true, the divider row collapses instead of showing the all-comments title.
   */
  private var isHomeVideo: Boolean = false
  var isInsNew: Boolean = false //true：新版本详情   false：老版本详情
  /**
   * While null, the header row binds nothing and the master row is collapsed to height 0 and GONE.
   */
  private var headData: InspirationDetailData? = null

  //点赞
  var likeFunc: ((id: String, op: String, type: String) -> Unit)? = null
  //删除
  var funcDelete: ((comment: CommentItem) -> Unit)? = null
  var mViewModel: IRequestReplies? = null

  /**
   * Ordinals double as the view type ints in both getItemViewType and onCreateViewHolder, so both
   * sides agree as long as they share this enum.
   */
  enum class CommentType {
    HEADER, //个人header
    MASTER, //详情主体
    DIV, //评论睁头
    COMMENT
  }

  fun isHomeVideo(isHomeVideo: Boolean) {
    this.isHomeVideo = isHomeVideo
  }

  fun setHeadData(headData: InspirationDetailData) {
    this.headData = headData
  }

  fun setEmptyText(text: String?) {
    this.emptyString = text
  }

  /**
   * Only swaps the reference; nothing here notifies the adapter, so the caller has to trigger a
   * refresh.
   */
  fun setData(commentList: List<CommentItem>) {
    this.commentList = commentList
  }

  /**
   * Any view type other than the first three ordinals falls through to the comment layout.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InspirationDetailViewHolder {
    return when {
      viewType == CommentType.HEADER.ordinal -> {
        val headerView =
          LayoutInflater.from(mContext).inflate(R.layout.ins_detail_header, parent, false)
        InspirationDetailHeaderViewHolder(headerView)
      }
      viewType == CommentType.MASTER.ordinal -> {
        val masterView =
          LayoutInflater.from(mContext).inflate(R.layout.ins_detail_publisher, parent, false)
        InspirationDetailMasterViewHolder(masterView)
      }
      viewType == CommentType.DIV.ordinal -> {
        val divView = LayoutInflater.from(mContext).inflate(R.layout.ins_detail_div, parent, false)
        InspirationDetailDivViewHolder(divView)
      }
      else -> { //评论
        val commentView =
          LayoutInflater.from(mContext).inflate(R.layout.comment_item_content, parent, false)
        InspirationDetailCommentViewHolder(commentView)
      }
    }
  }

  /**
   * Example: 5 comments with offset 3 give 8 rows; an empty list still gives 3 rows, so the
   * divider can show its empty hint, while a child adapter with offset 0 and no replies gives 0
   * rows.
   */
  override fun getItemCount(): Int {
    return commentList.size + offset
  }

  override fun onBindViewHolder(holder: InspirationDetailViewHolder, position: Int) {
    // Binding sets heights to 0 and GONE and never restores them, so holders are kept out of reuse
    // to stop a collapsed row reappearing at another position.
    holder.setIsRecyclable(false)
    when (getItemViewType(position)) {
      CommentType.HEADER.ordinal ->
        headData?.let { holder.onBind(it, position) }
      CommentType.MASTER.ordinal ->
        headData?.let {
          holder.onBind(it, position)
        } ?: run {
          holder.itemView.layoutParams.height = 0
          holder.itemView.visibility = View.GONE
        }
      CommentType.DIV.ordinal ->
        if (!isHomeVideo) holder.onBind(mContext.resources.getString(R.string.all_comments), position)
        else {
          holder.itemView.layoutParams.height = 0
          holder.itemView.visibility = View.GONE
        }
      else -> holder.onBind(commentList[position - offset], position)
    }
  }

  override fun getItemViewType(position: Int): Int {
    // Only the top-level adapter uses offset 3; a child adapter with offset 0 falls to the single
    // COMMENT type below.
    if (offset == 3) {
      return when (position) {
        0 -> CommentType.HEADER.ordinal
        1 -> CommentType.MASTER.ordinal
        2 -> CommentType.DIV.ordinal
        else -> CommentType.COMMENT.ordinal
      }
    }
    return CommentType.COMMENT.ordinal
  }

  //评论点赞状态动画
  internal fun setLikeAnimator(image: ImageView) {
    val aniSet = AnimatorSet()
    val aniList = listOf(
      ObjectAnimator.ofFloat(image, "scaleX", 0f, 1.5f, 1f),
      ObjectAnimator.ofFloat(image, "scaleY", 0f, 1.5f, 1f)
    )
    aniSet.playTogether(aniList)
    aniSet.setDuration(300).start()
  }

  abstract inner class InspirationDetailViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * Lets listener objects that only hold the view holder reach the outer adapter's callbacks and
     * context.
     */
    val adapter: InspirationDetailAdapter get() = this@InspirationDetailAdapter
    /**
     * Each subclass checks the runtime type of data and returns silently on a mismatch, so a wrong
     * payload leaves the row unbound.
     */
    abstract fun <T> onBind(data: T, position: Int)
  }

  //header
  inner class InspirationDetailHeaderViewHolder(itemView: View) :
    InspirationDetailViewHolder(itemView) {
    override fun <T> onBind(data: T, position: Int) {
      // Nothing is bound beyond the type check; the row shows whatever the inflated layout holds.
      if (data !is InspirationDetailData) return
    }
  }

  //detail主题
  inner class InspirationDetailMasterViewHolder(itemView: View) :
    InspirationDetailViewHolder(itemView) {
    override fun <T> onBind(data: T, position: Int) {
      if (data !is InspirationDetailData) return
      // A non-empty gls_url collapses the whole master row, and none of the fields below are set.
      if (!data.gls_url.isNullOrEmpty()) {
        itemView.layoutParams.height = 0
        itemView.visibility = View.GONE
        return
      }
      // The cast assumes the item's layout params are MarginLayoutParams, which holds for
      // RecyclerView.LayoutParams.
      itemView.layoutParams.apply {
        (this as ViewGroup.MarginLayoutParams).marginStart = DensityUtil.dip2px(mContext, 20)
        marginEnd = DensityUtil.dip2px(mContext, 20)
        topMargin = DensityUtil.dip2px(mContext, 20)
      }
      ImageUtil.showCircleImage(mContext, itemView.findViewById(R.id.iv_ins_detail_avatar), data.account_info.avatar)
      itemView.findViewById<TextView>(R.id.tv_ins_detail_name).text = data.account_info.nick_name
      itemView.findViewById<TextView>(R.id.tv_ins_detail_time).text = data.ctime
      itemView.findViewById<TextView>(R.id.tv_ins_detail_content).text = data.description

      //follow 按钮
      itemView.findViewById<TextView>(R.id.tv_ins_detail_follow).visibility =
        if (data.account_info.need_follow == 1) View.VISIBLE
        else View.GONE
      // need_follow decides visibility first, but statuses "2" and "3" hide the button anyway
      // while still setting its text, style and listener; any other status leaves the button as
      // inflated.
      when (data.account_info.follow_status) {
        "1" -> {
          itemView.findViewById<TextView>(R.id.tv_ins_detail_follow).text =
            mContext.getString(R.string.follow)
          itemView.findViewById<TextView>(R.id.tv_ins_detail_follow)
            .setTextColor(mContext.resources.getColor(R.color.white))
          itemView.findViewById<TextView>(R.id.tv_ins_detail_follow)
            .background = mContext.resources.getDrawable(R.drawable.btn_main_color_r_4)
          itemView.findViewById<TextView>(R.id.tv_ins_detail_follow).clickDelay(InspirationDetailMasterFollowOneClickListener(this, data))
        }
        "2" -> {
          itemView.findViewById<TextView>(R.id.tv_ins_detail_follow).visibility = View.GONE
          itemView.findViewById<TextView>(R.id.tv_ins_detail_follow).text =
            mContext.getString(R.string.followed)
          itemView.findViewById<TextView>(R.id.tv_ins_detail_follow)
            .background = mContext.resources.getDrawable(R.drawable.profile_interest_tag)
          itemView.findViewById<TextView>(R.id.tv_ins_detail_follow)
            .setTextColor(mContext.resources.getColor(R.color.main_color))
          //关注状态点击取关
          itemView.findViewById<TextView>(R.id.tv_ins_detail_follow).clickDelay(InspirationDetailMasterFollowTwoClickListener(this, data))
        }
        "3" -> {
          itemView.findViewById<TextView>(R.id.tv_ins_detail_follow).visibility = View.GONE
          itemView.findViewById<TextView>(R.id.tv_ins_detail_follow).text =
            mContext.getString(R.string.each_follow)
          itemView.findViewById<TextView>(R.id.tv_ins_detail_follow)
            .background = mContext.resources.getDrawable(R.drawable.profile_interest_tag)
          itemView.findViewById<TextView>(R.id.tv_ins_detail_follow)
            .setTextColor(mContext.resources.getColor(R.color.main_color))
          //互相关注状态点击取消关注
          itemView.findViewById<TextView>(R.id.tv_ins_detail_follow).clickDelay(InspirationDetailMasterFollowTwoAltClickListener(this, data))
        }
      }
      // The avatar listener is attached whatever the follow status is.
      itemView.findViewById<ImageView>(R.id.iv_ins_detail_avatar).clickDelay(InspirationDetailMasterPersonalPageClickListener(this, data))

      //chat 按钮
      if (data.account_info.need_greet == 1) {
        itemView.findViewById<ImageView>(R.id.iv_ins_detail_chat).visibility = View.VISIBLE
        itemView.findViewById<ImageView>(R.id.iv_ins_detail_chat).clickDelay(InspirationDetailMasterHelloClickListener(this, data))
      } else {
        itemView.findViewById<ImageView>(R.id.iv_ins_detail_chat).visibility = View.GONE
      }

      //gift 按钮
      if (data.account_info.need_send_gift == 1) {
        itemView.findViewById<ImageView>(R.id.iv_ins_detail_gift).visibility = View.VISIBLE
        itemView.findViewById<ImageView>(R.id.iv_ins_detail_gift).clickDelay(InspirationDetailMasterGiftClickListener(this, data))
      } else {
        itemView.findViewById<ImageView>(R.id.iv_ins_detail_gift).visibility = View.GONE
      }
    }
  }

  //评论睁头
  inner class InspirationDetailDivViewHolder(itemView: View) :
    InspirationDetailViewHolder(itemView) {
    override fun <T> onBind(data: T, position: Int) {
      if (data !is String) return
      itemView.layoutParams.apply {
        (this as ViewGroup.MarginLayoutParams).marginStart = DensityUtil.dip2px(mContext, 20)
        marginEnd = DensityUtil.dip2px(mContext, 20)
        topMargin = DensityUtil.dip2px(mContext, 30)
      }
      itemView.findViewById<TextView>(R.id.ins_detail_div_text).text = data
      // The empty hint shows only when the adapter's comment list is empty; emptyString replaces
      // its default text only when it is non-empty.
      itemView.findViewById<TextView>(R.id.ins_detail_div_default).visibility =
        if (commentList.isEmpty()) View.VISIBLE
        else View.GONE
      if (!emptyString.isNullOrEmpty()) itemView.findViewById<TextView>(R.id.ins_detail_div_default).text =
        emptyString
      itemView.findViewById<TextView>(R.id.ins_detail_div_default).clickDelay(InspirationDetailDivOnBindClickListener(this))
    }
  }

  //普通评论
  inner class InspirationDetailCommentViewHolder(itemView: View) :
    InspirationDetailViewHolder(itemView) {
    override fun <T> onBind(data: T, position: Int) {
      if (data !is CommentItem) return
      // A top-level comment (reply_id "0") in the old detail gets 20dp side and top margins, and
      // the last one gets 80dp at the bottom. Example: 4 comments, position 6 gives 6 - 3 = 3,
      // which equals 4 - 1, so 80dp; the check uses a literal 3, not offset.
      if (data.reply_id == "0" && !isInsNew) {
        itemView.layoutParams.apply {
          (this as ViewGroup.MarginLayoutParams).marginStart =
            DensityUtil.dip2px(mContext, 20)
          marginEnd =
            DensityUtil.dip2px(mContext, 20)
          topMargin =
            DensityUtil.dip2px(mContext, 20)
          bottomMargin =
            DensityUtil.dip2px(
              mContext,
              if (position - 3 == commentList.size - 1) 80 else 20
            )
        }
      } else if (data.reply_id != "0") {
        itemView.layoutParams.apply {
          (this as ViewGroup.MarginLayoutParams).bottomMargin =
            DensityUtil.dip2px(mContext, 15)
        }
        itemView.findViewById<ImageView>(R.id.iv_comment_item_nice_icon).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tv_comment_item_nice_num).visibility = View.GONE
      }
      ImageUtil.showCircleImage(
        mContext,
        itemView.findViewById(R.id.iv_comment_content_avatar),
        data.avatar
      )
      itemView.findViewById<ImageView>(R.id.iv_comment_content_avatar).clickDelay(CommentProfileClick(this, data))
      itemView.findViewById<TextView>(R.id.tv_comment_content_name).text = data.nick_name
      // A reply that targets someone is shown as "回复 " plus that nickname, then ": " and the
      // content.
      if (data.to_reply_nick_name.isNotEmpty()){
        val replyText = StringBuilder()
          .append("回复 ")
          .append(data.to_reply_nick_name)
          .append(": ")
          .append(data.content)
        itemView.findViewById<TextView>(R.id.tv_comment_content_content).text = replyText
      } else itemView.findViewById<TextView>(R.id.tv_comment_content_content).text = data.content
      itemView.findViewById<TextView>(R.id.tv_comment_content_content).clickDelay(CommentReplyClick(this, data))
      itemView.findViewById<TextView>(R.id.tv_comment_content_time).text = data.time_text

      itemView.findViewById<ImageView>(R.id.iv_comment_content_more).clickDelay(CommentMoreClick(this, data))

      // like_status "0" shows the default icon with a like listener; any other value counts as
      // liked and gets the dislike listener.
      if (data.like_status == "0") {
        itemView.findViewById<ImageView>(R.id.iv_comment_item_nice_icon)
          .setImageResource(R.drawable.icon_nice_default)
        itemView.findViewById<ImageView>(R.id.iv_comment_item_nice_icon).clickDelay(CommentLikeClick(this, data))
      } else {
        itemView.findViewById<ImageView>(R.id.iv_comment_item_nice_icon)
          .setImageResource(R.drawable.icon_niced)
        itemView.findViewById<ImageView>(R.id.iv_comment_item_nice_icon).clickDelay(CommentDislikeClick(this, data))
      }

      when {
        // 1 to 9999 shows the raw number, 10000 and above uses the preformatted like_num_text, and
        // 0 clears the text; a negative count leaves the text unchanged.
        1 <= data.like_num && 9999 >= data.like_num -> itemView.findViewById<TextView>(R.id.tv_comment_item_nice_num)
          .text = data.like_num.toString()
        data.like_num >= 10000 -> itemView.findViewById<TextView>(R.id.tv_comment_item_nice_num).text =
          data.like_num_text
        data.like_num == 0 -> itemView.findViewById<TextView>(R.id.tv_comment_item_nice_num).text = ""
      }

      if (data.replies.isNullOrEmpty()) {
        itemView.findViewById<LinearLayout>(R.id.fl_sub_comment).visibility = View.GONE
      } else {
        itemView.findViewById<LinearLayout>(R.id.fl_sub_comment).visibility = View.VISIBLE
        itemView.findViewById<RecyclerView>(R.id.rv_sub_comment).layoutManager =
          object : LinearLayoutManager(mContext) {
            override fun canScrollVertically(): Boolean {
              return false
            }
          }
        // The child adapter uses offset 0, so every reply is a comment row. It shares emptyString,
        // funcReply and funcDelete, but likeFunc, mViewModel and isInsNew keep their defaults
        // there.
        val adapter = InspirationDetailAdapter(
          mContext,
          0,
          emptyString,
          funcReply
        ).apply {
          setData(data.replies)
          funcDelete = this@InspirationDetailAdapter.funcDelete
        }
        itemView.findViewById<RecyclerView>(R.id.rv_sub_comment).adapter = adapter
        // The load-more link needs more than 2 replies in total, more than are loaded, and the old
        // detail. Example: replies_count 5 with 2 loaded shows it; the count is formatted into
        // R.string.comment_more.
        if (data.replies_count > 2 && data.replies_count > data.replies.size && !isInsNew) {
          itemView.findViewById<TextView>(R.id.tv_sub_comment_more).visibility = View.VISIBLE
          itemView.findViewById<TextView>(R.id.tv_sub_comment_more).text =
            String.format(mContext.getString(R.string.comment_more), data.replies_count)
          itemView.findViewById<TextView>(R.id.tv_sub_comment_more)
            .clickDelay(ReplyLoadClick(this, data, adapter))

        } else itemView.findViewById<TextView>(R.id.tv_sub_comment_more).visibility = View.GONE
      }
    }

    /**
     * The dialog needs a BaseActivity's fragment manager; any other context returns without
     * showing anything.
     */
    internal fun showDialog(comment: CommentItem) {
      if (mContext !is BaseActivity) return
      val dialog = BottomDialog.create(mContext.supportFragmentManager)
      dialog.setViewListener(InspirationDetailCommentDialogListener(this, dialog, comment))
      dialog.setLayoutRes(R.layout.bottom_dialog_common)
      // Style 0 together with the full-screen no-title theme sets how the bottom dialog window
      // looks.
      dialog.setStyle(
        0,
        android.R.style.Theme_Black_NoTitleBar_Fullscreen
      )
      dialog.show()
    }
  }


}
