/*
 * Shows a bottom comment panel for one item, loads its comments through CommentViewModel, and lets
 * the user post a new comment or reply to a chosen one. The open method starts the Activity for a
 * result, and initPage reads the item id and type, fires the first request and subscribes to the
 * view model's LiveData. Each comment list goes to showComments, which builds or updates the
 * adapter and, on the first list only, attaches the panel and its listeners. A mask tap, the close
 * icon or Back slides the panel out, and the end of that slide finishes with RESULT_OK.
 */
package com.quanedex.xiaozhuo.ui.inspiration.comment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.inspiration.DeleteCommentEvent
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.InspirationDetailAdapter
import com.quanedex.xiaozhuo.utils.TextWatcherImpl
import org.greenrobot.eventbus.EventBus

class CommentActivity : BaseActivity() {
    /**
     * Assigned in initPage; since it is lateinit, any read before that, including through
     * getLifecycleObserver, throws.
     */
    private lateinit var mViewModel: CommentViewModel

    /**
     * Stays null until the first list reaches showComments, which uses that null to tell the first
     * load from later ones.
     */
    private var mAdapter: InspirationDetailAdapter? = null
    /**
     * The comment tapped for a reply; while non-null, send posts a reply instead of a top-level
     * comment, and each successful creation clears it.
     */
    private var mComment: CommentItem? = null

    //返回动画初始化
    private lateinit var moveInAni: TranslateAnimation
    private lateinit var moveOutAni: TranslateAnimation
    /**
     * Set when the slide-out starts and never reset, so every dismiss path can start that
     * animation only once.
     */
    private var isAnimation = false
    private val kAniDuration = 300L //动画时间
    /**
     * Becomes true once the panel is attached and its one-time listeners are registered, so later
     * showComments calls skip those steps.
     */
    private var b = false

    /**
     * Stays empty if the intent has no item id; every requestComments call passes it unchanged.
     */
    private var itemId = ""
    /**
     * Read as an Int, 0 when absent, but handed to the view model as its decimal string.
     */
    private var commentType = 0

    /**
     * Inflated without attaching (last argument false); the root frame only supplies layout params
     * until showComments adds the view to it.
     */
    private val view by lazy {
        LayoutInflater.from(this@CommentActivity).inflate(
            R.layout.layout_video_comment_dialog,
            findViewById(R.id.fl_comment_dialog_root_view),
            false
        )
    }

    override fun getViewPage(): Int {
        return R.layout.activity_comment
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun initPage() {
        isFullScreen = false
        hideSoftInputOutsideEditText()
        mViewModel = ViewModelProvider(
            this@CommentActivity,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(CommentViewModel::class.java)
        intent.getStringExtra(ITEM_ID)?.let {
            itemId = it
        }
        commentType = intent.getIntExtra(COMMENT_TYPE, 0)
        // Starts one full own height below its place (Y from 1 to 0, relative to self), so the
        // panel rises from the bottom over 300 ms.
        moveInAni =
            TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f
            )
        moveInAni.duration = kAniDuration
        // The reverse path: from its place down by its own height.
        moveOutAni =
            TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f
            )
        moveOutAni.duration = kAniDuration
        // Sent before the observers below are registered; LiveData hands the latest value to an
        // observer when it becomes active, so an early result is still shown.
        mViewModel.requestComments(true, itemId, commentType.toString())

        moveOutAni.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            // Finishing here lets the panel visibly leave before the Activity closes without a
            // window transition.
            override fun onAnimationEnd(animation: Animation?) {
                isAnimation = true
                finishThis()
                view.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })

        mViewModel.commentList.observe(this@CommentActivity, Observer<List<CommentItem>> {
            this@CommentActivity.showComments(it)
        })
        mViewModel.toastString.observe(this@CommentActivity, Observer<String> {
            ToastUtil.show(this@CommentActivity, it)
        })

