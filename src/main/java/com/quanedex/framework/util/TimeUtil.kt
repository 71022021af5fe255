/*
 * Formats dates and elapsed times as display strings, and each call builds its own
 * SimpleDateFormat with the China locale. formatForShow turns a past Date into a relative label by
 * comparing its age with the minute, hour and day constants. msecToTime renders a millisecond
 * count as a zero-padded hours:minutes:seconds clock, padding each part through unitFormat.
 */
package com.quanedex.framework.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {

    /** 一小时 */
    private const val oneHour: Long = 60 * 60 * 1000

    /** 一天 */
    private const val oneDay: Long = 24 * oneHour

    /** 一分钟 */
    private const val oneMinute: Long = 60 * 1000

    fun simpleNowDateTime(): String {
        return formatNowDateTime("yyyy-MM-dd HH:mm:ss")
    }

    fun formatNowDateTime(format:String):String{
        return SimpleDateFormat(format, Locale.CHINA).format(Date())
    }

    fun simpleChinaDateTime(date: Date): String = formatDateTime(date, "yyyy年MM月dd日 HH:mm")
    fun simpleChinaDateTime(time: Long): String = formatDateTime(Date(time), "yyyy年MM月dd日 HH:mm")

    /**
     * 将日期转换成字符串
     *
     * @param date
     * @param format
     * @return
     */
    fun formatDateTime(date: Date, format: String): String {
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        return sdf.format(date)
    }

    /**
     * Splits a millisecond duration into hours, minutes and seconds; for example 3,725,000 ms
     * gives 3725 seconds, then 62 minutes, then 1 hour and 2 minutes, and 3725 - 3600 - 120 = 5
     * seconds, so the result is "01:02:05". Zero or negative input returns "00:00:00", and hours
     * are not capped, so 100 hours prints as "100:00:00".
     */
    fun msecToTime(time: Int): String {
        var hour = 0
        var minute = 0
        var second = 0
        if (time <= 0) return "00:00:00"
        else {
            second = time / 1000
            if (second < 60) return "00:00:" + unitFormat(second)
            else {
                minute = second / 60
                if (minute < 60) {
                    second %= 60
                    return "00:" + unitFormat(minute) + ":" + unitFormat(second)
                } else {
                    hour = minute / 60
                    minute %= 60
                    second = second - hour * 3600 - minute * 60
                    return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second)
                }
            }
        }
    }

    /**
     * Pads values 0 to 9 with a leading zero; values of 10 and above and negative values come back
     * as plain digits.
     */
    private fun unitFormat(i: Int): String {
        var retStr: String? = null
        if (i in 0..9)
            retStr = "0$i"
        else
            retStr = "" + i
        return retStr
    }


    /**
     * 将日期转换成字符串
     *
     * @param date
     * @param format
     * @return
     */
    fun formatDateTimeChina(date: Long, format: String): String {
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        return sdf.format(Date(date))
    }

    /**
     * 展示时 [date] -> 格式化 日期
     */
    fun formatForShow(date: Date): String {
        // Age of date in milliseconds; a date in the future gives a negative value, which lands in
        // the first branch and shows "刚刚".
        val diffTime = Date().time - date.time
        return when {
            diffTime < oneMinute -> "刚刚"
            diffTime < oneHour -> {
                // Integer division truncates, so an age of 119,999 ms shows as 1 minute.
                val minutes = (diffTime / oneMinute).toInt()
                String.format("%d分钟之前", minutes)
            }
            diffTime < oneDay -> {
                val hours = (diffTime / oneHour).toInt()
                String.format("%d小时之前", hours)
            }
            // Buckets go by elapsed time, not calendar days: a time 30 hours old gets the "昨天"
            // label with its HH:mm even if its calendar date is two days back.
            diffTime < 2 * oneDay -> "昨天 ${formatDateTime(date, "HH:mm")}"
            diffTime < 3 * oneDay -> "前天 ${formatDateTime(date, "HH:mm")}"
            else -> simpleChinaDateTime(date)
        }
    }

    /**
     * 展示时 [date] -> 格式化 日期
     */
    fun formatForShow(date: Long?):String?=
        if (date == null) null else formatForShow(Date(date))


}
