package com.quanedex.xiaozhuo.ui.im.session.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.im.session.bean.Session

/**
 * One row per session: avatar, name, job, time, last message and unread count. Only chats with a
 * person (toId set) can be deleted.
 */
class SessionAdapter(val mContext: Context) : RecyclerView.Adapter<SessionAdapter.SessionViewHolder>() {

    /**
     * Unset until setData is called; any count or bind before that throws.
     */
    private lateinit var sessions: List<Session>
    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(session: Session, view: View)

        fun onDeleteClick(session: Session, view: View)

        fun onAvatarClick(session: Session, view: View)
    }

    /**
     * Replaces the list without notifying; the caller must trigger the rebind.
     */
    fun setData(sessions: List<Session>) {
        this.sessions = sessions
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        return SessionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.session_item, parent, false))
    }

    override fun getItemCount(): Int {
        return sessions.size
    }

    override fun onBindViewHolder(holder: SessionViewHolder, position: Int) {
        holder.bindView(sessions[position])
    }

    inner class SessionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(session: Session) {
            val ivAvatar = itemView.findViewById<ImageView>(R.id.iv_session_item_avatar)
            ImageUtil.showCircleImage(mContext, ivAvatar, session.avatar)
            itemView.findViewById<TextView>(R.id.tv_session_item_name).text = session.name
            // Job and company are joined like "Engineer/Studio"; either one alone is shown as is.
            val companyJob = if (!TextUtils.isEmpty(session.position) && !TextUtils.isEmpty(session.company)) {
                session.position + "/" + session.company
            } else {
                session.position ?: session.company
            }
            itemView.findViewById<TextView>(R.id.tv_session_item_company_position).text = companyJob
            itemView.findViewById<TextView>(R.id.tv_session_item_time).text = session.time
            itemView.findViewById<TextView>(R.id.tv_session_item_content).text = session.content
            val tvUnread = itemView.findViewById<TextView>(R.id.tv_session_item_unread)
            tvUnread.visibility = if (session.unReadCount > 0) View.VISIBLE else View.GONE
            tvUnread.text = if (session.unReadCount > 99) "99+" else session.unReadCount.toString()
            val tvDelete = itemView.findViewById<TextView>(R.id.tv_session_item_delete)
            tvDelete.visibility = if (session.toId != null) View.VISIBLE else View.GONE

            // Listeners are set again on every bind, so a recycled row reports the session it now
            // shows.
            itemView.findViewById<View>(R.id.ll_session_item_content).setOnClickListener {
                onItemClickListener?.onItemClick(session, itemView)
            }
            ivAvatar.setOnClickListener {
                onItemClickListener?.onAvatarClick(session, ivAvatar)
            }
            tvDelete.setOnClickListener {
                onItemClickListener?.onDeleteClick(session, tvDelete)
            }
        }
    }
}
