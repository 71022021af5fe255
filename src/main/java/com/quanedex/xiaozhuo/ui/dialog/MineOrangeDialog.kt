/*
 * Shows a dialog with a title, an optional link button and two horizontal lists of coin items, all
 * read from one MineOrangeBean. Builder stores the bean in an OrangeDialogBean, and build() passes
 * it to the private constructor, whose init block inflates the layout and wires every view. Each
 * adapter gets its list plus the whole bean through setData. That call must come before the
 * RecyclerView asks for items, because both fields are lateinit. The bean's show flags decide
 * whether item counts appear, and the close image dismisses the dialog.
 */
package com.quanedex.xiaozhuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.mine.bean.MineOrangeBean
import com.quanedex.xiaozhuo.ui.mine.bean.Normal
import com.quanedex.xiaozhuo.ui.mine.bean.Special

/**
 * The constructor is private, so instances come only from Builder.build(). Although dialogData is
 * nullable, init expects data, special_list and normal_list to be non-null.
 */
class MineOrangeDialog private constructor(context: Context, dialogData: OrangeDialogBean?) :
    Dialog(context, R.style.dialog_share) {
    init {
        setContentView(R.layout.mine_orange_dialog)
        findViewById<TextView>(R.id.tv_mine_orange_dialog_title).text = dialogData?.data?.page_title
        // TextUtils.isEmpty treats null and "" alike, so a missing button_text hides the link with
        // GONE and its space collapses.
        if (!TextUtils.isEmpty(dialogData?.data?.button_text)) {
            findViewById<TextView>(R.id.tv_mine_orange_dialog_link).text = dialogData?.data?.button_text
            findViewById<TextView>(R.id.tv_mine_orange_dialog_link).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_mine_orange_dialog_link).visibility = View.GONE
        }

        // Tapping the link opens button_link_url through SchemeUtil. The URL is read at click time
        // and must be non-null then.
        findViewById<TextView>(R.id.tv_mine_orange_dialog_link).clickDelay {
            val url = dialogData?.data?.button_link_url
            SchemeUtil.openWebViewOrScheme(context, url!!, null)
        }
        
        // setData runs inside apply before the adapter is attached, so the lateinit fields are
        // filled before the RecyclerView first calls getItemCount.
        var speQuery = OrangeSpecialAdapter(context).apply {
            setData(dialogData?.data?.special_list!!,dialogData)
        }
        findViewById<RecyclerView>(R.id.rl_mine_special_orange_dialog).layoutManager=LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.rl_mine_special_orange_dialog).adapter=speQuery
        var normalQuery=OrangeNormalAdapter(context).apply {
            // The same bean object goes to both adapters, so they read identical show flags.
            setData(dialogData?.data?.normal_list!!,dialogData!!)
        }
        findViewById<RecyclerView>(R.id.rl_mine_normal_orange_dialog).layoutManager=LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)

        findViewById<RecyclerView>(R.id.rl_mine_normal_orange_dialog).adapter=normalQuery
        findViewById<ImageView>(R.id.img_dialog_close).clickDelay {
            dismiss()
        }
    }

    /**
     * Builder always creates this with a null title. Only data is read, so the dialog's title
     * comes from page_title.
     */
    data class OrangeDialogBean(var title: CharSequence?) {
        var data: MineOrangeBean? = null
    }

    class Builder(var context: Context) {

        /**
         * Builder holds one bean for its lifetime. setData overwrites data, and repeated build()
         * calls share that same instance.
         */
        private val dialogData: OrangeDialogBean =
            OrangeDialogBean(null)

        fun setData(data: MineOrangeBean): Builder {
            dialogData.data = data
            return this
        }

        fun build(): MineOrangeDialog {
            return MineOrangeDialog(context, dialogData)
        }
    }

    /**
     * The special list shows a count, an image and a title for each entry. The count's visibility
     * follows is_show_special_num.
     */
    class OrangeSpecialAdapter(var mCtx:Context):RecyclerView.Adapter<OrangeSpecialAdapter.MHolder>(){
        private lateinit var mList:List<Special>
        private lateinit var data:OrangeDialogBean
        fun setData(special: List<Special>, datas:OrangeDialogBean){
            mList = special
            data=datas
        }
        class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvSpecialNum: TextView = itemView.findViewById(R.id.tv_mine_special_orange_dialog_num)
            var tvSpecialNume: TextView = itemView.findViewById(R.id.tv_mine_special_orange_dialog_name)
            var imgSpecial: ImageView = itemView.findViewById(R.id.img_mine_special_orange_dialog)
            var llSpecial:LinearLayout=itemView.findViewById(R.id.ll_mine_orange_dialog_special)
        }
        override fun onBindViewHolder(holder: MHolder, position: Int) {
            // The first item gets 10dp on both sides and the rest get only 10dp on the right, so
            // the row starts with a 10dp margin and keeps 10dp gaps between items.
            if (position==0){
                holder.llSpecial.setPadding(DensityUtil.dip2px(mCtx,10),0,DensityUtil.dip2px(mCtx,10),0)
            }else{
                holder.llSpecial.setPadding(0,0,DensityUtil.dip2px(mCtx,10),0)
            }
            // The image size comes from the item's own dp values. For example, an image_width of
            // 40 is turned into pixels for the screen density by dip2px, so items can differ in
            // size.
            var layout: ViewGroup.LayoutParams =holder.imgSpecial.layoutParams
            layout.width = DensityUtil.dip2px(mCtx, mList[position].coin_image!!.image_width!!)
            layout.height = DensityUtil.dip2px(mCtx, mList[position].coin_image!!.image_height!!)
            holder.imgSpecial.layoutParams = layout
            // R.mipmap.icon_orange is passed to ImageUtil alongside the URL.
            ImageUtil.showImageView(mCtx,holder.imgSpecial,mList[position].coin_image?.image_url,R.mipmap.icon_orange)
            // A null num gives null text, so the count shows blank.
            holder.tvSpecialNum.text=mList[position].num?.toString()
            holder.tvSpecialNume.text=mList[position].coin_title
            // Only the exact value 0 hides the count; any other value, null included, shows it.
            // INVISIBLE keeps the count's space, so titles stay aligned across items.
            if (data.data?.is_show_special_num==0){
                holder.tvSpecialNum.visibility=View.INVISIBLE
            }else{
                holder.tvSpecialNum.visibility=View.VISIBLE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
            return MHolder(LayoutInflater.from(mCtx).inflate(R.layout.layout_mine_orange_dialog_special_item,parent,false))
        }

        override fun getItemCount(): Int {
           return mList.size
        }

    }
    class OrangeNormalAdapter(var mCtx:Context):RecyclerView.Adapter<OrangeNormalAdapter.MHolder>(){
        private lateinit var data:OrangeDialogBean
        private lateinit var mList:List<Normal>
        class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvNormalNum: TextView = itemView.findViewById(R.id.tv_mine_normal_orange_dialog_num)
            var imgNormal: ImageView =itemView.findViewById(R.id.img_mine_normal_orange_dialog)
            var llNormal:LinearLayout=itemView.findViewById(R.id.ll_mine_orange_dialog_normal)
        }
        fun setData(normal:List<Normal>,datas:OrangeDialogBean){
            mList=normal
            data=datas
        }
        /**
         * Sizing and image loading follow the special adapter, but there is no title and no
         * position-based padding.
         */
        override fun onBindViewHolder(holder: MHolder, position: Int) {
            var layout: ViewGroup.LayoutParams =holder.imgNormal.layoutParams
            layout.width = DensityUtil.dip2px(mCtx, mList[position].coin_image!!.image_width!!)
            layout.height = DensityUtil.dip2px(mCtx, mList[position].coin_image!!.image_height!!)
            holder.imgNormal.layoutParams = layout
            ImageUtil.showImageView(mCtx,holder.imgNormal,mList[position].coin_image?.image_url,R.mipmap.icon_orange)
            holder.tvNormalNum.text=mList[position].num?.toString()
            // Unlike the special list, a hidden count here uses GONE, so its space collapses.
            if (data.data?.is_show_normal_num==0){
                holder.tvNormalNum.visibility=View.GONE
            }else{
                holder.tvNormalNum.visibility=View.VISIBLE

            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
            return MHolder(LayoutInflater.from(mCtx).inflate(R.layout.layout_mine_orange_dialog_normal_item,parent,false))
        }

        override fun getItemCount(): Int {
          return mList.size
        }

    }
}
