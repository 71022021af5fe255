/*
 * Displays a list of ImageFolder entries, each row showing the folder's first image as a cover and
 * the folder name, and passes taps on a row to an optional listener. setData must run before the
 * RecyclerView asks for the item count, because the list is lateinit. The listener is read when a
 * tap happens, so it can be set before or after rows are bound.
 */
package com.quanedex.xiaozhuo.ui.photogallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.itemclick.OnItemClickListenerOnlyItem

class AlbumAdapter(val mContext: Context) :
    RecyclerView.Adapter<AlbumAdapter.PicViewHolder>() {

    /**
     * Uninitialized until setData runs; getItemCount throws if it is called before then.
     */
    private lateinit var mPicPaths: List<ImageFolder>
    private var onItemClickListenerOnlyItem: OnItemClickListenerOnlyItem<ImageFolder>? = null
    var type: String = "image"
    //设置数据
    fun setData(picPaths: List<ImageFolder>) {
        // This only replaces the reference and makes no notify call, so the caller must refresh an
        // adapter that is already attached.
        mPicPaths = picPaths
    }

    fun setOnClickListener(onItemClickListenerOnlyItem: OnItemClickListenerOnlyItem<ImageFolder>) {
        this.onItemClickListenerOnlyItem = onItemClickListenerOnlyItem
    }

    inner class PicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(path: ImageFolder) {
            // Decodes the cover at 200x200 pixels and shows the failure drawable if loading fails.
            Glide.with(mContext).load(path.firstImagePath)
                .error(R.drawable.loading_img_failed).override(200, 200)//加载失败的资源图片
                .into(itemView.findViewById<ImageView>(R.id.iv_album_item_cover))
            itemView.findViewById<TextView>(R.id.tv_album_item_title).text = path.name
            itemView.setOnClickListener {
                onItemClickListenerOnlyItem?.onItemClick(path, itemView)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicViewHolder = PicViewHolder(
        LayoutInflater.from(mContext).inflate(R.layout.album_item, parent, false)
    )

    override fun getItemCount(): Int = mPicPaths.size

    override fun onBindViewHolder(holder: PicViewHolder, position: Int) {
        holder.onBind(mPicPaths[position])
    }
}
