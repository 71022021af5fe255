/*
 * Shows a bottom-anchored comment input panel as a separate activity that opens and closes with no
 * transition animation. The companion open() packs the target ids, a hint, a pass-through handle
 * param and a comment type into the intent, and initPage reads them back. initPage also attaches
 * the inflated panel to the root frame, focuses the input and raises the soft keyboard after a
 * short delay. Send hands the ids and text to SendCommentViewModel.createComment. When its
 * commentId LiveData emits, the text, the new id and handle_param are posted on EventBus and the
 * activity closes; tapping the mask or pressing back also closes it.
 */
package com.quanedex.xiaozhuo.ui.inspiration.comment

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.InspirationDetailAdapter
import com.quanedex.xiaozhuo.utils.SoftKeyboardUtils
import com.quanedex.xiaozhuo.utils.TextWatcherImpl
import kotlinx.android.synthetic.main.activity_comment.*
import kotlinx.android.synthetic.main.layout_send_comment_dialog.view.*
import org.greenrobot.eventbus.EventBus

/**
 * 说明：评论弹框。
 */
class SendCommentActivity : BaseActivity() {
    /**
     * Assigned only in initPage, and getLifecycleObserver returns it, so reading either before
     * initPage throws the lateinit exception.
     */
    private lateinit var mViewModel: SendCommentViewModel
    private var mComment: CommentItem? = null

    /**
     * Inflated against the root frame only to get its layout params; attachToRoot is false, so
     * nothing appears until initPage adds it. Being lazy, the first access must come after the
     * content view holding fl_comment_dialog_root_view is set.
     */
    val view by lazy {
        LayoutInflater.from(this).inflate(
            R.layout.layout_send_comment_dialog,
            fl_comment_dialog_root_view,
            false
        )
    }

    // 作品ID
    private var relation_id = ""

    // 回复评论ID
    private var reply_id = ""

    // 被回复ID
    private var to_reply_id = ""

    // placeholder
    private var placeholder: String = ""

    /**
     * Never sent to the server; it is only echoed back in CommentHandleRefreshEvent so the
     * receiver can tell which comment action the result belongs to.
     */
    private var handle_param: String = ""

    override fun getLifecycleObserver(): LifecycleObserver = mViewModel

    private var mAdapter: InspirationDetailAdapter? = null

    /**
     * Stays 0 when the extra is absent and is sent to createComment as its decimal string, for
     * example "0".
     */
    private var comment_type = 0


    /**
     * Back closes without animation only once the panel is attached and visible; otherwise it
     * falls through to the default handling.
     */
    override fun onBackPressed() {
        if (fl_comment_dialog_root_view != null) {
            if (fl_comment_dialog_root_view.childCount > 0) {
                if (view.visibility == View.VISIBLE) {
                    finishThis()
                    return
                }
            }
        }
        super.onBackPressed()
    }

