/*
 * Shows address search results (AMap PoiItem objects) in a RecyclerView and reports the tapped
 * item through OnPoiConfirmListener. The searchType passed in fixes the row style. FULL rows show
 * a distance and highlight every match of key in the title. Other rows hide the distance and show
 * a radio icon that is checked only on the first row. poiList must be assigned before the adapter
 * is first measured.
 */
package com.quanedex.xiaozhuo.ui.address.addresspicker

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amap.api.services.core.PoiItem
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R

/**
 * Row texts are built by concatenation and formatting, which this lint check flags.
 */
@SuppressLint ( "SetTextI18n" )
class AddressPickerAdapter(
    private var context: Context,
    private var searchType: AddressPickerActivity.SearchType,
    var poiConfirmListener: OnPoiConfirmListener
) : RecyclerView.Adapter<AddressPickerAdapter.AddressPickerViewHolder>() {
    var key: String? = null
    // It is lateinit with no default, so getItemCount throws if the list is read before a caller
    // assigns it.
    lateinit var poiList: List<PoiItem>

    //创建ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressPickerViewHolder {
        return AddressPickerViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_address_search,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return poiList.size
    }

    //绑定数据
    override fun onBindViewHolder(holder: AddressPickerViewHolder, position: Int) {
        holder.onBind(position, poiList[position])
    }

    inner class AddressPickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(position: Int, item: PoiItem) {
            val tvTitle = itemView.findViewById<TextView>(R.id.tv_address_search_title)
            tvTitle.text = item.title
            // The city is dropped when it equals the province, so province P, city P and district
            // D give "PD" followed by the snippet rather than "PPD".
            var toponymList = "${item.provinceName}${if (item.cityName == item.provinceName) "" else item.cityName}${item.adName}" + "${item.snippet}"
            itemView.findViewById<TextView>(R.id.tv_address_search_subtitle).text = toponymList
            if (searchType == AddressPickerActivity.SearchType.FULL) {
                itemView.findViewById<ImageView>(R.id.iv_address_search_checked).visibility =
                    View.GONE
                itemView.findViewById<TextView>(R.id.tv_address_search_distance).visibility =
                    View.VISIBLE
                // Under 1000 the raw metre value is shown, so 850 gives "850m". Otherwise it is
                // scaled to kilometres with one decimal, so 1234 gives "1.2km".
                itemView.findViewById<TextView>(R.id.tv_address_search_distance).text =
                    if (item.distance < 1000) {
                        "${item.distance}m"
                    } else "%.1fkm".format(item.distance * 1.0f / 1000)
                //标题中每个匹配的查询字段高亮显示
                if (!key.isNullOrEmpty()) {
                    val spanStr = SpannableString(item.title)
                    var index =
                        item.title.indexOf(key!!, 0)//indexof()方法是用于查找字符串中是否包含另一个字符串的，若包含，则返回包含的这段字符串的第一个字符的索引位置，若不包含则返回-1。
                    while (index != -1) {
                        val colorSpan =
                            ForegroundColorSpan(context.resources.getColor(R.color.main_color))
                        spanStr.setSpan(
                            colorSpan,
                            index,
                            index + key!!.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        // Searching again from index + 1 rather than past the match colours
                        // overlapping matches, so key "aa" in "aaa" gets spans at 0 and 1. Because
                        // index always grows, the loop ends.
                        index = item.title.indexOf(key!!, index + 1)
                    }
                    tvTitle.text = spanStr
                }
            } else {
                itemView.findViewById<ImageView>(R.id.iv_address_search_checked).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_address_search_distance).visibility =
                    View.GONE
                // Only position 0 gets the checked icon, so the first result appears as the
                // selected one.
                itemView.findViewById<ImageView>(R.id.iv_address_search_checked)
                    .setImageResource(if (position == 0) R.drawable.icon_radius_checked else R.drawable.icon_radius_uncheck)
            }
            //点击item
            itemView.clickDelay {
                poiConfirmListener.onPoiConfirm(item)
            }
        }

    }

    /**
     * item点击监听器
     */
    interface OnPoiConfirmListener {
        fun onPoiConfirm(poiItem: PoiItem)
    }

}
