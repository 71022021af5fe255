/*
 * Holds the city list dialog that CityPicker builds, configures through animStyle and
 * onPickListener, shows, and later reaches through locationChanged. onCreateView reads the area
 * data once, fills the list and either shows the located name or asks the listener to locate. Both
 * the top row and the list rows end in pick, which closes the dialog before it reports the city.
 * The located city is reported at position 0 and each list row at its index plus one. A cancel is
 * reported from the cancel button or from a dialog cancel.
 */
package com.quanedex.xiaozhuo.ui.address.citypicker

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.cache_path.PathManager
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.address.citypicker.adapter.OnPickListener
import com.quanedex.xiaozhuo.ui.address.citypicker.model.City
import com.quanedex.xiaozhuo.ui.address.citypicker.model.LocatedCity
import com.quanedex.xiaozhuo.utils.wheel.address_model.AddressModel

/**
 * The full screen city list of CityPicker: the located city on top, then every city of the area
 * data (the downloaded area file, else the bundled area.txt), by province. Opening it without a
 * located city asks the listener to locate. Picking a city closes it.
 */
class CityPickerDialogFragment : DialogFragment() {
    /**
     * Zero means no window animation; any other value is applied as the window animation style in
     * onStart.
     */
    var animStyle = 0
    var onPickListener: OnPickListener? = null
    /**
     * Stays null until locationChanged sets it, and while null the top row works as a locate
     * button.
     */
    private var locatedCity: LocatedCity? = null
    private var locatedView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.city_picker_dialog, container, false)
        view.findViewById<View>(R.id.tv_city_picker_cancel).setOnClickListener {
            dismiss()
            onPickListener?.onCancel()
        }
        locatedView = view.findViewById(R.id.tv_city_picker_located)
        // The top row picks the located city at position 0, or, while none is known yet, shows the
        // locating text again and asks the listener to locate.
        locatedView!!.setOnClickListener {
            val city = locatedCity
            if (city != null) {
                pick(0, city)
            } else {
                locatedView!!.text = "定位中…"
                onPickListener?.onLocate()
            }
        }
        // The area data is read again each time the view is created.
        val cities = readCities(requireContext())
        val list = view.findViewById<RecyclerView>(R.id.rv_city_picker)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = CityAdapter(cities)
        // When locationChanged ran before the view existed, its city is already kept, so its name
        // is shown and no new locate request is sent.
        if (locatedCity == null) {
            locatedView!!.text = "定位中…"
            onPickListener?.onLocate()
        } else {
            locatedView!!.text = locatedCity!!.name
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The dialog window is only available from here on; MATCH_PARENT in both directions makes
        // the dialog fill the screen.
        dialog?.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            if (animStyle != 0) setWindowAnimations(animStyle)
        }
    }

    /**
     * Runs for a cancel by back press or outside touch, not for dismiss(), so the cancel button
     * reports its own cancel.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onPickListener?.onCancel()
    }

    fun locationChanged(location: LocatedCity) {
        locatedCity = location
        // Before onCreateView the view is still null, so only the city is kept here and
        // onCreateView shows its name.
        locatedView?.text = location.name
    }

    private fun pick(position: Int, city: City) {
        dismiss()
        onPickListener?.onPick(position, city)
    }

    /**
     * Any failure while reading or parsing is only printed, leaving the cities added so far. A
     * province without a city list adds nothing, and each city takes its province's name.
     */
    private fun readCities(context: Context): List<City> {
        val cities = mutableListOf<City>()
        try {
            val file = PathManager.getAreaRealFile(context)
            val json = if (file.exists()) file.readText() else context.assets.open("area.txt").bufferedReader().use { it.readText() }
            Gson().fromJson(json, AddressModel::class.java)?.province?.forEach { province ->
                province.city?.forEach { cities.add(City(it.name, province.name, it.code)) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cities
    }

    private inner class CityAdapter(private val cities: List<City>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val textView = TextView(parent.context)
            textView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(parent.context, 48))
            textView.gravity = android.view.Gravity.CENTER_VERTICAL
            textView.setPadding(DensityUtil.dip2px(parent.context, 15), 0, DensityUtil.dip2px(parent.context, 15), 0)
            textView.setTextColor(resources.getColor(R.color.common_333333))
            textView.textSize = 15f
            return object : RecyclerView.ViewHolder(textView) {}
        }

        override fun getItemCount(): Int = cities.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val city = cities[position]
            // A city named like its province (a municipality) shows once.
            (holder.itemView as TextView).text = if (city.name == city.province) city.name else "${city.province} ${city.name}"
            // The index is shifted by one so that position 0 stays with the located city; for
            // example, the first row reports position 1.
            holder.itemView.setOnClickListener { pick(position + 1, city) }
        }
    }
}