    override fun initPage() {
        mRootView = fl_comment_dialog_root_view
        mFloatingView = view
        isFullScreen = false

        hideSoftInputOutsideEditText()
        mViewModel =
            ViewModelProvider(
                this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            ).get(
                SendCommentViewModel::class.java
            )

        // A missing extra leaves the matching field at its empty-string default, which is then
        // sent as is.
        intent.getStringExtra(
            RELATION_ID
        )?.let {
            relation_id = it
        }

        intent.getStringExtra(
            REPLY_ID
        )?.let {
            reply_id = it
        }


        intent.getStringExtra(
            TO_REPLY_ID
        )?.let {
            to_reply_id = it
        }




        intent.getStringExtra(
            PLACEHOLDER
        )?.let {
            placeholder = it
        }


        intent.getStringExtra(
            HANDLE_PARAM
        )?.let {
            handle_param = it
        }
        comment_type = intent.getIntExtra(
            COMMENT_TYPE, 0
        )

        // The text is read from the input when the id arrives, not when send was pressed, so it
        // reflects whatever the field holds at that moment.
        mViewModel.commentId.observe(this, Observer {
            EventBus.getDefault().post(
                CommentHandleRefreshEvent(
                    view.et_comment_input_send.text.toString(),
                    it,
                    handle_param
                )
            )
            finishThis()
        })


        mViewModel.toastString.observe(this, Observer {
            ToastUtil.show(this, it)
        })





        view.clickDelay({

        })



        view_comment_dialog_mask.setOnClickListener {
            finishThis()
        }

        // Guards against adding the panel a second time, which addView rejects with an
        // IllegalStateException because the view already has a parent.
        if (!isViewAdded) {
            val params =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            params.gravity = Gravity.BOTTOM
            fl_comment_dialog_root_view.addView(
                view,
                params
            )

            view.visibility =
                View.VISIBLE
            isViewAdded =
                true
        }

        view.et_comment_input_send.requestFocus()
        var textProvide = ""
        // The hint is replaced only for a non-empty placeholder; otherwise the layout's own hint
        // stays.
        if (!TextUtils.isEmpty(placeholder)) {
            textProvide = placeholder

            view.et_comment_input_send.hint = textProvide
        }

        // The 100 ms delay lets the window gain focus first. toggleSoftInput flips the keyboard's
        // state, so this shows it only because it is hidden at that point.
        view.et_comment_input_send.postDelayed({
            view.et_comment_input_send.requestFocus()
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
                0,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }, 100)



        view.et_comment_input_send.addTextChangedListener(
            object : TextWatcherImpl() {
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Any character, whitespace included, enables send; clearing the field
                    // disables it again.
                    view.tv_comment_send.isEnabled = s != null && s.isNotEmpty()
                }
            })

        view.tv_comment_send.clickDelay({

            // Empty reply_id and to_reply_id are passed unchanged when the intent had none.
            mViewModel.createComment(
                relation_id
                , view.et_comment_input_send.text.toString()
                , comment_type.toString()
                , reply_id
                , to_reply_id
            )

        })


        // Runs on every layout pass of the panel. After 100 ms it clears the input's focus if the
        // keyboard is no longer shown, so dismissing the keyboard also drops the cursor.
        view.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.postDelayed({
                    if (!SoftKeyboardUtils.isSoftShowing(
                            this@SendCommentActivity,
                            fl_comment_dialog_root_view
                        )
                    ) {
                        view.et_comment_input_send.clearFocus()
                    }
                }, 100)
            }
        })
    }

    private var isAnimation = false


    private var isViewAdded = false

    override fun getViewPage(): Int
        = R.layout.activity_comment

    /**
     * overridePendingTransition(0, 0) must follow finish() directly to suppress the exit
     * animation.
     */
    private fun finishThis() {
        finish()
        overridePendingTransition(0, 0)
    }


    companion object {
        private const val TO_REPLY_ID: String = "to_reply_id"


        private const val RELATION_ID: String = "relation_id"
        private const val REPLY_ID: String = "reply_id"
        private const val PLACEHOLDER: String = "placeholder"
        private const val HANDLE_PARAM: String = "handle_param"
        private const val COMMENT_TYPE: String = "comment_type"

        /**
         * The context is cast to AppCompatActivity, so callers must pass an activity; any other
         * context throws ClassCastException.
         */
        fun open(
            context: Context,
            relation_id: String,
            reply_id: String, to_reply_id: String
            , placeholder: String
            , handle_param: String
            , cmment_type: Int,
        ) {
            val intent = Intent(context, SendCommentActivity::class.java)

            intent.putExtra(
                RELATION_ID,
                relation_id
            )
            intent.putExtra(
                REPLY_ID,
                reply_id
            )
            intent.putExtra(
                TO_REPLY_ID,
                to_reply_id
            )
            intent.putExtra(
                PLACEHOLDER,
                placeholder
            )
            intent.putExtra(
                HANDLE_PARAM,
                handle_param
            )
            intent.putExtra(
                COMMENT_TYPE,
                cmment_type
            )
            (context as AppCompatActivity).startActivity(
                intent
            )
            // Zero enter and exit animations make the panel appear in place instead of sliding in
            // as a new screen.
            context.overridePendingTransition(
                0,
                0
            )
        }
    }
}
