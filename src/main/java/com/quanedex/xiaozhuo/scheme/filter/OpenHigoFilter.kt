/*
 * Handles a scheme request that should open the HIGO app. When the package com.meilishuo.higo is
 * installed, the JSON "scheme" value is sent as the data URI of an explicit intent to its main
 * activity. Otherwise a toast asks the user to install it, and a bottom popup lists the installed
 * app markets in a grid built by MarketpkgsAdapter. Tapping a market opens the HIGO details page
 * in that market and calls back into dismiss(). One PopupWindow is kept in popupBigPhoto and
 * reused across calls, and darkenBackground dims the hosting activity while the popup shows and
 * restores it on dismiss.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.framework.util.ToastUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.marketpkgs.InstalledMarketpkgs
import com.quanedex.xiaozhuo.utils.marketpkgs.InstalledMarketpkgs.AppInfoMarket

import org.json.JSONObject

class OpenHigoFilter : ISchemeFilter {
    companion object {
        private const val SCHEME = "scheme"
    }

    /**
     * Created on the first showMarketPkg call and reused after that, so later calls only toggle
     * the same window; dismiss() does nothing while this is still null.
     */
    var popupBigPhoto: PopupWindow? = null

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        paramObj?.apply {
            // isNull is true both when the key is absent and when it holds JSON null, so in either
            // case the method does nothing.
            if (!isNull(SCHEME)) {
                if (isAvilible(
                        context,
                        "com.meilishuo.higo"
                    )
                ) {
                    // get returns the raw value, so the cast throws ClassCastException if "scheme"
                    // holds a number or an object instead of a string.
                    val scheme = get(SCHEME) as String
                    val cn =
                        ComponentName(
                            "com.meilishuo.higo",
                            "com.meilishuo.higo.ui.main.ActivityMain"
                        )
                    // No action is set, so the explicit component alone picks the target, and the
                    // scheme URI is passed as data for ActivityMain to read.
                    val intent = Intent()
                    intent.data =
                        Uri.parse(scheme)
                    intent.component = cn
                    context.startActivity(intent)
                } else {
                    // The toast tells the user to install the HIGO app first, then the market
                    // picker is offered.
                    ToastUtil.show(context, "请先安装HIGOapp")
                    val pkgs =
                        InstalledMarketpkgs().getInstalledMarketPkgs(context)
                    showMarketPkg(context, pkgs)
                }
            }
        }
    }

    /**
     * The cast requires the context to be an AppCompatActivity; any other context throws
     * ClassCastException here, before anything is shown.
     */
    private fun showMarketPkg(context: Context, pkgs: ArrayList<InstalledMarketpkgs.AppInfoMarket>) {
        val view: View = (context as AppCompatActivity).layoutInflater
            .inflate(R.layout.layout_marketpkgs_view, null)
        val rvPkgs: RecyclerView = view.findViewById(R.id.rv_pkgs)
        val adapter = MarketpkgsAdapter()
        adapter.setData(context, pkgs)
        rvPkgs.adapter = adapter
        rvPkgs.layoutManager = GridLayoutManager(context, 4)
        // The adapter holds no reference to the popup, so a tapped market closes it through this
        // listener calling dismiss().
        adapter.setDismisClick(object : MarketpkgsAdapter.OnDismissClickListener<Int?> {
            override fun onDismissClick() {
                dismiss()
            }

        })

        if (popupBigPhoto == null) {
            // Passing focusable true lets the popup take key events such as Back, and
            // isOutsideTouchable lets a touch outside it close the popup.
            popupBigPhoto = PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true)// 控制键盘是否可以获得焦点
            popupBigPhoto!!.setAnimationStyle(R.style.animTranslate)
            popupBigPhoto!!.isOutsideTouchable = true
        }
        //已显示则关闭，否则从底部弹出
        if (popupBigPhoto!!.isShowing == true) {
            popupBigPhoto!!.dismiss()
        } else {
            // The popup is anchored to the decor view at the bottom edge with no offset, and the
            // dimming is applied only on this show branch.
            popupBigPhoto!!.showAtLocation(context.window.decorView, Gravity.BOTTOM, 0, 0)
            //设置背景半透明
            darkenBackground(0.6f, context)
        }
        //关闭事件
        popupBigPhoto!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Restores full opacity however the popup closes: an outside touch, Back, the
                // toggle branch above, or an item click through dismiss().
                darkenBackground(1f, context)
            }
        })

    }

    fun dismiss(){
        if (popupBigPhoto != null) {
            popupBigPhoto!!.dismiss()
        }
    }
    //设置屏幕背景透明效果
    fun darkenBackground(bgcolor: Float, context: Context) {
        // The changed alpha takes effect only once the layout params are written back through the
        // attributes setter below; 0.6f dims the window and 1f restores it.
        val activity = context as AppCompatActivity
        val lp = activity.window
            .attributes
        lp.alpha = bgcolor
        // FLAG_DIM_BEHIND is added on every call, including the restore with 1f, and nothing here
        // clears it.
        activity.window
            .addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        activity.window
            .attributes = lp
    }
    /**
     * Returns true only if packageName exactly matches one of the package names the PackageManager
     * reports; a null pinfo leaves the list empty, so the result is false.
     */
    private fun isAvilible(context: Context, packageName: String?): Boolean {
        //获取packagemanager
        val packageManager: PackageManager = context.getPackageManager()
        //获取所有已安装程序的包信息
        val pinfo: List<PackageInfo>? = packageManager.getInstalledPackages(0)
        val pName: MutableList<String> = ArrayList()
        //用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                pName.add(pn)
            }
        }
        return pName.contains(packageName) //判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }





    /**
     * setData must be called before the RecyclerView asks for items, because getItemCount
     * dereferences data with !!.
     */
    class MarketpkgsAdapter: RecyclerView.Adapter<MarketpkgsAdapter.MyHolder?>() {
        var data: List<AppInfoMarket>? = null
        var  mContext:Context ?=null
        var view:View ?=null
        private var dismissClickListener: OnDismissClickListener<Int?>? = null
        fun setDismisClick(dismissClickListener: OnDismissClickListener<Int?>) {
            this.dismissClickListener = dismissClickListener
        }



        interface OnDismissClickListener<T> {
            fun onDismissClick()
        }

        /**
         * The stored context is the one launchAppDetail later uses to start the market activity.
         */
        fun setData(context:Context, list: List<AppInfoMarket> ) {
            data = list
            mContext = context
        }




        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MyHolder {

            // Inflated with no parent, so the root layout params from the item XML are not
            // resolved against the grid.
            val view: View = View.inflate(
                parent.context,
                R.layout.layout_apk_item, null
            )
            return MyHolder(view)
        }

        override fun onBindViewHolder(
            holder: MyHolder,
            @SuppressLint("RecyclerView") position: Int
        ) {
            data?.apply {
                    holder.icon.setImageDrawable(data!![position].icon);
                    holder.tvName.text = data!![position].appName
                    // Each click reads the market at the bound position, opens HIGO's details page
                    // in it, then asks the host to close the popup.
                    holder.ll.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // The first argument is the app to show, always HIGO here; the second
                            // is the market package the intent is limited to.
                            launchAppDetail("com.meilishuo.higo",data!![position].pakName)
                            dismissClickListener?.onDismissClick()
                        }

                    })
            }
        }



        override fun getItemCount(): Int {
         return data!!.size
       }

            class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvName: TextView = itemView.findViewById(R.id.tv)
            var icon: ImageView = itemView.findViewById(R.id.iv_icon)
            var ll:LinearLayout = itemView.findViewById(R.id.ll)
        }


        fun launchAppDetail(appPkg: String, marketPkg: String?) {
            try {
                if(TextUtils.isEmpty(appPkg)){
                    return;
                }

                val uri = Uri.parse("market://details?id=$appPkg")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (!TextUtils.isEmpty(marketPkg)) {
                    intent.setPackage(marketPkg)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mContext!!.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    }
