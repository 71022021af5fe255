/*
 * Binds a list of address items into RecyclerView rows, styled by one of two modes chosen by
 * `type`. In the order-confirm mode each row shows a selection icon and an edit button. In the
 * other mode it shows a "more" icon and the whole row opens editing. Taps are passed to
 * `addressCallBack` with the tapped item. `setData` must be called before the adapter is measured,
 * because `getItemCount` reads the `lateinit` list.
 */
package com.quanedex.xiaozhuo.ui.address

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.address.bean.AddressItem
import com.quanedex.xiaozhuo.utils.MyImageSpan

class AddressListAdapter(
    var mCtx: Context,
    var type: Int,
    var addressId: String
) : RecyclerView.Adapter<AddressListAdapter.MHolder>() {
    /**
     * Reading this before `setData` throws `UninitializedPropertyAccessException`, so
     * `getItemCount` depends on `setData` having run first.
     */
    private lateinit var mList: List<AddressItem>

    /**
     * Only swaps the list reference. Nothing here notifies the adapter, so callers must trigger a
     * refresh themselves.
     */
    fun setData(topicList: List<AddressItem>) {
        mList = topicList
    }

    var addressCallBack: AddressCallBack? = null

    interface AddressCallBack {
        fun editCallBack(address: AddressItem)
        fun clickCallBack(address: AddressItem)
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // Any `type` other than the confirm constant falls into the list-management layout, with
        // wider text limits (253/130 dp versus 213/80 dp).
        if (type != AddressListActivity.ORDER_CONFIRM_ADDRESS_TYPE) {
            holder.addressContent.maxWidth = DensityUtil.dip2px(mCtx, 253)
            holder.addressName.maxWidth = DensityUtil.dip2px(mCtx, 130)
            holder.ivChecked.visibility = View.GONE
            holder.addressLine.visibility = View.GONE
            holder.addressEdit.visibility = View.GONE
            holder.addressMore.visibility = View.VISIBLE
            holder.itemView.clickDelay {
                addressCallBack?.editCallBack(mList[position])
            }
        } else {
            holder.addressContent.maxWidth = DensityUtil.dip2px(mCtx, 213)
            holder.addressName.maxWidth = DensityUtil.dip2px(mCtx, 80)
            holder.ivChecked.visibility = View.VISIBLE
            holder.addressLine.visibility = View.VISIBLE
            holder.addressEdit.visibility = View.VISIBLE
            holder.addressMore.visibility = View.GONE
            // Picks the icon in priority order. An id equal to `addressId` shows as selected even
            // when delivery is unsupported. Otherwise `support_delivery` "0" gives the blocked
            // icon, and any other value gives the default.
            holder.ivChecked.setImageResource(
                if (mList[position].address_id == addressId)
                    R.drawable.icon_cart_selector_selected
                else {
                    if (mList[position].support_delivery == "0") {
                        R.drawable.icon_check_no
                    } else {
                        R.drawable.icon_cart_selector_default
                    }
                }
            )
            holder.addressCl.clickDelay {
                addressCallBack?.clickCallBack(mList[position])
            }
        }
        // Joins the parts with no separator and drops the city when it equals the province. For
        // example, province "A", city "A", district "B", street "C" gives "ABC".
        val content = "${mList[position].province}${
            if (mList[position].city == mList[position].province) {
                ""
            } else {
                mList[position].city
            }
        }${mList[position].district}${mList[position].street}"
        @Suppress("DEPRECATION")
        if (mList[position].is_default == 1) {
            // The leading "&" is only a placeholder. The span over index 0 to 1 draws the default
            // badge in its place, and the space keeps the badge apart from the text.
            val string =
                SpannableString("& $content")
            @Suppress("NAME_SHADOWING") val content = string
            string.lineSequence()
            val drawable =
                mCtx.resources.getDrawable(R.drawable.icon_default)
            // The drawable has no bounds of its own here, so it is sized explicitly to 30×15 dp,
            // or the span could not measure it.
            drawable.setBounds(0, 0, DensityUtil.dip2px(mCtx, 30), DensityUtil.dip2px(mCtx, 15))
            content.setSpan(
                MyImageSpan(drawable),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            holder.addressContent.text = content
        } else {
            holder.addressContent.text = content
        }
        // These listeners are set in both modes, though one mode hides the views they are attached
        // to.
        holder.addressEdit.clickDelay {
            addressCallBack?.editCallBack(mList[position])
        }
        holder.ivChecked.clickDelay {
            addressCallBack?.clickCallBack(mList[position])
        }
        // Addresses with `support_delivery` "0" get greyed name and phone and show the server's
        // reason text. All other values restore the dark color.
        if (mList[position].support_delivery == "0") {
            holder.tvDelivery.visibility = View.VISIBLE
            holder.addressMobile.setTextColor(mCtx.resources.getColor(R.color.common_999999))
            holder.addressName.setTextColor(mCtx.resources.getColor(R.color.common_999999))
            holder.tvDelivery.text = mList[position].support_delivery_text
        } else {
            holder.addressMobile.setTextColor(mCtx.resources.getColor(R.color.common_333333))
            holder.addressName.setTextColor(mCtx.resources.getColor(R.color.common_333333))
            holder.tvDelivery.visibility = View.GONE
        }
        // Format the mobile number as "xxx xxxx xxxx"
        val mobileBuilder = StringBuilder()
        // Spaces are accepted only at indices 3 and 8. A space anywhere else is skipped.
        for (i in mList[position].mobile!!.indices) {
            if (i != 3 && i != 8 && mList[position].mobile!![i] == ' ') {
                continue
            }
            mobileBuilder.append(mList[position].mobile!![i])
            // A space goes just before the 4th and 9th kept characters. For "13812345678",
            // appending the 4th digit makes "1381", and the insert gives "138 1". At length 9 the
            // same step gives "138 1234 5", ending as "138 1234 5678". If the input already had
            // spaces at indices 3 and 8, the appended character is a space, so no insert happens.
            if (mobileBuilder.length == 4 || mobileBuilder.length == 9) {
                if (mobileBuilder[mobileBuilder.length - 1] == ' ') {
                    continue
                }
                mobileBuilder.insert(mobileBuilder.length - 1, ' ')
            }
        }
        holder.addressMobile.text = mobileBuilder
        holder.addressName.text = mList[position].receiver
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        // Inflating with the parent but `attachToRoot` false keeps the layout params and leaves
        // attachment to RecyclerView.
        return MHolder(
            LayoutInflater.from(mCtx)
                .inflate(R.layout.address_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Looks up each child view once per holder so binds reuse the references.
     */
    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var addressContent: TextView = itemView.findViewById(R.id.tv_address_item_content)
        var addressMobile: TextView = itemView.findViewById(R.id.tv_address_item_mobile)
        var addressName: TextView = itemView.findViewById(R.id.tv_address_item_name)
        var addressMore: ImageView = itemView.findViewById(R.id.img_address_item_more)
        var addressEdit: ImageView = itemView.findViewById(R.id.img_edit_item_address)
        var addressLine: View = itemView.findViewById(R.id.view_address_item_line)
        var ivChecked: ImageView = itemView.findViewById(R.id.rb_address_item)
        var addressCl: ConstraintLayout = itemView.findViewById(R.id.cl_address_item)
        var tvDelivery: TextView = itemView.findViewById(R.id.tv_address_item_support_delivery)
    }
}
