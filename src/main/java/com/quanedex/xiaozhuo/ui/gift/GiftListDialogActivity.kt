/*
 * Shows a gift list for a target account as a bottom panel, lets the user pick a gift and confirm
 * it, shows a payment sheet, places an order, and plays a success animation before closing. Data
 * comes from GiftListDialogViewModel's LiveData (gift list, title, payment mode, loading, toast,
 * finish) into observers set up in initPage, and user actions call back into the view model.
 * Payment results arrive as EventBus string events in onPayFinish, so the registration in initPage
 * is paired with the unregistration in onDestroy. The list panel and the payment sheet both sit
 * inside fl_gift_list_root and are hidden or removed with slide animations, and most exits finish
 * with no window transition.
 */
package com.quanedex.xiaozhuo.ui.gift

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import com.quanedex.xiaozhuo.utils.itemclick.OnItemClickListenerNeedPosition
import kotlinx.android.synthetic.main.activity_gift_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Activity that behaves like a dialog; its layout and setup come from the getViewPage and initPage
 * overrides of BaseActivity.
 */
class GiftListDialogActivity : BaseActivity() {

    companion object {
        private const val EXTRA_TO_ID = "extra_id"
        /**
         * Starts the page for the given receiver id with window transitions turned off; context
         * must be an AppCompatActivity, because the cast after startActivity throws otherwise.
         */
        fun open(context: Context, toId: String) {
            val intent = Intent(context, GiftListDialogActivity::class.java)
            intent.putExtra(EXTRA_TO_ID, toId)
            context.startActivity(intent)
            (context as AppCompatActivity).overridePendingTransition(0, 0)
        }
    }

    override fun getViewPage(): Int {
        return R.layout.activity_gift_list
    }

