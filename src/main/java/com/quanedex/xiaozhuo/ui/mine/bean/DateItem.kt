/*
 * Pairs a required appointment time list with an optional date and a selection flag that defaults
 * to false.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

data class DateItem(
        var appointment_time_list: List<AppointmentTime>,
        var isLeftSelect: Boolean = false,
        var date: String? = null
)
