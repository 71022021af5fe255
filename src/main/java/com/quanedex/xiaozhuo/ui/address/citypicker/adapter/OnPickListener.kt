package com.quanedex.xiaozhuo.ui.address.citypicker.adapter

import com.quanedex.xiaozhuo.ui.address.citypicker.model.City

/**
 * What the city picker reports: a picked city (position 0 is the located city), a request to
 * locate the device (answered with CityPicker.locateComplete), and a cancel.
 */
interface OnPickListener {
    fun onPick(position: Int, data: City)

    fun onLocate()

    fun onCancel()
}
