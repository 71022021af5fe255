/*
 * Shows the message session list in a pull-to-refresh view, fed by SessionViewModel LiveData.
 * initPage registers with EventBus, creates the ViewModel and observes its session list, load-more
 * switch, finish signal and failure flag. It also wires the reload button, refresh and load-more
 * to ViewModel requests, each with a ten-second fallback that stops the spinner. New-message
 * events either reload the whole list or mark one account read. updateSessions builds the adapter
 * and its click handling on the first delivery, then only swaps data on later ones.
 */
package com.quanedex.xiaozhuo.ui.im.session

import android.content.Intent
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.friendrequest.FriendRequestListActivity
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.im.session.adapter.SessionAdapter
import com.quanedex.xiaozhuo.ui.im.session.bean.Session
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ProfileActivity
import com.quanedex.xiaozhuo.ui.topicnotify.TopicNotifyListActivity
import com.quanedex.xiaozhuo.utils.event.NewMessageEvent
import kotlinx.android.synthetic.main.session_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SessionFragment : BaseFragment() {

    private lateinit var mViewModel: SessionViewModel

    private var mSessionAdapter: SessionAdapter? = null

    /**
     * Set to true after the first list arrives; from then on the failure panel stays hidden even
     * when failed reports true.
     */
    private var isShow = false

    /**
     * Reassigned on every delete click, so the button listeners always dismiss the newest dialog.
     */
    lateinit var commonDialog: CommonDialog

    /**
     * mViewModel is lateinit, so reading it here before initPage assigns it throws
     * UninitializedPropertyAccessException.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun initPage() {
        showLoadingDialog()
        // Paired with the unregister in onDestroyView, so each view lifetime holds exactly one
        // registration.
        EventBus.getDefault().register(this)
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(activity!!)
        common_toolbar.setNavigationOnClickListener {
            activity!!.finish()
        }
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        tv_common_toolbar_title.text = getString(R.string.text_message)

        tv_common_toolbar_title.setOnClickListener {
            ProfileActivity.open(activity!!, 0)
        }
        session_title.setBackgroundColor(resources.getColor(R.color.white))

        // Uses the application-backed factory and this fragment as owner, so the ViewModel is
        // scoped to this fragment.
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)).get(
            SessionViewModel::class.java)
        mViewModel.mSessions.observe(this, Observer { updateSessions(it) })
        // A true value turns load-more off, for example when the ViewModel signals there is
        // nothing more to load.
        mViewModel.mCloseLoadMore.observe(this, Observer {
            refresh_session.setEnableLoadMore(!it)
        })
        // Any finish signal clears the loading dialog and both spinners, whether the request was a
        // refresh or a load-more.
        mViewModel.mFinishLoad.observe(this, Observer {
            dismissLoadingDialog()
            refresh_session.finishLoadMore()
            refresh_session.finishRefresh()
        })
        mViewModel.failed.observe(this, Observer {
            // The failure panel shows only when a request failed before any list was displayed.
            if (it && !isShow) {
                ll_session_failed.visibility = View.VISIBLE
            } else {
                ll_session_failed.visibility = View.GONE
            }
        })
        tv_session_reload.clickDelay {
            showLoadingDialog()
            mViewModel.requestSessionsForFirst()
            // Fallback after 10 * 1000 = 10000 ms; the null check is needed because the synthetic
            // view lookup gives null once the view is destroyed.
            refresh_session.postDelayed({
                if (refresh_session != null) {
                    refresh_session.finishRefresh()
                }
            }, 10 * 1000)
        }
        recycler_view_session_list.layoutManager = LinearLayoutManager(activity)
        mViewModel.requestSessionsForFirst()
        refresh_session.setOnRefreshListener {
            mViewModel.requestSessionsForFirst()
            refresh_session.postDelayed({
                if (refresh_session != null) {
                    refresh_session.finishRefresh()
                }
            }, 10 * 1000)
        }
        // Load-more calls requestSessions, while refresh and reload call requestSessionsForFirst.
        refresh_session.setOnLoadMoreListener {
            mViewModel.requestSessions()
            refresh_session.postDelayed({
                if (refresh_session != null) {
                    refresh_session.finishLoadMore()
                }
            }, 10 * 1000)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(newMessageEvent: NewMessageEvent) {
        // A null accountId reloads the whole list; otherwise only that account's read state is
        // updated.
        if (newMessageEvent.accountId == null) {
            mViewModel.requestSessionsForFirst()
        } else {
            newMessageEvent.accountId?.let {
                mViewModel.updateMessageRead(it)
            }
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * If the activity is detached on the first call, the adapter stays null and this data is
     * dropped, because the else branch only calls into a null adapter.
     */
    private fun updateSessions(it: List<Session>) {
        refresh_session.finishRefresh()
        refresh_session.finishLoadMore()
        if (mSessionAdapter == null && activity != null) {
            mSessionAdapter = SessionAdapter(activity!!)
            if (mSessionAdapter != null) {
                mSessionAdapter!!.setItemClickListener(object : SessionAdapter.OnItemClickListener {
                    override fun onDeleteClick(session: Session, view: View) {

                        commonDialog = CommonDialog.Builder(activity!!)
                            .title(getString(R.string.delete_session_confirm_title), resources!!.getColor(R.color.common_333333), true)
                            .content(getString(R.string.delete_session_confirm_content), resources!!.getColor(R.color.common_999999))
                            .leftBtn(getString(R.string.cancel), resources!!.getColor(R.color.common_999999), resources!!.getColor(R.color.white), View.OnClickListener {
                                commonDialog.dismiss()
                            })
                            .rightBtn(getString(R.string.confirm), resources!!.getColor(R.color.main_color), resources!!.getColor(R.color.white), View.OnClickListener {
                                commonDialog.dismiss()
                                (activity!! as BaseActivity).showToast(getString(R.string.delete_success))
                                // The success toast is shown before deleteSession runs, so it
                                // appears whatever the deletion's outcome.
                                mViewModel.deleteSession(session.toId.toString())
                            })
                            .build()
                        // The dialog can only be closed through its two buttons.
                        commonDialog.setCancelable(false)
                        commonDialog.setCanceledOnTouchOutside(false)
                        commonDialog.show()

                    }

                    override fun onAvatarClick(session: Session, view: View) {
                        // This is a string comparison: "2" and "10" both sort after "1", while "0"
                        // and "1" do not, and "3333" is excluded explicitly. personalLink!! throws
                        // if the link is null.
                        if (session.id.compareTo("1") > 0 && session.id != "3333") {
                            SchemeUtil.openWebViewOrScheme(activity!!, session.personalLink!!, null)
                        }
                    }

                    override fun onItemClick(session: Session, view: View) {
                        // "0" opens friend requests and "1" opens topic notifications, each
                        // followed by a full reload. "3333" opens a chat using its own id, and any
                        // other id opens a chat with toId and marks it read.
                        when(session.id) {
                            "0" -> {
                                activity!!.startActivity(Intent(activity, FriendRequestListActivity::class.java))
                                mViewModel.requestSessionsForFirst()
                            }

                            "1" -> {
                                activity!!.startActivity(Intent(activity, TopicNotifyListActivity::class.java))
                                mViewModel.requestSessionsForFirst()
                            }
                            "3333" -> {
                                ChatActivity.open(activity!!, session.id.toLong())
                            }
                            else -> {
                                ChatActivity.open(activity!!, session.toId!!)
                                mViewModel.updateMessageRead(session.toId.toString())
                            }
                        }
                    }
                })
            }
            mSessionAdapter?.setData(it)
            recycler_view_session_list.adapter = mSessionAdapter
        } else {
            mSessionAdapter?.setData(it)
            mSessionAdapter?.notifyDataSetChanged()
        }
        // With an empty list the loading dialog stays up until mFinishLoad dismisses it.
        if (it.isNotEmpty()) {
            dismissLoadingDialog()
        }
        isShow = true
    }

    override fun getViewPage(): Int {
        return R.layout.session_fragment
    }
}