        // Any emitted value counts as success: an EventBus event is posted, the reply target is
        // dropped and the input emptied.
        mViewModel.createSuccessIsComment.observe(
            this@CommentActivity,
            Observer<Boolean> {
                EventBus.getDefault().post(DeleteCommentEvent("create", ""))
                mComment = null
                val edit = view.findViewById<EditText>(
                    R.id.et_comment_input
                )
                edit.text.clear()
            })

        mViewModel.top.observe(this@CommentActivity, Observer<Boolean> {
            if (it) {
                view.findViewById<RecyclerView>(R.id.rv_video_comment).scrollToPosition(0)
            }
        })

        // 拦截弹窗自身的点击，避免穿透到遮罩
        view.clickDelay {
        }

        findViewById<View>(R.id.view_comment_dialog_mask).setOnClickListener {
            if (isAnimation.not()) {
                view.startAnimation(moveOutAni)
                isAnimation = true
            }
        }
    }


    /**
     * Runs for every commentList value. It first stops both the refresh and the load-more
     * indicators, then builds or updates the list.
     */
    fun showComments(comments: List<CommentItem>) {
        view.findViewById<SmartRefreshLayout>(R.id.comment_swiperefresh).finishLoadMore()
        view.findViewById<SmartRefreshLayout>(R.id.comment_swiperefresh).finishRefresh()
        // The empty placeholder text is set only on the first emission, when the adapter is
        // created; its visibility follows every list.
        if (mAdapter == null) {
            if (mViewModel.commentEmptyText.isNullOrEmpty().not()) {
                view.findViewById<TextView>(R.id.home_video_comment_div_default).text =
                    mViewModel.commentEmptyText
            }
            if (comments.isNotEmpty()
            ) {
                view.findViewById<TextView>(R.id.home_video_comment_div_default).visibility =
                    View.GONE
            } else {
                view.findViewById<TextView>(R.id.home_video_comment_div_default).visibility =
                    View.VISIBLE
            }
            // The adapter's click callback picks the comment the next send will reply to.
            mAdapter = InspirationDetailAdapter(this) {
                // 选中要回复的评论
                mComment = it
            }
            mAdapter!!.mViewModel = mViewModel
            mAdapter!!.funcDelete = {
                mViewModel.deleteComment(it.id)
            }
            mAdapter!!.isHomeVideo(true)
            mAdapter!!.setData(comments)
            view.findViewById<RecyclerView>(R.id.rv_video_comment).layoutManager =
                LinearLayoutManager(this@CommentActivity)
            view.findViewById<RecyclerView>(R.id.rv_video_comment).adapter = mAdapter
        } else {
            view.findViewById<TextView>(R.id.home_video_comment_div_default).visibility =
                if (comments.isNotEmpty()) View.GONE else View.VISIBLE
            mAdapter!!.setData(comments)
            mAdapter!!.notifyDataSetChanged()
        }

        // Pull-up asks for the next page with refresh false, and pull-down reloads from the start
        // with true; both reuse the intent's id and type.
        view.findViewById<SmartRefreshLayout>(R.id.comment_swiperefresh)
            .setOnLoadMoreListener {
                mViewModel.requestComments(false, itemId, commentType.toString())
            }
        view.findViewById<SmartRefreshLayout>(R.id.comment_swiperefresh).setOnRefreshListener {
            mViewModel.requestComments(true, itemId, commentType.toString())
        }

        // Send stays enabled only while the input holds at least one character. This watcher is
        // added only on the first call, while b is still false.
        if (b.not()) view.findViewById<EditText>(R.id.et_comment_input).addTextChangedListener(object : TextWatcherImpl(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                view.findViewById<TextView>(R.id.tv_comment_send).setEnabled(s != null && s.length > 0);
            }
        })
        view.findViewById<TextView>(R.id.tv_comment_send).clickDelay {
            // A top-level comment (reply_id "0") becomes the parent, and no reply target is sent.
            // A nested one sends its reply_id as parent and its own id as target. For example,
            // tapping reply 42 under comment 7 sends 7 and 42.
            if (mComment != null) {
                //回复评论
                mViewModel.createComment(
                    mViewModel.topicId,
                    view.findViewById<EditText>(R.id.et_comment_input).text.toString(),
                    commentType.toString(),
                    if (mComment!!.reply_id == "0") mComment!!.id else mComment!!.reply_id,
                    if (mComment!!.reply_id == "0") null else mComment!!.id
                )
            } else {
                //点击灵感详情评论
                mViewModel.createComment(
                    mViewModel.topicId,
                    view.findViewById<EditText>(R.id.et_comment_input).text.toString(),
                    commentType.toString()
                )
            }
        }

        // Detects the soft keyboard from the visible frame: more than 15% of root height below
        // r.bottom counts as open and shows the mask, otherwise the mask hides. For example, a
        // root of 2000 px with r.bottom 1200 gives 800, above 300, so open. Added only once.
        if (b.not()) view.viewTreeObserver
            .addOnGlobalLayoutListener {
                val r = Rect()
                view.getWindowVisibleDisplayFrame(r)
                val screenHeight: Int = view.getRootView().getHeight()
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                val keypadHeight: Int = screenHeight - r.bottom
                if (keypadHeight > screenHeight * 0.15) {
                    // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    if (findViewById<View>(R.id.view_comment_dialog_mask).visibility == View.GONE) {
                        findViewById<View>(R.id.view_comment_dialog_mask).visibility =
                            View.VISIBLE
                    }
                } else {
                    if (findViewById<View>(R.id.view_comment_dialog_mask).visibility == View.VISIBLE) {
                        findViewById<View>(R.id.view_comment_dialog_mask).visibility =
                            View.GONE
                    }
                    // keyboard is closed
                }
            }

        // The close icon uses the same one-time slide-out as the mask and Back.
        view.findViewById<ImageView>(R.id.iv_video_comment_dialog_close).clickDelay {
            if (isAnimation.not()) {
                view.startAnimation(moveOutAni)
                isAnimation = true
            }
        }

        // On the first list only, the panel is added full width and content height at the bottom
        // of the root frame, then slides in.
        if (b.not()) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.BOTTOM
            findViewById<FrameLayout>(R.id.fl_comment_dialog_root_view).addView(view, params)
            view.startAnimation(moveInAni)
            view.visibility = View.VISIBLE
            b = true
        }
    }

    /**
     * Back slides the panel out while it is attached and visible; otherwise the default Back
     * handling runs.
     */
    override fun onBackPressed() {
        if (findViewById<FrameLayout>(R.id.fl_comment_dialog_root_view) != null
            && findViewById<FrameLayout>(R.id.fl_comment_dialog_root_view).childCount > 0
            && view.visibility == View.VISIBLE
        ) {
            if (isAnimation.not()) {
                view.startAnimation(moveOutAni)
                isAnimation = true
            }
        } else
            super.onBackPressed()
    }

    /**
     * Returns RESULT_OK with an empty Intent and drops the exit animation, since the panel has
     * already slid away.
     */
    fun finishThis() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
        overridePendingTransition(0, 0)
    }

    companion object {

        private const val ITEM_ID: String = "item_id"
        private const val COMMENT_TYPE: String = "comment_type"
        const val REQUEST_CODE_COMMENT: Int = 70
        /**
         * The context is cast to AppCompatActivity, so any other context throws. The caller gets
         * the result under REQUEST_CODE_COMMENT (70), and the zero transition leaves only the
         * panel's own slide-in visible.
         */
        fun open(context: Context, itemId: String, commentType: Int) {
            Intent(context, CommentActivity::class.java).apply {
                putExtra(ITEM_ID, itemId)
                putExtra(COMMENT_TYPE, commentType)
            }.let {
                (context as AppCompatActivity).startActivityForResult(it, REQUEST_CODE_COMMENT)
                context.overridePendingTransition(0, 0)
            }
        }

    }

}