    /**
     * Created on first access through the application-wide AndroidViewModel factory and scoped to
     * this activity.
     */
    val mViewModel: GiftListDialogViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(GiftListDialogViewModel::class.java)
    }

    /**
     * Returns the view model as this page's lifecycle observer.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel;
    }

    /**
     * Slide-out shared by the background tap, the close button and cancelled or failed payments;
     * its end listener hides the panel and finishes the activity.
     */
    lateinit var mAnimationOut: Animation

    private var mAdapter: GiftListDialogAdapter? = null
    override fun initPage() {
        // The receiver id is required; when the extra is missing the activity calls finish.
        intent.getStringExtra(EXTRA_TO_ID)?.let {
            mViewModel.accountId = it
        } ?: finish()
        // Clears any delayed finish that the success animation may have queued on iv_gift_success.
        iv_gift_success.removeCallbacks(runnable)
        EventBus.getDefault().register(this)
        mViewModel.giftList.observe(this, Observer {
            updateGift(it)
        })
        mViewModel.showLoadingFlag.observe(this, Observer {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })
        // Load more is turned off once the view model signals the end; a pull-to-refresh turns it
        // back on.
        mViewModel.mCloseLoadMore.observe(this, androidx.lifecycle.Observer {
            refresh_gift.setEnableLoadMore(false)
        })
        mViewModel.title.observe(this, Observer {
            tv_gift_list_title.text = it
        })
        mViewModel.payModeData.observe(this, Observer {
            showPayDialog(it)
        })
        mViewModel.toastString.observe(this, Observer {
            showToast(it)
        })
        // The half-second delay gives a toast or loading change time to show before the page
        // closes.
        mViewModel.finishFlag.observe(this, Observer {
            fl_gift_list_root.postDelayed(Runnable {
                finish()
            }, 500)
        })
        mAnimationOut = AnimationUtils.loadAnimation(this, R.anim.translate_out)
        mAnimationOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                cl_gift_list.visibility = View.GONE
                finish()
                // Passing 0, 0 suppresses the system exit animation, so only the slide-out is
                // seen.
                overridePendingTransition(0, 0)
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        // Refresh restarts from the first page, while load more asks the view model for the next
        // page; both show the loading dialog, which updateGift dismisses.
        refresh_gift.setOnRefreshListener {
            mViewModel.requestGiftListForFirst()
            refresh_gift.setEnableLoadMore(true)
            showLoadingDialog()
        }
        refresh_gift.setOnLoadMoreListener {
            mViewModel.requestGiftList()
            showLoadingDialog()
        }
        rv_gift_list.layoutManager = LinearLayoutManager(this)
        // Initial request; the panel becomes visible only when updateGift runs after the adapter
        // has been built.
        mViewModel.requestGiftListForFirst()
        showLoadingDialog()

        fl_gift_list_root.clickDelay {
            cl_gift_list.startAnimation(mAnimationOut)
        }
        iv_gift_list_close.clickDelay {
            cl_gift_list.startAnimation(mAnimationOut)
        }

    }

    private var isFirstUp: Boolean = true
    /**
     * Every list emission ends refresh and load-more and dismisses the loading dialog. The first
     * emission only builds the adapter, wires the send click and attaches it; later emissions dim
     * the background, show the panel and replace the data. For example, with emissions A, B and C:
     * A creates the adapter, B shows the panel and plays the slide-in (isFirstUp becomes false),
     * and C just swaps the data and notifies.
     */
    private fun updateGift(it: List<GiftItem>) {
        refresh_gift.finishRefresh()
        refresh_gift.finishLoadMore()
        dismissLoadingDialog()
        if (mAdapter == null) {
            mAdapter = GiftListDialogAdapter(this)
            mAdapter?.setOnItemClickListener(object :
                OnItemClickListenerNeedPosition<GiftItem> {
                override fun onItemClick(t: GiftItem, view: View, position: Int) {
                    when (view.id) {
                        R.id.tv_item_gift_send -> {
                            // When confirmation is enabled, a dialog is shown first. Its confirm
                            // button stores the inverse of the checkbox state, so a ticked box
                            // turns confirmation off for later sends, and then requests the pay
                            // mode.
                            if (PreferenceUtils.isShowGiftConfirm()) {
                                val confirmView =
                                    LayoutInflater.from(this@GiftListDialogActivity)
                                        .inflate(R.layout.confirm_view, null)
                                confirmView.findViewById<TextView>(R.id.tv_confirm_send_hint).text =
                                    XiaoZhuoApplication.confirm_send_hint
                                mConfirmDialog = CommonDialog.Builder(this@GiftListDialogActivity)
                                    .title(XiaoZhuoApplication.confirm_send)
                                    .content(XiaoZhuoApplication.confirm_send_info)
                                    .contentView(confirmView)
                                    .leftBtn(
                                        getString(R.string.cancel),
                                        resources.getColor(R.color.common_666666),
                                        resources.getColor(R.color.white),
                                        object : View.OnClickListener {
                                            override fun onClick(p0: View?) {
                                                mConfirmDialog.dismiss()
                                            }
                                        }
                                    )
                                    .rightBtn(
                                        getString(R.string.confirm),
                                        resources.getColor(R.color.main_color),
                                        resources.getColor(R.color.white),
                                        object : View.OnClickListener {
                                            override fun onClick(p0: View?) {
                                                mConfirmDialog.dismiss()
                                                PreferenceUtils.setShowGiftConfirm(
                                                    !confirmView.findViewById<AppCompatCheckBox>(R.id.cb_confirm_send_hint).isChecked)
                                                mViewModel.getPayMode(t.batch_id)
                                            }
                                        })
                                    .build()
                                mConfirmDialog.show()
                            } else {
                                mViewModel.getPayMode(t.batch_id)
                            }
                        }
                    }
                }

            })
            mAdapter?.setData(it)
            rv_gift_list.adapter = mAdapter
        } else {
            fl_gift_list_root.setBackgroundColor(resources.getColor(R.color.black_60))
            cl_gift_list.visibility = View.VISIBLE
            if (isFirstUp) {
                cl_gift_list.startAnimation(
                    AnimationUtils.loadAnimation(
                        this@GiftListDialogActivity,
                        R.anim.translate_in
                    )
                )
                isFirstUp = false
            }
            mAdapter?.setData(it)
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * A single inflated payment sheet is reused across calls; it is inflated with attachToRoot
     * false and added by hand in showPayDialog.
     */
    private val payView: View by lazy {
        LayoutInflater.from(this)
            .inflate(R.layout.pay_dialog, fl_gift_list_root, false)
    }

    /**
     * Fills the sheet from payModeData and rebinds every listener each time so they capture the
     * latest data, then adds the sheet at the bottom over a mask and slides it in. The close icon
     * and the mask hide and remove the sheet; the pay button only hides it, leaving it attached
     * until the next call.
     */
    private fun showPayDialog(payModeData: PayModeData) {
        view_mask_pay_gift.visibility = View.VISIBLE
        payView.findViewById<ImageView>(R.id.iv_pay_dialog_close)
            .setOnClickListener(View.OnClickListener {
                payView.startAnimation(
                    AnimationUtils.loadAnimation(
                        this@GiftListDialogActivity,
                        R.anim.translate_out
                    )
                )
                payView.visibility = View.GONE
                fl_gift_list_root.removeView(payView)
                view_mask_pay_gift.visibility = View.GONE
            })
        payView.findViewById<TextView>(R.id.tv_pay_dialog_title).text = payModeData.title
        payView.findViewById<TextView>(R.id.tv_pay_dialog_project).text = payModeData.desc
        // The amount is shown as given, prefixed with a currency sign and with no number
        // formatting.
        payView.findViewById<TextView>(R.id.tv_pay_dialog_money).text = "¥" + payModeData.amount
        payView.findViewById<TextView>(R.id.tv_pay_dialog_bottom_btn).text =
            payModeData.button_text
        payView.findViewById<TextView>(R.id.tv_pay_dialog_bottom_btn)
            .setOnClickListener(View.OnClickListener {
                view_mask_pay_gift.visibility = View.GONE
                payView.startAnimation(
                    AnimationUtils.loadAnimation(
                        this@GiftListDialogActivity,
                        R.anim.translate_out
                    )
                )
                payView.visibility = View.GONE
                showLoadingDialog()
                // Places the order with the receiver id from the intent, a fixed "1" argument and
                // the first gateway's codes, so gateway_list must be non-empty and the extra must
                // still be present or this throws.
                mViewModel.giftCreateOrder(
                    intent.getStringExtra(EXTRA_TO_ID)!!,
                    payModeData.batch_id,
                    "1",
                    payModeData.gateway_list[0].pm_code,
                    payModeData.gateway_list[0].bank_code
                )
            })
        val layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.BOTTOM
        // A view can have only one parent, so a sheet left attached by the pay button is detached
        // before it is added again.
        if (payView.parent != null) {
            fl_gift_list_root.removeView(payView)
        }
        fl_gift_list_root.addView(payView, layoutParams)

        view_mask_pay_gift.clickDelay(){
            payView.startAnimation(
                AnimationUtils.loadAnimation(
                    this@GiftListDialogActivity,
                    R.anim.translate_out
                )
            )
            payView.visibility = View.GONE
            fl_gift_list_root.removeView(payView)
            view_mask_pay_gift.visibility = View.GONE
        }

        payView.startAnimation(
            AnimationUtils.loadAnimation(
                this@GiftListDialogActivity,
                R.anim.translate_in
            )
        )
        payView.visibility = View.VISIBLE
    }


    /**
     * Runs on the main thread for any String posted to the default EventBus. It acts only when
     * XiaoZhuoApplication.now_pay_activity_name names this class, so results meant for other
     * screens are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayFinish(payResult: String) {
        if (XiaoZhuoApplication.now_pay_activity_name == GiftListDialogActivity::class.java.name) {
            dismissLoadingDialog()
            // Cancelled or failed payments slide the panel out and finish; success plays the gift
            // animation; any other string only dismisses the loading dialog.
            when (payResult) {
                "支付取消", "支付失败" -> {
                    cl_gift_list.startAnimation(mAnimationOut)
                }
                "支付成功" -> {
                    // The background turns transparent so that only the success animation remains
                    // visible once the panel is gone.
                    fl_gift_list_root.setBackgroundColor(resources.getColor(R.color.transparent))
                    cl_gift_list.startAnimation(
                        AnimationUtils.loadAnimation(
                            this@GiftListDialogActivity,
                            R.anim.translate_out
                        )
                    )
                    cl_gift_list.visibility = View.GONE
                    iv_gift_success.visibility = View.VISIBLE
                    // Loaded with both the disk and memory caches skipped. Only a GIF result is
                    // played: it runs once with the root disabled, and runnable finishes the page
                    // 3000 ms after it starts. A drawable that is not a GIF shows nothing and
                    // schedules no finish.
                    Glide.with(this)
                        .setDefaultRequestOptions(
                            RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                        )
                        .load(R.drawable.gift_success)
                        .into(object : CustomTarget<Drawable>() {
                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                            ) {
                                if (resource is GifDrawable) {
                                    fl_gift_list_root.isEnabled = false
                                    resource.setLoopCount(1)
                                    iv_gift_success.setImageDrawable(resource)
                                    resource.start()
                                    iv_gift_success.postDelayed(runnable, 3000)
                                }
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                        })
                }
            }
        }
    }

    /**
     * Closes the page with no exit animation; it is posted after the success GIF starts and
     * removed in initPage.
     */
    private val runnable = Runnable {
        this@GiftListDialogActivity.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Balances the EventBus registration made in initPage.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Assigned each time the confirmation dialog is built; the button listeners read it only after
     * that assignment, so they dismiss the current instance.
     */
    lateinit var mConfirmDialog: CommonDialog

}
