package com.quanedex.xiaozhuo.ui.address.citypicker.model

/**
 * The city the device is in, shown at the top of the picker once located.
 */
class LocatedCity(name: String?, province: String?, code: String?) : City(name, province, code)
