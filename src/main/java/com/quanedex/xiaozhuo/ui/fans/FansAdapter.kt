/*
 * Binds a list of SearchItem users into rows showing avatar, name, intro and a follow button.
 * setData must run before the RecyclerView asks for a count, because mList is lateinit and
 * getItemCount reads it. setData only swaps the reference and sends no notify call, so the caller
 * has to trigger a redraw. Taps on the follow button and on the row require a logged-in account;
 * otherwise they open PhoneLoginActivity. Follow taps are passed out through searchCallBack with
 * the row position. Row taps open the item's personal_link through SchemeUtil.
 */
package com.quanedex.xiaozhuo.ui.fans

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.search.SearchItem

class FansAdapter(var mCtx: Context) : RecyclerView.Adapter<FansAdapter.MHolder>() {
    interface SearchCallBack {
        fun callBack(position: Int)
    }

    private lateinit var mList: List<SearchItem?>

    /**
     * The owner sets this to handle follow taps; while it is null, follow taps by a logged-in user
     * do nothing.
     */
    var searchCallBack: SearchCallBack? = null

    fun setData(list: List<SearchItem?>) {
        mList = list
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        //头像
        ImageUtil.showImageView(mCtx, holder.avatar, mList[position]?.avatar)
        //用户名
        if (!TextUtils.isEmpty(mList[position]?.nick_name)) {
            holder.name.text = mList[position]?.nick_name
        } else {
            holder.name.text = ""
        }
        //用户简介
        if (!TextUtils.isEmpty(mList[position]?.introduction)) {
            holder.content.text = mList[position]?.introduction
            holder.content.visibility = View.VISIBLE
        } else {
            holder.content.visibility = View.GONE
        }
        //是否展示关注按钮（自己不展示）
        if (mList[position]?.is_me == 1) {
            holder.follow.visibility = View.GONE
        } else {
            holder.follow.visibility = View.VISIBLE
        }
        // Status "1" gets the filled main-color button, while "2" and "3" share the outlined style
        // and differ only in label. Any other value changes neither text nor style, so a recycled
        // view keeps its previous look.
        if (mList[position]?.follow_status == "1") {
            holder.follow.text = "关注"
            holder.follow.background = mCtx.resources.getDrawable(R.drawable.btn_main_color_r_4)
            holder.follow.setTextColor(mCtx.resources.getColor(R.color.white))
        } else if (mList[position]?.follow_status == "2") {
            holder.follow.text = "已关注"
            holder.follow.background = mCtx.resources.getDrawable(R.drawable.profile_interest_tag)
            holder.follow.setTextColor(mCtx.resources.getColor(R.color.main_color))
        } else if (mList[position]?.follow_status == "3") {
            holder.follow.text = "相互关注"
            holder.follow.background = mCtx.resources.getDrawable(R.drawable.profile_interest_tag)
            holder.follow.setTextColor(mCtx.resources.getColor(R.color.main_color))
        }
        holder.follow.clickDelay {
            // This needs getAccount() to return an account; if it is null, isLogin becomes null
            // and the !! throws.
            if (XiaoZhuoApplication.getAccount()?.isLogin!!) {
                // The position is captured when the row is bound, so the callback receives the
                // index the row had at that time.
                searchCallBack?.callBack(position)
            } else {
                mCtx.startActivity(Intent(mCtx,PhoneLoginActivity::class.java))
            }
        }
        holder.itemView.clickDelay {
            if (XiaoZhuoApplication.getAccount()?.isLogin!!) {
                // Assumes the item has a personal_link; a null link throws here.
                SchemeUtil.openWebViewOrScheme(mCtx, mList[position]?.personal_link!!, null)
            } else {
                mCtx.startActivity(Intent(mCtx,PhoneLoginActivity::class.java))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(
            LayoutInflater.from(mCtx).inflate(R.layout.layout_search_item_view, parent, false)
        )
    }

    /**
     * Throws if called before setData has initialized mList.
     */
    override fun getItemCount(): Int = mList.size

    /**
     * Caches the four child views once per inflated row, so binding skips repeated findViewById
     * lookups.
     */
    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //头像
        var avatar = itemView.findViewById<View>(R.id.img_search_item) as ImageView

        //名字
        var name = itemView.findViewById<View>(R.id.tv_search_item_name) as TextView

        //个性签名
        var content = itemView.findViewById<View>(R.id.tv_search_item_content) as TextView

        //是否关注
        var follow = itemView.findViewById<View>(R.id.tv_search_follow) as TextView

    }


}
