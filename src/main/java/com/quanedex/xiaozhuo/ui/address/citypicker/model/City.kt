package com.quanedex.xiaozhuo.ui.address.citypicker.model

/**
 * A city of the picker: its name, its province and its area code.
 */
open class City(val name: String?, val province: String?, val code: String?)
