/*
 * Describes an appointment slot by id and time; isRightSelect stays false until set.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

data class AppointmentTime(
        var appointment_id: String? = null,
        var appointment_time: String? = null,
        var isRightSelect :Boolean = false,
        var optional: Int? = null
)
