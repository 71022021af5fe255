/*
 * Shows a dialog-styled screen for one SoulMate match: two logos, two round avatars over
 * downloaded background drawables, a title, a description with one colored phrase, and two action
 * buttons. open() stores the SoulMate as a Serializable extra under SOUL_MATE_EXTRA, and
 * initPage() reads it back under the same key, so both sides must share it. Each button's style
 * and click action come from its RelationStatus button_type, and both buttons act on the same
 * accountId.
 */
package com.quanedex.xiaozhuo.ui.friendrequest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity

class SoulMateDialogActivity : BaseActivity() {

    companion object {
        private const val SOUL_MATE_EXTRA = "soulmate"
        fun open(context: Context, soulMate: SoulMate) {
            val intent = Intent(context, SoulMateDialogActivity::class.java)
            intent.putExtra(SOUL_MATE_EXTRA, soulMate)
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.zoom_in, R.anim.zoom_in)
        }
    }


    override fun initPage() {
        val intent = intent
        // Reads back the object that open() put under the same key; the cast assumes the extra is
        // present and is a SoulMate.
        val mate = intent.getSerializableExtra(SOUL_MATE_EXTRA) as SoulMate
        ImageUtil.showImageView(this, findViewById(R.id.iv_soulmate_left_logo), mate.left_logo)
        ImageUtil.showImageView(this, findViewById(R.id.iv_soulmate_right_logo), mate.right_logo)

        Glide.with(this)
                .asDrawable()
                .load(mate.left_avatar_bg)
                .into(object : CustomTarget<Drawable>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        findViewById<ImageView>(R.id.iv_soulmate_left_avatar).background = resource
                    }

                })
        Glide.with(this)
                .asDrawable()
                .load(mate.right_avatar_bg)
                .into(object : CustomTarget<Drawable>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        findViewById<ImageView>(R.id.iv_soulmate_right_avatar).background = resource
                    }

                })
        ImageUtil.showCircleImage(this, findViewById(R.id.iv_soulmate_left_avatar), mate.left_avatar)
        ImageUtil.showCircleImage(this, findViewById(R.id.iv_soulmate_right_avatar), mate.right_avatar)

        val tvTitle = findViewById<TextView>(R.id.tv_soulmate_title)
        tvTitle.text = mate.title

        // Highlight the last occurrence of the important part in the description
        val string = SpannableString(mate.desc.desc_text)
        val start = mate.desc.desc_text.lastIndexOf(mate.desc.desc_important)
        // For example, with text "you both like cats, cats" and important "cats", start is 20 and
        // the span covers 20 to 24; INCLUSIVE_EXCLUSIVE means text inserted at the start takes the
        // color but text inserted at the end does not.
        string.setSpan(ForegroundColorSpan(resources.getColor(R.color.main_color)), start, start + mate.desc.desc_important.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_soulmate_info).text = string

        // The double-bang throws if accountId is null, before either button is set up.
        setTextAttr(findViewById(R.id.tv_soulmate_left_btn), mate.left_button, mate.accountId!!)
        setTextAttr(findViewById(R.id.tv_soulmate_right_btn), mate.right_button, mate.accountId!!)
    }

    /**
     * Only types "1" and "2" are handled; any other value leaves the TextView with its layout
     * defaults and no click action.
     */
    fun setTextAttr(tv: TextView, rs: RelationStatus, accountId: String) {
        when (rs.button_type) {
            "1" -> {
                tv.setBackgroundResource(R.drawable.line_main_color_6)
                tv.text = rs.button_text
                tv.setTextColor(resources.getColor(R.color.main_color))
                tv.clickDelay {
                    finish()
                    overridePendingTransition(R.anim.zoom_out, R.anim.zoom_out)
                }
            }
            "2" -> {
                tv.setBackgroundResource(R.drawable.btn_main_color_r_6)
                tv.text = rs.button_text
                tv.setTextColor(resources.getColor(R.color.white))
                tv.clickDelay {
                    // accountId must be numeric text, since toLong() throws otherwise.
                    ChatActivity.open(this@SoulMateDialogActivity, accountId.toLong())
                    finish()
                    // This is called right after finish() so that closing the dialog plays the
                    // zoom_out animation.
                    overridePendingTransition(R.anim.zoom_out, R.anim.zoom_out)
                }
            }
        }
    }

    override fun getViewPage() = R.layout.soulmate_dialog

    override fun getLifecycleObserver(): LifecycleObserver? = null

}
