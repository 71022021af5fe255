/*
 * Renders a chat conversation in a RecyclerView, choosing each row's holder from the message's
 * showType ordinal: avatar bubbles for the user's own or the other side's messages, plain or
 * clickable notice rows, and an optional trailing footer. When isShowFooter is set and the list is
 * non-empty, one extra row is added after the last message. That row is bound with the last
 * message so the index stays in range. ChatAvatarHolder shows one content block per type: linked
 * text, an image loaded through Glide, order, goods or gift cards fetched through ChatModel, or a
 * hi-five icon with a looping scale animation. Fetch subscribers collect in a CompositeDisposable
 * until onDestroy clears them, and setData must run before the RecyclerView first asks for items
 * because messages is lateinit.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.framework.util.iconutils.FileUtil
import com.quanedex.framework.util.iconutils.ImageInfo
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.gift.GiftItemData
import com.quanedex.xiaozhuo.ui.im.message.Message.MessageStatus
import com.quanedex.xiaozhuo.ui.im.message.Message.MessageType
import com.quanedex.xiaozhuo.ui.mine.profileEdit.UserData
import com.quanedex.xiaozhuo.utils.params.PublicParams

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.ResourceSubscriber

import java.io.File

import kotlin.random.Random

class ChatAdapter(val context: Context) : RecyclerView.Adapter<ChatAdapter.ChatViewHolder>() {

    /**
     * Assigned only by setData; any adapter callback before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var messages: List<Message>
    private var random: Random = Random(System.currentTimeMillis())
    /**
     * The other participant; when set, its avatar and personal_link are applied to every incoming
     * bubble.
     */
    var mToUser: UserData? = null
    /**
     * Read both when counting rows and when sizing the footer, so changing it needs a notify call
     * to take effect.
     */
    var isShowFooter = true
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Sent as the store_type parameter of every goods lookup.
     */
    var storeType = "1"
    /**
     * Receives taps on both the hi-five icon and its reply text.
     */
    var onHiFiveClickListener:OnClickListener?=null

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        // Footer position: with 5 messages the footer sits at position 5 and is bound with
        // messages[4], because messages[5] would be out of range.
        if (isShowFooter && position == messages.size && !messages.isEmpty()) {
            holder.bindView(messages[position - 1], position)
        } else {
            holder.bindView(messages[position], position)
        }
    }

    override fun onViewRecycled(holder: ChatViewHolder) {
        (holder as? ChatAvatarHolder)?.cancelAnimation()
        super.onViewRecycled(holder)
    }

    /**
     * viewType is a MessageType ordinal from getItemViewType. Own and incoming messages share
     * ChatAvatarHolder and differ only in the mirrored layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        return when (viewType) {
            MessageType.TEXT_MINE.ordinal, MessageType.GOODS_MINE.ordinal, MessageType.IMAGE_MINE.ordinal,
            MessageType.ORDER_MINE.ordinal, MessageType.GIFT_MINE.ordinal, MessageType.HIFIVE_MINE.ordinal ->
                ChatAvatarHolder(layoutInflater.inflate(R.layout.chat_message_text_item_right, parent, false))
            MessageType.TEXT_OTHER.ordinal, MessageType.GOODS_OTHER.ordinal, MessageType.IMAGE_OTHER.ordinal,
            MessageType.ORDER_OTHER.ordinal, MessageType.GIFT_OTHER.ordinal, MessageType.HIFIVE_OTHER.ordinal ->
                ChatAvatarHolder(layoutInflater.inflate(R.layout.chat_message_text_item_left, parent, false))
            MessageType.REMIND.ordinal ->
                ChatRemindHolder(layoutInflater.inflate(R.layout.chat_message_item_remind, parent, false))
            // FOLD reuses the notice layout but gets the holder that makes its text tappable.
            MessageType.FOLD.ordinal ->
                ChatClickableRemindHolder(layoutInflater.inflate(R.layout.chat_message_item_remind, parent, false))
            MessageType.FOOTER.ordinal ->
                FooterViewHolder(layoutInflater.inflate(R.layout.hello_item_footer, parent, false))
            else ->
                ChatRemindHolder(layoutInflater.inflate(R.layout.chat_message_item_remind, parent, false))
        }
    }

    override fun getItemCount(): Int {
        // With 5 messages and the footer on, this returns 6. An empty list returns 0, so no footer
        // is shown.
        return if (isShowFooter && !messages.isEmpty()) {
            messages.size + 1
        } else {
            messages.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This check must match the one in onBindViewHolder so that the footer position is never
        // used to index messages.
        return if (isShowFooter && position == messages.size && !messages.isEmpty()) {
            Message.MessageType.FOOTER.ordinal
        } else
            messages[position].showType
    }

    var onItemAvatarClickListener: OnItemAvatarClickListener? = null

    interface OnItemAvatarClickListener {
        fun onAvatarClick(message: Message, view: View)
    }

    var onMessageClickListener: OnMessageClickListener? = null

    interface OnMessageClickListener {
        fun onMessageClick(message: Message, view: View)

        fun onPictureClick(message: Message, view: View, url: String)
    }

    var onMessageLongClickListener: OnMessageLongClickListener? = null

    interface OnMessageLongClickListener {
        fun onMessageLongClick(message: Message, view: View)
    }

    var onMessageErrorClickListener: OnMessageErrorClickListener? = null

    interface OnMessageErrorClickListener {
        fun onMessageErrorClick(message: Message, view: View)
    }

    interface OnClickListener {
        fun onClick(message: Message, view: View)
    }

    /**
     * Width is fixed at 140 dp and the height follows the bitmap's aspect ratio. If dip2px returns
     * 420, an 800×600 bitmap gets a height of 420*600/800 = 315 px, using truncating integer
     * division.
     */
    fun showImage(message: Message, mIvImage: ImageView, imageInfo: ImageInfo? = null, localPath: String? = null) {
        // imageInfo gives the URL that is loaded, and localPath is loaded when imageInfo is absent.
        val url = imageInfo?.image_middle ?: localPath
        // The tag records which url this view expects now, so the check in onResourceReady can
        // tell stale loads apart.
        mIvImage.tag=url
        val contextWidth = DensityUtil.dip2px(context, 140)
        // A SimpleTarget rather than into(mIvImage) is used so that the size can be computed from
        // the decoded bitmap before it is shown.
        Glide.with(context).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // the view may already be bound to another image
                if (mIvImage.tag != url) return
                val params = mIvImage.layoutParams
                params.width = contextWidth
                params.height = contextWidth * resource.height / resource.width
                mIvImage.layoutParams = params
                mIvImage.setImageBitmap(resource)
            }
        })
        mIvImage.clickDelay {
            // Reports image_original when imageInfo is given, otherwise localPath; the !! throws
            // if the chosen value is null.
            onMessageClickListener?.onPictureClick(message, mIvImage, if (imageInfo != null) imageInfo.image_original!! else localPath!!)
        }
    }

    inner class FooterViewHolder(view: View) : ChatViewHolder(view){
        override fun bindView(message: Message, position: Int) {
            val contentParent = itemView.findViewById<ConstraintLayout>(R.id.cl_footer_root)
            val params = contentParent.layoutParams
            // Changes the existing params object in place without reassigning it; the message
            // argument is not used.
            params.height = DensityUtil.dip2px(context, if (isShowFooter) 120 else 0)
        }
    }

    open inner class ChatViewHolder : RecyclerView.ViewHolder {
        protected val mTvTime: TextView

        @SuppressLint("SetTextI18n")
        open fun bindView(message: Message, position: Int) {
            val itemLayoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            // Only the last message gets a 20 dp bottom margin. The footer row's position equals
            // messages.size, so it gets 0.
            itemLayoutParams.bottomMargin = if (position == messages.size - 1) DensityUtil.dip2px(context, 20) else 0
            mTvTime.visibility = if (message.showTime) View.VISIBLE else View.GONE
            // An empty time text hides the label even when showTime is set.
            if (message.timeText.isNullOrEmpty()) {
                mTvTime.visibility = View.GONE
            }
            // The label text is replaced only when time is non-null, so a recycled row can keep
            // its previous text in the other case.
            if (message.time != null) {
                mTvTime.text = message.timeText
            }
        }

        constructor(view: View) : super(view) {
            mTvTime = itemView.findViewById<View>(R.id.tv_chat_item_time) as TextView
        }
    }

    inner class ChatRemindHolder(view: View) : ChatViewHolder(view) {
        private val mTvRemind: TextView

        override fun bindView(message: Message, position: Int) {
            super.bindView(message, position)
            // The same notice reads differently to each side: the sender sees from_text and the
            // receiver sees to_text.
            if (message.ext != null) mTvRemind.text = if (XiaoZhuoApplication.account.accountId == message.chatFrom) message.ext?.from_text else message.ext?.to_text
            if (message.ext == null) mTvRemind.text = message.content
        }

        init {
            mTvRemind = itemView.findViewById<View>(R.id.tv_chat_item_remind) as TextView
        }
    }

    inner class ChatClickableRemindHolder(view: View) : ChatViewHolder(view) {
        private val mTvRemind: TextView

        override fun bindView(message: Message, position: Int) {
            super.bindView(message, position)
            // The colour is set on every bind because this holder shares its layout with the plain
            // notice row.
            mTvRemind.setTextColor(context.resources.getColor(R.color.main_color))
            if (message.ext != null) {
                mTvRemind.text = if (XiaoZhuoApplication.account.accountId == message.chatFrom) message.ext?.from_text else message.ext?.to_text
                mTvRemind.clickDelay {
                    // Inside the clickDelay lambda, `this` is the view receiver, because
                    // onMessageClick takes a View.
                    onMessageClickListener?.onMessageClick(message, this)
                }
            }
            if (message.ext == null) {
                mTvRemind.text = message.content
                // Clearing the listener stops a recycled row from still firing the click of the
                // message it showed before.
                mTvRemind.setOnClickListener(null)
            }
        }

        init {
            mTvRemind = itemView.findViewById(R.id.tv_chat_item_remind)
        }
    }

    inner class ChatAvatarHolder(view: View) : ChatViewHolder(view) {

        /**
         * Lets code that holds only this holder, such as the fetch callbacks that receive it,
         * reach the enclosing adapter.
         */
        val adapter: ChatAdapter get() = this@ChatAdapter
        /**
         * Belongs to this holder. It is replaced on each hi-five bind and cancelled on rebind and
         * on recycle, so at most one infinite animation runs per view.
         */
        private var animatorSet: AnimatorSet? = null

        val mIvAvatar: ImageView
        val mTvContent: TextView = itemView.findViewById(R.id.tv_chat_item_content)
        val mIvImage: ImageView
        private val mGoodsIncludeView: CardView = itemView.findViewById(R.id.include_chat_item_goods)
        private val mOrderIncludeView: ConstraintLayout
        private val mGiftIncludeView: LinearLayout
        private val mHiFiveIncludeView: LinearLayoutCompat = itemView.findViewById(R.id.include_chat_item_hi_five)

        @SuppressLint("SetTextI18n")
        override fun bindView(message: Message, position: Int) {
            super.bindView(message, position)
            // Incoming bubbles use mToUser's avatar, and the message object is changed to carry
            // the other side's personal_link. If mToUser is null, the avatar is left as it was.
            if (mToUser != null && (message.showType == MessageType.TEXT_OTHER.ordinal || message.showType == MessageType.IMAGE_OTHER.ordinal || message.showType == MessageType.ORDER_OTHER.ordinal
                            || message.showType == MessageType.GOODS_OTHER.ordinal || message.showType == MessageType.GIFT_OTHER.ordinal || message.showType == MessageType.HIFIVE_OTHER.ordinal)) {
                ImageUtil.showCircleImage(context, mIvAvatar, mToUser!!.avatar)
                message.personalLink = mToUser!!.personal_link
            }
            if (message.showType == MessageType.TEXT_MINE.ordinal || message.showType == MessageType.IMAGE_MINE.ordinal || message.showType == MessageType.ORDER_MINE.ordinal
                    || message.showType == MessageType.GOODS_MINE.ordinal || message.showType == MessageType.GIFT_MINE.ordinal || message.showType == MessageType.HIFIVE_MINE.ordinal) {
                ImageUtil.showCircleImage(context, mIvAvatar, XiaoZhuoApplication.account.avatar)
            }
            // 点击头像
            mIvAvatar.setOnClickListener({ onItemAvatarClickListener?.onAvatarClick(message, itemView) })
            // 失败重试
            if (message.chatFrom == XiaoZhuoApplication.account.accountId) {
                // The retry view, progress bar and retry click are managed only for messages sent
                // by the current account. Other statuses fall through and leave both views as they
                // were.
                itemView.findViewById<View>(R.id.view_chat_item_error).setOnClickListener { onMessageErrorClickListener?.onMessageErrorClick(message, itemView) }
                when (message.status) {
                    MessageStatus.SENDING -> {
                        itemView.findViewById<View>(R.id.view_chat_item_error).visibility = View.GONE
                        itemView.findViewById<ProgressBar>(R.id.progress_chat_item).visibility = View.VISIBLE
                    }
                    MessageStatus.FAILD -> {
                        itemView.findViewById<View>(R.id.view_chat_item_error).visibility = View.VISIBLE
                        itemView.findViewById<ProgressBar>(R.id.progress_chat_item).visibility = View.GONE
                    }
                    MessageStatus.SUCCESS -> {
                        itemView.findViewById<View>(R.id.view_chat_item_error).visibility = View.GONE
                        itemView.findViewById<ProgressBar>(R.id.progress_chat_item).visibility = View.GONE
                    }
                    else -> {
                    }
                }
            }
            if (message.showType == MessageType.IMAGE_MINE.ordinal || message.showType == MessageType.IMAGE_OTHER.ordinal) {
                // goneAll runs first in every content branch so that a recycled holder never shows
                // the previous message's block next to the new one.
                goneAll()
                // The grey placeholder replaces the previous bitmap at once while the new one
                // loads.
                mIvImage.setImageResource(R.color.common_666666)
                mIvImage.visibility = View.VISIBLE
                if (message.ext != null && message.ext!!.type != null) {
                    // "image_path" means a local file shown directly; "image" with an image_id
                    // uses cached imageInfo or requests it.
                    if (message.ext!!.type == "image_path") {
                        showImage(message, mIvImage, localPath = message.ext!!.image_path!!)
                        // Registered after showImage, which also registers a picture click, so
                        // this is the handler set last for local images.
                        mIvImage.clickDelay {
                            onMessageClickListener?.onPictureClick(message, mIvImage, message.ext!!.image_path!!)
                        }
                    } else if (message.ext!!.type == "image" && message.ext!!.image_id != null) {
                        if (message.ext!!.imageInfo != null) {
                            showImage(message, mIvImage, imageInfo = message.ext!!.imageInfo)
                        } else {
                            val paramsMap = PublicParams.getParamsMap()
                            paramsMap["image_id"] = message.ext!!.image_id!!
                            // The callback gets the holder and the message, so the result can be
                            // tied back to this row.
                            FileUtil.downloadIconByIds(paramsMap, ChatAvatarHolderImageInfoCallBack(this, message))
                        }
                    }
                }
            } else if (message.showType == MessageType.ORDER_MINE.ordinal || message.showType == MessageType.ORDER_OTHER.ordinal) {
                goneAll()
                mOrderIncludeView.visibility = View.VISIBLE
                if (message.ext != null && message.ext!!.type != null) {
                    if (message.ext!!.type == "order" && message.ext!!.item_id != null) {
                        if (message.ext!!.orderData != null) {
                            showOrder(message.ext!!.orderData!!)
                        } else {
                            val paramsMap = PublicParams.getParamsMap()
                            paramsMap.put("item_id", message.ext!!.item_id!!)
                            // item_type and pay_id are optional and sent only when present.
                            if (message.ext!!.item_type != null) paramsMap["item_type"] = message.ext!!.item_type!!
                            if (message.ext!!.pay_id != null) paramsMap["pay_id"] = message.ext!!.pay_id!!
                            // makeRequest keeps the returned subscriber so that onDestroy can
                            // dispose it if the request is still pending.
                            makeRequest(ModelManager.getModel(ChatModel::class.java).getOrdersByIds(paramsMap, ChatAvatarHolderOrderCallBack(this, message)))
                        }
                    }
                }
            } else if (message.showType == MessageType.GOODS_MINE.ordinal || message.showType == MessageType.GOODS_OTHER.ordinal) {
                goneAll()
                mGoodsIncludeView.visibility = View.VISIBLE
                if (message.ext != null && message.ext!!.type != null) {
                    // The goods card is filled only for type "goods" with a goods_id; otherwise it
                    // stays visible with whatever it showed before.
                    if (message.ext!!.type == "goods" && message.ext!!.goods_id!=null) {
                        if (message.ext!!.goodsData != null) {
                            showGoods(message.ext!!.goodsData!!)
                        } else {
                            val paramsMap = PublicParams.getParamsMap()
                            paramsMap.put("goods_id", message.ext!!.goods_id!!)
                            if (message.ext!!.higo_goods != null) paramsMap.put("higo_goods", message.ext!!.higo_goods!!)
                            paramsMap.put("store_type", storeType)
                            makeRequest(ModelManager.getModel(ChatModel::class.java).getGoodsByIds(paramsMap, ChatAvatarHolderGoodsCallBack(this, message)))
                        }
                    }
                }
            } else if (message.showType == MessageType.GIFT_MINE.ordinal || message.showType == MessageType.GIFT_OTHER.ordinal) {
                goneAll()
                mGiftIncludeView.visibility = View.VISIBLE
                // Unlike the other card branches, this one does not check ext.type and uses
                // gift_id directly as coupon_id.
                if (message.ext != null) {
                    if (message.ext!!.giftItemData != null) {
                        showGift(message.ext!!.giftItemData!!)
                    } else {
                        val paramsMap = PublicParams.getParamsMap()
                        paramsMap.put("coupon_id", message.ext!!.gift_id.toString())
                        makeRequest(ModelManager.getModel(ChatModel::class.java).getGiftsByIds(paramsMap, ChatAvatarHolderGiftCallBack(this, message)))
                    }
                }
            } else if (message.showType == MessageType.HIFIVE_MINE.ordinal || message.showType == MessageType.HIFIVE_OTHER.ordinal) {
                goneAll()
                mHiFiveIncludeView.visibility = View.VISIBLE
                val mIvHiFive = itemView.findViewById<ImageView>(R.id.iv_chat_item_hi_five)
                val mTvHiFiveBack = itemView.findViewById<TextView>(R.id.tv_chat_item_hi_five_back)
                if (message.ext != null) {
                    val ext = message.ext
                    // The pulse runs only on the other side's hi-five and only while a reply is
                    // still allowed.
                    if(ext!!.can_five_back && message.showType == MessageType.HIFIVE_OTHER.ordinal){
                        // There are 8 keyframes over 1500 ms, which gives 7 steps of about 214 ms
                        // each: two pulses to 1.2 in the first ~857 ms, then a hold at 1 for the
                        // rest before the loop restarts.
                        val animScaleX = ObjectAnimator.ofFloat(mIvHiFive, "scaleX",1f,1.2f,1f,1.2f,1f,1f,1f,1f)
                        animScaleX.repeatMode = ValueAnimator.RESTART
                        animScaleX.repeatCount = ValueAnimator.INFINITE
                        val animScaleY = ObjectAnimator.ofFloat(mIvHiFive, "scaleY", 1f,1.2f,1f,1.2f,1f,1f,1f,1f)
                        animScaleY.repeatMode = ValueAnimator.RESTART
                        animScaleY.repeatCount = ValueAnimator.INFINITE
                        // The previous set is cancelled before it is replaced; otherwise its
                        // infinite animators would keep running on this view with no reference
                        // left.
                        animatorSet?.cancel()
                        animatorSet = AnimatorSet()
                        animatorSet?.play(animScaleX)?.with(animScaleY)
                        // The duration set on the AnimatorSet overrides that of both child
                        // animators, so X and Y stay in step.
                        animatorSet?.setDuration(1500)?.start()
                    }else{
                        animatorSet?.cancel()
                    }
                    ImageUtil.showImageView(context, mIvHiFive, message.ext!!.icon)
                    // The reply text depends only on can_five_back, on either side of the
                    // conversation.
                    if (ext.can_five_back)  {
                        mTvHiFiveBack.text = ext.icon_desc
                        mTvHiFiveBack.visibility = View.VISIBLE
                    }else{
                        mTvHiFiveBack.visibility = View.GONE
                    }
                    // The reply text and the icon are bound to the same listener, so either tap
                    // reports the same message.
                    mTvHiFiveBack.clickDelay {
                        onHiFiveClickListener?.onClick(message,this)
                    }
                    mIvHiFive.clickDelay {
                        onHiFiveClickListener?.onClick(message,this)
                    }
                }
            } else {
                goneAll()
                mTvContent.visibility = View.VISIBLE
                val content = message.content
                // The pattern matches web-style addresses with or without a scheme, but characters
                // in the CJK range U+4E00–U+9FA5 are excluded from the path part.
                val urlRegex = Regex("(((https|http|ftp)?://)?([a-z0-9]+[.])|(www.))\\w+[.|/]([a-z0-9]*)?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]*+|/?)")
                // find returns only the first match, so at most one address per message becomes a
                // link.
                val urlResult = urlRegex.find(content)
                val builder = SpannableStringBuilder(content)
                // Drops any spans copied from content so that only the spans added below remain.
                builder.clearSpans()
                // groupValues holds the whole match first and then each group, with an empty
                // string for a group that did not match. Each value is spanned at its first
                // occurrence in content.
                urlResult?.groupValues?.forEach {
                    val myURLSpan = object : URLSpan(it) {
                        override fun onClick(widget: View) {
                            // The tap is reported to onMessageClickListener instead of letting
                            // URLSpan open the address itself.
                            onMessageClickListener?.onMessageClick(message, widget)
                        }
                    }
                    builder.setSpan(myURLSpan, content.indexOf(it), content.indexOf(it)+it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                mTvContent.text = builder
                // Without LinkMovementMethod the URL spans would show but would not receive taps.
                mTvContent.movementMethod=LinkMovementMethod.getInstance()
                mTvContent.setOnClickListener { onMessageClickListener?.onMessageClick(message, itemView) }
                mTvContent.setOnLongClickListener {
                    onMessageLongClickListener?.onMessageLongClick(message, itemView)
                    // Returning false leaves the long press unconsumed.
                    false
                }
            }
        }

        @SuppressLint("SetTextI18n")
        fun showOrder(orderData: OrderData) {
            itemView.findViewById<TextView>(R.id.tv_chat_item_order_id).text = String.format(context.getString(R.string.order_id), orderData.order_id)
            itemView.findViewById<TextView>(R.id.tv_chat_item_order_time).text = orderData.order_date
            ImageUtil.showImageView(context, itemView.findViewById(R.id.tv_chat_item_order_pic), orderData.sku_image_info.image_middle)
            itemView.findViewById<TextView>(R.id.tv_chat_item_order_title).text = orderData.goods_name
            val skuBuilder = StringBuilder()
            // Joins the SKU properties with three spaces and no trailing separator, so ["red",
            // "XL"] becomes "red   XL".
            for (i in 0 until orderData.sku_props_list.size) {
                skuBuilder.append(orderData.sku_props_list[i])
                if (i!=orderData.sku_props_list.size-1){
                    skuBuilder.append("   ")
                }
            }
            itemView.findViewById<TextView>(R.id.tv_chat_item_order_sku).text = skuBuilder
            itemView.findViewById<TextView>(R.id.tv_chat_item_order_amount).text = String.format(context.getString(R.string.amount), orderData.sku_final_price)
            itemView.findViewById<TextView>(R.id.tv_chat_item_order_count).text = orderData.shopping_quantity.toString()
            itemView.findViewById<TextView>(R.id.tv_chat_item_order_status).text = orderData.order_status_text
            mOrderIncludeView.clickDelay {
            }
        }

        @SuppressLint("SetTextI18n")
        fun showGoods(goodsData: GoodsData) {
            ImageUtil.showImageView(context, itemView.findViewById(R.id.iv_chat_item_goods_pic), goodsData.main_image.image_middle)
            itemView.findViewById<TextView>(R.id.tv_chat_item_goods_title).text = goodsData.goods_name
            itemView.findViewById<TextView>(R.id.tv_chat_item_goods_price).text = String.format(context.getString(R.string.amount), goodsData.goods_price)
            // The inventory line is shown only when show_goods_repertory equals 1; its text is set
            // either way.
            itemView.findViewById<TextView>(R.id.tv_chat_item_goods_inventory).visibility = if (goodsData.show_goods_repertory == 1) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tv_chat_item_goods_inventory).text = goodsData.goods_repertory_text
            mGoodsIncludeView.clickDelay(ChatAvatarHolderGoodsClick(this, goodsData))
        }

        fun showGift(gift: GiftItemData) {
            itemView.findViewById<TextView>(R.id.tv_chat_item_gift_title).text = gift.gift_text
            itemView.findViewById<TextView>(R.id.tv_chat_item_gift_value).text = gift.end_date_text
            ImageUtil.showImageView(context, itemView.findViewById(R.id.iv_chat_item_gift), gift.coupon_image_info.image_middle)
            itemView.findViewById<TextView>(R.id.tv_chat_item_gift_name).text = gift.coupon_name
            itemView.findViewById<TextView>(R.id.tv_chat_item_gift_info).text = gift.coupon_desc
        }

        /**
         * Hides the text, image, goods, order and gift blocks so that the branch in bindView can
         * show just its own.
         */
        private fun goneAll() {
            mTvContent.visibility = View.GONE
            mIvImage.visibility = View.GONE
            mGoodsIncludeView.visibility = View.GONE
            mOrderIncludeView.visibility = View.GONE
            mGiftIncludeView.visibility = View.GONE
        }

        /**
         * These lookups assume both bubble layouts contain every id; findViewById returns null
         * otherwise, and the non-null fields would then throw.
         */
        init {
            mIvImage = itemView.findViewById(R.id.iv_chat_item_pic)
            mIvAvatar = itemView.findViewById(R.id.iv_chat_item_avatar)
            mOrderIncludeView = itemView.findViewById(R.id.include_chat_item_order)
            mGiftIncludeView = itemView.findViewById(R.id.include_chat_item_gift)
        }

        fun cancelAnimation() {
            // Called from onViewRecycled so that an infinite hi-five pulse stops when the row
            // leaves the screen.
            animatorSet?.cancel()
        }
    }


    /**
     * 展示确认对话框
     *
     * @param title         标题
     * @param content       内容
     * @param confirmAction 确定时候的操作
     */
    fun showConfirmDialog(title: String, content: String?, cancelString: String, confirmString: String, confirmAction: (() -> Unit)?) {
            // The dialog is declared before it is built so the button lambdas can capture it. It
            // is still null until build returns, and the safe calls allow for that.
            var dialog: CommonDialog? = null
            dialog = CommonDialog
                    .Builder(context
                    )
                    .title(title, context.resources.getColor(R.color.common_333333), true)
                    .content(content, context.resources.getColor(R.color.common_333333))
                    .leftBtn(cancelString, context.resources.getColor(R.color.common_666666), context.resources.getColor(R.color.white), {
                        dialog?.dismiss()
                    }).rightBtn(confirmString, context.resources.getColor(R.color.main_color), context.resources.getColor(R.color.white), {
                        // The confirm action runs before the dialog is dismissed.
                        confirmAction?.invoke()
                        dialog?.dismiss()
                    }).build()
            dialog?.show()
    }

    fun onDestroy() {
        // clear disposes every pending request but keeps the container usable, so later
        // makeRequest calls still work.
        mCompositeDisposable?.clear()
    }

    /**
     * The container is created lazily on the first request, so onDestroy does nothing if no card
     * was ever fetched.
     */
    protected fun <T> makeRequest(resourceSubscriber: ResourceSubscriber<T>) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable!!.add(resourceSubscriber)
    }


    fun setData(messages: List<Message>) {
        // Stores the caller's list reference without a notify call; the caller must notify the
        // adapter after changing it.
        this.messages = messages
    }

    fun setMessageLongClickListener(onMessageLongClickListener: OnMessageLongClickListener) {
        this.onMessageLongClickListener = onMessageLongClickListener
    }

    fun setMessageClickListener(onMessageClickListener: OnMessageClickListener) {
        this.onMessageClickListener = onMessageClickListener
    }

    fun setMessageErrorClickListener(onMessageErrorClickListener: OnMessageErrorClickListener) {
        this.onMessageErrorClickListener = onMessageErrorClickListener
    }

    fun setItemAvatarClickListener(onItemAvatarClickListener: OnItemAvatarClickListener) {
        this.onItemAvatarClickListener = onItemAvatarClickListener
    }

}
